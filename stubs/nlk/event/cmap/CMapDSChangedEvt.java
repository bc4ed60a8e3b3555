// Stand-in for the host program's nlk.event.cmap.CMapDSChangedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The data of the map of _cmapComp changed outside the entities (marks it modified).
 */
public class CMapDSChangedEvt extends CMapEvt {
	public CMapDSChangedEvt() {
		super(null);
	}

	public CMapDSChangedEvt(Module module) {
		super(module);
	}
}
