// Stand-in for the host program's nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Request: delete every entity of _vEntities.
 */
public class CMapDeleteVectorOfEntitiesEvt extends CMapEntityEvt {
	public Vector _vEntities;

	public CMapDeleteVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapDeleteVectorOfEntitiesEvt(Module module) {
		super(module);
	}
}
