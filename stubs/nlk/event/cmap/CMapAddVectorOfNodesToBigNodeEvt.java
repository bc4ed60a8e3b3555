// Stand-in for the host program's nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;

/**
 * Request: nest every node of _vNodes in the big node _geBigNode.
 */
public class CMapAddVectorOfNodesToBigNodeEvt extends CMapEntityEvt {
	public Vector _vNodes;
	public GraphicalEntity _geBigNode;

	public CMapAddVectorOfNodesToBigNodeEvt() {
		super(null);
	}

	public CMapAddVectorOfNodesToBigNodeEvt(Module module) {
		super(module);
	}
}
