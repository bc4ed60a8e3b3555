package nlk.code.layout;

import java.util.Vector;

/**
 * A service described in LayoutOptions.xml: the menu items that call it and
 * the options the user sets before each call. Filled by ServiceParser.
 */
public class CmapService
{
	/**
	 * The Menu and Option objects, in the order they were added.
	 */
	Vector _menus = new Vector();
	Vector _options = new Vector();

	public void addMenu(Menu menu)
	{
		_menus.add(menu);
	}

	public void addOption(Option option)
	{
		_options.add(option);
	}

	/**
	 * Returns the menus in the order of the file.
	 */
	public Vector getMenus()
	{
		// The live Vector, not a copy.
		return _menus;
	}

	/**
	 * Returns the options in the order of the file.
	 */
	public Vector getOptions()
	{
		return _options;
	}
}
