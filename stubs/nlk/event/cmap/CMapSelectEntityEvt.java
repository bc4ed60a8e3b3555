// Stand-in for the host program's nlk.event.cmap.CMapSelectEntityEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: add the entity _ge to the selection.
 */
public class CMapSelectEntityEvt extends CMapEntityEvt {
	public CMapSelectEntityEvt() {
		super(null);
	}

	public CMapSelectEntityEvt(Module module) {
		super(module);
	}
}
