// Stand-in for the host program's nlk.event.cmap.CMapConceptTextModifiedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The text of the concept _ge was set to _text.
 */
public class CMapConceptTextModifiedEvt extends CMapEntityTextModifiedEvt {
	public CMapConceptTextModifiedEvt() {
		super(null);
	}

	public CMapConceptTextModifiedEvt(Module module) {
		super(module);
	}
}
