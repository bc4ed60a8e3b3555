// Stand-in for the host program's nlk.event.cmap.CMapEntityAddedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The entity _ge was added to the map of _cmapComp.
 */
public class CMapEntityAddedEvt extends CMapEntityEvt {
	public CMapEntityAddedEvt() {
		super(null);
	}

	public CMapEntityAddedEvt(Module module) {
		super(module);
	}

	public CMapEntityAddedEvt(Module module, boolean undoable) {
		super(module, undoable);
	}
}
