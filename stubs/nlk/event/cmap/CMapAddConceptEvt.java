// Stand-in for the host program's nlk.event.cmap.CMapAddConceptEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: add the concept _ge (a GraphicalConcept) to the map of _cmapComp.
 */
public class CMapAddConceptEvt extends CMapEntityEvt {
	public CMapAddConceptEvt() {
		super(null);
	}

	public CMapAddConceptEvt(Module module) {
		super(module);
	}
}
