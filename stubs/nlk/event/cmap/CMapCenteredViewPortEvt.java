// Stand-in for the host program's nlk.event.cmap.CMapCenteredViewPortEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Reply: the view of _cmapComp was centred.
 */
public class CMapCenteredViewPortEvt extends CMapEvt {
	public CMapCenteredViewPortEvt() {
		super(null);
	}

	public CMapCenteredViewPortEvt(Module module) {
		super(module);
	}
}
