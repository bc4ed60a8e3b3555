// Stand-in for the host program's core.base.MenuParams: plain, only the members the modules call.
package core.base;

/**
 * Describes a menu (or submenu) a module adds: its label, its position among its siblings and an
 * optional mnemonic.
 */
public class MenuParams
{
	public String _label;
	public int _position;
	public int _mnemonic;

	public MenuParams(String label, int position)
	{
		this(label, position, 0);
	}

	public MenuParams(String label, int position, int mnemonic)
	{
		_label = label;
		_position = position;
		_mnemonic = mnemonic;
	}
}
