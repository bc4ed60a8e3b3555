// Stand-in for the host program's core.event.WndActivatedEvt: plain, only the members the modules call.
package core.event;

import core.base.CoreWnd;

/**
 * Posted to the handlers registered for a window type when a window of that type has been activated.
 */
public class WndActivatedEvt extends ModuleEvt
{
	public CoreWnd _coreWnd;

	public WndActivatedEvt()
	{
	}

	public WndActivatedEvt(CoreWnd wnd)
	{
		_coreWnd = wnd;
	}
}
