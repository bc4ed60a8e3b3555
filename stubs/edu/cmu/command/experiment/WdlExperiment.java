// Stand-in for the COMMAND library's edu.cmu.command.experiment.WdlExperiment: plain, only the members the modules call.
package edu.cmu.command.experiment;

import java.util.Hashtable;
import java.util.List;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.tetrad.graph.Graph;

/**
 * Windowed links: the time range is cut into windows of windowWidth (consecutive windows share
 * overlap time units); two actors are linked when their message counts per window correlate by at
 * least wdlThreshold. Defaults: width 10, overlap 0, threshold 0.5.
 */
public class WdlExperiment extends Experiment {
	protected double _windowWidth;
	protected int _overlap;
	protected double _wdlThreshold;

	public WdlExperiment(ConversationData data, List actors, List topics, double windowWidth, int overlap,
			double wdlThreshold, boolean topicAnalysisEnabled, double wordThreshold, double topicThreshold) {
		super(data, actors, topics, topicAnalysisEnabled, wordThreshold, topicThreshold);
		_windowWidth = windowWidth <= 0 ? 10 : windowWidth;
		_overlap = overlap < 0 ? 0 : overlap;
		_wdlThreshold = wdlThreshold < 0 ? 0.5 : wdlThreshold;
	}

	public String getAlgorithmName() {
		return "WDL";
	}

	public Graph run() {
		Graph graph = newGraph();
		double step = Math.max(1, _windowWidth - _overlap);
		double[] starts = windowStarts(_windowWidth, step);
		Hashtable counts = actorCounts(starts, _windowWidth);
		for (int i = 0; i < _actors.size(); i++) {
			for (int j = i + 1; j < _actors.size(); j++) {
				double[] a = (double[]) counts.get(_actors.get(i));
				double[] b = (double[]) counts.get(_actors.get(j));
				if (correlation(a, b) >= _wdlThreshold)
					addActorEdge(graph, (String) _actors.get(i), (String) _actors.get(j));
			}
		}
		addTopics(graph, starts, _windowWidth);
		return graph;
	}
}
