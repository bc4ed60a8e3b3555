// Stand-in for the host program's nlk.event.cmap.CMapStopNewConnectionEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Reply: the connection started by a CMapStartNewConnectionEvt is ended (_ge the new connection or null).
 */
public class CMapStopNewConnectionEvt extends CMapEntityEvt {
	public CMapStopNewConnectionEvt() {
		super(null);
	}

	public CMapStopNewConnectionEvt(Module module) {
		super(module);
	}
}
