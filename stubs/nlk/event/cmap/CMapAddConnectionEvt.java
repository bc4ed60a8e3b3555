// Stand-in for the host program's nlk.event.cmap.CMapAddConnectionEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: add the connection _ge (a GraphicalConnection between two nodes of the map).
 */
public class CMapAddConnectionEvt extends CMapEntityEvt {
	public CMapAddConnectionEvt() {
		super(null);
	}

	public CMapAddConnectionEvt(Module module) {
		super(module);
	}
}
