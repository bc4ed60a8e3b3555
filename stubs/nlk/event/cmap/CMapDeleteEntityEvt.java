// Stand-in for the host program's nlk.event.cmap.CMapDeleteEntityEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: delete the entity _ge.
 */
public class CMapDeleteEntityEvt extends CMapEntityEvt {
	public CMapDeleteEntityEvt() {
		super(null);
	}

	public CMapDeleteEntityEvt(Module module) {
		super(module);
	}
}
