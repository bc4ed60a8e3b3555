// Stand-in for the host program's nlk.event.cmap.CMapEntityLocationModifiedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The node _ge was moved.
 */
public class CMapEntityLocationModifiedEvt extends CMapEntityModifiedEvt {
	public CMapEntityLocationModifiedEvt() {
		super(null);
	}

	public CMapEntityLocationModifiedEvt(Module module) {
		super(module);
	}
}
