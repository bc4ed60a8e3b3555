// Stand-in for the host program's nlk.base.GraphicalEntity: plain, only the members the modules call.
package nlk.base;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;

/**
 * The drawn form of an entity in one graphical map: its id, the entity, the map it belongs to
 * and its style sheet.
 */
public class GraphicalEntity extends Base {

	public GraphicalEntity() {
		_id = new ObjectId();
	}

	public GraphicalEntity(ObjectId id) {
		_id = id;
	}

	public ObjectId getId() {
		return _id;
	}

	public void setIdToNewId(ObjectId id) {
		if (_gcm != null)
			_gcm.rekeyGraphicalEntity(_id, id);
		_id = id;
	}

	public Entity getEntityRef() {
		return _entity;
	}

	public void setEntityRef(Entity entity) {
		_entity = entity;
	}

	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return _gcm;
	}

	/**
	 * Makes this entity one of the graphical entities of gcm.
	 */
	public void setGraphicalConceptMapRef(GraphicalConceptMap gcm) {
		if (_gcm != null && _gcm != gcm)
			_gcm.remove(_id);
		_gcm = gcm;
		if (gcm != null)
			gcm.addGraphicalEntity(this);
	}

	/**
	 * The id of the graphical map holding this entity, or null.
	 */
	public ObjectId getGraphicalContainerId() {
		return _gcm == null ? null : _gcm.getId();
	}

	public StyleSheet getStyleSheet() {
		if (_styleSheet == null)
			_styleSheet = new StyleSheet();
		return _styleSheet;
	}

	public void setStyleSheet(StyleSheet ss) {
		_styleSheet = ss;
	}

	/**
	 * The keys of the style sheet and its parents.
	 */
	public String[] getStyleSheetKeys() {
		Vector v = new Vector();
		if (_styleSheet != null)
			for (Enumeration e = _styleSheet.getAllKeys(); e.hasMoreElements();)
				v.addElement(e.nextElement());
		return (String[]) v.toArray(new String[v.size()]);
	}

	/**
	 * The box the entity takes in the map. The base class has no extent.
	 */
	public Rectangle getBounds(DrawingContext dc) {
		return new Rectangle(0, 0, 0, 0);
	}

	/**
	 * Computes what drawing needs (the bounds), keeps it as a transient under dc and returns it
	 * in a table keyed by the entity id.
	 */
	public Hashtable computeGraphicalData(DrawingContext dc) {
		Hashtable h = new Hashtable();
		h.put(_id, getBounds(dc));
		putTrans(dc, h);
		return h;
	}

	/**
	 * Copies this entity and its model entity with fresh ids, for cut, copy and paste. clones
	 * maps each copied id (graphical and model) to its copy, so the copy of a connection joins
	 * the copies of its nodes when those were copied first.
	 */
	public Object copyForGUICutCopyPaste(Hashtable clones) throws CloneXcp {
		throw new CloneXcp("Cannot copy a " + getClass().getName());
	}

	/**
	 * Copies the style sheet (values shared) and properties of this entity into copy.
	 */
	protected void copyInto(GraphicalEntity copy) {
		if (_styleSheet != null) {
			StyleSheet ss = new StyleSheet();
			for (Enumeration e = _styleSheet.getKeys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				ss.put(k, _styleSheet.get(k));
			}
			ss.setParent(_styleSheet.getParent());
			copy._styleSheet = ss;
		}
		copy._hashtable = (Hashtable) _hashtable.clone();
	}

	protected ObjectId _id;
	protected Entity _entity;
	protected GraphicalConceptMap _gcm;
	protected StyleSheet _styleSheet;
}
