// Stand-in for the COMMAND library's edu.cmu.command.facade.ExperimentFacade: plain, only the members the modules call.
package edu.cmu.command.facade;

import java.util.Vector;

import edu.cmu.command.experiment.Experiment;
import edu.cmu.command.experiment.ExperimentEvent;
import edu.cmu.command.experiment.ExperimentListener;
import edu.cmu.command.experiment.RsfExperiment;
import edu.cmu.command.experiment.WdlExperiment;
import edu.cmu.command.ui.CommandDesktop;
import edu.cmu.tetrad.graph.Graph;

/**
 * Runs experiments on the calling thread and tells its listeners when each starts, finishes or
 * fails.
 */
public class ExperimentFacade {
	protected Vector _listeners = new Vector();
	protected CommandDesktop _desktop;

	public ExperimentFacade() {
	}

	/** The experiment desktop, made on first use. */
	public CommandDesktop getExperimentUi() {
		if (_desktop == null)
			_desktop = new CommandDesktop();
		return _desktop;
	}

	public void addExperimentListener(ExperimentListener listener) {
		_listeners.add(listener);
	}

	public Graph runWdlExperiment(WdlExperiment experiment) {
		return run(experiment);
	}

	public Graph runRsfExperiment(RsfExperiment experiment) {
		return run(experiment);
	}

	protected Graph run(Experiment experiment) {
		for (int i = 0; i < _listeners.size(); i++)
			((ExperimentListener) _listeners.elementAt(i)).experimentInitiated(new ExperimentEvent(experiment, null));
		Graph result;
		try {
			result = experiment.run();
		} catch (RuntimeException e) {
			for (int i = 0; i < _listeners.size(); i++)
				((ExperimentListener) _listeners.elementAt(i)).errorHappened(new ExperimentEvent(experiment, null));
			throw e;
		}
		for (int i = 0; i < _listeners.size(); i++)
			((ExperimentListener) _listeners.elementAt(i)).experimentFinished(new ExperimentEvent(experiment, result));
		return result;
	}
}
