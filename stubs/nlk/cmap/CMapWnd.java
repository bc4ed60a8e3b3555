// Stand-in for the host program's nlk.cmap.CMapWnd: plain, only the members the modules call.
package nlk.cmap;

import core.base.Core;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ResourceInfo;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * The window of a concept map: the map drawn in a CMapComponent (scrollable), with the side
 * panel that modules fill (they are told by a CMapSidePanelCreatedEvt) and the menus modules
 * registered for the window type "CMapWnd".
 */
public class CMapWnd extends ResourceWnd implements CMapComponentWndInterface {
	public static final String WND_TYPE = "CMapWnd";

	protected CMapComponent _cmapComponent;
	protected CMapSidePanel _sidePanel;
	protected ResourceInfo _resourceInfo;
	/** Map area (left) and side panel (right). */
	protected JSplitPane _splitPane;
	/** The map (top) and what modules put under it (bottom). */
	protected JSplitPane _botSplitPane;

	/**
	 * A window holding a new, empty map; it is not shown.
	 */
	public CMapWnd(Core core) {
		this(core, new GraphicalConceptMap(new ConceptMap()), null, false);
	}

	/**
	 * A window showing the map, with its resource info (the map's own one when null).
	 */
	public CMapWnd(Core core, GraphicalConceptMap gcm, ResourceInfo resInfo) {
		this(core, gcm, resInfo, true);
	}

	/**
	 * A window showing the map, shown at once when visible.
	 */
	public CMapWnd(Core core, GraphicalConceptMap gcm, ResourceInfo resInfo, boolean visible) {
		super(core, WND_TYPE);
		if (resInfo == null)
			resInfo = gcm.getConceptMapRef().getResourceInfoRef();
		_resourceInfo = resInfo;
		if (resInfo != null)  // the window's resource is the one the map is saved as
			gcm.getConceptMapRef().setResourceInfoRef(resInfo);
		_cmapComponent = new CMapComponent(gcm);
		_cmapComponent.setContainingCoreWnd(this);
		_cmapComponent.setName(resInfo != null ? resInfo.getResourceName() : "Untitled");
		_sidePanel = new CMapSidePanel();
		JScrollPane scroll = new JScrollPane(_cmapComponent);
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		scroll.getHorizontalScrollBar().setUnitIncrement(16);
		_botSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroll, null);
		_botSplitPane.setResizeWeight(1.0);
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _botSplitPane, _sidePanel);
		_splitPane.setResizeWeight(1.0);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_splitPane, BorderLayout.CENTER);
		updateTitle();
		setSize(new Dimension(800, 600));
		CMapViewerMod mod = CMapViewerMod.getCMapViewerMod();
		try {
			_core.postModuleEvt(new CMapSidePanelCreatedEvt(mod, this));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		_splitPane.setSize(getSize());
		_sidePanel.fitInSplitPane();
		if (visible)
			setVisible(true);
	}

	public CMapComponent getCMapComponentInFocus() {
		return _cmapComponent;
	}

	public CMapSidePanel getSidePanel() {
		return _sidePanel;
	}

	public JSplitPane getSplitPane() {
		return _splitPane;
	}

	public JSplitPane getBotSplitPane() {
		return _botSplitPane;
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo resInfo) {
		_resourceInfo = resInfo;
		updateTitle();
	}

	/** Shows the resource name in the title, with a star while there are unsaved changes. */
	public void updateTitle() {
		String name = _resourceInfo != null ? _resourceInfo.getResourceName() : null;
		if (name == null)
			name = "Untitled";
		setTitle((_cmapComponent != null && _cmapComponent.isModified() ? "*" : "") + name);
	}

	public void repaint() {
		super.repaint();
		if (_cmapComponent != null && getTitle() != null) {
			String name = _resourceInfo != null ? _resourceInfo.getResourceName() : "Untitled";
			String want = (_cmapComponent.isModified() ? "*" : "") + name;
			if (!want.equals(getTitle()))
				setTitle(want);
		}
	}
}
