// Stand-in for the host program's nlk.event.cmapSidePanel.CMapSidePanelEvt: plain, only the members the modules call.
package nlk.event.cmapSidePanel;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmap.CMapWnd;

/**
 * Base of the events about the side panel of a map window.
 */
public class CMapSidePanelEvt extends ModuleEvt {
	protected CMapWnd _ownerCMapWnd;

	public CMapSidePanelEvt() {
		super(null);
	}

	public CMapSidePanelEvt(Module module, CMapWnd owner) {
		super(module);
		_ownerCMapWnd = owner;
	}

	/** The map window whose side panel this is. */
	public CMapWnd getOwnerCMapWnd() {
		return _ownerCMapWnd;
	}
}
