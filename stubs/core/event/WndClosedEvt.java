// Stand-in for the host program's core.event.WndClosedEvt: plain, only the members the modules call.
package core.event;

import core.base.CoreWnd;

/**
 * Posted to the handlers registered for a window type when a window of that type has closed.
 */
public class WndClosedEvt extends ModuleEvt
{
	public CoreWnd _coreWnd;

	public WndClosedEvt()
	{
	}

	public WndClosedEvt(CoreWnd wnd)
	{
		_coreWnd = wnd;
	}
}
