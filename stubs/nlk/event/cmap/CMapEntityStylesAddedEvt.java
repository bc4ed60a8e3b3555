// Stand-in for the host program's nlk.event.cmap.CMapEntityStylesAddedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * The styles _styles were put on the entity _ge.
 */
public class CMapEntityStylesAddedEvt extends CMapEntityModifiedEvt {
	public StyleSheet _styles;

	public CMapEntityStylesAddedEvt() {
		super(null);
	}

	public CMapEntityStylesAddedEvt(Module module) {
		super(module);
	}
}
