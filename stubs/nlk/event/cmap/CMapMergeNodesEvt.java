// Stand-in for the host program's nlk.event.cmap.CMapMergeNodesEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Request: merge the nodes _vNodesToMerge into the node _ge (their connections move to _ge).
 */
public class CMapMergeNodesEvt extends CMapEntityEvt {
	public Vector _vNodesToMerge;

	public CMapMergeNodesEvt() {
		super(null);
	}

	public CMapMergeNodesEvt(Module module) {
		super(module);
	}
}
