// Stand-in for the host program's edu.uwf.ds.graph.Vertex: plain, only the members the modules call.
package edu.uwf.ds.graph;

/**
 * A vertex of a Graph: an int id, an object, flags (bit 1 marks a linking vertex) and the lists
 * of its incoming and outgoing edges.
 */
public class Vertex {
	protected Graph _graph;
	protected int _id;
	protected Object _obj;
	protected byte _flags;
	protected Vertex _next;
	protected Vertex _prev;
	protected Edge _firstIn;
	protected Edge _firstOut;
	protected int _inDegree;
	protected int _outDegree;

	protected Vertex(Graph graph, int id, Object obj, byte flags) {
		_graph = graph;
		_id = id;
		_obj = obj;
		_flags = flags;
	}

	public int getId() {
		return _id;
	}

	public Object getObject() {
		return _obj;
	}

	public void setObject(Object obj) {
		_obj = obj;
	}

	public byte getFlags() {
		return _flags;
	}

	public void setFlags(byte flags) {
		_flags = flags;
	}

	/** A linking vertex stands for a linking phrase. */
	public boolean isLinking() {
		return (_flags & 1) != 0;
	}

	public void setAsLinking() {
		_flags |= 1;
	}

	public Vertex getNextVertex() {
		return _next;
	}

	public Edge getFirstEdgeIn() {
		return _firstIn;
	}

	public Edge getFirstEdgeOut() {
		return _firstOut;
	}

	public int getInDegree() {
		return _inDegree;
	}

	public int getOutDegree() {
		return _outDegree;
	}
}
