// Stand-in for the host program's nlk.event.cmap.CMapAddNodeToBigNodeEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Request: nest the node _ge in the big node _geBigNode.
 */
public class CMapAddNodeToBigNodeEvt extends CMapEntityEvt {
	public GraphicalEntity _geBigNode;

	public CMapAddNodeToBigNodeEvt() {
		super(null);
	}

	public CMapAddNodeToBigNodeEvt(Module module) {
		super(module);
	}
}
