// Stand-in for the host program's nlk.event.cmap.CMapModifyConceptTextEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: set the text of the node _ge (a concept or a linking phrase) to _text.
 */
public class CMapModifyConceptTextEvt extends CMapModifyEntityTextEvt {
	public CMapModifyConceptTextEvt() {
		super(null);
	}

	public CMapModifyConceptTextEvt(Module module) {
		super(module);
	}
}
