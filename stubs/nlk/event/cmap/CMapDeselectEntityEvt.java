// Stand-in for the host program's nlk.event.cmap.CMapDeselectEntityEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: take the entity _ge out of the selection.
 */
public class CMapDeselectEntityEvt extends CMapEntityEvt {
	public CMapDeselectEntityEvt() {
		super(null);
	}

	public CMapDeselectEntityEvt(Module module) {
		super(module);
	}
}
