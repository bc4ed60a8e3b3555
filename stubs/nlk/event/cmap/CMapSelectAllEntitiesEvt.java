// Stand-in for the host program's nlk.event.cmap.CMapSelectAllEntitiesEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: select every entity of the map.
 */
public class CMapSelectAllEntitiesEvt extends CMapEntityEvt {
	public CMapSelectAllEntitiesEvt() {
		super(null);
	}

	public CMapSelectAllEntitiesEvt(Module module) {
		super(module);
	}
}
