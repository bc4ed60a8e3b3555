// Stand-in for the COMMAND library's edu.cmu.command.experiment.RsfExperiment: plain, only the members the modules call.
package edu.cmu.command.experiment;

import java.util.List;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.tetrad.graph.Graph;

/**
 * Seeded links: a pair's exchanges count when they follow the pair's previous exchange after
 * minInterval to maxInterval time units (the first always counts). Pairs with at least
 * seedThreshold such exchanges are linked first; then pairs with at least extendThreshold are
 * added while they touch an actor already linked.
 */
public class RsfExperiment extends Experiment {
	protected int _seedThreshold;
	protected int _extendThreshold;
	protected double _minInterval;
	protected double _maxInterval;

	public RsfExperiment(ConversationData data, List actors, List topics, int seedThreshold, int extendThreshold,
			double minInterval, double maxInterval, boolean topicAnalysisEnabled, double wordThreshold,
			double topicThreshold) {
		super(data, actors, topics, topicAnalysisEnabled, wordThreshold, topicThreshold);
		_seedThreshold = seedThreshold;
		_extendThreshold = extendThreshold;
		_minInterval = minInterval;
		_maxInterval = maxInterval;
	}

	public String getAlgorithmName() {
		return "RSF";
	}

	/** The exchanges between a and b (either way) that fall within the intervals. */
	int exchanges(String a, String b) {
		int count = 0;
		double last = Double.NaN;
		for (int i = 0; i < _data.getRowCount(); i++) {
			String[] ab = _data.getActorsOf(i);
			if (!((ab[0].equals(a) && ab[1].equals(b)) || (ab[0].equals(b) && ab[1].equals(a))))
				continue;
			double t = _data.getTime(i);
			if (Double.isNaN(last) || (t - last >= _minInterval && t - last <= _maxInterval))
				count++;
			last = t;
		}
		return count;
	}

	public Graph run() {
		Graph graph = newGraph();
		int n = _actors.size();
		int[][] ex = new int[n][n];
		boolean[][] linked = new boolean[n][n];
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				ex[i][j] = exchanges((String) _actors.get(i), (String) _actors.get(j));
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				if (ex[i][j] >= _seedThreshold) {
					addActorEdge(graph, (String) _actors.get(i), (String) _actors.get(j));
					linked[i][j] = true;
				}
		boolean grown = true;
		while (grown) {
			grown = false;
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++) {
					if (linked[i][j] || ex[i][j] < _extendThreshold)
						continue;
					if (graph.getNode((String) _actors.get(i)) != null || graph.getNode((String) _actors.get(j)) != null) {
						addActorEdge(graph, (String) _actors.get(i), (String) _actors.get(j));
						linked[i][j] = true;
						grown = true;
					}
				}
		}
		double width = _maxInterval > 0 ? _maxInterval : 10;
		addTopics(graph, windowStarts(width, width), width);
		return graph;
	}
}
