// Stand-in for the host program's nlk.event.cmap.CMapSaveMapAsEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: save the map of _cmapComp under its resource info; _bBackground asks for no dialog.
 */
public class CMapSaveMapAsEvt extends CMapSaveMapEvt {
	public boolean _bBackground;

	public CMapSaveMapAsEvt() {
		super(null);
	}

	public CMapSaveMapAsEvt(Module module) {
		super(module);
	}
}
