// Stand-in for the host program's core.util.CoreProgressDialog: plain, only the members the modules call.
package core.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import core.base.CoreDialog;
import core.base.CoreWnd;

/**
 * A dialog showing the progress of a long task: an upper message, a progress bar, a lower message
 * and, when asked for, a Cancel button that makes checkAbort() true.
 */
public class CoreProgressDialog extends CoreDialog
{
	/** Delayed dialogs show only while this is true. */
	protected static boolean _enableDelayedDialogs = true;

	protected JLabel _upper = new JLabel();
	protected JLabel _lower = new JLabel();
	protected JProgressBar _bar = new JProgressBar();
	protected boolean _disposed = false;

	/**
	 * @param style 1 for a bar that only shows activity, 2 for a bar over a range of units
	 * @param cancelable whether the dialog offers a Cancel button
	 */
	public CoreProgressDialog(String title, String upperMessage, String lowerMessage, int style,
		CoreWnd parent, boolean cancelable)
	{
		this(title, upperMessage, lowerMessage, style, parent, cancelable, 0, 100, false);
	}

	public CoreProgressDialog(String title, String upperMessage, String lowerMessage, int style,
		boolean cancelable)
	{
		this(title, upperMessage, lowerMessage, style, null, cancelable, 0, 100, false);
	}

	/**
	 * @param min the first unit of the bar
	 * @param max the last unit of the bar
	 * @param modal whether the dialog blocks its parent while showing
	 */
	public CoreProgressDialog(String title, String upperMessage, String lowerMessage, int style,
		CoreWnd parent, boolean cancelable, int min, int max, boolean modal)
	{
		super(parent, title, modal);
		_upper.setText(upperMessage);
		_lower.setText(lowerMessage);
		_bar.setIndeterminate(style == 1);
		_bar.setMinimum(min);
		_bar.setMaximum(max);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(_upper, BorderLayout.NORTH);
		panel.add(_bar, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(_lower, BorderLayout.CENTER);
		if (cancelable) {
			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae)
				{
					_aborted = true;
				}
			});
			south.add(cancel, BorderLayout.EAST);
		}
		panel.add(south, BorderLayout.SOUTH);
		setContentPane(panel);
		setSize(360, 130);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Enables or disables the showing of delayed dialogs (while a prompt is up, for example).
	 */
	public static void setEnableDelayedDialogs(boolean enable)
	{
		_enableDelayedDialogs = enable;
	}

	/**
	 * Shows the dialog, at once or after a delay; a dialog disposed before the delay passed never
	 * shows.
	 *
	 * @param unitsCompleted the units done so far
	 * @param center whether to center the dialog on its window
	 * @param delay seconds to wait before showing
	 */
	public void showDialog(int unitsCompleted, boolean center, int delay)
	{
		_bar.setValue(unitsCompleted);
		if (center)
			centerOnCoreWnd();
		if (delay <= 0) {
			setVisible(true);
			return;
		}
		Timer timer = new Timer(delay * 1000, new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				if (!_disposed && _enableDelayedDialogs)
					setVisible(true);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	public void setRange(int min, int max)
	{
		_bar.setIndeterminate(false);
		_bar.setMinimum(min);
		_bar.setMaximum(max);
	}

	public void updateUnitsCompleted(int units)
	{
		_bar.setValue(units);
	}

	public void updateUnitsCompleted(int units, int total)
	{
		_bar.setIndeterminate(false);
		_bar.setMaximum(_bar.getMinimum() + total);
		_bar.setValue(_bar.getMinimum() + units);
	}

	public void updatePercentageCompleted(int percent)
	{
		_bar.setIndeterminate(false);
		_bar.setValue(_bar.getMinimum() + (_bar.getMaximum() - _bar.getMinimum()) * percent / 100);
	}

	public void updateUpperMessage(String msg)
	{
		_upper.setText(msg);
	}

	public void dispose()
	{
		_disposed = true;
		super.dispose();
	}
}
