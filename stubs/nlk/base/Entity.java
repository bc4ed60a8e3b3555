// Stand-in for the host program's nlk.base.Entity: plain, only the members the modules call.
package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A model entity (concept, linking phrase, connection, resource group or link, map) with an id
 * and its graphical representations, one per graphical map, keyed by that map's id.
 */
public class Entity extends Base {

	public Entity() {
		_id = new ObjectId();
	}

	public Entity(ObjectId id) {
		_id = id;
	}

	public ObjectId getId() {
		return _id;
	}

	public void setIdToNewId(ObjectId id) {
		_id = id;
	}

	/**
	 * Records ge as the representation of this entity in gcm (in place of an earlier one), and
	 * ge as an entity of gcm.
	 */
	public void addGraphicalRepRef(GraphicalConceptMap gcm, GraphicalEntity ge) throws DuplicateElementXcp {
		GraphicalEntity old = (GraphicalEntity) _graphicalReps.get(gcm.getId());
		if (old == ge)
			throw new DuplicateElementXcp("Graphical representation already added: " + ge.getId());
		if (old != null)
			gcm.remove(old.getId());
		_graphicalReps.put(gcm.getId(), ge);
		_graphicalRepOrder.removeElement(gcm.getId());
		_graphicalRepOrder.addElement(gcm.getId());
		ge.setEntityRef(this);
		ge.setGraphicalConceptMapRef(gcm);
	}

	/**
	 * Returns the representation of this entity in the graphical map with the given id.
	 */
	public GraphicalEntity getGraphicalRepRef(ObjectId gcmId) throws ItemNotFoundXcp {
		GraphicalEntity ge = (GraphicalEntity) _graphicalReps.get(gcmId);
		if (ge == null)
			throw new ItemNotFoundXcp("No graphical representation in map " + gcmId);
		return ge;
	}

	public Enumeration getGraphicalRepRefs() {
		Vector v = new Vector();
		for (Enumeration e = _graphicalRepOrder.elements(); e.hasMoreElements();)
			v.addElement(_graphicalReps.get(e.nextElement()));
		return v.elements();
	}

	/**
	 * The representation in use: the first one added, or null.
	 */
	public GraphicalEntity getSelectedGraphicalRepRef() {
		if (_graphicalRepOrder.isEmpty())
			return null;
		return (GraphicalEntity) _graphicalReps.get(_graphicalRepOrder.firstElement());
	}

	/**
	 * Forgets the representation in the graphical map with the given id.
	 */
	public void removeGraphicalRepRef(ObjectId gcmId) {
		_graphicalReps.remove(gcmId);
		_graphicalRepOrder.removeElement(gcmId);
	}

	/**
	 * Moves the representation kept under oldId to newId (the graphical map changed its id).
	 */
	protected void rekeyGraphicalRep(ObjectId oldId, ObjectId newId) {
		Object ge = _graphicalReps.remove(oldId);
		if (ge == null)
			return;
		_graphicalReps.put(newId, ge);
		int i = _graphicalRepOrder.indexOf(oldId);
		_graphicalRepOrder.setElementAt(newId, i);
	}

	protected ObjectId _id;
	protected Hashtable _graphicalReps = new Hashtable();
	protected Vector _graphicalRepOrder = new Vector();
}
