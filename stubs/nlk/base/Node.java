// Stand-in for the host program's nlk.base.Node: plain, only the members the modules call.
package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;

/**
 * A concept or linking phrase: a label, its incoming and outgoing connections, the nodes nested
 * in it when it is a big node, and its resource groups.
 */
public class Node extends Entity {

	public Node() {
		super();
	}

	public Node(ObjectId id) {
		super(id);
	}

	public Node(String label) {
		super();
		_label = label;
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public ConceptMap getConceptMapRef() {
		return _conceptMap;
	}

	public void setConceptMapRef(ConceptMap cmap) {
		_conceptMap = cmap;
	}

	public void addIncomingConnectionRef(Connection c) throws DuplicateElementXcp {
		if (_incoming.contains(c))
			throw new DuplicateElementXcp("Connection already incoming: " + c.getId());
		_incoming.addElement(c);
	}

	public void addOutgoingConnectionRef(Connection c) throws DuplicateElementXcp {
		if (_outgoing.contains(c))
			throw new DuplicateElementXcp("Connection already outgoing: " + c.getId());
		_outgoing.addElement(c);
	}

	public void removeIncomingConnection(ObjectId connectionId) {
		removeById(_incoming, connectionId);
	}

	public void removeOutgoingConnection(ObjectId connectionId) {
		removeById(_outgoing, connectionId);
	}

	/**
	 * The connections ending at this node (a copy: the node may be changed while walking it).
	 */
	public Enumeration getIncomingConnectionRefs() {
		return ((Vector) _incoming.clone()).elements();
	}

	/**
	 * The connections starting at this node (a copy).
	 */
	public Enumeration getOutgoingConnectionRefs() {
		return ((Vector) _outgoing.clone()).elements();
	}

	public boolean hasIncomingConnections() {
		return !_incoming.isEmpty();
	}

	public boolean hasOutgoingConnections() {
		return !_outgoing.isEmpty();
	}

	/**
	 * Nests node in this node, which thereby becomes a big node.
	 */
	public void addNodeToBigNode(Node node) throws DuplicateElementXcp {
		if (_nestedNodes.contains(node))
			throw new DuplicateElementXcp("Node already nested: " + node.getId());
		if (node._parentBigNode != null)
			node._parentBigNode._nestedNodes.removeElement(node);
		_nestedNodes.addElement(node);
		node._parentBigNode = this;
	}

	public Enumeration getNodeWithinBigNodeRefs() {
		return ((Vector) _nestedNodes.clone()).elements();
	}

	/**
	 * The big node this node is nested in, or null.
	 */
	public Node getParentBigNodeRef() {
		return _parentBigNode;
	}

	public boolean isBigNode() {
		return !_nestedNodes.isEmpty();
	}

	public void addResourceGroupRef(ResourceGroup rg) throws DuplicateElementXcp {
		if (_resourceGroups.contains(rg))
			throw new DuplicateElementXcp("Resource group already added: " + rg.getId());
		_resourceGroups.addElement(rg);
		rg.setNodeRef(this);
	}

	/**
	 * Adds a resource group that is shown but not saved with the map.
	 */
	public void addTransientResourceGroupRef(ResourceGroup rg) throws DuplicateElementXcp {
		Vector v = (Vector) getTrans("transientResourceGroups");
		if (v == null) {
			v = new Vector();
			putTrans("transientResourceGroups", v);
		}
		if (v.contains(rg))
			throw new DuplicateElementXcp("Resource group already added: " + rg.getId());
		v.addElement(rg);
		rg.setNodeRef(this);
	}

	/**
	 * The resource groups of this node, the transient ones included.
	 */
	public Enumeration getResourceGroupRefs() {
		Vector v = (Vector) _resourceGroups.clone();
		Vector t = (Vector) getTrans("transientResourceGroups");
		if (t != null)
			v.addAll(t);
		return v.elements();
	}

	public boolean hasResourceGroups() {
		return getResourceGroupRefs().hasMoreElements();
	}

	public void setMatchableSymbol(String symbol) {
		put("matchableSymbol", symbol);
	}

	public void setURI(String uri) {
		put("uri", uri);
	}

	/**
	 * Makes rl the resource opened when the node is double-clicked.
	 */
	public void setShortCut(ResourceLink rl) throws InvalidParameterXcp {
		if (rl == null)
			throw new InvalidParameterXcp("null short cut");
		_shortCut = rl;
	}

	private static void removeById(Vector v, ObjectId id) {
		for (int i = 0; i < v.size(); i++) {
			if (((Entity) v.elementAt(i)).getId().equals(id)) {
				v.removeElementAt(i);
				return;
			}
		}
	}

	protected String _label = "";
	protected ConceptMap _conceptMap;
	protected Vector _incoming = new Vector();
	protected Vector _outgoing = new Vector();
	protected Vector _nestedNodes = new Vector();
	protected Node _parentBigNode;
	protected Vector _resourceGroups = new Vector();
	protected ResourceLink _shortCut;
}
