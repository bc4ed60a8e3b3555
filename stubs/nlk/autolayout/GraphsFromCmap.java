// Stand-in for the host program's nlk.autolayout.GraphsFromCmap: plain, only the members the modules call.
package nlk.autolayout;

import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.hvInfo;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.CMapComponent;

/**
 * The graph of a concept map: a vertex for each concept and linking phrase (linking phrases are
 * linking vertices), holding an hvInfo around the node with the size of its box and its top-left
 * corner; an edge for each connection, holding the Connection.
 */
public class GraphsFromCmap {
	protected Graph _graph;

	public GraphsFromCmap(GraphicalConceptMap gcmap, CMapComponent cmc) {
		this(gcmap, cmc, null);
	}

	/**
	 * The graph of the nodes of the map, or of the given nodes only (with the connections
	 * between them).
	 */
	public GraphsFromCmap(GraphicalConceptMap gcmap, CMapComponent cmc, Vector onlyNodes) {
		String name = "";
		try {
			name = gcmap.getConceptMapRef().getResourceInfoRef().getResourceName();
		}
		catch (Exception ex) {
		}
		_graph = new Graph(name, 0);
		Hashtable ids = new Hashtable();
		Vector nodes = new Vector();
		for (Enumeration e = gcmap.getConceptMapRef().getConceptRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		for (Enumeration e = gcmap.getConceptMapRef().getLinkingPhraseRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		int id = 0;
		for (int i = 0; i < nodes.size(); i++) {
			Node n = (Node) nodes.elementAt(i);
			if (onlyNodes != null && !onlyNodes.contains(n))
				continue;
			GraphicalNode gn = null;
			try {
				gn = (GraphicalNode) n.getGraphicalRepRef(gcmap.getId());
			}
			catch (Exception ex) {
			}
			if (gn == null)
				continue;
			Rectangle r = bounds(gn, cmc);
			String label = n.getLabel();
			hvInfo hi = new hvInfo(n, r.width, r.height, r.width, r.height, label);
			hi.setX(r.x);
			hi.setY(r.y);
			_graph.addVertex(id, hi, (byte) ((n instanceof LinkingPhrase) ? 1 : 0));
			ids.put(n, new Integer(id));
			id++;
		}
		for (Enumeration e = gcmap.getConceptMapRef().getConnectionRefs(); e.hasMoreElements();) {
			Connection c = (Connection) e.nextElement();
			Integer a = (Integer) ids.get(c.getFirstNodeRef());
			Integer b = (Integer) ids.get(c.getSecondNodeRef());
			if (a == null || b == null || a.equals(b) || _graph.getEdge(a.intValue(), b.intValue()) != null)
				continue;
			_graph.addEdge(a.intValue(), b.intValue(), c);
		}
	}

	protected static Rectangle bounds(GraphicalNode gn, CMapComponent cmc) {
		if (cmc != null)
			return cmc.getNodeBounds(gn);
		Rectangle r = gn.getBounds(new nlk.base.DrawingContext());
		return r != null ? r : new Rectangle(gn.getX(), gn.getY(), 60, 20);
	}

	public Graph getGraph() {
		return _graph;
	}
}
