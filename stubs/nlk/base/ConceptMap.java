// Stand-in for the host program's nlk.base.ConceptMap: plain, only the members the modules call.
package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A concept map: its concepts, linking phrases and connections, in the order they were added.
 * Its graphical representation (getSelectedGraphicalRepRef) is a GraphicalConceptMap.
 */
public class ConceptMap extends Resource {

	public ConceptMap() {
		super();
	}

	public ConceptMap(ObjectId id) {
		super(id);
	}

	public void addConceptRef(Concept c) throws DuplicateElementXcp {
		addNode(_concepts, c);
	}

	public void addLinkingPhraseRef(LinkingPhrase lp) throws DuplicateElementXcp {
		addNode(_linkingPhrases, lp);
	}

	public void addConnectionRef(Connection c) throws DuplicateElementXcp {
		if (_connections.contains(c))
			throw new DuplicateElementXcp("Connection already in map: " + c.getId());
		_connections.addElement(c);
		c.setConceptMapRef(this);
	}

	public Concept removeConcept(ObjectId id) {
		return (Concept) removeById(_concepts, id);
	}

	public LinkingPhrase removeLinkingPhrase(ObjectId id) {
		return (LinkingPhrase) removeById(_linkingPhrases, id);
	}

	public Connection removeConnection(ObjectId id) {
		return (Connection) removeById(_connections, id);
	}

	public Enumeration getConceptRefs() {
		return ((Vector) _concepts.clone()).elements();
	}

	public Enumeration getLinkingPhraseRefs() {
		return ((Vector) _linkingPhrases.clone()).elements();
	}

	public Enumeration getConnectionRefs() {
		return ((Vector) _connections.clone()).elements();
	}

	public int getNumConcepts() {
		return _concepts.size();
	}

	public int getNumLinkingPhrases() {
		return _linkingPhrases.size();
	}

	/**
	 * Returns the concept, linking phrase or connection with the given id.
	 */
	public Entity getEntityRef(ObjectId id) throws ItemNotFoundXcp {
		Vector[] lists = { _concepts, _linkingPhrases, _connections };
		for (int l = 0; l < lists.length; l++) {
			for (Enumeration e = lists[l].elements(); e.hasMoreElements();) {
				Entity ent = (Entity) e.nextElement();
				if (ent.getId().equals(id))
					return ent;
			}
		}
		throw new ItemNotFoundXcp("No entity " + id + " in the map");
	}

	/**
	 * The root concept the map records (its id kept under the property "rootConceptId"), or
	 * null when the map records none.
	 */
	public Concept getRootConceptRef() {
		Object id = get("rootConceptId");
		for (Enumeration e = _concepts.elements(); id != null && e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			if (c.getId().equals(id))
				return c;
		}
		return null;
	}

	public String getHeaderText() {
		return _headerText;
	}

	public void setHeaderText(String text) {
		_headerText = text;
	}

	public String getFooterText() {
		return _footerText;
	}

	public void setFooterText(String text) {
		_footerText = text;
	}

	private void addNode(Vector v, Node n) throws DuplicateElementXcp {
		if (v.contains(n))
			throw new DuplicateElementXcp("Node already in map: " + n.getId());
		v.addElement(n);
		n.setConceptMapRef(this);
	}

	private static Object removeById(Vector v, ObjectId id) {
		for (int i = 0; i < v.size(); i++) {
			Entity e = (Entity) v.elementAt(i);
			if (e.getId().equals(id)) {
				v.removeElementAt(i);
				return e;
			}
		}
		return null;
	}

	protected Vector _concepts = new Vector();
	protected Vector _linkingPhrases = new Vector();
	protected Vector _connections = new Vector();
	protected String _headerText;
	protected String _footerText;
}
