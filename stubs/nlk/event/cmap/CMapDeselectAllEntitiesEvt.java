// Stand-in for the host program's nlk.event.cmap.CMapDeselectAllEntitiesEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: empty the selection.
 */
public class CMapDeselectAllEntitiesEvt extends CMapEntityEvt {
	public CMapDeselectAllEntitiesEvt() {
		super(null);
	}

	public CMapDeselectAllEntitiesEvt(Module module) {
		super(module);
	}
}
