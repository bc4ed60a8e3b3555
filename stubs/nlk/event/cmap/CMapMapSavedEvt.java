// Stand-in for the host program's nlk.event.cmap.CMapMapSavedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Reply: the map of _cmapComp was saved (_xcp holds the failure, if any).
 */
public class CMapMapSavedEvt extends CMapEvt {
	public Exception _xcp;

	public CMapMapSavedEvt() {
		super(null);
	}

	public CMapMapSavedEvt(Module module) {
		super(module);
	}
}
