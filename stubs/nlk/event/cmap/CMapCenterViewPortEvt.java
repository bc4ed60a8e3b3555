// Stand-in for the host program's nlk.event.cmap.CMapCenterViewPortEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import nlk.util.CMapComponent;

/**
 * Request: scroll _cmapComp so that the map point (_x, _y) is in the centre; answered by a CMapCenteredViewPortEvt.
 */
public class CMapCenterViewPortEvt extends CMapEvt {
	public int _x;
	public int _y;

	public CMapCenterViewPortEvt() {
		super(null);
	}

	public CMapCenterViewPortEvt(Module module) {
		super(module);
	}

	public CMapCenterViewPortEvt(Module module, CMapComponent cmapComp, int x, int y) {
		super(module);
		_cmapComp = cmapComp;
		_x = x;
		_y = y;
	}
}
