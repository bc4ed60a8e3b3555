// Stand-in for the host program's edu.uwf.ds.graph.Graph: plain, only the members the modules call.
package edu.uwf.ds.graph;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A directed graph of Vertex objects (found by their int id, kept in the order they were added)
 * joined by Edge objects. A removed vertex keeps its link to the next one, so a walk over the
 * vertices may remove the vertex it stands on.
 */
public class Graph {
	protected String _name;
	protected int _type;
	protected Hashtable _vertices = new Hashtable();
	protected Vertex _first;
	protected Vertex _last;

	public Graph(String name, int type) {
		_name = name;
		_type = type;
	}

	public String getName() {
		return _name;
	}

	public int getNumVertices() {
		return _vertices.size();
	}

	public Vertex getFirstVertex() {
		return _first;
	}

	public Vertex getVertex(int id) {
		return (Vertex) _vertices.get(new Integer(id));
	}

	public Vertex addVertex(int id, Object obj) {
		return addVertex(id, obj, (byte) 0);
	}

	/**
	 * Adds a vertex with the given id, object and flags; when the id is already in the graph that
	 * vertex is kept and returned.
	 */
	public Vertex addVertex(int id, Object obj, byte flags) {
		if (getVertex(id) != null)
			return getVertex(id);
		Vertex v = new Vertex(this, id, obj, flags);
		_vertices.put(new Integer(id), v);
		if (_last == null) {
			_first = v;
		}
		else {
			_last._next = v;
			v._prev = _last;
		}
		_last = v;
		return v;
	}

	/**
	 * Removes the vertex and every edge that touches it.
	 */
	public void removeVertex(int id) {
		Vertex v = getVertex(id);
		if (v == null)
			return;
		while (v._firstIn != null)
			removeEdge(v._firstIn);
		while (v._firstOut != null)
			removeEdge(v._firstOut);
		_vertices.remove(new Integer(id));
		if (v._prev != null)
			v._prev._next = v._next;
		else
			_first = v._next;
		if (v._next != null)
			v._next._prev = v._prev;
		else
			_last = v._prev;
		v._prev = null;
	}

	public Edge getEdge(int srcId, int targetId) {
		Vertex src = getVertex(srcId);
		if (src == null)
			return null;
		for (Edge e = src._firstOut; e != null; e = e._nextOut) {
			if (e._target._id == targetId)
				return e;
		}
		return null;
	}

	/**
	 * Adds an edge from srcId to targetId holding obj; both vertices must exist. When the edge is
	 * already there it is kept and returned.
	 */
	public Edge addEdge(int srcId, int targetId, Object obj) {
		Vertex src = getVertex(srcId);
		Vertex target = getVertex(targetId);
		if (src == null || target == null)
			throw new IllegalArgumentException("No vertex " + (src == null ? srcId : targetId) + " in graph " + _name);
		if (getEdge(srcId, targetId) != null)
			return getEdge(srcId, targetId);
		Edge e = new Edge(src, target, obj);
		e._nextOut = src._firstOut;
		src._firstOut = e;
		src._outDegree++;
		e._nextIn = target._firstIn;
		target._firstIn = e;
		target._inDegree++;
		return e;
	}

	protected void removeEdge(Edge edge) {
		Vertex src = edge._source;
		Vertex target = edge._target;
		if (src._firstOut == edge) {
			src._firstOut = edge._nextOut;
		}
		else {
			for (Edge e = src._firstOut; e != null; e = e._nextOut) {
				if (e._nextOut == edge) {
					e._nextOut = edge._nextOut;
					break;
				}
			}
		}
		src._outDegree--;
		if (target._firstIn == edge) {
			target._firstIn = edge._nextIn;
		}
		else {
			for (Edge e = target._firstIn; e != null; e = e._nextIn) {
				if (e._nextIn == edge) {
					e._nextIn = edge._nextIn;
					break;
				}
			}
		}
		target._inDegree--;
	}

	public void removeEdge(int srcId, int targetId) {
		Edge e = getEdge(srcId, targetId);
		if (e != null)
			removeEdge(e);
	}

	/**
	 * A new graph of the given vertices (same ids, objects and flags) and the edges between them.
	 */
	public Graph getSubgraph(String name, Vector vertices) {
		Graph g = new Graph(name, _type);
		for (Vertex v = _first; v != null; v = v._next)
			if (vertices.contains(v))
				g.addVertex(v._id, v._obj, v._flags);
		for (Vertex v = _first; v != null; v = v._next) {
			if (!vertices.contains(v))
				continue;
			for (Edge e = v._firstOut; e != null; e = e._nextOut)
				if (g.getVertex(e._target._id) != null)
					g.addEdge(v._id, e._target._id, e._obj);
		}
		return g;
	}

	/**
	 * Every edge of the graph, by source vertex.
	 */
	public Enumeration getEnumerationEdges() {
		Vector v = new Vector();
		for (Vertex vx = _first; vx != null; vx = vx._next) {
			for (Edge e = vx._firstOut; e != null; e = e._nextOut)
				v.addElement(e);
		}
		return v.elements();
	}

	/**
	 * Prints the vertices and edges to standard output.
	 */
	public void dump() {
		System.out.println("Graph " + _name + ": " + getNumVertices() + " vertices");
		for (Vertex v = _first; v != null; v = v._next) {
			StringBuffer sb = new StringBuffer("  " + v._id + " [" + v._flags + "] " + v._obj + " ->");
			for (Edge e = v._firstOut; e != null; e = e._nextOut)
				sb.append(" " + e._target._id);
			System.out.println(sb.toString());
		}
	}
}
