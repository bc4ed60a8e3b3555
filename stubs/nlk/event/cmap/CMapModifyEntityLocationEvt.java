// Stand-in for the host program's nlk.event.cmap.CMapModifyEntityLocationEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: move the node _ge to (_x, _y).
 */
public class CMapModifyEntityLocationEvt extends CMapEntityEvt {
	public int _x;
	public int _y;

	public CMapModifyEntityLocationEvt() {
		super(null);
	}

	public CMapModifyEntityLocationEvt(Module module) {
		super(module);
	}
}
