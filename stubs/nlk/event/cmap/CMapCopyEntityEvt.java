// Stand-in for the host program's nlk.event.cmap.CMapCopyEntityEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Copy of entities of _cmapComp to the clipboard.
 */
public class CMapCopyEntityEvt extends CMapEntityEvt {
	public CMapCopyEntityEvt() {
		super(null);
	}

	public CMapCopyEntityEvt(Module module) {
		super(module);
	}
}
