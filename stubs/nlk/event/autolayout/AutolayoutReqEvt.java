// Stand-in for the host program's nlk.event.autolayout.AutolayoutReqEvt: plain, only the members the modules call.
package nlk.event.autolayout;

import core.base.Module;
import core.event.ModuleEvt;

import edu.uwf.ds.graph.AutolayoutParameters;

import nlk.util.CMapComponent;

/**
 * Request: lay out the map (or its selection) shown in _cmapComp with the given parameters.
 */
public class AutolayoutReqEvt extends ModuleEvt {
	public CMapComponent _cmapComp;
	public AutolayoutParameters _params;

	public AutolayoutReqEvt() {
		super(null);
	}

	public AutolayoutReqEvt(Module module, CMapComponent cmapComp, AutolayoutParameters params) {
		super(module);
		_cmapComp = cmapComp;
		_params = params;
	}
}
