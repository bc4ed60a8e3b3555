// Stand-in for the host program's nlk.event.cmap.CMapSelectVectorOfEntitiesEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Request: select every entity of _vEntities.
 */
public class CMapSelectVectorOfEntitiesEvt extends CMapEntityEvt {
	public Vector _vEntities;

	public CMapSelectVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapSelectVectorOfEntitiesEvt(Module module) {
		super(module);
	}
}
