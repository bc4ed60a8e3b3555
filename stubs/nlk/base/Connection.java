// Stand-in for the host program's nlk.base.Connection: plain, only the members the modules call.
package nlk.base;

import nlk.exception.InvalidParameterXcp;

/**
 * A connection from a first node to a second node. Making one does not attach it to the nodes
 * or the map: the caller adds it with addOutgoingConnectionRef, addIncomingConnectionRef and
 * ConceptMap.addConnectionRef.
 */
public class Connection extends Entity {

	public Connection(Node first, Node second) throws InvalidParameterXcp {
		this(first, second, null);
	}

	public Connection(Node first, Node second, ConceptMap cmap) throws InvalidParameterXcp {
		super();
		if (first == null || second == null)
			throw new InvalidParameterXcp("A connection needs two nodes");
		_first = first;
		_second = second;
		_conceptMap = cmap;
	}

	public Node getFirstNodeRef() {
		return _first;
	}

	public Node getSecondNodeRef() {
		return _second;
	}

	public void setFirstNodeRef(Node first) {
		_first = first;
	}

	public void setSecondNodeRef(Node second) {
		_second = second;
	}

	public boolean isBidirectional() {
		return _bBidirectional;
	}

	public void setBidirectional(boolean b) {
		_bBidirectional = b;
	}

	public ConceptMap getConceptMapRef() {
		return _conceptMap;
	}

	public void setConceptMapRef(ConceptMap cmap) {
		_conceptMap = cmap;
	}

	protected Node _first;
	protected Node _second;
	protected boolean _bBidirectional = false;
	protected ConceptMap _conceptMap;
}
