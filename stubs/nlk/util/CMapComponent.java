// Stand-in for the host program's nlk.util.CMapComponent: plain, only the members the modules call.
package nlk.util;

import core.base.CorePopup;
import core.base.CoreWnd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.cmap.CMapViewerMod;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapEventAuthenticator;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.base.ExtColor;
import nlk.base.ExtPoint;

/**
 * Shows a GraphicalConceptMap: boxes with their labels at the positions of the nodes, lines for
 * the connections. It keeps the selection, the edit mode and the undo list of the map. The mouse
 * selects, moves (drag) and edits (double click) nodes and opens the popups of the Core; drops
 * go to the modules as CMapDroppedObjectEvt. The changes themselves are done by CMapViewerMod
 * when the events are posted, so a component that is never shown (built from a freshly read
 * map) takes the same events.
 */
public class CMapComponent extends JComponent {
	protected GraphicalConceptMap _gcm;
	protected CoreWnd _containingCoreWnd;
	protected Vector _selected = new Vector();
	protected DrawingContext _dc = new DrawingContext();
	protected double _scaleFactor = 1.0;
	protected int _editMode = 0;
	protected Vector _editModeModuleList = new Vector();
	protected CMapEventAuthenticator _evtAuthenticator;
	/** Undo steps, oldest first: each is a Vector { ObjectId actionId, Vector undo events }. */
	protected Vector _undoSteps = new Vector();
	protected boolean _modified = false;

	/** The node whose text is being edited, and the editor over it. */
	protected GraphicalNode _textEditNode;
	protected String _textEditOriginal;
	protected JTextArea _textEditor;
	protected ObjectId _textEditActionId;

	/** Dragging state: the press point in map coordinates and the start of each moved node. */
	protected Point _dragStart;
	protected Hashtable _dragOrigins;

