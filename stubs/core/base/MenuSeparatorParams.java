// Stand-in for the host program's core.base.MenuSeparatorParams: plain, only the members the modules call.
package core.base;

/**
 * Describes a separator a module adds to a menu, at a position among its siblings.
 */
public class MenuSeparatorParams
{
	public int _position;

	public MenuSeparatorParams(int position)
	{
		_position = position;
	}
}
