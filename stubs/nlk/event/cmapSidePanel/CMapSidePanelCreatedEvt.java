// Stand-in for the host program's nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt: plain, only the members the modules call.
package nlk.event.cmapSidePanel;

import core.base.Module;

import nlk.cmap.CMapWnd;

/**
 * Posted when a map window has built its side panel, so that modules can add their panels.
 */
public class CMapSidePanelCreatedEvt extends CMapSidePanelEvt {
	public CMapSidePanelCreatedEvt() {
		super();
	}

	public CMapSidePanelCreatedEvt(Module module, CMapWnd owner) {
		super(module, owner);
	}
}
