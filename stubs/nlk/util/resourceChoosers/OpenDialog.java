// Stand-in for the host program's nlk.util.resourceChoosers.OpenDialog: plain, only the members the modules call.
package nlk.util.resourceChoosers;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import core.base.CoreDialog;
import core.base.CoreWnd;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * A modal dialog where the user picks one resource of the store to open.
 */
public class OpenDialog extends CoreDialog {

	/** showDlg's answer when the user chose Open */
	public static final int OPEN = 1;
	/** showDlg's answer when the user cancelled */
	public static final int CANCEL = 0;

	protected ResourceChooser _chooser;
	protected int _answer = CANCEL;

	/**
	 * @param chooserKind the kind of chooser the host offers; this stand-in has one kind
	 */
	public OpenDialog(FolderFetcher fetcher, int chooserKind, CoreWnd parent) {
		super(parent, "Open", true);
		_chooser = new ResourceChooser(fetcher);
		JButton open = new JButton("Open");
		JButton cancel = new JButton("Cancel");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(open);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_chooser, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_answer = OPEN;
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_answer = CANCEL;
				setVisible(false);
			}
		});
		pack();
	}

	public ResourceChooser getResourceChooser() {
		return _chooser;
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * @return OPEN (1) when the user chose Open, else CANCEL (0)
	 */
	public int showDlg() {
		_answer = CANCEL;
		setVisible(true);
		return _answer;
	}

	/**
	 * Returns the info of the chosen resource, or null.
	 */
	public ResourceInfo getSelectedItem() {
		return _chooser.getSelectedItem();
	}
}
