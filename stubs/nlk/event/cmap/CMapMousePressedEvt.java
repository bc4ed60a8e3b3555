// Stand-in for the host program's nlk.event.cmap.CMapMousePressedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.awt.event.MouseEvent;

/**
 * A mouse press _mevt on _cmapComp over the entity _ge.
 */
public class CMapMousePressedEvt extends CMapEntityEvt {
	public MouseEvent _mevt;

	public CMapMousePressedEvt() {
		super(null);
	}

	public CMapMousePressedEvt(Module module) {
		super(module);
	}
}
