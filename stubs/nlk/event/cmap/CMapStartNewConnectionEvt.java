// Stand-in for the host program's nlk.event.cmap.CMapStartNewConnectionEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.awt.Point;

/**
 * Request: start a new connection from the node _ge at the map point _pt; answered by a CMapStopNewConnectionEvt when the user ends it.
 */
public class CMapStartNewConnectionEvt extends CMapEntityEvt {
	public Point _pt;

	public CMapStartNewConnectionEvt() {
		super(null);
	}

	public CMapStartNewConnectionEvt(Module module) {
		super(module);
	}
}
