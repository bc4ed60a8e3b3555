// Stand-in for the host program's nlk.event.cmap.CMapKeyPressedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.awt.event.KeyEvent;

/**
 * A key press _kevt on _cmapComp while the node _ge is edited.
 */
public class CMapKeyPressedEvt extends CMapEntityEvt {
	public KeyEvent _kevt;

	public CMapKeyPressedEvt() {
		super(null);
	}

	public CMapKeyPressedEvt(Module module) {
		super(module);
	}
}
