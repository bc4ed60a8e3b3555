// Stand-in for the host program's nlk.event.cmap.CMapEntityModifiedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The entity _ge of the map of _cmapComp was modified.
 */
public class CMapEntityModifiedEvt extends CMapEntityEvt {
	public CMapEntityModifiedEvt() {
		super(null);
	}

	public CMapEntityModifiedEvt(Module module) {
		super(module);
	}

	public CMapEntityModifiedEvt(Module module, boolean undoable) {
		super(module, undoable);
	}
}
