// Stand-in for the host program's core.event.PopupOpeningEvt: plain, only the members the modules call.
package core.event;

import core.base.CorePopup;

/**
 * Posted to the handlers registered for a popup type when a popup of that type is about to show,
 * so that they can vote its items on or off.
 */
public class PopupOpeningEvt extends ModuleEvt
{
	public CorePopup _corePopup;

	public PopupOpeningEvt()
	{
	}

	public PopupOpeningEvt(CorePopup popup)
	{
		_corePopup = popup;
	}
}
