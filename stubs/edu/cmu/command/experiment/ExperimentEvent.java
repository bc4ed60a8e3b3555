// Stand-in for the COMMAND library's edu.cmu.command.experiment.ExperimentEvent: plain, only the members the modules call.
package edu.cmu.command.experiment;

import edu.cmu.tetrad.graph.Graph;

/**
 * What an ExperimentListener is told: the experiment and, once finished, its result graph.
 */
public class ExperimentEvent {
	protected Experiment _experiment;
	protected Graph _resultGraph;

	public ExperimentEvent(Experiment experiment, Graph resultGraph) {
		_experiment = experiment;
		_resultGraph = resultGraph;
	}

	public Experiment getExperiment() {
		return _experiment;
	}

	public Graph getResultGraph() {
		return _resultGraph;
	}
}
