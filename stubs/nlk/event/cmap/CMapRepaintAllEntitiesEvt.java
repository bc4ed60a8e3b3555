// Stand-in for the host program's nlk.event.cmap.CMapRepaintAllEntitiesEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: repaint every entity of _cmapComp.
 */
public class CMapRepaintAllEntitiesEvt extends CMapEvt {
	public CMapRepaintAllEntitiesEvt() {
		super(null);
	}

	public CMapRepaintAllEntitiesEvt(Module module) {
		super(module);
	}
}
