package nlk.styleSheets;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;

/**
 * The named style palette of the map windows: a floating window with the tree of the named style
 * sheets and groups of the focused map (SSPanel) and its short form (SSFeedBack). The module adds
 * the window menu item that shows the palette and the items of the tree's popup, follows the
 * focused map window, and does the palette's work on the map: create, apply, remove, copy, cut,
 * paste, save (to the store, as a "x-cmapstylesheet" or "x-cmapstylesheetgroup" resource).
 */
public class StyleSheetMod implements Module {

	/** Popup type of the named style tree. */
	public static final String POPUP_TYPE = "StyleSheetTreePopup";

	/** Window menu item that shows the palette. */
	public static final String MENU_PATH = "Format/Named Styles...";

	/** The popup items, by path; their labels are read from the bundle under the same index. */
	public static final String[] POPUP_ITEMS = { "New Style", "New Group", "Rename", "Set as Default", "Copy", "Cut",
			"Paste", "Delete", "Save..." };
	/**
	 * Must keep the order and length of POPUP_ITEMS, because addMenus pairs them by index.
	 */
	private static final String[] POPUP_LABEL_KEYS = { "newStyleItem", "newGroupItem", "renameItem",
			"setDefaultItem", "copyItem", "cutItem", "pasteItem", "deleteItem", "saveItem" };

	/** Name of the map's group that holds the style sheets of no group. */
	static final String NO_GROUP = "//*@!#$%%^&*()() No Grouped StyleSheets @";

	protected Core _core;
	protected I18N _i18n;
	protected I18N _i18nNamedSS;

	/** The map window the palette works on, or null. */
	protected CoreWnd _coreWnd;

	protected JDialog _stylePalette;
	protected SSPanel _ssPanel;
	protected SSFeedBack _feedBack;

	/** Copies of the sheets and groups copied or cut last (SSLeafs). */
	protected Vector _clipboard = new Vector();

	// enable flags of the popup items, set by SSPanel from the tree's selection
	protected boolean _enableNewStyle = true;
	protected boolean _enableSaveStyle = false;
	protected boolean _enableNewGroup = true;
	protected boolean _enableCopy = false;
	protected boolean _enableCut = false;
	protected boolean _enableDelete = false;
	protected boolean _enableRename = false;
	protected boolean _enableSetDefault = false;

	public void initialize(Core core) throws Exception {
		_core = core;
		_i18n = new I18N("nlk.styleSheets.encodings.StyleSheetMod");
		_i18nNamedSS = new I18N("nlk.styleSheets.encodings.NamedStyleSheets");
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
		_core.registerPopupType(POPUP_TYPE);
	}

	public void addMenus() throws Exception {
		// The popup items get positions 100, 200, ... 900, in the order of POPUP_ITEMS.
		_core.addWndMenuItem(this, "CMapWnd", MENU_PATH, new MenuItemParams(_i18n.getString("namedStylesMenu"), 9000));
		for (int i = 0; i < POPUP_ITEMS.length; i++)
			_core.addPopupMenuItem(this, POPUP_TYPE, POPUP_ITEMS[i],
					new MenuItemParams(_i18n.getString(POPUP_LABEL_KEYS[i]), 100 * (i + 1)));
	}

