// Stand-in for the host program's core.base.CoreJWindow: plain, only the members the modules call.
package core.base;

import javax.swing.JWindow;

/**
 * A borderless window owned by a Core window.
 */
public class CoreJWindow extends JWindow
{
	protected CoreWnd _parent;

	public CoreJWindow(CoreWnd parent)
	{
		super(parent);
		_parent = parent;
	}
}
