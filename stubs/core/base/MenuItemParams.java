// Stand-in for the host program's core.base.MenuItemParams: plain, only the members the modules call.
package core.base;

import javax.swing.KeyStroke;

/**
 * Describes a menu item a module adds: its label, its position among its siblings, an optional
 * mnemonic key code and an optional accelerator.
 */
public class MenuItemParams
{
	public String _label;
	public int _position;
	public int _mnemonic;
	public KeyStroke _accelerator;

	public MenuItemParams(String label, int position)
	{
		this(label, position, 0, null);
	}

	public MenuItemParams(String label, int position, KeyStroke accelerator)
	{
		this(label, position, 0, accelerator);
	}

	public MenuItemParams(String label, int position, int mnemonic)
	{
		this(label, position, mnemonic, null);
	}

	public MenuItemParams(String label, int position, int mnemonic, KeyStroke accelerator)
	{
		_label = label;
		_position = position;
		_mnemonic = mnemonic;
		_accelerator = accelerator;
	}
}
