// Stand-in for the host program's nlk.event.cmap.CMapNodesMergedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * The nodes _vNodesToMerge were merged into _ge.
 */
public class CMapNodesMergedEvt extends CMapEntityModifiedEvt {
	public Vector _vNodesToMerge;

	public CMapNodesMergedEvt() {
		super(null);
	}

	public CMapNodesMergedEvt(Module module) {
		super(module);
	}
}
