// Stand-in for the COMMAND library's edu.cmu.command.experiment.Experiment: plain, only the members the modules call.
package edu.cmu.command.experiment;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.tetrad.graph.Edge;
import edu.cmu.tetrad.graph.EdgeListGraph;
import edu.cmu.tetrad.graph.Endpoint;
import edu.cmu.tetrad.graph.Graph;
import edu.cmu.tetrad.graph.GraphNode;
import edu.cmu.tetrad.graph.Node;

/**
 * An experiment on conversation data that finds the links between actors (and, with topic
 * analysis, between actors and topic words) and returns them as a graph. A link runs from the
 * actor who sent more messages to the other; an actor-topic link is drawn with circle ends.
 * A parameter of -1 means "not given" and takes the default.
 */
public abstract class Experiment {
	protected ConversationData _data;
	protected List _actors;
	protected List _topics;
	protected boolean _topicAnalysisEnabled;
	protected double _wordThreshold;
	protected double _topicThreshold;

	protected Experiment(ConversationData data, List actors, List topics, boolean topicAnalysisEnabled,
			double wordThreshold, double topicThreshold) {
		_data = data;
		_actors = actors;
		_topics = topics;
		_topicAnalysisEnabled = topicAnalysisEnabled;
		_wordThreshold = wordThreshold < 0 ? 0.1 : wordThreshold;
		_topicThreshold = topicThreshold < 0 ? 0.5 : topicThreshold;
	}

	public abstract String getAlgorithmName();

	/** Computes the result graph from the data. */
	public abstract Graph run();

	// ------------------------------------------------------------- shared computations

	/**
	 * Window start times over the data's time range: width and step (width minus overlap, at
	 * least 1).
	 */
	protected double[] windowStarts(double width, double step) {
		int n = _data.getRowCount();
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			min = Math.min(min, _data.getTime(i));
			max = Math.max(max, _data.getTime(i));
		}
		Vector starts = new Vector();
		for (double t = min; t <= max; t += step) {
			starts.add(Double.valueOf(t));
			if (t + width > max)
				break;
		}
		double[] s = new double[starts.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = ((Double) starts.elementAt(i)).doubleValue();
		return s;
	}

	/** Per actor, the number of messages it sent or received in each window. */
	protected Hashtable actorCounts(double[] starts, double width) {
		Hashtable counts = new Hashtable();
		for (int a = 0; a < _actors.size(); a++)
			counts.put(_actors.get(a), new double[starts.length]);
		for (int i = 0; i < _data.getRowCount(); i++) {
			double t = _data.getTime(i);
			String[] ab = _data.getActorsOf(i);
			for (int w = 0; w < starts.length; w++) {
				if (t < starts[w] || t >= starts[w] + width)
					continue;
				for (int k = 0; k < 2; k++) {
					double[] c = (double[]) counts.get(ab[k]);
					if (c != null && (k == 0 || !ab[1].equals(ab[0])))
						c[w]++;
				}
			}
		}
		return counts;
	}

	/** Pearson correlation; 0 when either series is constant. */
	protected static double correlation(double[] x, double[] y) {
		int n = x.length;
		if (n < 2)
			return 0;
		double mx = 0, my = 0;
		for (int i = 0; i < n; i++) {
			mx += x[i];
			my += y[i];
		}
		mx /= n;
		my /= n;
		double sxy = 0, sxx = 0, syy = 0;
		for (int i = 0; i < n; i++) {
			sxy += (x[i] - mx) * (y[i] - my);
			sxx += (x[i] - mx) * (x[i] - mx);
			syy += (y[i] - my) * (y[i] - my);
		}
		if (sxx == 0 || syy == 0)
			return 0;
		return sxy / Math.sqrt(sxx * syy);
	}

	/** Number of messages from a to b. */
	protected int sent(String a, String b) {
		int n = 0;
		for (int i = 0; i < _data.getRowCount(); i++) {
			String[] ab = _data.getActorsOf(i);
			if (ab[0].equals(a) && ab[1].equals(b))
				n++;
		}
		return n;
	}

	/** Adds the actor node of that name if missing and returns it. */
	protected static Node nodeFor(Graph graph, String name) {
		Node node = graph.getNode(name);
		if (node == null) {
			node = new GraphNode(name);
			graph.addNode(node);
		}
		return node;
	}

	/** Adds the link between two actors, pointing from the one who sent more messages. */
	protected void addActorEdge(Graph graph, String a, String b) {
		Node na = nodeFor(graph, a);
		Node nb = nodeFor(graph, b);
		int ab = sent(a, b), ba = sent(b, a);
		if (ab > ba)
			graph.addEdge(new Edge(na, nb, Endpoint.NULL, Endpoint.ARROW));
		else if (ba > ab)
			graph.addEdge(new Edge(nb, na, Endpoint.NULL, Endpoint.ARROW));
		else
			graph.addEdge(new Edge(na, nb, Endpoint.NULL, Endpoint.NULL));
	}

	/**
	 * With topic analysis on: the words found in at least wordThreshold of the messages become
	 * topic nodes, linked to each actor of the graph whose per-window counts correlate with the
	 * word's by at least topicThreshold.
	 */
	protected void addTopics(Graph graph, double[] starts, double width) {
		if (!_topicAnalysisEnabled || _topics == null)
			return;
		int n = _data.getRowCount();
		Hashtable actorCounts = actorCounts(starts, width);
		for (int t = 0; t < _topics.size(); t++) {
			String word = (String) _topics.get(t);
			int rows = 0;
			double[] wc = new double[starts.length];
			for (int i = 0; i < n; i++) {
				if (!_data.getWordsOf(i).contains(word))
					continue;
				rows++;
				double time = _data.getTime(i);
				for (int w = 0; w < starts.length; w++)
					if (time >= starts[w] && time < starts[w] + width)
						wc[w]++;
			}
			if (n == 0 || (double) rows / n < _wordThreshold)
				continue;
			List nodes = new Vector(graph.getNodes());
			for (int k = 0; k < nodes.size(); k++) {
				Node actor = (Node) nodes.get(k);
				double[] ac = (double[]) actorCounts.get(actor.getName());
				if (ac != null && correlation(ac, wc) >= _topicThreshold) {
					Node topic = nodeFor(graph, "topic: " + word);
					graph.addEdge(new Edge(actor, topic, Endpoint.CIRCLE, Endpoint.CIRCLE));
				}
			}
		}
	}

	protected static Graph newGraph() {
		return new EdgeListGraph();
	}
}
