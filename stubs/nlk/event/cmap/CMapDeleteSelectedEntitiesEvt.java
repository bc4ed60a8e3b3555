// Stand-in for the host program's nlk.event.cmap.CMapDeleteSelectedEntitiesEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: delete the selected entities of _cmapComp.
 */
public class CMapDeleteSelectedEntitiesEvt extends CMapEntityEvt {
	public CMapDeleteSelectedEntitiesEvt() {
		super(null);
	}

	public CMapDeleteSelectedEntitiesEvt(Module module) {
		super(module);
	}
}