	public void addEvtHandlers() throws Exception {
		_core.registerForWndMenuItemEvt(this, "CMapWnd", MENU_PATH, new MenuItemChosenEvt(), this,
				"handleShowPaletteEvt", 17);
		_core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this, "handleCMapWndActivatedEvt", 17);
		_core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this, "handleCMapWndClosedEvt", 17);
		_core.registerForPopupEvt(this, POPUP_TYPE, new PopupOpeningEvt(), this, "handlePopupOpeningEvt", 17);
		for (int i = 0; i < POPUP_ITEMS.length; i++) {
			_core.registerForPopupMenuItemEvt(this, POPUP_TYPE, POPUP_ITEMS[i], new MenuItemChosenEvt(), this,
					"handlePopupMenuItemEvt", 17);
			// The items' enabled states come from the votes cast in handlePopupOpeningEvt.
			_core.registerForPopupMenuItemEnableVoting(this, POPUP_TYPE, POPUP_ITEMS[i], false);
		}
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
		// _stylePalette is null when the palette was never shown.
		if (_stylePalette != null)
			_stylePalette.dispose();
	}

	public String getName() {
		return _i18n.getString("module_name");
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return _i18n.getString("module_description");
	}

	public String getAuthorAddress() {
		return "";
	}

	// ------------------------------------------------------------------ palette and windows

	/**
	 * Shows the palette with the named style tree of the map window the item was chosen in.
	 */
	public void handleShowPaletteEvt(MenuItemChosenEvt evt) {
		// The menu container is taken to be the map window the item was chosen in.
		_coreWnd = (CoreWnd) evt.menuContainer;
		// The palette is built on first use, then reused for every map window.
		if (_stylePalette == null) {
			_stylePalette = new JDialog((java.awt.Frame) null, _i18nNamedSS.getString("SSPanelTitle"), false);
			_ssPanel = new SSPanel(this);
			_feedBack = new SSFeedBack(this, _ssPanel);
			_ssPanel.setFeedBack(_feedBack);
			_stylePalette.getContentPane().setLayout(
					new BoxLayout(_stylePalette.getContentPane(), BoxLayout.Y_AXIS));
			_stylePalette.getContentPane().add(_feedBack);
			_stylePalette.getContentPane().add(_ssPanel);
		}
		// Each show opens the full tree, not the short form.
		_feedBack.setVisible(false);
		_ssPanel.setVisible(true);
		// The tree is reloaded before pack so that the size fits the current map's styles.
		mapChanged();
		_stylePalette.pack();
		_stylePalette.setVisible(true);
	}

	/** The palette follows the focused map window. */
	public void handleCMapWndActivatedEvt(WndActivatedEvt evt) {
		// Activating the window already followed does not reload the tree.
		if (evt._coreWnd == _coreWnd)
			return;
		_coreWnd = evt._coreWnd;
		if (_ssPanel != null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					mapChanged();
				}
			});
	}

	public void handleCMapWndClosedEvt(WndClosedEvt evt) {
		// Closing another window leaves the palette as it is. Closing the current one disables it.
		if (evt._coreWnd != _coreWnd)
			return;
		_coreWnd = null;
		if (_ssPanel != null)
			mapChanged();
	}

	/** Shows the named styles of the current map, or disables the palette when there is none. */
	protected void mapChanged() {
		// With no map, the tree keeps its last contents but is disabled.
		if (getCurrentGraphicalConceptMap() == null) {
			_ssPanel.setAllEnabled(false);
			return;
		}
		_ssPanel.setAllEnabled(true);
		_ssPanel.getStylesFromMap();
	}

	/**
	 * @return the focused map component of the current map window, or null
	 */
	public CMapComponent getCurrentCMapComponent() {
		if (!(_coreWnd instanceof CMapWnd))
			return null;
		return ((CMapWnd) _coreWnd).getCMapComponentInFocus();
	}

	/**
	 * @return the map of the current map window, or null
	 */
	public GraphicalConceptMap getCurrentGraphicalConceptMap() {
		CMapComponent cmc = getCurrentCMapComponent();
		if (cmc == null)
			return null;
		return cmc.getGraphicalConceptMapRef();
	}

	// ------------------------------------------------------------------ popup

	/** Votes the tree popup's items with the flags the tree's selection set. */
	public void handlePopupOpeningEvt(PopupOpeningEvt evt) {
		// The order must match POPUP_ITEMS. Paste is enabled whenever the clipboard holds
		// something, and Save whenever Copy is.
		boolean[] votes = { _enableNewStyle, _enableNewGroup, _enableRename, _enableSetDefault, _enableCopy,
				_enableCut, _clipboard.size() > 0, _enableDelete, _enableSaveStyle || _enableCopy };
		for (int i = 0; i < POPUP_ITEMS.length; i++)
			evt._corePopup.setMenuItemEnableVote(this, POPUP_ITEMS[i], votes[i]);
	}

	public void handlePopupMenuItemEvt(MenuItemChosenEvt evt) {
		String item = evt.menuSpec;
		if (item.equals("New Style")) {
			_ssPanel.addActionFired();
		} else if (item.equals("New Group")) {
			_ssPanel.addStyleGroup(new StyleSheetGroup(), -1, true);
		} else if (item.equals("Rename")) {
			TreePath path = _ssPanel._tree.getSelectionPath();
			if (path != null)
				_ssPanel._tree.startEditingAtPath(path);
		} else if (item.equals("Set as Default")) {
			SSLeaf leaf = (SSLeaf) _ssPanel._tree.getLastSelectedPathComponent();
			if (leaf != null && leaf._ss != null) {
				GraphicalConceptMap map = getCurrentGraphicalConceptMap();
				map.setDefaultNamedStyleSheet(leaf._ss);
				_ssPanel.setMapAsModified(map);
				_ssPanel._tree.repaint();
			}
		} else if (item.equals("Copy")) {
			handleStyleTreeCopy();
		} else if (item.equals("Cut")) {
			handleStyleTreeCut();
		} else if (item.equals("Paste")) {
			handleStyleTreePaste();
		} else if (item.equals("Delete")) {
			_ssPanel.removeElements();
		} else if (item.equals("Save...")) {
			// Saving works with the store on a thread of its own. saveStyle shows its own
			// messages.
			new Thread("StyleSheetMod-SaveStyle") {
				public void run() {
					saveStyle();
				}
			}.start();
		}
	}

	// ------------------------------------------------------------------ the work on the map

	/**
	 * Makes a new style sheet with the styles of the first selected entity of the current map
	 * that has any; with bCopyBackground, also with the map's background styles.
	 * @return the new sheet, or null when there is no current map
	 */
	public StyleSheet createNewStyleSheet(boolean bCopyBackground) {
		CMapComponent cmc = getCurrentCMapComponent();
		if (cmc == null)
			return null;
		StyleSheet ss = new StyleSheet();
		// Only the first selected entity that has a sheet is copied. The rest are ignored.
		Enumeration selected = cmc.getSelectedGraphicalEntitys();
		while (selected.hasMoreElements()) {
			StyleSheet from = ((GraphicalEntity) selected.nextElement()).getStyleSheet();
			if (from != null) {
				copyKeys(from, ss, null);
				break;
			}
		}
		if (bCopyBackground) {
			StyleSheet mapStyle = cmc.getGraphicalConceptMapRef().getStyleSheet();
			// Only keys with the map prefix are taken from the map's sheet.
			if (mapStyle != null)
				copyKeys(mapStyle, ss, "nlk.base.graphicalconceptmap.");
		}
		return ss;
	}

	/**
	 * Puts the styles of the sheet on every selected entity of the current map, as one undo step;
	 * a sheet with map background styles also sets the map's background.
	 */
	public void applyStyle(StyleSheet ss) {
		CMapComponent cmc = getCurrentCMapComponent();
		if (cmc == null)
			return;
		// The selected entities come first. The map itself is added once, when the sheet holds any
		// key with the map prefix.
		Vector targets = new Vector();
		Enumeration selected = cmc.getSelectedGraphicalEntitys();
		while (selected.hasMoreElements())
			targets.add(selected.nextElement());
		Enumeration keys = ss.getAllKeys();
		while (keys.hasMoreElements()) {
			if (((String) keys.nextElement()).startsWith("nlk.base.graphicalconceptmap.")) {
				targets.add(cmc.getGraphicalConceptMapRef());
				break;
			}
		}
		// One action id is shared by all the events, which makes them a single undo step.
		ObjectId actionId = new ObjectId();
		for (int i = 0; i < targets.size(); i++) {
			CMapAddStylesEvt evt = new CMapAddStylesEvt(this);
			evt._cmapComp = cmc;
			evt._ge = (GraphicalEntity) targets.elementAt(i);
			evt._styles = ss;
			evt._name = ss.getName();
			evt._actionId = actionId;
			try {
				// A failed post is logged, and the remaining targets still get theirs.
				_core.postModuleEvt(evt);
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
	}

	/**
	 * Takes the given tree nodes (SSLeafs) out of the tree and out of the current map. The unnamed
	 * default sheet stays.
	 */
	public void removeStyles(Enumeration elements) {
		GraphicalConceptMap map = getCurrentGraphicalConceptMap();
		if (map == null)
			return;
		while (elements.hasMoreElements()) {
			SSLeaf leaf = (SSLeaf) elements.nextElement();
			if (leaf._ss != null) {
				// The unnamed default sheet is never removed, neither from the map nor from the
				// tree.
				if (leaf._ss.getName() == null)
					continue;
				Enumeration groups = map.getAllStyleSheetGroups();
				// The node does not record its group, so the sheet is taken out of every group of
				// the map.
				while (groups.hasMoreElements())
					((StyleSheetGroup) groups.nextElement()).removeStyleSheet(leaf._ss);
				// The map's default is cleared when it was the removed sheet.
				if (map.getDefaultNamedStyleSheet() == leaf._ss)
					map.setDefaultNamedStyleSheet(null);
			} else if (leaf._ssg != null) {
				map.removeStyleSheetGroup(leaf._ssg);
			}
			// A node with no parent is not in the model, so it is only taken out of the map.
			if (leaf.getParent() != null)
				_ssPanel._model.removeNodeFromParent(leaf);
		}
		// The map is marked modified even when nothing was removed.
		_ssPanel.setMapAsModified(map);
	}

	/**
	 * @param ss a style sheet
	 * @param skip a sheet of the group not to compare with (e.g. ss itself), or null
	 * @param ssg the group
	 * @param bWarn whether to tell the user when there is such a sheet
	 * @return true when the group already holds another sheet of the same name (ignoring case) and
	 *         type
	 */
	public boolean compareNameAndObject(StyleSheet ss, Object skip, StyleSheetGroup ssg, boolean bWarn) {
		// An unnamed sheet, or no group, never counts as a duplicate.
		if (ssg == null || ss.getName() == null)
			return false;
		// A null type compares equal to an empty one.
		String type = ss.getType() == null ? "" : ss.getType();
		Enumeration sheets = ssg.getAllStyleSheets();
		while (sheets.hasMoreElements()) {
			StyleSheet other = (StyleSheet) sheets.nextElement();
			// ss itself is never compared, even when skip is null.
			if (other == skip || other == ss)
				continue;
			String otherType = other.getType() == null ? "" : other.getType();
			if (ss.getName().equalsIgnoreCase(other.getName()) && type.equals(otherType)) {
				if (bWarn)
					CoreOptionPane.showMessage(_i18nNamedSS.getString("invalidNameTitle"),
							_i18nNamedSS.getString("msgDuplicateStyleSheetName"), JOptionPane.WARNING_MESSAGE);
				return true;
			}
		}
		return false;
	}

	/** Copies the selected named sheets and groups. */
	public void handleStyleTreeCopy() {
		TreePath[] paths = _ssPanel._tree.getSelectionPaths();
		if (paths == null)
			return;
		// With no selection the old clipboard stays. With a selection it is replaced, even when no
		// node qualifies.
		_clipboard = new Vector();
		for (int i = 0; i < paths.length; i++) {
			SSLeaf leaf = (SSLeaf) paths[i].getLastPathComponent();
			// Copies are stored so that later edits to the map's sheets do not change what is
			// pasted. The unnamed default and the root are left out.
			if (leaf._ss != null && leaf._ss.getName() != null)
				_clipboard.add(new SSLeaf(copySheet(leaf._ss)));
			else if (leaf._ssg != null)
				_clipboard.add(new SSLeaf(copyGroup(leaf._ssg)));
		}
	}

	/** Copies the selected named sheets and groups, then removes them. */
	public void handleStyleTreeCut() {
		// The unnamed default is neither copied nor removed, so cutting it changes nothing.
		handleStyleTreeCopy();
		// The selection is read again after copying, which does not change it.
		TreePath[] paths = _ssPanel._tree.getSelectionPaths();
		if (paths == null)
			return;
		Vector leaves = new Vector();
		for (int i = 0; i < paths.length; i++)
			leaves.add(paths[i].getLastPathComponent());
		removeStyles(leaves.elements());
	}

	/**
	 * Adds copies of the copied sheets before the selected sheet or into the selected group (at
	 * the top when nothing is selected), and the copied groups at the end; a sheet whose name is
	 * taken there is left out.
	 */
	public void handleStyleTreePaste() {
		GraphicalConceptMap map = getCurrentGraphicalConceptMap();
		if (map == null || _clipboard.size() == 0)
			return;
		// With no selection, the copies go at the end of the top level.
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) _ssPanel._model.getRoot();
		int index = parent.getChildCount();
		TreePath path = _ssPanel._tree.getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			// A sheet node means pasting before it, in its parent. A group or the root means
			// appending to it.
			if (node.isLeaf() && !node.getAllowsChildren()) {
				parent = (DefaultMutableTreeNode) node.getParent();
				index = parent.getIndex(node);
			} else {
				parent = node;
				index = node.getChildCount();
			}
		}
		// Names are checked in the group the sheets go into, or in NO_GROUP for the top level.
		StyleSheetGroup target = parent instanceof SSLeaf && ((SSLeaf) parent)._ssg != null ? ((SSLeaf) parent)._ssg
				: map.getStyleSheetGroupByName(NO_GROUP);
		for (int i = 0; i < _clipboard.size(); i++) {
			SSLeaf leaf = (SSLeaf) _clipboard.elementAt(i);
			if (leaf._ss != null) {
				// Each sheet is copied again so that the same clipboard can be pasted more than
				// once.
				StyleSheet copy = copySheet(leaf._ss);
				if (!compareNameAndObject(copy, null, target, true))
					_ssPanel.addStyle(copy, parent, index++, true);
			} else {
				// Groups are always appended, and their names are not checked.
				_ssPanel.addStyleGroup(copyGroup(leaf._ssg), -1, true);
			}
		}
	}

	/**
	 * Saves each selected sheet or group as a resource of the folder of the current map (of the
	 * store's top folder while the map is not saved), and tells the user where.
	 */
	public void saveStyle() {
		TreePath[] paths = _ssPanel._tree.getSelectionPaths();
		GraphicalConceptMap map = getCurrentGraphicalConceptMap();
		if (paths == null || map == null)
			return;
		PrivServer server = PrivServer.getPrivServer();
		ResourceInfo mapInfo = map.getConceptMapRef().getResourceInfoRef();
		// An unsaved map has no ResourceInfo, so its styles go to the top folder.
		ObjectId folderId = mapInfo == null ? null : mapInfo.getCachedProjectId();
		String names = "";
		try {
			// The top folder is also used when the map's folder no longer exists.
			if (folderId == null || server.getEntry(folderId) == null)
				folderId = server.getRootFolderId();
			for (int i = 0; i < paths.length; i++) {
				SSLeaf leaf = (SSLeaf) paths[i].getLastPathComponent();
				Object style;
				String name;
				MIMEType mimeType;
				if (leaf._ss != null) {
					// A copy is saved, so naming the default here does not rename the map's sheet.
					style = copySheet(leaf._ss);
					// The unnamed default is saved under the bundle's default style name.
					name = leaf._ss.getName() == null ? _i18nNamedSS.getString("defaultMapStyleName") : leaf._ss.getName();
					((StyleSheet) style).setName(name);
					mimeType = new MIMEType("x-cmapstylesheet", "x-storable");
				} else if (leaf._ssg != null) {
					style = copyGroup(leaf._ssg);
					name = leaf._ssg.getName();
					mimeType = new MIMEType("x-cmapstylesheetgroup", "x-storable");
				} else {
					// The root node is skipped.
					continue;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(style);
				out.close();
				ResourceInfo info = new ResourceInfo(name, _i18nNamedSS.getString("savedStyleDescription"), "", "",
						mimeType);
				server.saveResource(folderId, info, bytes.toByteArray(), true);
				// names lists what was saved, for example "A, B" after two saves.
				names = names + (names.length() == 0 ? "" : ", ") + name;
			}
			CoreOptionPane.showMessage(_i18nNamedSS.getString("saveStyleTitle"), _i18nNamedSS.getString(
					"saveStyleDone", new String[] { names, server.getResourceInfo(folderId).getResourceName() }),
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception xcp) {
			xcp.printStackTrace();
			CoreOptionPane.showMessage(_i18nNamedSS.getString("saveStyleTitle"),
					_i18nNamedSS.getString("saveStyleError", new String[] { String.valueOf(xcp.getMessage()) }),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	// ------------------------------------------------------------------ copies

	/** Copies the styles of from (with its parents') into to; only the keys with the prefix if given. */
	private static void copyKeys(StyleSheet from, StyleSheet to, String prefix) {
		Enumeration keys = from.getAllKeys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (prefix == null || key.startsWith(prefix))
				to.put(key, from.get(key));
		}
	}

	/** A sheet of no group holding the styles, name and type of ss. */
	static StyleSheet copySheet(StyleSheet ss) {
		// Inherited styles become the copy's own keys, and the copy has no group.
		StyleSheet copy = new StyleSheet();
		copyKeys(ss, copy, null);
		copy.setName(ss.getName());
		copy.setType(ss.getType());
		return copy;
	}

	/** A group of the same name holding copies of the sheets of ssg. */
	static StyleSheetGroup copyGroup(StyleSheetGroup ssg) {
		StyleSheetGroup copy = new StyleSheetGroup();
		copy.setName(ssg.getName());
		Enumeration sheets = ssg.getAllStyleSheets();
		while (sheets.hasMoreElements()) {
			StyleSheet ss = (StyleSheet) sheets.nextElement();
			try {
				// A null type is stored as "". A sheet the group refuses is logged and left out,
				// and the rest are still copied.
				copy.addStyleSheet(ss.getType() == null ? "" : ss.getType(), copySheet(ss));
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
		return copy;
	}
}
