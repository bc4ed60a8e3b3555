// Stand-in for the host program's nlk.event.cmap.CMapAddResourceLinkEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Request: add the resource link _ge (a GraphicalResourceLink) to the node _geAddTo; answered by a CMapResourceLinkAddedEvt.
 */
public class CMapAddResourceLinkEvt extends CMapEntityEvt {
	public GraphicalEntity _geAddTo;

	public CMapAddResourceLinkEvt() {
		super(null);
	}

	public CMapAddResourceLinkEvt(Module module) {
		super(module);
	}
}
