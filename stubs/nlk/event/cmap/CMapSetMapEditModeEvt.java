// Stand-in for the host program's nlk.event.cmap.CMapSetMapEditModeEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: set the edit mode of _cmapComp and the authenticator that is asked before each edit.
 */
public class CMapSetMapEditModeEvt extends CMapEvt {
	public int _editMode;
	public CMapEventAuthenticator _evtAuthenticator;

	public CMapSetMapEditModeEvt() {
		super(null);
	}

	public CMapSetMapEditModeEvt(Module module) {
		super(module);
	}
}
