// Stand-in for the host program's nlk.event.cmap.CMapSelectConceptEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: add the concept _ge to the selection.
 */
public class CMapSelectConceptEvt extends CMapSelectEntityEvt {
	public CMapSelectConceptEvt() {
		super(null);
	}

	public CMapSelectConceptEvt(Module module) {
		super(module);
	}
}
