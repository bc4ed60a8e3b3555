// Stand-in for the host program's nlk.event.cmap.CMapCopySelectedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: copy the selected entities of _cmapComp to the clipboard.
 */
public class CMapCopySelectedEvt extends CMapCopyEntityEvt {
	public CMapCopySelectedEvt() {
		super(null);
	}

	public CMapCopySelectedEvt(Module module) {
		super(module);
	}
}
