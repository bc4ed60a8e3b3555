// Stand-in for the host program's core.event.WndOpenedEvt: plain, only the members the modules call.
package core.event;

import core.base.CoreWnd;

/**
 * Posted to the handlers registered for a window type when a window of that type has opened.
 */
public class WndOpenedEvt extends ModuleEvt
{
	public CoreWnd _coreWnd;

	public WndOpenedEvt()
	{
	}

	public WndOpenedEvt(CoreWnd wnd)
	{
		_coreWnd = wnd;
	}
}