	protected static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);
	protected static final int PAD_X = 8;
	protected static final int PAD_Y = 5;

	public CMapComponent(GraphicalConceptMap gcm) {
		_gcm = gcm;
		setOpaque(true);
		setBackground(Color.white);
		setFocusable(true);
		setLayout(null);
		MouseAdapter ma = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				handleMousePressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				handleMouseReleased(e);
			}

			public void mouseDragged(MouseEvent e) {
				handleMouseDragged(e);
			}
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
			public void dragEnter(DropTargetDragEvent dtde) {
				dragOver(dtde);
			}

			public void dragOver(DropTargetDragEvent dtde) {
				int action = CMapListener.getDropAction(dtde);
				// plain text may always be dropped: the viewer makes a concept of it
				if (action == DnDConstants.ACTION_NONE && dtde.isDataFlavorSupported(DataFlavor.stringFlavor))
					action = DnDConstants.ACTION_COPY;
				if (action == DnDConstants.ACTION_NONE)
					dtde.rejectDrag();
				else
					dtde.acceptDrag(action);
			}

			public void drop(DropTargetDropEvent dtde) {
				handleDrop(dtde);
			}
		}, true);
	}

	// ------------------------------------------------------------------ model and window

	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return _gcm;
	}

	public void setGraphicalConceptMap(GraphicalConceptMap gcm) {
		_gcm = gcm;
		_selected.removeAllElements();
		revalidate();
		repaint();
	}

	/** @return the window of the component; for a component made apart from its window (as an import makes it), the window showing its map */
	public CoreWnd getContainingCoreWnd() {
		if (_containingCoreWnd == null && getViewerMod() != null)
			for (Enumeration e = getViewerMod().getCore().getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
				nlk.cmap.CMapWnd w = (nlk.cmap.CMapWnd) e.nextElement();
				if (w.getCMapComponentInFocus() != null && w.getCMapComponentInFocus().getGraphicalConceptMapRef() == _gcm)
					return w;
			}
		return _containingCoreWnd;
	}

	public void setContainingCoreWnd(CoreWnd wnd) {
		_containingCoreWnd = wnd;
	}

	public DrawingContext getDrawingContext() {
		return _dc;
	}

	public double getScaleFactor() {
		return _scaleFactor;
	}

	public Point ComponentToMap(Point p) {
		return new Point((int) Math.round(p.x / _scaleFactor), (int) Math.round(p.y / _scaleFactor));
	}

	public Point MapToComponent(int x, int y) {
		return new Point((int) Math.round(x * _scaleFactor), (int) Math.round(y * _scaleFactor));
	}

	/** The edit mode set by a CMapSetMapEditModeEvt (0 when none was set). */
	public int getEditMode() {
		return _editMode;
	}

	/** The names of the modules allowed to edit in edit mode 3. */
	public Vector getEditModeModuleList() {
		return _editModeModuleList;
	}

	public void setEditMode(int editMode, CMapEventAuthenticator authenticator) {
		_editMode = editMode;
		_evtAuthenticator = authenticator;
	}

	public CMapEventAuthenticator getEventAuthenticator() {
		return _evtAuthenticator;
	}

	public boolean isModified() {
		return _modified;
	}

	public void setModified(boolean modified) {
		_modified = modified;
		if (_containingCoreWnd != null)
			_containingCoreWnd.repaint();
	}

	// ------------------------------------------------------------------ entities

	/**
	 * @return every graphical concept, linking phrase and connection of the map
	 */
	public Enumeration getGraphicalEntities() {
		Vector v = getGraphicalNodes();
		v.addAll(getGraphicalConnections());
		return v.elements();
	}

	public Vector getGraphicalNodes() {
		Vector v = new Vector();
		if (_gcm == null || _gcm.getConceptMapRef() == null)
			return v;
		addReps(v, _gcm.getConceptMapRef().getConceptRefs());
		addReps(v, _gcm.getConceptMapRef().getLinkingPhraseRefs());
		return v;
	}

	public Vector getGraphicalConnections() {
		Vector v = new Vector();
		if (_gcm == null || _gcm.getConceptMapRef() == null)
			return v;
		addReps(v, _gcm.getConceptMapRef().getConnectionRefs());
		return v;
	}

	protected void addReps(Vector v, Enumeration entities) {
		while (entities.hasMoreElements()) {
			nlk.base.Entity e = (nlk.base.Entity) entities.nextElement();
			GraphicalEntity ge = getRep(e);
			if (ge != null)
				v.addElement(ge);
		}
	}

	/** The graphical form of an entity in this map, or null. */
	public GraphicalEntity getRep(nlk.base.Entity e) {
		try {
			return e.getGraphicalRepRef(_gcm.getId());
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * @return the node or connection at a map point, else the map itself
	 */
	public GraphicalEntity getEntityAt(Point p) {
		Vector nodes = getGraphicalNodes();
		// nodes drawn last (the inner ones) are found first
		for (int i = nodes.size() - 1; i >= 0; i--) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			if (!isBigNode(gn) && getNodeBounds(gn).contains(p))
				return gn;
		}
		Vector conns = getGraphicalConnections();
		for (int i = 0; i < conns.size(); i++) {
			GraphicalConnection gc = (GraphicalConnection) conns.elementAt(i);
			Point[] ends = getConnectionEnds(gc);
			if (ends != null && Line2D.ptSegDist(ends[0].x, ends[0].y, ends[1].x, ends[1].y, p.x, p.y) < 4)
				return gc;
		}
		for (int i = nodes.size() - 1; i >= 0; i--) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			if (isBigNode(gn) && getNodeBounds(gn).contains(p))
				return gn;
		}
		return _gcm;
	}

	/**
	 * Adds a graphical node or connection (with its model entity) to a graphical map shown here.
	 * The first flag records an undo step; the second repaints.
	 */
	public void addGraphicalEntity(GraphicalEntity ge, GraphicalConceptMap gcm, boolean undoable, boolean repaint) {
		CMapViewerMod.addEntityToMap(ge, gcm);
		if (undoable)
			addUndoEvent(new ObjectId(), CMapViewerMod.makeDeleteEvt(this, ge));
		setModified(true);
		if (repaint) {
			revalidate();
			repaint();
		}
	}

	public void redrawEntity(GraphicalEntity ge) {
		revalidate();
		repaint();
	}

	public void redrawMap() {
		revalidate();
		repaint();
	}

	// ------------------------------------------------------------------ selection

	public Enumeration getSelectedGraphicalEntitys() {
		return ((Vector) _selected.clone()).elements();
	}

	public boolean isSelected(GraphicalEntity ge) {
		return _selected.contains(ge);
	}

	public void selectGraphicalEntity(GraphicalEntity ge) {
		if (ge != null && ge != _gcm && !_selected.contains(ge))
			_selected.addElement(ge);
		repaint();
	}

	public void unSelectGraphicalEntity(GraphicalEntity ge) {
		_selected.removeElement(ge);
		repaint();
	}

	/** Selects every node and connection of the map; the argument is not used. */
	public void selectAllGraphicalEntities(Object unused) {
		_selected.removeAllElements();
		for (Enumeration e = getGraphicalEntities(); e.hasMoreElements();)
			_selected.addElement(e.nextElement());
		repaint();
	}

	public void unSelectAllGraphicalEntities() {
		_selected.removeAllElements();
		repaint();
	}

	// ------------------------------------------------------------------ undo

	/**
	 * Adds an event that takes a change back to the undo step of actionId; a null id opens a new
	 * step, the ignore id keeps the change out of the list.
	 */
	public void addUndoEvent(ObjectId actionId, CMapEvt undoEvt) {
		if (actionId == CMapEvt.ignoreActionId || undoEvt == null)
			return;
		Vector step = null;
		if (actionId != null && _undoSteps.size() > 0) {
			Vector last = (Vector) _undoSteps.lastElement();
			if (actionId.equals(last.elementAt(0)))
				step = last;
		}
		if (step == null) {
			step = new Vector();
			step.addElement(actionId != null ? actionId : new ObjectId());
			step.addElement(new Vector());
			_undoSteps.addElement(step);
		}
		((Vector) step.elementAt(1)).addElement(undoEvt);
	}

	/**
	 * Takes the last undo step off the list.
	 *
	 * @return its undo events, to be posted last first, or null when there is none
	 */
	public Vector popUndoStep() {
		if (_undoSteps.size() == 0)
			return null;
		Vector step = (Vector) _undoSteps.lastElement();
		_undoSteps.removeElementAt(_undoSteps.size() - 1);
		return (Vector) step.elementAt(1);
	}

	// ------------------------------------------------------------------ geometry

	protected boolean isBigNode(GraphicalNode gn) {
		try {
			return gn.getNodeRef().isBigNode();
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * The box of a node in map coordinates: a big node encloses the nodes nested in it.
	 */
	public Rectangle getNodeBounds(GraphicalNode gn) {
		if (isBigNode(gn)) {
			Rectangle r = null;
			for (Enumeration e = gn.getNodeRef().getNodeWithinBigNodeRefs(); e.hasMoreElements();) {
				GraphicalEntity inner = getRep((nlk.base.Entity) e.nextElement());
				if (inner instanceof GraphicalNode && inner != gn) {
					Rectangle ri = getNodeBounds((GraphicalNode) inner);
					r = (r == null) ? new Rectangle(ri) : r.union(ri);
				}
			}
			if (r != null) {
				r.grow(PAD_X, PAD_Y);
				return r;
			}
		}
		Rectangle r = null;
		try {
			r = gn.getBounds(_dc);
		}
		catch (Exception ex) {
		}
		if (r == null || r.width <= 0 || r.height <= 0) {
			Dimension d = getLabelSize(gn);
			r = new Rectangle(gn.getX() - d.width / 2, gn.getY() - d.height / 2, d.width, d.height);
		}
		return r;
	}

	protected Dimension getLabelSize(GraphicalNode gn) {
		FontMetrics fm = getFontMetrics(getNodeFont(gn));
		String[] lines = splitLabel(gn);
		int w = 0;
		for (int i = 0; i < lines.length; i++)
			w = Math.max(w, fm.stringWidth(lines[i]));
		int h = lines.length * fm.getHeight();
		return new Dimension(w + 2 * PAD_X, h + 2 * PAD_Y);
	}

	protected static String[] splitLabel(GraphicalNode gn) {
		String label = null;
		try {
			label = gn.getNodeLabel();
		}
		catch (Exception ex) {
		}
		if (label == null)
			label = "";
		return label.split("\n", -1);
	}

	protected Point[] getConnectionEnds(GraphicalConnection gc) {
		GraphicalNode a = gc.getFirstGraphicalNodeRef();
		GraphicalNode b = gc.getSecondGraphicalNodeRef();
		if (a == null || b == null)
			return null;
		Rectangle ra = getNodeBounds(a);
		Rectangle rb = getNodeBounds(b);
		Point ca = new Point((int) ra.getCenterX(), (int) ra.getCenterY());
		Point cb = new Point((int) rb.getCenterX(), (int) rb.getCenterY());
		return new Point[] { clip(ra, ca, cb), clip(rb, cb, ca) };
	}

	/** The point where the line from the centre c towards o leaves the box r. */
	protected static Point clip(Rectangle r, Point c, Point o) {
		double dx = o.x - c.x, dy = o.y - c.y;
		if (dx == 0 && dy == 0)
			return c;
		double tx = dx == 0 ? Double.MAX_VALUE : (r.width / 2.0) / Math.abs(dx);
		double ty = dy == 0 ? Double.MAX_VALUE : (r.height / 2.0) / Math.abs(dy);
		double t = Math.min(Math.min(tx, ty), 1.0);
		return new Point((int) (c.x + dx * t), (int) (c.y + dy * t));
	}

	public Dimension getPreferredSize() {
		int w = 500, h = 500;
		try {
			w = Math.max(w, _gcm.getCanvasWidth());
			h = Math.max(h, _gcm.getCanvasHeight());
		}
		catch (Exception ex) {
		}
		Vector nodes = getGraphicalNodes();
		for (int i = 0; i < nodes.size(); i++) {
			Rectangle r = getNodeBounds((GraphicalNode) nodes.elementAt(i));
			w = Math.max(w, r.x + r.width + 20);
			h = Math.max(h, r.y + r.height + 20);
		}
		return new Dimension((int) (w * _scaleFactor), (int) (h * _scaleFactor));
	}

	// ------------------------------------------------------------------ styles

	protected static String prefix(GraphicalEntity ge) {
		String kind = (ge instanceof GraphicalLinkingPhrase) ? "graphicallinkingphrase"
				: (ge instanceof GraphicalConnection) ? "graphicalconnection"
				: (ge instanceof GraphicalConceptMap) ? "graphicalconceptmap" : "graphicalconcept";
		return "nlk.base." + kind;
	}

	/** A style value of the entity: its sheet, its parents, else the default. */
	protected Object style(GraphicalEntity ge, String suffix) {
		try {
			return _dc.get(prefix(ge) + "." + suffix, ge.getStyleSheet());
		}
		catch (Exception ex) {
			return null;
		}
	}

	/** A colour style of the entity; null when it is transparent. */
	protected Color color(GraphicalEntity ge, String suffix, Color dflt) {
		Object o = style(ge, suffix);
		if (o instanceof ExtColor && ((ExtColor) o).isTransparent())
			return null;
		return (o instanceof Color) ? (Color) o : dflt;
	}

	protected Font getNodeFont(GraphicalNode gn) {
		try {
			return _dc.getFont(prefix(gn), gn.getStyleSheet());
		}
		catch (Exception ex) {
			return DEFAULT_FONT;
		}
	}

	// ------------------------------------------------------------------ painting

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		Color bgc = _gcm == null ? null : color(_gcm, "background.color", Color.white);
		g2.setColor(bgc == null ? Color.white : bgc);
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (_gcm == null) {
			g2.dispose();
			return;
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.scale(_scaleFactor, _scaleFactor);
		Vector nodes = getGraphicalNodes();
		for (int i = 0; i < nodes.size(); i++) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			if (isBigNode(gn))
				paintNode(g2, gn);
		}
		Vector conns = getGraphicalConnections();
		for (int i = 0; i < conns.size(); i++)
			paintConnection(g2, (GraphicalConnection) conns.elementAt(i));
		for (int i = 0; i < nodes.size(); i++) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			if (!isBigNode(gn))
				paintNode(g2, gn);
		}
		g2.dispose();
	}

	protected void paintConnection(Graphics2D g2, GraphicalConnection gc) {
		Point[] ends = getConnectionEnds(gc);
		if (ends == null)
			return;
		boolean sel = _selected.contains(gc);
		Color lc = color(gc, "line.color", Color.darkGray);
		g2.setColor(sel ? Color.blue : lc == null ? Color.darkGray : lc);
		g2.setStroke(new BasicStroke(sel ? 2f : 1f));
		g2.drawLine(ends[0].x, ends[0].y, ends[1].x, ends[1].y);
		// the arrow head points to the second node when it is a concept
		if (!(gc.getSecondGraphicalNodeRef() instanceof GraphicalLinkingPhrase)) {
			double ang = Math.atan2(ends[1].y - ends[0].y, ends[1].x - ends[0].x);
			int[] xs = { ends[1].x, (int) (ends[1].x - 9 * Math.cos(ang - 0.4)), (int) (ends[1].x - 9 * Math.cos(ang + 0.4)) };
			int[] ys = { ends[1].y, (int) (ends[1].y - 9 * Math.sin(ang - 0.4)), (int) (ends[1].y - 9 * Math.sin(ang + 0.4)) };
			g2.fillPolygon(xs, ys, 3);
		}
	}

	protected void paintNode(Graphics2D g2, GraphicalNode gn) {
		Rectangle r = getNodeBounds(gn);
		boolean lp = gn instanceof GraphicalLinkingPhrase;
		Color bg = color(gn, "background.color", null);
		if (bg != null) {
			g2.setColor(bg);
			g2.fillRoundRect(r.x, r.y, r.width, r.height, 10, 10);
		}
		boolean sel = _selected.contains(gn);
		Color line = color(gn, "line.color", null);
		if (line != null || sel) {
			g2.setColor(sel ? Color.blue : line);
			g2.setStroke(new BasicStroke(sel ? 2f : 1f));
			g2.drawRoundRect(r.x, r.y, r.width, r.height, 10, 10);
		}
		if (gn == _textEditNode)
			return;
		Font f = getNodeFont(gn);
		g2.setFont(f);
		Color tc = color(gn, "text.color", Color.black);
		g2.setColor(tc == null ? Color.black : tc);
		FontMetrics fm = g2.getFontMetrics(f);
		String[] lines = splitLabel(gn);
		if (isBigNode(gn))
			return;
		int y = r.y + (r.height - lines.length * fm.getHeight()) / 2 + fm.getAscent();
		for (int i = 0; i < lines.length; i++) {
			g2.drawString(lines[i], r.x + (r.width - fm.stringWidth(lines[i])) / 2, y);
			y += fm.getHeight();
		}
	}

	// ------------------------------------------------------------------ events

	protected CMapViewerMod getViewerMod() {
		return CMapViewerMod.getCMapViewerMod();
	}

	/** Posts an event about this component through the Core. */
	protected void post(CMapEvt evt, GraphicalEntity ge, ObjectId actionId) {
		CMapViewerMod mod = getViewerMod();
		if (mod == null)
			return;
		evt._cmapComp = this;
		evt._ge = ge;
		evt._actionId = actionId;
		try {
			mod.getCore().postModuleEvt(evt);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void handleMousePressed(MouseEvent e) {
		if (_textEditNode != null)
			stopTextEdit(true);
		requestFocusInWindow();
		Point mp = ComponentToMap(e.getPoint());
		GraphicalEntity ge = getEntityAt(mp);
		CMapMousePressedEvt mpe = new CMapMousePressedEvt(getViewerMod());
		mpe._mevt = e;
		post(mpe, ge, null);
		if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
			if (!_selected.contains(ge) && (ge != _gcm || _selected.size() > 0))
				post(new CMapDeselectAllEntitiesEvt(getViewerMod()), null, CMapEvt.ignoreActionId);
			if (ge != _gcm && !_selected.contains(ge))
				post(new CMapSelectEntityEvt(getViewerMod()), ge, CMapEvt.ignoreActionId);
			showPopup(ge, e.getX(), e.getY());
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		if (e.getClickCount() == 2) {
			if (ge instanceof GraphicalNode && !isBigNode((GraphicalNode) ge))
				startTextEdit((GraphicalNode) ge);
			else if (ge == _gcm && !e.isShiftDown() && !e.isControlDown())
				getViewerMod().addNewConcept(this, mp);
			return;
		}
		if (ge == _gcm) {
			if (_selected.size() > 0)
				post(new CMapDeselectAllEntitiesEvt(getViewerMod()), null, CMapEvt.ignoreActionId);
			return;
		}
		if (e.isShiftDown() || e.isControlDown()) {
			if (_selected.contains(ge))
				post(new CMapDeselectEntityEvt(getViewerMod()), ge, CMapEvt.ignoreActionId);
			else
				post(new CMapSelectEntityEvt(getViewerMod()), ge, CMapEvt.ignoreActionId);
		}
		else if (!_selected.contains(ge)) {
			post(new CMapDeselectAllEntitiesEvt(getViewerMod()), null, CMapEvt.ignoreActionId);
			post(new CMapSelectEntityEvt(getViewerMod()), ge, CMapEvt.ignoreActionId);
		}
		if (ge instanceof GraphicalNode && ((GraphicalNode) ge).getNodeRef().hasResourceGroups())
			showResourceLinks((GraphicalNode) ge, e.getX(), e.getY());
		_dragStart = mp;
		_dragOrigins = new Hashtable();
		for (int i = 0; i < _selected.size(); i++) {
			Object o = _selected.elementAt(i);
			if (o instanceof GraphicalNode)
				_dragOrigins.put(o, new Point(((GraphicalNode) o).getX(), ((GraphicalNode) o).getY()));
		}
	}

	protected void handleMouseDragged(MouseEvent e) {
		if (_dragStart == null || _dragOrigins == null)
			return;
		Point mp = ComponentToMap(e.getPoint());
		int dx = mp.x - _dragStart.x, dy = mp.y - _dragStart.y;
		for (Enumeration en = _dragOrigins.keys(); en.hasMoreElements();) {
			GraphicalNode gn = (GraphicalNode) en.nextElement();
			Point o = (Point) _dragOrigins.get(gn);
			CMapViewerMod.setLocation(gn, o.x + dx, o.y + dy);
		}
		repaint();
	}

	protected void handleMouseReleased(MouseEvent e) {
		if (_dragStart != null && _dragOrigins != null && _dragOrigins.size() > 0) {
			Point mp = ComponentToMap(e.getPoint());
			int dx = mp.x - _dragStart.x, dy = mp.y - _dragStart.y;
			if (dx != 0 || dy != 0) {
				// put the nodes back and let the viewer move them, so the move can be undone
				CMapModifyVectorOfEntitiesLocationEvt evt = new CMapModifyVectorOfEntitiesLocationEvt(getViewerMod());
				evt._vEntities = new Vector();
				evt._vExtPointValues = new Vector();
				for (Enumeration en = _dragOrigins.keys(); en.hasMoreElements();) {
					GraphicalNode gn = (GraphicalNode) en.nextElement();
					Point o = (Point) _dragOrigins.get(gn);
					CMapViewerMod.setLocation(gn, o.x, o.y);
					evt._vEntities.addElement(gn);
					evt._vExtPointValues.addElement(new ExtPoint(o.x + dx, o.y + dy));
				}
				post(evt, null, new ObjectId());
			}
		}
		_dragStart = null;
		_dragOrigins = null;
		if (e.isPopupTrigger())
			showPopup(getEntityAt(ComponentToMap(e.getPoint())), e.getX(), e.getY());
	}

	/**
	 * Opens the Core's popup for what is under the pointer: concept, linking phrase, connection,
	 * several entities, or the background.
	 */
	public void showPopup(GraphicalEntity ge, int x, int y) {
		CMapViewerMod mod = getViewerMod();
		if (mod == null || _containingCoreWnd == null)
			return;
		String type;
		if (_selected.size() > 1)
			type = "CMapWndMultipleEntitiesPopup";
		else if (ge instanceof GraphicalLinkingPhrase)
			type = "CMapWndLinkingPhrasePopup";
		else if (ge instanceof GraphicalNode)
			type = "CMapWndConceptPopup";
		else if (ge instanceof GraphicalConnection)
			type = "CMapWndConnectionPopup";
		else
			type = "CMapWndNoSelectionNoBackgroundPopup";
		CorePopup popup = mod.getCore().createPopup(type, this, _containingCoreWnd);
		if (popup.getComponentCount() > 0)
			popup.show(this, x, y);
	}

	/**
	 * Opens the popup of the resource links of a node, one CMapRLPopupMenuItem a link; choosing
	 * one opens its resource as the folder browser does.
	 */
	protected void showResourceLinks(GraphicalNode gn, int x, int y) {
		final JPopupMenu popup = new JPopupMenu();
		for (Enumeration g = gn.getNodeRef().getResourceGroupRefs(); g.hasMoreElements();)
			for (Enumeration l = ((ResourceGroup) g.nextElement()).getResourceLinkRefs(); l.hasMoreElements();) {
				final ResourceLink rl = (ResourceLink) l.nextElement();
				GraphicalResourceLink grl;
				try {
					grl = (GraphicalResourceLink) rl.getGraphicalRepRef(_gcm.getGraphicalContainerId());
				}
				catch (Exception ex) {
					grl = new GraphicalResourceLink(rl, rl.getCachedResourceMIMEType());
				}
				CMapRLPopupMenuItem item = new CMapRLPopupMenuItem(grl, _dc);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						popup.setVisible(false);
						try {
							nlk.base.ResourceInfo info = nlk.resio.PrivServer.getPrivServer().getResourceInfo(
									rl.getResourceReferenceRef().getResourceId());
							((nlk.folderBrowser.FolderBrowserWnd) getViewerMod().getCore()
									.getAllWndInstances(nlk.folderBrowser.FolderBrowserWnd.WND_TYPE).nextElement()).openResource(info);
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(CMapComponent.this, "The link " + rl.getResourceName()
									+ " leads to no resource of the store: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
				popup.add(item);
			}
		popup.show(this, x, y);
	}

	// ------------------------------------------------------------------ text edit

	public GraphicalNode getTextEditNode() {
		return _textEditNode;
	}

	/**
	 * Opens an editor over the node; the label follows what is typed, Enter ends the edit (Shift
	 * Enter starts a new line), Escape takes it back.
	 */
	public void startTextEdit(GraphicalNode gn) {
		if (_textEditNode != null)
			stopTextEdit(true);
		_textEditNode = gn;
		_textEditOriginal = gn.getNodeLabel();
		_textEditActionId = new ObjectId();
		_textEditor = new JTextArea(_textEditOriginal);
		_textEditor.setFont(getNodeFont(gn));
		_textEditor.setBorder(javax.swing.BorderFactory.createLineBorder(Color.blue));
		placeTextEditor();
		_textEditor.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isShiftDown()) {
					e.consume();
					stopTextEdit(true);
					return;
				}
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					e.consume();
					stopTextEdit(false);
					return;
				}
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					_textEditor.insert("\n", _textEditor.getCaretPosition());
				CMapKeyPressedEvt kpe = new CMapKeyPressedEvt(getViewerMod());
				kpe._kevt = e;
				post(kpe, _textEditNode, _textEditActionId);
				// Tab belongs to the modules (it takes a suggestion), it is not typed into labels
				if (e.getKeyCode() == KeyEvent.VK_TAB)
					e.consume();
			}

			public void keyReleased(KeyEvent e) {
				if (_textEditNode == null)
					return;
				if (!_textEditor.getText().equals(_textEditNode.getNodeLabel())) {
					_textEditNode.getNodeRef().setLabel(_textEditor.getText());
					placeTextEditor();
				}
			}

			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == '\t')
					e.consume();
				final KeyEvent ke = e;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (_textEditNode == null)
							return;
						_textEditNode.getNodeRef().setLabel(_textEditor.getText());
						placeTextEditor();
						CMapKeyTypedEvt kte = new CMapKeyTypedEvt(getViewerMod());
						kte._kevt = ke;
						post(kte, _textEditNode, _textEditActionId);
					}
				});
			}
		});
		_textEditor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (e.isTemporary() || _textEditNode == null)
					return;
				Object opposite = e.getOppositeComponent();
				if (opposite == CMapComponent.this)
					stopTextEdit(true);
			}
		});
		add(_textEditor);
		repaint();
		_textEditor.requestFocusInWindow();
		_textEditor.selectAll();
		post(new CMapStartTextEditNodeEvt(getViewerMod()), gn, _textEditActionId);
	}

	protected void placeTextEditor() {
		if (_textEditor == null || _textEditNode == null)
			return;
		Rectangle r = getNodeBounds(_textEditNode);
		Point p = MapToComponent(r.x, r.y);
		Dimension d = _textEditor.getPreferredSize();
		_textEditor.setBounds(p.x, p.y, Math.max(Math.max((int) (r.width * _scaleFactor), d.width + 4), 60),
				Math.max((int) (r.height * _scaleFactor), d.height + 2));
		repaint();
	}

	/** Called by the viewer when the text of the node being edited was set by an event. */
	public void textEditNodeChanged() {
		if (_textEditor != null && _textEditNode != null
				&& !_textEditor.getText().equals(_textEditNode.getNodeLabel())) {
			_textEditor.setText(_textEditNode.getNodeLabel());
			placeTextEditor();
		}
	}

	/**
	 * Ends the text edit: keeps the new text through a CMapModifyConceptTextEvt, or puts the old
	 * one back.
	 */
	public void stopTextEdit(boolean keep) {
		GraphicalNode gn = _textEditNode;
		if (gn == null)
			return;
		String text = _textEditor.getText();
		ObjectId actionId = _textEditActionId;
		_textEditNode = null;
		remove(_textEditor);
		_textEditor = null;
		gn.getNodeRef().setLabel(_textEditOriginal);
		if (keep && !text.equals(_textEditOriginal)) {
			CMapModifyConceptTextEvt evt = new CMapModifyConceptTextEvt(getViewerMod());
			evt._text = text;
			post(evt, gn, actionId);
		}
		post(new CMapStopTextEditNodeEvt(getViewerMod()), gn, actionId);
		repaint();
		requestFocusInWindow();
	}

	// ------------------------------------------------------------------ drop

	protected void handleDrop(DropTargetDropEvent dtde) {
		int action = dtde.getDropAction();
		if (action == DnDConstants.ACTION_NONE) {
			dtde.rejectDrop();
			return;
		}
		dtde.acceptDrop(action);
		GraphicalEntity ge = getEntityAt(ComponentToMap(dtde.getLocation()));
		CMapDroppedObjectEvt evt = new CMapDroppedObjectEvt(getViewerMod());
		evt._dtde = dtde;
		evt._cmc = this;
		post(evt, ge, new ObjectId());
		dtde.dropComplete(evt._bWasHandledAlready);
	}
}
