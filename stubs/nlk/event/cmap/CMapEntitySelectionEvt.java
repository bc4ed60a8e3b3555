// Stand-in for the host program's nlk.event.cmap.CMapEntitySelectionEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The selection of _cmapComp changed (_ge the entity selected or deselected, null for several).
 */
public class CMapEntitySelectionEvt extends CMapEntityEvt {
	public CMapEntitySelectionEvt() {
		super(null);
	}

	public CMapEntitySelectionEvt(Module module) {
		super(module);
	}
}
