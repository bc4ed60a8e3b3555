// Stand-in for the host program's nlk.event.cmap.CMapModifyEntityTextEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: set the text of the node _ge to _text.
 */
public class CMapModifyEntityTextEvt extends CMapEntityEvt {
	public String _text;

	public CMapModifyEntityTextEvt() {
		super(null);
	}

	public CMapModifyEntityTextEvt(Module module) {
		super(module);
	}
}
