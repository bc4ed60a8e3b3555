// Stand-in for the host program's nlk.event.cmap.CMapVectorOfEntitiesAddedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * The entities _vEntities were added to the map of _cmapComp.
 */
public class CMapVectorOfEntitiesAddedEvt extends CMapEntityAddedEvt {
	public Vector _vEntities;

	public CMapVectorOfEntitiesAddedEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesAddedEvt(Module module) {
		super(module);
	}
}
