package nlk.mom;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;
import nlk.code.Cancelable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class RecursionProgressDlg extends CoreDialog {

	private Cancelable _caller;
	private JLabel _label;
	private JLabel _candybar;
	private RecursionProgressDlg _thisDlg;
	private JProgressBar _progressBar;
	/**
	 * Stays 0 when totalProgress <= 0. updateProgress relies on this, because _progressBar is
	 * created only when this is positive.
	 */
	private int _maxProgress = 0;   // 0 means indeterminate display mode


	/**
	 * Modal dialog showing the progress of a recursion.
	 * 
	 * @param parent   Parent window
	 * @param caller   Cancelable caller, null ok
	 * @param initialMessage   Initial message text to display
	 * @param isCancellable   Decides whether dialog may be cancelled
	 * @param totalProgress   Total progress-to-go, 0 or less triggers
	 *   indeterminate display mode
	 */
	public RecursionProgressDlg(CoreWnd parent,
			Cancelable caller, String initialMessage, 
			boolean isCancellable, int totalProgress) {
		super(parent);
		// Kept hidden while built. Showing it later blocks, since the dialog is set modal below.
		setVisible(false);
		_caller = caller;
		// Lets the anonymous listeners reach the dialog.
		_thisDlg = this;

		GridBagConstraints c = new GridBagConstraints();
		JPanel contentPanel = new JPanel(new GridBagLayout());

		c.fill = GridBagConstraints.BOTH;
		c.weightx = .5;
		c.weighty = .5;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(11, 31, 0, 31);

		_label = new JLabel(initialMessage);

		// Only this branch creates _progressBar and shows percentage text. The other branch shows
		// an animated bar that never updates.
		if (totalProgress > 0) {
			_maxProgress = totalProgress;
			_progressBar = new JProgressBar(0, _maxProgress);
			_progressBar.setValue(0);
			_progressBar.setStringPainted(true);
			_progressBar.setBorder(BorderFactory.createLineBorder(Color.darkGray));
			_progressBar.setPreferredSize(new Dimension(280, 25));
			this.setTitle(MomMod.i18n("creating_mom"));
			contentPanel.add(_label, c);
			c.insets = new Insets(11, 21, 11, 21);
			c.gridy++;
			contentPanel.add(_progressBar, c);
		} else {
			JProgressBar candybar;
			candybar = new JProgressBar();
			candybar.setIndeterminate(true);
			candybar.setMinimumSize(new Dimension(10, 15));
			candybar.setPreferredSize(new Dimension(100, 15));
			this.setTitle(Mom.MOM_TXT);
			contentPanel.add(_label, c);
			c.insets = new Insets(11, 21, 11, 21);
			c.gridy++;
			contentPanel.add(candybar, c);
		}

		if (isCancellable) {
			JButton cancelButton = new JButton(MomMod.i18n("cancel"));
			cancelButton.setMinimumSize(Mom.BUTTON_SIZE);
			cancelButton.setPreferredSize(Mom.BUTTON_SIZE);
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(11, 31, 11, 31);
			c.gridy++;
			contentPanel.add(cancelButton, c);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// With a caller, closing is left to the caller's cancel. Without one, the
					// dialog closes itself.
					if (_caller != null) {
						_caller.cancel();
					} else {
						_thisDlg.setVisible(false);
						_thisDlg.dispose();
					}
				}
			});
		}

		this.setModal(true);
		contentPanel.setDoubleBuffered(true);
		this.setContentPane(contentPanel);
		this.pack();
		setResizable(false);
		SysUtils.centerDialog(this);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Same rule as the cancel button: a caller decides; otherwise the dialog disposes
				// itself.
				if (_caller != null) {
					_caller.cancel();
				} else {
					_thisDlg.setVisible(false);
					_thisDlg.dispose();
				}
			}
		});
	}
	
	
	/**
	 * Causes progressMsg message to be displayed in the label above the
	 * progress bar
	 *
	 * @param cumulativeProgress   should reflect cumulative units done during
	 *   this round
	 * @param progressMsg   progress message to be displayed
	 */
	protected void updateProgress(int cumulativeProgress, String progressMsg) {
		// In indeterminate mode neither the label nor the bar changes, and _progressBar is null.
		if (_maxProgress == 0) {
			return;   // was launched with max progress of 0 or less
		}
		_label.setText(progressMsg);
		_progressBar.setValue(cumulativeProgress);
	}


	
}
