// Stand-in for the host program's nlk.event.cmap.CMapEntityTextModifiedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The text of the node _ge was set to _text.
 */
public class CMapEntityTextModifiedEvt extends CMapEntityModifiedEvt {
	public String _text;

	public CMapEntityTextModifiedEvt() {
		super(null);
	}

	public CMapEntityTextModifiedEvt(Module module) {
		super(module);
	}
}
