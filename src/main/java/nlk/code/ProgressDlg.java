/*
 * Shows a modal, non-resizable dialog with a message label above a progress bar and an optional
 * Cancel button. The caller reports progress through updateProgress and learns of cancellation
 * through its Cancelable. A positive maximum gives a determinate bar that the update methods
 * drive. Zero or a negative maximum gives an animated indeterminate bar that the update methods
 * leave alone. Both Cancel and closing the window hide the dialog and call cancel on the caller
 * when it is not null.
 */
package nlk.code;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;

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

import nlk.util.GeneralUtils;

public class ProgressDlg extends CoreDialog {

    /**
     * The dialog is built hidden, and the caller shows it. Because it is modal, showing it blocks
     * the calling thread until something hides it.
     */
    public ProgressDlg(CoreWnd mainWnd, final Cancelable caller, String title, String text,
                       boolean cancellable, int maxProgress) {

        super(mainWnd);

        setVisible(false);
        _caller = caller;
        _thisDlg = this;
	// Cells stack in column 0: the label in row 0, the bar in row 1 and Cancel in row 2. Each
	// gridy++ moves the next component down one row.
	GridBagConstraints gbc = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());
         
        gbc.fill = GridBagConstraints.BOTH;

        gbc.weightx = .5;
        gbc.weighty = .5;

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(11, 31, 0, 31);

        _title = title;
        _label = new JLabel(text);

	// Only this branch sets _maxProgress and _progressBar. For maxProgress <= 0 they stay 0 and
	// null, and both update methods return before touching them.
	if (maxProgress > 0) {
	    // determinate progress bar
	    _maxProgress = maxProgress;
	    _progressBar = new JProgressBar(0, _maxProgress);
	    _progressBar.setValue(0);
	    _progressBar.setStringPainted(true);
	    _progressBar.setBorder(BorderFactory.createLineBorder(Color.darkGray));
	    _progressBar.setPreferredSize(new Dimension(280, 25));
	    setTitle(_title);
	    panel.add(_label, gbc);

	    gbc.insets = new Insets(11, 21, 11, 21);
	    gbc.gridy++;
	    panel.add(_progressBar, gbc); 
	}

	else {
	    // indeterminate progress bar
	    msg("Using indeterminate progress bar");
	    // This bar is held only in a local variable, so no later call can change it.
	    JProgressBar progressBar = new JProgressBar();
	    progressBar.setIndeterminate(true);
	    progressBar.setMinimumSize(new Dimension(10,15));
	    progressBar.setPreferredSize(new Dimension(100,15));
	    setTitle(_title);	    
	    panel.add(_label, gbc);

	    gbc.insets = new Insets(11, 21, 11, 21);
	    gbc.gridy++;
	    panel.add(progressBar, gbc); 

	}

        if (cancellable) {                               
            JButton button = new JButton("Cancel");
            button.setMinimumSize(GeneralUtils.BUTTON_SIZE);
            button.setPreferredSize(GeneralUtils.BUTTON_SIZE);

            // NONE keeps the button at BUTTON_SIZE instead of stretching it across its cell.
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(11, 31, 11, 31);
            gbc.gridy++;
            panel.add(button, gbc);

            button.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The button hides the dialog before calling cancel, while the close handler
                    // below calls cancel first.
                    _thisDlg.setVisible(false);
                    if (_caller != null) _caller.cancel();
                }
            });
        }

        setModal(true);
        panel.setDoubleBuffered(true);
        setContentPane(panel);
        // pack sizes the dialog from the preferred sizes, for example the 280 by 25 determinate
        // bar, before the dialog is centered.
        pack();
        setResizable(false);

        SysUtils.centerDialog(this);
        // Shifts the centered dialog 250 pixels down.
        setLocation(getX(), getY() + 250);
      
        addWindowListener( new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    if (_caller != null) _caller.cancel();
                    _thisDlg.setVisible(false);
                }
            });
    }

    /**
     * Swing clamps the value into 0..maxProgress, so with a maximum of 10 a value of 12 shows as a
     * full bar.
     */
    public void updateProgress(int progress) {
	// this makes sense only when there is a determinate progress bar
	if (_maxProgress == 0) return;
	_progressBar.setValue(progress);
    }

    /**
     * With an indeterminate bar the label text is left unchanged as well.
     */
    public void updateProgress(int progress, String text) {
	// this makes sense only when there is a determinate progress bar
	if (_maxProgress == 0) return;
	_label.setText(text);
	_progressBar.setValue(progress);
    }

    protected void msg (String msg) {
        System.out.println("nlk.code.ProgressDlg: " + msg);
    }

    private Cancelable _caller;
    private String _title;
    private JLabel _label;
    private JLabel _candybar;
    private ProgressDlg _thisDlg;
    private JProgressBar _progressBar;
    /**
     * Zero marks the indeterminate case that both update methods test for.
     */
    private int _maxProgress = 0;
}
