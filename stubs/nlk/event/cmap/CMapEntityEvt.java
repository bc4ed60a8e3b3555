// Stand-in for the host program's nlk.event.cmap.CMapEntityEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the events that concern one entity (or several) of a map.
 */
public class CMapEntityEvt extends CMapEvt {
	public CMapEntityEvt() {
		super(null);
	}

	public CMapEntityEvt(Module module) {
		super(module);
	}

	public CMapEntityEvt(Module module, boolean undoable) {
		super(module, undoable);
	}
}
