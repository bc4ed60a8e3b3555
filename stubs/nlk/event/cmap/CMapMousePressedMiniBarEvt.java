// Stand-in for the host program's nlk.event.cmap.CMapMousePressedMiniBarEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * A mouse press _mevt on the mini bar of the node _ge.
 */
public class CMapMousePressedMiniBarEvt extends CMapMousePressedEvt {
	public CMapMousePressedMiniBarEvt() {
		super(null);
	}

	public CMapMousePressedMiniBarEvt(Module module) {
		super(module);
	}
}
