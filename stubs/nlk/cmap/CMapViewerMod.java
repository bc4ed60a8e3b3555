// Stand-in for the host program's nlk.cmap.CMapViewerMod: plain, only the members the modules call.
package nlk.cmap;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.ds.graph.AutoLayout;
import edu.uwf.ds.graph.AutolayoutParameters;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;
import edu.uwf.exception.GenericXcp;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import nlk.autolayout.GraphsFromCmap;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.StyleSheet;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.*;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;

/**
 * The map viewer: shows concept maps in CMapWnd windows (as a resource viewer, which modules
 * may register for their map types) and carries out the CMap events that modules post on a map component: adding,
 * deleting, moving, renaming, styling, nesting, merging, replacing and reversing entities,
 * selection, copy and paste, edit mode, repaint, view centring, saving and automatic layout. It
 * answers with the matching "...AddedEvt / ...ModifiedEvt / SelectionEvt / MapSavedEvt" and keeps
 * the undo events of each change in the component's undo list, one step per action id.
 */
public class CMapViewerMod implements Module, ResourceViewer {
	/** Priority of the viewer's handlers: after the modules' own handlers of the same events. */
	protected static final int PRIORITY = 30;
	/** Marks the answers of the viewer, whose undo events it has recorded already. */
	protected static final String ANSWER_KEY = "CMapViewerMod.answer";

	protected static CMapViewerMod _this;
	/** The entities copied last (model copies, not in any map). */
	protected static Vector _clipboard = new Vector();
	/** MIME types whose drops the modules handle themselves. */
	protected static Vector _ignoredDropMIMETypes = new Vector();

	protected Core _core;

	public CMapViewerMod() {
	}

	/**
	 * @return the viewer module loaded by the Core, or the first one created
	 */
	public static CMapViewerMod getCMapViewerMod() {
		return _this;
	}

	public Core getCore() {
		return _core;
	}

	// ------------------------------------------------------------------ module life cycle

	public void initialize(Core core) throws Exception {
		_core = core;
		if (_this == null)
			_this = this;
	}

	public String getName() {
		return "CMapViewerMod";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Shows concept maps and carries out the edits posted on them";
	}

