// Stand-in for the Grappa graph library's att.grappa.Subgraph: plain, only the members the modules call.
package att.grappa;

import java.util.Vector;

/**
 * A (sub)graph holding nodes, edges and nested subgraphs.
 */
public class Subgraph extends Element {
	protected Vector _nodes = new Vector();
	protected Vector _edges = new Vector();
	protected Vector _subgraphs = new Vector();

	/**
	 * Unlike Grappa, whose Subgraph constructors take the enclosing subgraph, this one links to
	 * none.
	 */
	Subgraph(String name) {
		super(name);
	}

	public int getType() {
		return Grappa.SUBGRAPH;
	}

	/**
	 * Counts the elements of the given types (an or of Grappa.NODE, EDGE, SUBGRAPH) in this
	 * subgraph and the ones it holds.
	 */
	public int countOfElements(int types) {
		int count = 0;
		if ((types & Grappa.NODE) != 0)
			count += _nodes.size();
		if ((types & Grappa.EDGE) != 0)
			count += _edges.size();
		if ((types & Grappa.SUBGRAPH) != 0)
			count += _subgraphs.size();
		for (int i = 0; i < _subgraphs.size(); i++)
			count += ((Subgraph) _subgraphs.elementAt(i)).countOfElements(types);
		return count;
	}

	/** All nodes of this subgraph and the ones it holds. */
	void collectNodes(Vector into) {
		into.addAll(_nodes);
		for (int i = 0; i < _subgraphs.size(); i++)
			((Subgraph) _subgraphs.elementAt(i)).collectNodes(into);
	}

	/** All edges of this subgraph and the ones it holds. */
	void collectEdges(Vector into) {
		into.addAll(_edges);
		for (int i = 0; i < _subgraphs.size(); i++)
			((Subgraph) _subgraphs.elementAt(i)).collectEdges(into);
	}
}
