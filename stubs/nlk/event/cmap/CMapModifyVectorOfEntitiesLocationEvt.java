// Stand-in for the host program's nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Request: move every entity of _vEntities to the ExtPoint of the same index in _vExtPointValues.
 */
public class CMapModifyVectorOfEntitiesLocationEvt extends CMapEntityEvt {
	public Vector _vEntities;
	public Vector _vExtPointValues;

	public CMapModifyVectorOfEntitiesLocationEvt() {
		super(null);
	}

	public CMapModifyVectorOfEntitiesLocationEvt(Module module) {
		super(module);
	}
}
