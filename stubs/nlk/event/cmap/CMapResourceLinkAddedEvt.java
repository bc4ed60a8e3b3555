// Stand-in for the host program's nlk.event.cmap.CMapResourceLinkAddedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Reply: the resource link _ge was added (_xcp holds the failure, if any).
 */
public class CMapResourceLinkAddedEvt extends CMapEntityAddedEvt {
	public Exception _xcp;

	public CMapResourceLinkAddedEvt() {
		super(null);
	}

	public CMapResourceLinkAddedEvt(Module module) {
		super(module);
	}
}
