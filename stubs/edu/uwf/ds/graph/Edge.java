// Stand-in for the host program's edu.uwf.ds.graph.Edge: plain, only the members the modules call.
package edu.uwf.ds.graph;

/**
 * A directed edge of a Graph from a source to a target vertex, holding an object.
 */
public class Edge {
	protected Vertex _source;
	protected Vertex _target;
	protected Object _obj;
	protected Edge _nextIn;
	protected Edge _nextOut;

	protected Edge(Vertex source, Vertex target, Object obj) {
		_source = source;
		_target = target;
		_obj = obj;
	}

	public Vertex getSource() {
		return _source;
	}

	public Vertex getTarget() {
		return _target;
	}

	public Object getEdgeObject() {
		return _obj;
	}

	/** The next edge that enters the same target vertex. */
	public Edge getNextInEdge() {
		return _nextIn;
	}

	/** The next edge that leaves the same source vertex. */
	public Edge getNextOutEdge() {
		return _nextOut;
	}
}
