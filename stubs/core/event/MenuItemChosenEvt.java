// Stand-in for the host program's core.event.MenuItemChosenEvt: plain, only the members the modules call.
package core.event;

import core.base.CoreMenuContainer;

/**
 * Posted to the registered handlers when a menu item of a window or a popup is chosen.
 */
public class MenuItemChosenEvt extends ModuleEvt
{
	/** The registered path of the chosen item, e.g. "Edit/Change/changeToClass". */
	public String menuSpec;
	/** The window or popup the item belongs to. */
	public CoreMenuContainer menuContainer;

	public MenuItemChosenEvt()
	{
	}

	public MenuItemChosenEvt(String spec, CoreMenuContainer container)
	{
		menuSpec = spec;
		menuContainer = container;
	}
}
