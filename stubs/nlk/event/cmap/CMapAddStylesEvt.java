// Stand-in for the host program's nlk.event.cmap.CMapAddStylesEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
 * Request: put the styles _styles on the entity _ge (on its default sheet when _bModifyDefault).
 */
public class CMapAddStylesEvt extends CMapEntityEvt {
	public StyleSheet _styles;
	public boolean _bModifyDefault;

	public CMapAddStylesEvt() {
		super(null);
	}

	public CMapAddStylesEvt(Module module) {
		super(module);
	}
}
