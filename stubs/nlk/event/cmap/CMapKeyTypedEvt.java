// Stand-in for the host program's nlk.event.cmap.CMapKeyTypedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.awt.event.KeyEvent;

/**
 * A key typed _kevt on _cmapComp while the node _ge is edited.
 */
public class CMapKeyTypedEvt extends CMapEntityEvt {
	public KeyEvent _kevt;

	public CMapKeyTypedEvt() {
		super(null);
	}

	public CMapKeyTypedEvt(Module module) {
		super(module);
	}
}
