// Stand-in for the host program's nlk.base.GraphicalConceptMap: plain, only the members the modules call.
package nlk.base;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;

/**
 * The drawn form of a concept map: its graphical entities (in the order added), canvas size,
 * map style sheet and named style sheets (style sheet groups). It is the representation the
 * map returns from getSelectedGraphicalRepRef; its nodes are found from their model nodes with
 * getGraphicalRepRef(this map's id).
 */
public class GraphicalConceptMap extends GraphicalEntity {

	/**
	 * The graphical map of cmap. A map has one graphical map in use: when cmap already has one
	 * (e.g. built by other code before a component is made for the map), the new one takes over
	 * its graphical entities, canvas and styles, and replaces it.
	 */
	public GraphicalConceptMap(ConceptMap cmap) {
		super();
		GraphicalConceptMap old = cmap == null ? null : (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
		setConceptMapRef(cmap);
		if (old != null)
			takeOver(old);
	}

	private void takeOver(GraphicalConceptMap old) {
		_entity.removeGraphicalRepRef(old._id);
		for (Enumeration e = old._entities.elements(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge.getEntityRef() != null)
				ge.getEntityRef().rekeyGraphicalRep(old._id, _id);
			addGraphicalEntity(ge);
		}
		old._entities.removeAllElements();
		old._entityTable.clear();
		old._entity = null;
		_canvasWidth = old._canvasWidth;
		_canvasHeight = old._canvasHeight;
		_styleSheet = old._styleSheet;
		_latestChangesStyleSheet = old._latestChangesStyleSheet;
		_defaultNamedStyleSheet = old._defaultNamedStyleSheet;
		_styleSheetGroups = old._styleSheetGroups;
		_hashtable.putAll(old._hashtable);
	}

	public ConceptMap getConceptMapRef() {
		return (ConceptMap) _entity;
	}

	/**
	 * Makes this the graphical representation of cmap.
	 */
	public void setConceptMapRef(ConceptMap cmap) {
		if (_entity != null)
			_entity.removeGraphicalRepRef(_id);
		_entity = cmap;
		if (cmap != null) {
			cmap._graphicalReps.put(_id, this);
			cmap._graphicalRepOrder.removeElement(_id);
			cmap._graphicalRepOrder.addElement(_id);
		}
	}

	/**
	 * A graphical map is its own container.
	 */
	public ObjectId getGraphicalContainerId() {
		return _id;
	}

	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return this;
	}

	public void setIdToNewId(ObjectId id) {
		if (_entity != null)
			_entity.rekeyGraphicalRep(_id, id);
		for (Enumeration e = _entities.elements(); e.hasMoreElements();) {
			Entity ent = ((GraphicalEntity) e.nextElement()).getEntityRef();
			if (ent != null)
				ent.rekeyGraphicalRep(_id, id);
		}
		_id = id;
	}

	/**
	 * Adds ge to the entities of this map (once).
	 */
	void addGraphicalEntity(GraphicalEntity ge) {
		if (_entityTable.get(ge.getId()) == ge)
			return;
		_entityTable.put(ge.getId(), ge);
		_entities.addElement(ge);
		ge._gcm = this;
	}

	/**
	 * Removes the graphical entity with the given id from this map (and from its model
	 * entity's representations); returns it, or null.
	 */
	public Object remove(ObjectId id) {
		GraphicalEntity ge = (GraphicalEntity) _entityTable.remove(id);
		if (ge == null)
			return null;
		_entities.removeElement(ge);
		if (ge.getEntityRef() != null)
			ge.getEntityRef().removeGraphicalRepRef(_id);
		ge._gcm = null;
		return ge;
	}

	void rekeyGraphicalEntity(ObjectId oldId, ObjectId newId) {
		Object ge = _entityTable.remove(oldId);
		if (ge != null)
			_entityTable.put(newId, ge);
	}

	public int getCanvasWidth() {
		return _canvasWidth;
	}

	public void setCanvasWidth(int width) throws InvalidParameterXcp {
		if (width <= 0)
			throw new InvalidParameterXcp("Invalid canvas width " + width);
		_canvasWidth = width;
	}

	public int getCanvasHeight() {
		return _canvasHeight;
	}

	public void setCanvasHeight(int height) throws InvalidParameterXcp {
		if (height <= 0)
			throw new InvalidParameterXcp("Invalid canvas height " + height);
		_canvasHeight = height;
	}

	public StyleSheet getLastestChangesStyleSheet() {
		return _latestChangesStyleSheet;
	}

	public void setLastestChangesStyleSheet(StyleSheet ss) {
		_latestChangesStyleSheet = ss;
	}

	/**
	 * The sheet that named styles of the map build on (made empty on first use).
	 */
	public StyleSheet getDefaultNamedStyleSheet() {
		if (_defaultNamedStyleSheet == null)
			_defaultNamedStyleSheet = new StyleSheet();
		return _defaultNamedStyleSheet;
	}

	public void setDefaultNamedStyleSheet(StyleSheet ss) {
		_defaultNamedStyleSheet = ss;
	}

	public void addStyleSheetGroup(StyleSheetGroup ssg) throws DuplicateElementXcp {
		if (_styleSheetGroups.contains(ssg))
			throw new DuplicateElementXcp("Style sheet group already in map: " + ssg.getName());
		_styleSheetGroups.addElement(ssg);
	}

	public void removeStyleSheetGroup(StyleSheetGroup ssg) {
		_styleSheetGroups.removeElement(ssg);
	}

	public StyleSheetGroup getStyleSheetGroupByName(String name) {
		for (Enumeration e = _styleSheetGroups.elements(); e.hasMoreElements();) {
			StyleSheetGroup g = (StyleSheetGroup) e.nextElement();
			if (name == null ? g.getName() == null : name.equals(g.getName()))
				return g;
		}
		return null;
	}

	public Enumeration getAllStyleSheetGroups() {
		return ((Vector) _styleSheetGroups.clone()).elements();
	}

	/**
	 * The box of the whole canvas, grown to hold every entity.
	 */
	public Rectangle getBounds(DrawingContext dc) {
		Rectangle r = new Rectangle(0, 0, _canvasWidth, _canvasHeight);
		for (Enumeration e = _entities.elements(); e.hasMoreElements();)
			r = r.union(((GraphicalEntity) e.nextElement()).getBounds(dc));
		return r;
	}

	/**
	 * Computes the bounds of every entity of the map (and of the map), keeps the table as a
	 * transient under dc and returns it, keyed by graphical entity id.
	 */
	public Hashtable computeGraphicalData(DrawingContext dc) {
		Hashtable h = new Hashtable();
		for (Enumeration e = _entities.elements(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			h.put(ge.getId(), ge.getBounds(dc));
		}
		h.put(_id, getBounds(dc));
		putTrans(dc, h);
		return h;
	}

	/**
	 * Puts the default map styles into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		ss.put("nlk.base.graphicalconceptmap.background.color", new ExtColor(Color.white));
	}

	protected Vector _entities = new Vector();
	protected Hashtable _entityTable = new Hashtable();
	protected int _canvasWidth = 500;
	protected int _canvasHeight = 500;
	protected StyleSheet _latestChangesStyleSheet;
	protected StyleSheet _defaultNamedStyleSheet;
	protected Vector _styleSheetGroups = new Vector();
}
