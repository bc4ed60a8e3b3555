// Stand-in for the host program's nlk.event.cmap.CMapSaveMapEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: save the map of _cmapComp; answered by a CMapMapSavedEvt.
 */
public class CMapSaveMapEvt extends CMapEvt {
	public CMapSaveMapEvt() {
		super(null);
	}

	public CMapSaveMapEvt(Module module) {
		super(module);
	}
}
