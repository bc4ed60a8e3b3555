// Stand-in for the host program's core.base.CoreDialog: plain, only the members the modules call.
package core.base;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;

import core.util.ProgressReporter;

/**
 * A dialog owned by a Core window (or by no window when the parent is null).
 */
public class CoreDialog extends JDialog implements ProgressReporter
{
	protected CoreWnd _parent;
	protected boolean _aborted = false;

	public CoreDialog(CoreWnd parent)
	{
		this(parent, "", false);
	}

	public CoreDialog(CoreWnd parent, String title)
	{
		this(parent, title, false);
	}

	public CoreDialog(CoreWnd parent, String title, boolean modal)
	{
		super((Frame) parent, title, modal);
		_parent = parent;
	}

	/**
	 * Places the dialog in the middle of the screen.
	 */
	public void centerOnScreen()
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}

	/**
	 * Places the dialog in the middle of its parent window, or of the screen without one.
	 */
	public void centerOnCoreWnd()
	{
		if (_parent == null || !_parent.isShowing()) {
			centerOnScreen();
			return;
		}
		setLocationRelativeTo(_parent);
	}

	/**
	 * @return true once the user asked to stop the work this dialog reports on
	 */
	public boolean checkAbort()
	{
		return _aborted;
	}
}
