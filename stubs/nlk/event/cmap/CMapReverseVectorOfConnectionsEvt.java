// Stand-in for the host program's nlk.event.cmap.CMapReverseVectorOfConnectionsEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Request: reverse the direction of every connection of _vEntities.
 */
public class CMapReverseVectorOfConnectionsEvt extends CMapEntityEvt {
	public Vector _vEntities;

	public CMapReverseVectorOfConnectionsEvt() {
		super(null);
	}

	public CMapReverseVectorOfConnectionsEvt(Module module) {
		super(module);
	}
}
