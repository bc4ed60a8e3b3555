// Stand-in for the Grappa graph library's att.grappa.Graph: plain, only the members the modules call.
package att.grappa;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The root graph read by the Parser; keeps its nodes by name and the panels that draw it.
 */
public class Graph extends Subgraph {
	protected boolean _directed;
	protected boolean _editable = false;
	protected Hashtable _nodesByName = new Hashtable();
	protected Vector _panels = new Vector();

	Graph(String name, boolean directed) {
		super(name);
		_directed = directed;
	}

	public void setEditable(boolean editable) {
		_editable = editable;
	}

	/**
	 * Redraws every panel showing this graph.
	 */
	public void repaint() {
		for (int i = 0; i < _panels.size(); i++)
			((GrappaPanel) _panels.elementAt(i)).repaint();
	}

	Node findNode(String name) {
		return (Node) _nodesByName.get(name);
	}
}
