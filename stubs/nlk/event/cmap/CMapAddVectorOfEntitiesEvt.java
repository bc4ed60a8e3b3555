// Stand-in for the host program's nlk.event.cmap.CMapAddVectorOfEntitiesEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Request: add every entity of _vEntities (nodes and connections) to the map.
 */
public class CMapAddVectorOfEntitiesEvt extends CMapEntityEvt {
	public Vector _vEntities;

	public CMapAddVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapAddVectorOfEntitiesEvt(Module module) {
		super(module);
	}
}
