package nlk.code.layout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal dialog showing the options of a service with OK and Cancel.
 * On OK each listener packages the options from the content panel; the
 * results are read with getResults once setVisible(true) returns.
 */
public class OptionDialog extends JDialog
{
	JPanel _content;
	Vector _listeners = new Vector();
	/**
	 * Null until OK is pressed, and null again after Cancel.
	 */
	Vector _results = null;

	public OptionDialog()
	{
		// Modal, so setVisible(true) blocks until OK or Cancel hides the dialog. Only then are the
		// results ready.
		setModal(true);
		_content = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_results = new Vector();
				// A new Vector on each OK, with one entry per listener in the order they were
				// added.
				for (int i = 0; i < _listeners.size(); i++)
					_results.add(((OptionListener) _listeners.elementAt(i)).packageOptions(_content));
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears the results of an earlier OK, so a reopened dialog that is cancelled
				// reports null.
				_results = null;
				setVisible(false);
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter presses OK.
		getRootPane().setDefaultButton(ok);
	}

	public void addListener(OptionListener listener)
	{
		_listeners.add(listener);
	}

	/**
	 * Puts the option components in the dialog.
	 */
	public void addContent(JComponent c)
	{
		// The centre holds one component, so a later call takes the centre place from the earlier
		// one.
		_content.add(c, BorderLayout.CENTER);
	}

	/**
	 * Returns one result per listener, in the order they were added, or null
	 * when the dialog was cancelled or closed.
	 */
	public Vector getResults()
	{
		return _results;
	}
}
