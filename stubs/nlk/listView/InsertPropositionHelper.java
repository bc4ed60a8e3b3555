// Stand-in for the host program's nlk.listView.InsertPropositionHelper: plain, only the members the modules call.
package nlk.listView;

import core.base.Core;

import java.awt.Rectangle;
import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.cmap.CMapViewerMod;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.util.CMapComponent;

/**
 * Adds propositions (concept - linking phrase - concept) to the map of a component: it finds the
 * concepts and linking phrases already there and posts the events that add the missing nodes and
 * connections, all under one action id.
 */
public class InsertPropositionHelper {
	protected CMapComponent _cmc;
	protected Core _core;
	protected ConceptMap _cmap;
	protected ObjectId _actionId = new ObjectId();

	/** Room between a node and the node added next to it. */
	protected static final int GAP_X = 40;
	protected static final int GAP_Y = 50;

	public InsertPropositionHelper(CMapComponent cmc, Core core) {
		_cmc = cmc;
		_core = core;
		_cmap = cmc.getGraphicalConceptMapRef().getConceptMapRef();
	}

	/**
	 * @return the first concept whose label, with white space runs made one space, is the string
	 *         (case left aside), or null
	 */
	public Concept findMatchingConcept(String matchString) {
		String m = matchString.replaceAll("\\s+", " ").trim();
		for (Enumeration en = _cmap.getConceptRefs(); en.hasMoreElements();) {
			Concept c = (Concept) en.nextElement();
			if (c.getLabel() != null && c.getLabel().replaceAll("\\s+", " ").trim().equalsIgnoreCase(m))
				return c;
		}
		return null;
	}

	/**
	 * @return the linking phrase with that label at the far end of one of the connections (their
	 *         first node when incoming, else their second), or null
	 */
	public LinkingPhrase findLinkingPhrase(String label, Enumeration connections, boolean incoming) {
		String m = label.replaceAll("\\s+", " ").trim();
		while (connections.hasMoreElements()) {
			Connection c = (Connection) connections.nextElement();
			Node n = incoming ? c.getFirstNodeRef() : c.getSecondNodeRef();
			if (n instanceof LinkingPhrase && n.getLabel() != null
					&& n.getLabel().replaceAll("\\s+", " ").trim().equalsIgnoreCase(m))
				return (LinkingPhrase) n;
		}
		return null;
	}

	/** @return whether a connection joins the two nodes, either way */
	public boolean areNodesConnected(Node a, Node b) {
		for (Enumeration en = a.getOutgoingConnectionRefs(); en.hasMoreElements();)
			if (((Connection) en.nextElement()).getSecondNodeRef() == b)
				return true;
		for (Enumeration en = a.getIncomingConnectionRefs(); en.hasMoreElements();)
			if (((Connection) en.nextElement()).getFirstNodeRef() == b)
				return true;
		return false;
	}

	/** The graphical form of an entity in the component's map, or null. */
	public GraphicalEntity getGraphicalRepRef(Entity e) {
		return _cmc.getRep(e);
	}

	/**
	 * Adds a concept below the lowest node of the map.
	 */
	public void addConcept(GraphicalConcept gc) {
		int y = 40, x = 60;
		for (Enumeration en = _cmc.getGraphicalNodes().elements(); en.hasMoreElements();) {
			Rectangle r = _cmc.getNodeBounds((GraphicalNode) en.nextElement());
			y = Math.max(y, r.y + r.height + GAP_Y);
		}
		CMapViewerMod.setLocation(gc, x, y);
		addNode(gc);
	}

	/**
	 * Adds the child below the parent (right of the parent's other children) and connects them.
	 */
	public void addChildNode(GraphicalNode parent, GraphicalNode child) {
		Rectangle r = _cmc.getNodeBounds(parent);
		int right = r.x;
		for (Enumeration en = parent.getNodeRef().getOutgoingConnectionRefs(); en.hasMoreElements();) {
			GraphicalEntity ge = getGraphicalRepRef(((Connection) en.nextElement()).getSecondNodeRef());
			if (ge instanceof GraphicalNode) {
				Rectangle rc = _cmc.getNodeBounds((GraphicalNode) ge);
				right = Math.max(right, rc.x + rc.width + GAP_X);
			}
		}
		CMapViewerMod.setLocation(child, right + (parent.getX() - r.x), parent.getY() + r.height + GAP_Y);
		addNode(child);
		addConnection(parent, child);
	}

	/**
	 * Adds the parent above the child and connects them.
	 */
	public void addParentNode(GraphicalNode parent, GraphicalNode child) {
		Rectangle r = _cmc.getNodeBounds(child);
		CMapViewerMod.setLocation(parent, child.getX(), Math.max(20, child.getY() - r.height - GAP_Y));
		addNode(parent);
		addConnection(parent, child);
	}

	public void addConnection(GraphicalNode from, GraphicalNode to) {
		try {
			Connection c = new Connection(from.getNodeRef(), to.getNodeRef());
			GraphicalConnection gc = new GraphicalConnection(c);
			gc.setFirstGraphicalNodeRef(from);
			gc.setSecondGraphicalNodeRef(to);
			post(new CMapAddConnectionEvt(CMapViewerMod.getCMapViewerMod()), gc);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void addNode(GraphicalNode gn) {
		if (gn instanceof GraphicalLinkingPhrase)
			post(new CMapAddLinkingPhraseEvt(CMapViewerMod.getCMapViewerMod()), gn);
		else
			post(new CMapAddConceptEvt(CMapViewerMod.getCMapViewerMod()), gn);
	}

	protected void post(CMapEntityEvt evt, GraphicalEntity ge) {
		evt._cmapComp = _cmc;
		evt._ge = ge;
		evt._actionId = _actionId;
		try {
			_core.postModuleEvt(evt);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
