// Stand-in for the host program's nlk.event.cmap.CMapReplaceEntityEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Request: put the node _geNew in the place of the node _ge.
 */
public class CMapReplaceEntityEvt extends CMapEntityEvt {
	public GraphicalEntity _geNew;

	public CMapReplaceEntityEvt() {
		super(null);
	}

	public CMapReplaceEntityEvt(Module module) {
		super(module);
	}
}
