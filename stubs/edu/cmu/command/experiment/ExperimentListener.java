// Stand-in for the COMMAND library's edu.cmu.command.experiment.ExperimentListener: plain, only the members the modules call.
package edu.cmu.command.experiment;

/**
 * Told when an experiment starts, finishes or fails, and when actors are selected in the data view.
 */
public interface ExperimentListener {
	public void experimentInitiated(ExperimentEvent evt);

	public void experimentFinished(ExperimentEvent evt);

	public void actorsSelected(ExperimentEvent evt);

	public void errorHappened(ExperimentEvent evt);
}
