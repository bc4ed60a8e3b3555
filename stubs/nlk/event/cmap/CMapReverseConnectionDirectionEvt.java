// Stand-in for the host program's nlk.event.cmap.CMapReverseConnectionDirectionEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: reverse the direction of the connection _ge.
 */
public class CMapReverseConnectionDirectionEvt extends CMapEntityEvt {
	public CMapReverseConnectionDirectionEvt() {
		super(null);
	}

	public CMapReverseConnectionDirectionEvt(Module module) {
		super(module);
	}
}
