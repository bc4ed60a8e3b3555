// Stand-in for the host program's nlk.event.cmap.CMapStartTextEditNodeEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The text of the node _ge starts being edited.
 */
public class CMapStartTextEditNodeEvt extends CMapEntityEvt {
	public CMapStartTextEditNodeEvt() {
		super(null);
	}

	public CMapStartTextEditNodeEvt(Module module) {
		super(module);
	}
}
