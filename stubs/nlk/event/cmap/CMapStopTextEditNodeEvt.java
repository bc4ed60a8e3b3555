// Stand-in for the host program's nlk.event.cmap.CMapStopTextEditNodeEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The text edit of the node _ge stopped.
 */
public class CMapStopTextEditNodeEvt extends CMapEntityEvt {
	public CMapStopTextEditNodeEvt() {
		super(null);
	}

	public CMapStopTextEditNodeEvt(Module module) {
		super(module);
	}
}