	public String getAuthorAddress() {
		return "";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
		I18N i18n = new I18N(this);
		_core.addWndMenuItem(this, "CMapWnd", "File/save", new MenuItemParams(i18n.getString("save"), 900,
				KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK)));
		_core.addWndMenuItem(this, "CMapWnd", "File/close", new MenuItemParams(i18n.getString("close"), 990,
				KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK)));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/undo", new MenuItemParams(i18n.getString("undo"), 10,
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK)));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/copy", new MenuItemParams(i18n.getString("copy"), 20,
				KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK)));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/paste", new MenuItemParams(i18n.getString("paste"), 30,
				KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK)));
	}

	public void addEvtHandlers() throws Exception {
		_this = this;
		MenuItemChosenEvt mi = new MenuItemChosenEvt();
		String[] items = { "File/save", "File/close", "Edit/undo", "Edit/copy", "Edit/paste" };
		for (int i = 0; i < items.length; i++)
			_core.registerForWndMenuItemEvt(this, "CMapWnd", items[i], mi, this, "hndlMenuItem", PRIORITY);

		reg(new CMapAddConceptEvt(), "hndlAddNode");
		reg(new CMapAddLinkingPhraseEvt(), "hndlAddNode");
		reg(new CMapAddConnectionEvt(), "hndlAddConnection");
		reg(new CMapAddVectorOfEntitiesEvt(), "hndlAddVectorOfEntities");
		reg(new CMapAddResourceLinkEvt(), "hndlAddResourceLink");
		reg(new CMapAddNodeToBigNodeEvt(), "hndlAddNodeToBigNode");
		reg(new CMapAddVectorOfNodesToBigNodeEvt(), "hndlAddVectorOfNodesToBigNode");
		reg(new CMapAddStylesEvt(), "hndlAddStyles");
		reg(new CMapDeleteEntityEvt(), "hndlDeleteEntity");
		reg(new CMapDeleteSelectedEntitiesEvt(), "hndlDeleteSelected");
		reg(new CMapDeleteVectorOfEntitiesEvt(), "hndlDeleteVector");
		reg(new CMapSelectEntityEvt(), "hndlSelect");
		reg(new CMapSelectAllEntitiesEvt(), "hndlSelectAll");
		reg(new CMapSelectVectorOfEntitiesEvt(), "hndlSelectVector");
		reg(new CMapDeselectEntityEvt(), "hndlDeselect");
		reg(new CMapDeselectAllEntitiesEvt(), "hndlDeselectAll");
		reg(new CMapMergeNodesEvt(), "hndlMergeNodes");
		reg(new CMapReplaceEntityEvt(), "hndlReplaceEntity");
		reg(new CMapModifyEntityTextEvt(), "hndlModifyText");
		reg(new CMapModifyEntityLocationEvt(), "hndlModifyLocation");
		reg(new CMapModifyVectorOfEntitiesLocationEvt(), "hndlModifyVectorLocation");
		reg(new CMapReverseConnectionDirectionEvt(), "hndlReverseConnection");
		reg(new CMapReverseVectorOfConnectionsEvt(), "hndlReverseVectorOfConnections");
		reg(new CMapCopySelectedEvt(), "hndlCopySelected");
		reg(new CMapPasteFromClipboardEvt(), "hndlPaste");
		reg(new CMapSetMapEditModeEvt(), "hndlSetEditMode");
		reg(new CMapStartNewConnectionEvt(), "hndlStartNewConnection");
		reg(new CMapStartTextEditNodeEvt(), "hndlStartTextEdit");
		reg(new CMapStopTextEditNodeEvt(), "hndlStopTextEdit");
		reg(new CMapRepaintAllEntitiesEvt(), "hndlRepaintAll");
		reg(new CMapCenterViewPortEvt(), "hndlCenterViewPort");
		reg(new CMapSaveMapEvt(), "hndlSaveMap");
		reg(new CMapDSChangedEvt(), "hndlDSChanged");
		reg(new IgnoreMIMETypeForCMapDroppedObjectEvt(), "hndlIgnoreMIMEType");
		reg(new CMapDroppedObjectEvt(), "hndlDroppedObject");
		reg(new CMapEntityModifiedEvt(), "hndlModuleUndoEvents");
		reg(new CMapEntityAddedEvt(), "hndlModuleUndoEvents");
		_core.registerForModuleEvt(this, new AutolayoutReqEvt(), this, "hndlAutolayout", PRIORITY);
	}

	protected void reg(ModuleEvt proto, String method) throws Exception {
		_core.registerForModuleEvt(this, proto, this, method, PRIORITY);
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	// ------------------------------------------------------------------ resource viewer

	/**
	 * A map window for the map (its resource info ri when the map has none): not shown yet, the
	 * caller shows it.
	 */
	public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo ri,
			ProgressReporter progReporter, String sourceNote, Hashtable options) {
		return openWindow((ConceptMap) resource, ri, false);
	}

	/**
	 * A shown map window for the map read from the URL.
	 */
	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter progReporter,
			String sourceNote, Hashtable options) throws GenericXcp {
		return openWindow(readMap(url), ri, true);
	}

	/**
	 * A shown map window for the map the reader reads (as the folder browser opens a resource).
	 */
	public ResourceWnd getWindowWithDisplayedResource(ResourceReader resourceReader, ProgressReporter progReporter,
			String sourceNote, Hashtable options) throws GenericXcp {
		try {
			return openWindow((ConceptMap) resourceReader.readResource(), resourceReader.getResourceInfo(), true);
		}
		catch (Exception ex) {
			throw new GenericXcp(ex.toString());
		}
	}

	protected CMapWnd openWindow(ConceptMap cmap, ResourceInfo ri, boolean visible) {
		if (ri != null && cmap.getResourceInfoRef() == null)
			cmap.setResourceInfoRef(ri);
		return new CMapWnd(_core, getGraphicalConceptMap(cmap), ri, visible);
	}

	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType, ProgressReporter progReporter,
			String sourceNote, Hashtable options) throws GenericXcp {
		return new CMapComponent(getGraphicalConceptMap(readMap(url)));
	}

	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter progReporter,
			String sourceNote, Hashtable options) throws GenericXcp {
		return new CMapComponent(getGraphicalConceptMap(readMap(url)));
	}

	public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mimeType,
			ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {
		return new CMapComponent(getGraphicalConceptMap((ConceptMap) resource));
	}

	public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo ri,
			ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {
		return new CMapComponent(getGraphicalConceptMap((ConceptMap) resource));
	}

	public JComponent getComponentWithDisplayedResource(ResourceReader resourceReader, ProgressReporter progReporter,
			String sourceNote, Hashtable options) throws GenericXcp {
		try {
			return new CMapComponent(getGraphicalConceptMap((ConceptMap) resourceReader.readResource()));
		}
		catch (Exception ex) {
			throw new GenericXcp(ex.toString());
		}
	}

	protected static ConceptMap readMap(URL url) throws GenericXcp {
		try {
			InputStream in = url.openStream();
			try {
				return nlk.xml.CXLImporter.getDecodedMap(in);
			}
			finally {
				in.close();
			}
		}
		catch (Exception ex) {
			throw new GenericXcp(ex.toString());
		}
	}

	/** The graphical map of a map (a new one when it has none). */
	public static GraphicalConceptMap getGraphicalConceptMap(ConceptMap cmap) {
		GraphicalConceptMap gcm = null;
		try {
			gcm = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
		}
		catch (Exception ex) {
		}
		if (gcm == null)
			gcm = new GraphicalConceptMap(cmap);
		return gcm;
	}

	// ------------------------------------------------------------------ model operations

	protected static GraphicalEntity rep(Entity e, GraphicalConceptMap gcm) {
		try {
			return e.getGraphicalRepRef(gcm.getId());
		}
		catch (Exception ex) {
			return null;
		}
	}

	protected static boolean inMap(GraphicalEntity ge, GraphicalConceptMap gcm) {
		ConceptMap cmap = gcm.getConceptMapRef();
		Entity e = ge.getEntityRef();
		Enumeration en = (ge instanceof GraphicalConnection) ? cmap.getConnectionRefs()
				: (ge instanceof GraphicalLinkingPhrase) ? cmap.getLinkingPhraseRefs() : cmap.getConceptRefs();
		while (en.hasMoreElements())
			if (en.nextElement() == e)
				return true;
		return false;
	}

	/**
	 * Puts a graphical node or connection, with its model entity, into a graphical map.
	 */
	public static void addEntityToMap(GraphicalEntity ge, GraphicalConceptMap gcm) {
		ConceptMap cmap = gcm.getConceptMapRef();
		if (inMap(ge, gcm))
			return;
		try {
			ge.setGraphicalConceptMapRef(gcm);
			if (ge instanceof GraphicalConcept) {
				Concept c = ((GraphicalConcept) ge).getConceptRef();
				c.setConceptMapRef(cmap);
				cmap.addConceptRef(c);
				if (rep(c, gcm) == null)
					c.addGraphicalRepRef(gcm, ge);
			}
			else if (ge instanceof GraphicalLinkingPhrase) {
				LinkingPhrase lp = ((GraphicalLinkingPhrase) ge).getLinkingPhraseRef();
				lp.setConceptMapRef(cmap);
				cmap.addLinkingPhraseRef(lp);
				if (rep(lp, gcm) == null)
					lp.addGraphicalRepRef(gcm, ge);
			}
			else if (ge instanceof GraphicalConnection) {
				GraphicalConnection gc = (GraphicalConnection) ge;
				Connection conn = gc.getConnectionRef();
				if (gc.getFirstGraphicalNodeRef() == null)
					gc.setFirstGraphicalNodeRef((GraphicalNode) rep(conn.getFirstNodeRef(), gcm));
				if (gc.getSecondGraphicalNodeRef() == null)
					gc.setSecondGraphicalNodeRef((GraphicalNode) rep(conn.getSecondNodeRef(), gcm));
				if (!contains(conn.getFirstNodeRef().getOutgoingConnectionRefs(), conn))
					conn.getFirstNodeRef().addOutgoingConnectionRef(conn);
				if (!contains(conn.getSecondNodeRef().getIncomingConnectionRefs(), conn))
					conn.getSecondNodeRef().addIncomingConnectionRef(conn);
				cmap.addConnectionRef(conn);
				if (rep(conn, gcm) == null)
					conn.addGraphicalRepRef(gcm, ge);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected static boolean contains(Enumeration e, Object o) {
		while (e.hasMoreElements())
			if (e.nextElement() == o)
				return true;
		return false;
	}

	protected static Vector list(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
		return v;
	}

	/** Takes a connection out of its nodes and its map. */
	protected static void removeConnection(Connection conn, GraphicalConceptMap gcm) {
		try {
			conn.getFirstNodeRef().removeOutgoingConnection(conn.getId());
		}
		catch (Exception ex) {
		}
		try {
			conn.getSecondNodeRef().removeIncomingConnection(conn.getId());
		}
		catch (Exception ex) {
		}
		try {
			gcm.getConceptMapRef().removeConnection(conn.getId());
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Takes a node or connection out of the map; a node goes with its connections (and its
	 * nested nodes when it is a big node).
	 *
	 * @return the graphical entities taken out, nodes first
	 */
	protected static Vector removeEntity(GraphicalEntity ge, GraphicalConceptMap gcm) {
		Vector removed = new Vector();
		if (ge instanceof GraphicalConnection) {
			if (inMap(ge, gcm)) {
				removeConnection(((GraphicalConnection) ge).getConnectionRef(), gcm);
				gcm.remove(ge.getId());
				removed.addElement(ge);
			}
			return removed;
		}
		if (!(ge instanceof GraphicalNode) || !inMap(ge, gcm))
			return removed;
		Node n = ((GraphicalNode) ge).getNodeRef();
		removed.addElement(ge);
		if (n.isBigNode()) {
			Vector inner = list(n.getNodeWithinBigNodeRefs());
			for (int i = 0; i < inner.size(); i++) {
				GraphicalEntity gi = rep((Entity) inner.elementAt(i), gcm);
				if (gi != null && gi != ge)
					removed.addAll(removeEntity(gi, gcm));
			}
		}
		Vector conns = list(n.getIncomingConnectionRefs());
		conns.addAll(list(n.getOutgoingConnectionRefs()));
		for (int i = 0; i < conns.size(); i++) {
			Connection c = (Connection) conns.elementAt(i);
			GraphicalEntity gc = rep(c, gcm);
			removeConnection(c, gcm);
			if (gc != null) {
				gcm.remove(gc.getId());
				removed.addElement(gc);
			}
		}
		try {
			if (n instanceof LinkingPhrase)
				gcm.getConceptMapRef().removeLinkingPhrase(n.getId());
			else
				gcm.getConceptMapRef().removeConcept(n.getId());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		gcm.remove(ge.getId());
		return removed;
	}

	public static void setLocation(GraphicalNode gn, int x, int y) {
		try {
			gn.setX(x);
			gn.setY(y);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** An event that deletes the entity (the undo of its addition). */
	public static CMapEvt makeDeleteEvt(CMapComponent cmc, GraphicalEntity ge) {
		CMapDeleteEntityEvt d = new CMapDeleteEntityEvt(_this);
		d._cmapComp = cmc;
		d._ge = ge;
		return d;
	}

	// ------------------------------------------------------------------ event plumbing

	/**
	 * @return whether the edit may be done: the authenticator set with the edit mode agrees
	 */
	protected boolean allowed(CMapEvt evt) {
		if (evt._cmapComp == null)
			return false;
		if (evt._cmapComp.getEventAuthenticator() == null)
			return true;
		return evt._cmapComp.getEventAuthenticator().isEventAllowed(evt);
	}

	/** Answers an event with a notification about the same component and action. */
	protected void answer(CMapEvt evt, CMapEvt reply, GraphicalEntity ge) {
		reply._cmapComp = evt._cmapComp;
		reply._actionId = evt._actionId;
		reply._ge = ge;
		reply._bRepaintRequested = evt._bRepaintRequested;
		reply.putTrans(ANSWER_KEY, Boolean.TRUE);
		evt.reply(reply);
	}

	protected void undo(CMapEvt evt, CMapEvt undoEvt) {
		undoEvt._cmapComp = evt._cmapComp;
		if (!evt._bUndoable)
			return;
		evt._cmapComp.addUndoEvent(evt._actionId, undoEvt);
	}

	protected void changed(CMapComponent cmc) {
		cmc.setModified(true);
		cmc.revalidate();
		cmc.repaint();
		// other components may show the same map in a window
		for (Enumeration e = _core.getAllWndInstances(CMapWnd.WND_TYPE); e.hasMoreElements();) {
			CMapComponent shown = ((CMapWnd) e.nextElement()).getCMapComponentInFocus();
			if (shown != cmc && shown.getGraphicalConceptMapRef() == cmc.getGraphicalConceptMapRef()) {
				shown.setModified(true);
				shown.revalidate();
				shown.repaint();
			}
		}
	}

	protected void selectionChanged(CMapComponent cmc, GraphicalEntity ge, ObjectId actionId) {
		cmc.repaint();
		if (cmc.getContainingCoreWnd() == null)
			return;
		CMapEntitySelectionEvt sel = new CMapEntitySelectionEvt(this);
		sel._cmapComp = cmc;
		sel._ge = ge;
		sel._actionId = actionId;
		try {
			_core.postModuleEvt(sel);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Records the undo events that other modules attach to their notifications. */
	public void hndlModuleUndoEvents(CMapEvt evt) {
		if (evt.getTrans(ANSWER_KEY) != null || evt._cmapComp == null)
			return;
		for (int i = 0; i < evt._undoEvents.size(); i++) {
			Object u = evt._undoEvents.elementAt(i);
			if (u instanceof CMapEvt)
				evt._cmapComp.addUndoEvent(evt._actionId, (CMapEvt) u);
		}
	}

	// ------------------------------------------------------------------ add

	public void hndlAddNode(CMapEntityEvt evt) {
		if (!allowed(evt) || evt._ge == null)
			return;
		GraphicalConceptMap gcm = evt._cmapComp.getGraphicalConceptMapRef();
		addEntityToMap(evt._ge, gcm);
		CMapEntityAddedEvt added = new CMapEntityAddedEvt();
		added._undoEvents.add(makeDeleteEvt(evt._cmapComp, evt._ge));
		undo(evt, makeDeleteEvt(evt._cmapComp, evt._ge));
		changed(evt._cmapComp);
		answer(evt, added, evt._ge);
	}

	public void hndlAddConnection(CMapAddConnectionEvt evt) {
		hndlAddNode(evt);
	}

	public void hndlAddVectorOfEntities(CMapAddVectorOfEntitiesEvt evt) {
		if (!allowed(evt) || evt._vEntities == null)
			return;
		GraphicalConceptMap gcm = evt._cmapComp.getGraphicalConceptMapRef();
		addVector(evt._vEntities, gcm);
		CMapVectorOfEntitiesAddedEvt added = new CMapVectorOfEntitiesAddedEvt();
		added._vEntities = evt._vEntities;
		CMapDeleteVectorOfEntitiesEvt d = new CMapDeleteVectorOfEntitiesEvt(this);
		d._vEntities = new Vector(evt._vEntities);
		undo(evt, d);
		changed(evt._cmapComp);
		answer(evt, added, null);
	}

	/** Adds nodes before connections, so each connection finds its ends. */
	protected static void addVector(Vector v, GraphicalConceptMap gcm) {
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i) instanceof GraphicalNode)
				addEntityToMap((GraphicalEntity) v.elementAt(i), gcm);
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i) instanceof GraphicalConnection)
				addEntityToMap((GraphicalEntity) v.elementAt(i), gcm);
	}

	public void hndlAddResourceLink(CMapAddResourceLinkEvt evt) {
		if (!allowed(evt))
			return;
		CMapResourceLinkAddedEvt added = new CMapResourceLinkAddedEvt();
		try {
			GraphicalNode gn = (GraphicalNode) evt._geAddTo;
			GraphicalResourceLink grl = (GraphicalResourceLink) evt._ge;
			ResourceLink rl = grl.getResourceLinkRef();
			Node n = gn.getNodeRef();
			GraphicalConceptMap gcm = evt._cmapComp.getGraphicalConceptMapRef();
			ResourceGroup rg = null;
			Enumeration rgs = n.getResourceGroupRefs();
			if (rgs.hasMoreElements())
				rg = (ResourceGroup) rgs.nextElement();
			GraphicalResourceGroup grg = null;
			if (rg == null) {
				rg = new ResourceGroup();
				grg = new GraphicalResourceGroup(rg, gn);
				rg.addGraphicalRepRef(gcm, grg);
				rg.setNodeRef(n);
				n.addResourceGroupRef(rg);
			}
			else {
				grg = (GraphicalResourceGroup) rep(rg, gcm);
			}
			rg.addResourceLinkRef(rl);
			rl.setResourceGroupRef(rg);
			if (rep(rl, gcm) == null)
				rl.addGraphicalRepRef(gcm, grl);
			if (grg != null)
				grl.setGraphicalResourceGroupRef(grg);
			changed(evt._cmapComp);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			added._xcp = ex;
		}
		answer(evt, added, evt._ge);
	}

	// ------------------------------------------------------------------ big nodes

	public void hndlAddNodeToBigNode(CMapAddNodeToBigNodeEvt evt) {
		if (!allowed(evt))
			return;
		Vector v = new Vector();
		v.addElement(evt._ge);
		nest(evt, v, (GraphicalNode) evt._geBigNode);
	}

	public void hndlAddVectorOfNodesToBigNode(CMapAddVectorOfNodesToBigNodeEvt evt) {
		if (!allowed(evt) || evt._vNodes == null)
			return;
		nest(evt, evt._vNodes, (GraphicalNode) evt._geBigNode);
	}

	protected void nest(CMapEvt evt, Vector nodes, GraphicalNode bigNode) {
		GraphicalConceptMap gcm = evt._cmapComp.getGraphicalConceptMapRef();
		addEntityToMap(bigNode, gcm);
		for (int i = 0; i < nodes.size(); i++) {
			Object o = nodes.elementAt(i);
			if (!(o instanceof GraphicalNode) || o == bigNode)
				continue;
			GraphicalNode gn = (GraphicalNode) o;
			addEntityToMap(gn, gcm);
			try {
				bigNode.getNodeRef().addNodeToBigNode(gn.getNodeRef());
			}
			catch (Exception ex) {
			}
		}
		CMapEntityModifiedEvt mod = new CMapEntityModifiedEvt();
		changed(evt._cmapComp);
		answer(evt, mod, bigNode);
	}

	// ------------------------------------------------------------------ styles

	public void hndlAddStyles(CMapAddStylesEvt evt) {
		if (!allowed(evt) || evt._ge == null || (evt._styles == null && !(evt instanceof RestoreStylesEvt)))
			return;
		StyleSheet old = evt._ge.getStyleSheet();
		StyleSheet ss;
		if (evt instanceof RestoreStylesEvt) {
			ss = evt._styles;
		}
		else {
			// a new sheet: the old one may be shared with other entities
			ss = new StyleSheet();
			if (old != null) {
				for (Enumeration keys = old.getKeys(); keys.hasMoreElements();) {
					String k = (String) keys.nextElement();
					ss.put(k, old.get(k));
				}
				ss.setParent(old.getParent());
			}
			for (Enumeration keys = evt._styles.getAllKeys(); keys.hasMoreElements();) {
				String k = (String) keys.nextElement();
				Object val = evt._styles.get(k);
				if (val != null)
					ss.put(k, val);
			}
		}
		evt._ge.setStyleSheet(ss);
		RestoreStylesEvt u = new RestoreStylesEvt(this);
		u._ge = evt._ge;
		u._styles = old;
		u._name = evt._name;
		undo(evt, u);
		CMapEntityStylesAddedEvt added = new CMapEntityStylesAddedEvt();
		added._styles = evt._styles != null ? evt._styles : new StyleSheet();
		added._name = evt._name;
		added._undoEvents.add(u);
		changed(evt._cmapComp);
		answer(evt, added, evt._ge);
	}

	/**
	 * The undo of a CMapAddStylesEvt: gives the entity back the style sheet it had.
	 */
	public static class RestoreStylesEvt extends CMapAddStylesEvt {
		public RestoreStylesEvt(Module module) {
			super(module);
		}
	}

	// ------------------------------------------------------------------ delete

	public void hndlDeleteEntity(CMapDeleteEntityEvt evt) {
		if (!allowed(evt) || evt._ge == null)
			return;
		Vector v = new Vector();
		v.addElement(evt._ge);
		delete(evt, v);
	}

	public void hndlDeleteSelected(CMapDeleteSelectedEntitiesEvt evt) {
		if (!allowed(evt))
			return;
		delete(evt, list(evt._cmapComp.getSelectedGraphicalEntitys()));
	}

	public void hndlDeleteVector(CMapDeleteVectorOfEntitiesEvt evt) {
		if (!allowed(evt) || evt._vEntities == null)
			return;
		delete(evt, evt._vEntities);
	}

	protected void delete(CMapEvt evt, Vector entities) {
		CMapComponent cmc = evt._cmapComp;
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		Vector removed = new Vector();
		for (int i = 0; i < entities.size(); i++) {
			Object o = entities.elementAt(i);
			if (o instanceof GraphicalEntity)
				removed.addAll(removeEntity((GraphicalEntity) o, gcm));
		}
		if (removed.size() == 0)
			return;
		boolean selChanged = false;
		for (int i = 0; i < removed.size(); i++) {
			if (cmc.isSelected((GraphicalEntity) removed.elementAt(i))) {
				cmc.unSelectGraphicalEntity((GraphicalEntity) removed.elementAt(i));
				selChanged = true;
			}
		}
		CMapAddVectorOfEntitiesEvt u = new CMapAddVectorOfEntitiesEvt(this);
		u._vEntities = removed;
		undo(evt, u);
		CMapEntityModifiedEvt mod = new CMapEntityModifiedEvt();
		mod._undoEvents.add(u);
		changed(cmc);
		answer(evt, mod, gcm);
		if (selChanged)
			selectionChanged(cmc, null, evt._actionId);
	}

	// ------------------------------------------------------------------ selection

	public void hndlSelect(CMapSelectEntityEvt evt) {
		if (evt._cmapComp == null || evt._ge == null)
			return;
		evt._cmapComp.selectGraphicalEntity(evt._ge);
		selectionChanged(evt._cmapComp, evt._ge, evt._actionId);
	}

	public void hndlSelectAll(CMapSelectAllEntitiesEvt evt) {
		if (evt._cmapComp == null)
			return;
		evt._cmapComp.selectAllGraphicalEntities(null);
		selectionChanged(evt._cmapComp, null, evt._actionId);
	}

	public void hndlSelectVector(CMapSelectVectorOfEntitiesEvt evt) {
		if (evt._cmapComp == null || evt._vEntities == null)
			return;
		for (int i = 0; i < evt._vEntities.size(); i++)
			if (evt._vEntities.elementAt(i) instanceof GraphicalEntity)
				evt._cmapComp.selectGraphicalEntity((GraphicalEntity) evt._vEntities.elementAt(i));
		selectionChanged(evt._cmapComp, null, evt._actionId);
	}

	public void hndlDeselect(CMapDeselectEntityEvt evt) {
		if (evt._cmapComp == null || evt._ge == null)
			return;
		evt._cmapComp.unSelectGraphicalEntity(evt._ge);
		selectionChanged(evt._cmapComp, evt._ge, evt._actionId);
	}

	public void hndlDeselectAll(CMapDeselectAllEntitiesEvt evt) {
		if (evt._cmapComp == null)
			return;
		evt._cmapComp.unSelectAllGraphicalEntities();
		selectionChanged(evt._cmapComp, null, evt._actionId);
	}

	// ------------------------------------------------------------------ merge, replace, reverse

	/** Moves every connection of a node to another node. */
	protected void moveConnections(Node from, GraphicalNode toGn, GraphicalConceptMap gcm) {
		Node to = toGn.getNodeRef();
		Vector in = list(from.getIncomingConnectionRefs());
		for (int i = 0; i < in.size(); i++) {
			Connection c = (Connection) in.elementAt(i);
			GraphicalConnection gc = (GraphicalConnection) rep(c, gcm);
			try {
				from.removeIncomingConnection(c.getId());
				c.setSecondNodeRef(to);
				to.addIncomingConnectionRef(c);
				if (gc != null)
					gc.setSecondGraphicalNodeRef(toGn);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Vector out = list(from.getOutgoingConnectionRefs());
		for (int i = 0; i < out.size(); i++) {
			Connection c = (Connection) out.elementAt(i);
			GraphicalConnection gc = (GraphicalConnection) rep(c, gcm);
			try {
				from.removeOutgoingConnection(c.getId());
				c.setFirstNodeRef(to);
				to.addOutgoingConnectionRef(c);
				if (gc != null)
					gc.setFirstGraphicalNodeRef(toGn);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void hndlMergeNodes(CMapMergeNodesEvt evt) {
		if (!allowed(evt) || !(evt._ge instanceof GraphicalNode) || evt._vNodesToMerge == null)
			return;
		CMapComponent cmc = evt._cmapComp;
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		GraphicalNode target = (GraphicalNode) evt._ge;
		for (int i = 0; i < evt._vNodesToMerge.size(); i++) {
			GraphicalNode gn = (GraphicalNode) evt._vNodesToMerge.elementAt(i);
			if (gn == target)
				continue;
			moveConnections(gn.getNodeRef(), target, gcm);
			removeEntity(gn, gcm);
			cmc.unSelectGraphicalEntity(gn);
		}
		CMapNodesMergedEvt merged = new CMapNodesMergedEvt();
		merged._vNodesToMerge = evt._vNodesToMerge;
		changed(cmc);
		answer(evt, merged, target);
	}

	public void hndlReplaceEntity(CMapReplaceEntityEvt evt) {
		if (!allowed(evt) || !(evt._ge instanceof GraphicalNode) || !(evt._geNew instanceof GraphicalNode))
			return;
		CMapComponent cmc = evt._cmapComp;
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		GraphicalNode old = (GraphicalNode) evt._ge;
		GraphicalNode gnew = (GraphicalNode) evt._geNew;
		addEntityToMap(gnew, gcm);
		setLocation(gnew, old.getX(), old.getY());
		moveConnections(old.getNodeRef(), gnew, gcm);
		removeEntity(old, gcm);
		cmc.unSelectGraphicalEntity(old);
		CMapEntityAddedEvt added = new CMapEntityAddedEvt();
		changed(cmc);
		answer(evt, added, gnew);
	}

	protected void reverse(GraphicalConnection gc, GraphicalConceptMap gcm) {
		Connection c = gc.getConnectionRef();
		Node a = c.getFirstNodeRef();
		Node b = c.getSecondNodeRef();
		GraphicalNode ga = gc.getFirstGraphicalNodeRef();
		GraphicalNode gb = gc.getSecondGraphicalNodeRef();
		try {
			a.removeOutgoingConnection(c.getId());
			b.removeIncomingConnection(c.getId());
			c.setFirstNodeRef(b);
			c.setSecondNodeRef(a);
			b.addOutgoingConnectionRef(c);
			a.addIncomingConnectionRef(c);
			gc.setFirstGraphicalNodeRef(gb);
			gc.setSecondGraphicalNodeRef(ga);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void hndlReverseConnection(CMapReverseConnectionDirectionEvt evt) {
		if (!allowed(evt) || !(evt._ge instanceof GraphicalConnection))
			return;
		reverse((GraphicalConnection) evt._ge, evt._cmapComp.getGraphicalConceptMapRef());
		CMapReverseConnectionDirectionEvt u = new CMapReverseConnectionDirectionEvt(this);
		u._ge = evt._ge;
		undo(evt, u);
		CMapEntityModifiedEvt mod = new CMapEntityModifiedEvt();
		changed(evt._cmapComp);
		answer(evt, mod, evt._ge);
	}

	public void hndlReverseVectorOfConnections(CMapReverseVectorOfConnectionsEvt evt) {
		if (!allowed(evt) || evt._vEntities == null)
			return;
		GraphicalConceptMap gcm = evt._cmapComp.getGraphicalConceptMapRef();
		Vector done = new Vector();
		for (int i = 0; i < evt._vEntities.size(); i++) {
			Object o = evt._vEntities.elementAt(i);
			if (o instanceof Connection)
				o = rep((Connection) o, gcm);
			if (o instanceof GraphicalConnection) {
				reverse((GraphicalConnection) o, gcm);
				done.addElement(o);
			}
		}
		CMapReverseVectorOfConnectionsEvt u = new CMapReverseVectorOfConnectionsEvt(this);
		u._vEntities = done;
		undo(evt, u);
		changed(evt._cmapComp);
		answer(evt, new CMapEntityModifiedEvt(), null);
	}

	// ------------------------------------------------------------------ text and location

	public void hndlModifyText(CMapModifyEntityTextEvt evt) {
		if (!allowed(evt) || !(evt._ge instanceof GraphicalNode) || evt._text == null)
			return;
		GraphicalNode gn = (GraphicalNode) evt._ge;
		String old = gn.getNodeRef().getLabel();
		gn.getNodeRef().setLabel(evt._text);
		CMapModifyConceptTextEvt u = new CMapModifyConceptTextEvt(this);
		u._ge = gn;
		u._text = old;
		undo(evt, u);
		CMapEntityTextModifiedEvt mod = (gn instanceof GraphicalLinkingPhrase) ? (CMapEntityTextModifiedEvt) new CMapLinkingPhraseTextModifiedEvt()
				: new CMapConceptTextModifiedEvt();
		mod._text = evt._text;
		mod._undoEvents.add(u);
		if (evt._cmapComp.getTextEditNode() == gn)
			evt._cmapComp.textEditNodeChanged();
		changed(evt._cmapComp);
		answer(evt, mod, gn);
	}

	public void hndlModifyLocation(CMapModifyEntityLocationEvt evt) {
		if (!allowed(evt) || !(evt._ge instanceof GraphicalNode))
			return;
		GraphicalNode gn = (GraphicalNode) evt._ge;
		CMapModifyEntityLocationEvt u = new CMapModifyEntityLocationEvt(this);
		u._ge = gn;
		u._x = gn.getX();
		u._y = gn.getY();
		setLocation(gn, evt._x, evt._y);
		undo(evt, u);
		CMapEntityLocationModifiedEvt mod = new CMapEntityLocationModifiedEvt();
		mod._undoEvents.add(u);
		changed(evt._cmapComp);
		answer(evt, mod, gn);
	}

	public void hndlModifyVectorLocation(CMapModifyVectorOfEntitiesLocationEvt evt) {
		if (!allowed(evt) || evt._vEntities == null || evt._vExtPointValues == null)
			return;
		CMapModifyVectorOfEntitiesLocationEvt u = new CMapModifyVectorOfEntitiesLocationEvt(this);
		u._vEntities = new Vector();
		u._vExtPointValues = new Vector();
		for (int i = 0; i < evt._vEntities.size() && i < evt._vExtPointValues.size(); i++) {
			if (!(evt._vEntities.elementAt(i) instanceof GraphicalNode))
				continue;
			GraphicalNode gn = (GraphicalNode) evt._vEntities.elementAt(i);
			Point p = (Point) evt._vExtPointValues.elementAt(i);
			u._vEntities.addElement(gn);
			u._vExtPointValues.addElement(new ExtPoint(gn.getX(), gn.getY()));
			setLocation(gn, p.x, p.y);
		}
		undo(evt, u);
		CMapEntityLocationModifiedEvt mod = new CMapEntityLocationModifiedEvt();
		mod._undoEvents.add(u);
		changed(evt._cmapComp);
		answer(evt, mod, null);
	}

	// ------------------------------------------------------------------ copy and paste

	public void hndlCopySelected(CMapCopySelectedEvt evt) {
		if (evt._cmapComp == null)
			return;
		Vector sel = list(evt._cmapComp.getSelectedGraphicalEntitys());
		_clipboard = copyEntities(sel);
	}

	/**
	 * Copies nodes, and the connections whose two ends are copied, as new entities outside any
	 * map.
	 */
	protected static Vector copyEntities(Vector entities) {
		Hashtable table = new Hashtable();
		Vector copies = new Vector();
		Vector nodes = new Vector();
		for (int i = 0; i < entities.size(); i++)
			if (entities.elementAt(i) instanceof GraphicalNode)
				nodes.addElement(entities.elementAt(i));
		for (int i = 0; i < nodes.size(); i++) {
			try {
				copies.addElement(((GraphicalNode) nodes.elementAt(i)).copyForGUICutCopyPaste(table));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		for (int i = 0; i < entities.size(); i++) {
			Object o = entities.elementAt(i);
			if (!(o instanceof GraphicalConnection))
				continue;
			GraphicalConnection gc = (GraphicalConnection) o;
			if (!nodes.contains(gc.getFirstGraphicalNodeRef()) || !nodes.contains(gc.getSecondGraphicalNodeRef()))
				continue;
			try {
				copies.addElement(gc.copyForGUICutCopyPaste(table));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return copies;
	}

	public void hndlPaste(CMapPasteFromClipboardEvt evt) {
		if (!allowed(evt) || _clipboard.size() == 0)
			return;
		CMapComponent cmc = evt._cmapComp;
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		Vector pasted = copyEntities(_clipboard);
		// pasting into the map copied from moves the copy aside
		boolean sameMap = false;
		for (int i = 0; i < _clipboard.size(); i++) {
			Object o = _clipboard.elementAt(i);
			if (o instanceof GraphicalNode) {
				GraphicalNode gn = (GraphicalNode) o;
				Enumeration e = gcm.getConceptMapRef().getConceptRefs();
				while (e.hasMoreElements() && !sameMap) {
					Node n = (Node) e.nextElement();
					sameMap = n.getLabel() != null && n.getLabel().equals(gn.getNodeLabel());
				}
				break;
			}
		}
		for (int i = 0; i < pasted.size(); i++) {
			Object o = pasted.elementAt(i);
			if (o instanceof GraphicalNode && sameMap) {
				GraphicalNode gn = (GraphicalNode) o;
				setLocation(gn, gn.getX() + 20, gn.getY() + 20);
			}
		}
		addVector(pasted, gcm);
		cmc.unSelectAllGraphicalEntities();
		for (int i = 0; i < pasted.size(); i++)
			cmc.selectGraphicalEntity((GraphicalEntity) pasted.elementAt(i));
		CMapDeleteVectorOfEntitiesEvt u = new CMapDeleteVectorOfEntitiesEvt(this);
		u._vEntities = new Vector(pasted);
		undo(evt, u);
		CMapVectorOfEntitiesAddedEvt added = new CMapVectorOfEntitiesAddedEvt();
		added._vEntities = pasted;
		added._undoEvents.add(u);
		changed(cmc);
		answer(evt, added, null);
		selectionChanged(cmc, null, evt._actionId);
	}

	// ------------------------------------------------------------------ mode, repaint, view

	public void hndlSetEditMode(CMapSetMapEditModeEvt evt) {
		if (evt._cmapComp == null)
			return;
		evt._cmapComp.setEditMode(evt._editMode, evt._evtAuthenticator);
	}

	/**
	 * A new connection is drawn by the modules that ask for it; the request is answered at once.
	 */
	public void hndlStartNewConnection(CMapStartNewConnectionEvt evt) {
		CMapStopNewConnectionEvt stop = new CMapStopNewConnectionEvt();
		answer(evt, stop, null);
	}

	/** Another module asks to edit the text of a node of a shown map. */
	public void hndlStartTextEdit(CMapStartTextEditNodeEvt evt) {
		if (evt.getOriginatingModule() == this || evt._cmapComp == null || !(evt._ge instanceof GraphicalNode))
			return;
		if (evt._cmapComp.getTextEditNode() != evt._ge && evt._cmapComp.isShowing())
			evt._cmapComp.startTextEdit((GraphicalNode) evt._ge);
	}

	/** Another module ends the text edit of a node: the text typed is kept. */
	public void hndlStopTextEdit(CMapStopTextEditNodeEvt evt) {
		if (evt.getOriginatingModule() == this || evt._cmapComp == null)
			return;
		if (evt._ge != null && evt._cmapComp.getTextEditNode() == evt._ge)
			evt._cmapComp.stopTextEdit(true);
	}

	public void hndlRepaintAll(CMapRepaintAllEntitiesEvt evt) {
		if (evt._cmapComp == null)
			return;
		evt._cmapComp.revalidate();
		evt._cmapComp.repaint();
	}

	public void hndlCenterViewPort(CMapCenterViewPortEvt evt) {
		CMapComponent cmc = evt._cmapComp;
		if (cmc != null && cmc.getParent() instanceof JViewport) {
			JViewport vp = (JViewport) cmc.getParent();
			Point p = cmc.MapToComponent(evt._x, evt._y);
			int x = Math.max(0, p.x - vp.getWidth() / 2);
			int y = Math.max(0, p.y - vp.getHeight() / 2);
			vp.setViewPosition(new Point(x, y));
		}
		answer(evt, new CMapCenteredViewPortEvt(), null);
	}

	public void hndlDSChanged(CMapDSChangedEvt evt) {
		if (evt._cmapComp != null)
			evt._cmapComp.setModified(true);
	}

	// ------------------------------------------------------------------ save

	/**
	 * Saves the map into its folder through the resource manager and answers with a
	 * CMapMapSavedEvt (its _xcp holds the failure). The save replaces only the map itself: another
	 * resource of the same name fails it. A CMapSaveMapAsEvt is served here too.
	 */
	public void hndlSaveMap(CMapSaveMapEvt evt) {
		CMapMapSavedEvt saved = new CMapMapSavedEvt();
		try {
			ConceptMap cmap = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
			ResourceInfo ri = cmap.getResourceInfoRef();
			if (evt._name != null)
				ri.setResourceName(evt._name);
			EventSynchronizer sync = new EventSynchronizer(_core, this);
			SaveResourceEvt sre = new SaveResourceEvt(this, ri.getCachedServerId(), ri.getCachedProjectId(), ri,
					"guest", "guest", cmap, null, false);
			sync.addEventToPost(sre);
			sync.addExpectedReplyEvent(new SaveResourceRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);
			sync.go(0L, 17);
			SaveResourceRepEvt rep = (SaveResourceRepEvt) sync.getReplyEvent();
			if (rep == null)
				throw new Exception("The map was not saved: no answer from the resource manager");
			if (rep._exception != null)
				throw rep._exception;
			if (rep._resourceInfo != null && rep._resourceInfo != ri)
				cmap.setResourceInfoRef(rep._resourceInfo);
			cmap.getResourceInfoRef().putTrans("SAVED_ONCE", new Integer(1));
			writeParts(cmap);
			evt._cmapComp.setModified(false);
			CoreWnd wnd = evt._cmapComp.getContainingCoreWnd();
			if (wnd instanceof CMapWnd)
				((CMapWnd) wnd).setResourceInfo(cmap.getResourceInfoRef());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			saved._xcp = ex;
			// the viewer's own File > Save tells the user; the modules that ask read the _xcp
			if (evt.getOriginatingModule() == this)
				JOptionPane.showMessageDialog(evt._cmapComp, ex.getMessage(), new I18N(this).getString("save"),
						JOptionPane.ERROR_MESSAGE);
		}
		answer(evt, saved, null);
	}

	protected static Vector _partWriters = new Vector();

	/** Registers a writer of extra parts (e.g. an "owl" part) of the maps saved. */
	public static void addPartWriter(nlk.base.PartWriter writer) {
		_partWriters.addElement(writer);
	}

	/** Keeps the extra parts of a saved map beside its file in the store, as ".file.part". */
	protected void writeParts(ConceptMap cmap) throws Exception {
		java.io.File file = nlk.resio.PrivServer.getPrivServer().getEntry(cmap.getResourceInfoRef().getResourceId()).getFile();
		for (int i = 0; i < _partWriters.size(); i++) {
			Vector parts = ((nlk.base.PartWriter) _partWriters.elementAt(i)).getData(cmap, new Hashtable());
			for (int j = 0; parts != null && j < parts.size(); j++) {
				nlk.base.PartWriterData part = (nlk.base.PartWriterData) parts.elementAt(j);
				java.nio.file.Files.copy(new java.io.File(part.getFilename()).toPath(),
					new java.io.File(file.getParentFile(), "." + file.getName() + "." + part.getPartName()).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	// ------------------------------------------------------------------ drops

	public void hndlIgnoreMIMEType(IgnoreMIMETypeForCMapDroppedObjectEvt evt) {
		if (evt._mimeType != null && !_ignoredDropMIMETypes.contains(evt._mimeType.toString()))
			_ignoredDropMIMETypes.addElement(evt._mimeType.toString());
	}

	/**
	 * A drop no module took: plain text dropped on the background becomes a new concept there.
	 */
	public void hndlDroppedObject(CMapDroppedObjectEvt evt) {
		if (evt._bWasHandledAlready || evt._dtde == null || evt._cmc == null)
			return;
		if (evt._ge != evt._cmc.getGraphicalConceptMapRef())
			return;
		try {
			DataFlavor[] dfs = evt._dtde.getTransferable().getTransferDataFlavors();
			for (int i = 0; i < dfs.length; i++) {
				String mt = dfs[i].getPrimaryType() + "/" + dfs[i].getSubType();
				if (_ignoredDropMIMETypes.contains(mt))
					return;
			}
			if (!evt._dtde.getTransferable().isDataFlavorSupported(DataFlavor.stringFlavor))
				return;
			String text = (String) evt._dtde.getTransferable().getTransferData(DataFlavor.stringFlavor);
			if (text == null || text.trim().length() == 0)
				return;
			Point p = evt._cmc.ComponentToMap(evt._dtde.getLocation());
			addConcept(evt._cmc, text.trim(), p, evt._actionId);
			evt._bWasHandledAlready = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ user actions

	/** Adds a new concept "????" at a map point and opens its text for editing. */
	public void addNewConcept(CMapComponent cmc, Point p) {
		final GraphicalConcept gc = addConcept(cmc, "????", p, new ObjectId());
		final CMapComponent c = cmc;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				c.startTextEdit(gc);
			}
		});
	}

	protected GraphicalConcept addConcept(CMapComponent cmc, String text, Point p, ObjectId actionId) {
		Concept c = new Concept(text);
		GraphicalConcept gc = new GraphicalConcept(c);
		setLocation(gc, p.x, p.y);
		CMapAddConceptEvt evt = new CMapAddConceptEvt(this);
		evt._cmapComp = cmc;
		evt._ge = gc;
		evt._actionId = actionId;
		post(evt);
		return gc;
	}

	protected void post(ModuleEvt evt) {
		try {
			_core.postModuleEvt(evt);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** The viewer's own menu items of the map window. */
	public void hndlMenuItem(MenuItemChosenEvt evt) {
		CMapWnd wnd = null;
		if (evt.menuContainer instanceof CMapWnd)
			wnd = (CMapWnd) evt.menuContainer;
		else if (evt.menuContainer instanceof CorePopup)
			wnd = (CMapWnd) ((CorePopup) evt.menuContainer).getComponentsWindow();
		if (wnd == null)
			return;
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		String path = evt.menuSpec;
		CMapEvt e = null;
		if (path.endsWith("save"))
			e = new CMapSaveMapEvt(this);
		else if (path.endsWith("close")) {
			wnd.destroy();
			return;
		}
		else if (path.endsWith("undo")) {
			undoLast(cmc);
			return;
		}
		else if (path.endsWith("copy"))
			e = new CMapCopySelectedEvt(this);
		else if (path.endsWith("paste"))
			e = new CMapPasteFromClipboardEvt(this);
		if (e == null)
			return;
		e._cmapComp = cmc;
		e._actionId = new ObjectId();
		post(e);
	}

	/**
	 * Takes back the last undo step: its undo events are posted, last first, out of the undo list.
	 */
	public void undoLast(CMapComponent cmc) {
		Vector step = cmc.popUndoStep();
		if (step == null)
			return;
		for (int i = step.size() - 1; i >= 0; i--) {
			CMapEvt u = (CMapEvt) step.elementAt(i);
			u._actionId = CMapEvt.ignoreActionId;
			if (u._cmapComp == null)
				u._cmapComp = cmc;
			post(u);
		}
		cmc.revalidate();
		cmc.repaint();
	}

	// ------------------------------------------------------------------ layout

	/**
	 * Lays out the nodes of the map (the selected ones with _applyToSelOnly) and moves them as one
	 * undo step.
	 */
	public void hndlAutolayout(AutolayoutReqEvt evt) {
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		AutolayoutParameters params = evt._params != null ? evt._params : new AutolayoutParameters();
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		Vector only = null;
		if (params._applyToSelOnly) {
			only = new Vector();
			for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof GraphicalNode)
					only.addElement(((GraphicalNode) o).getNodeRef());
			}
			if (only.size() == 0)
				only = null;
		}
		Graph g = new GraphsFromCmap(gcm, cmc, only).getGraph();
		if (g.getNumVertices() == 0)
			return;
		// the laid out group keeps the top-left corner it had
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
			GraphicalNode gn = (GraphicalNode) rep((Node) ((hvInfo) v.getObject()).getObject(), gcm);
			Rectangle r = cmc.getNodeBounds(gn);
			minX = Math.min(minX, r.x);
			minY = Math.min(minY, r.y);
		}
		if (only == null) {
			minX = 20;
			minY = 20;
		}
		new AutoLayout(g, params);
		CMapModifyVectorOfEntitiesLocationEvt move = new CMapModifyVectorOfEntitiesLocationEvt(this);
		move._cmapComp = cmc;
		move._actionId = new ObjectId();
		move._vEntities = new Vector();
		move._vExtPointValues = new Vector();
		for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
			hvInfo h = (hvInfo) v.getObject();
			GraphicalNode gn = (GraphicalNode) rep((Node) h.getObject(), gcm);
			Rectangle r = cmc.getNodeBounds(gn);
			// the node keeps the offset of its position from its box
			int x = minX + h.getX() + (gn.getX() - r.x);
			int y = minY + h.getY() + (gn.getY() - r.y);
			move._vEntities.addElement(gn);
			move._vExtPointValues.addElement(new ExtPoint(x, y));
		}
		post(move);
	}
}
