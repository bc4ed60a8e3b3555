/*
 * Modal progress dialog that shows a message above a progress bar and an optional Cancel button. A
 * positive maximum gives a determinate bar; any other value gives an indeterminate one. Cancel and
 * the window close box take the same path: if a Cancelable caller was supplied, its cancel() is
 * called; otherwise the dialog hides and disposes itself. The owner advances the determinate bar
 * through updateProgress, which does nothing for the indeterminate form.
 */
package nlk.code.owlexport;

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

public class RecursionProgressDlg extends CoreDialog
{
    private Cancelable _caller;
    private JLabel _label;
    private JLabel _candybar;
    /**
     * Self reference so the anonymous listeners below can hide and dispose this dialog.
     */
    private RecursionProgressDlg _thisDlg;
    private JProgressBar _progressBar;
    /**
     * Stays 0 unless the constructor gets a positive maximum, and updateProgress takes 0 to mean
     * _progressBar was never created.
     */
    private int _maxProgress = 0;

    public RecursionProgressDlg(CoreWnd parent, Cancelable caller, String msg, boolean cancelable, int maxProgress)
    {
        super(parent);
        setVisible(false);

        _caller = caller;
        _thisDlg = this;

        GridBagConstraints constrs = new GridBagConstraints();
        final JPanel panel = new JPanel(new GridBagLayout());

        constrs.fill = GridBagConstraints.BOTH;
        constrs.weightx = .5;
        constrs.weighty = .5;
        constrs.gridx = 0;
        constrs.gridy = 0;
        constrs.insets = new Insets(11, 31, 0, 31);
        _label = new JLabel(msg);

        // A zero or negative maxProgress takes the indeterminate branch, which leaves _progressBar
        // null and _maxProgress at 0.
        if (maxProgress > 0)
        {
            _maxProgress = maxProgress;

            // show as a candybar
            _progressBar = new JProgressBar(0, _maxProgress);
            _progressBar.setValue(0);
            // With the string painted, the bar shows a percentage, so a value of 10 against a
            // maximum of 40 reads 25%.
            _progressBar.setStringPainted(true);

            _progressBar.setBorder(BorderFactory.createLineBorder(Color.darkGray));

            _progressBar.setPreferredSize(new Dimension(280,25));

            setTitle("Exporting Ontology Folder");

            panel.add(_label, constrs);

            constrs.insets = new Insets(11, 21, 11, 21);

            constrs.gridy++;
            panel.add(_progressBar, constrs);
        }
        else
        {
            // Kept local because an indeterminate bar never gets a value, so nothing needs to
            // reach it later.
            JProgressBar pBar = new JProgressBar();

            pBar.setIndeterminate(true);

            pBar.setMinimumSize(new Dimension(10, 15));
            pBar.setPreferredSize(new Dimension(100, 15));

            setTitle("CODE Ontology Export");

            panel.add(_label, constrs);

            constrs.insets = new Insets(11, 21, 11, 21);

            constrs.gridy++;
            panel.add(pBar, constrs);
        }

        if (cancelable)
        {
            JButton butt = new JButton("Cancel");

            butt.setMinimumSize(CodeOntologyFolderRecurser.BUTTON_SIZE);
            butt.setPreferredSize(CodeOntologyFolderRecurser.BUTTON_SIZE);

            // NONE keeps the button at its fixed BUTTON_SIZE instead of stretching across the cell.
            constrs.fill = GridBagConstraints.NONE;
            constrs.insets = new Insets(11, 31, 11, 31);

            constrs.gridy++;
            panel.add(butt, constrs);

            butt.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // When a caller exists it alone is told to cancel, and this handler does not
                    // hide the dialog in that case.
                    if (_caller != null)
                        //Place a cancel on the caller
                        _caller.cancel();
                    else
                    {
                        //The dialog itself is cancelable
                        _thisDlg.setVisible(false);
                        _thisDlg.dispose();
                    }
                }
            });
        }

        // Being modal, showing this dialog blocks the thread that calls setVisible(true) until the
        // dialog is hidden.
        setModal(true);
        panel.setDoubleBuffered(true);
        setContentPane(panel);
        pack();
        setResizable(false);

        SysUtils.centerDialog(this);           //centered in the window

        // Closing the window follows the same cancel-or-dispose rule as the Cancel button, whether
        // or not that button was added.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent ev)
            {
                if (_caller != null)
                    //Place a cancel on the caller
                    _caller.cancel();
                else
                {
                    //The dialog itself is cancelable
                    _thisDlg.setVisible(false);
                    _thisDlg.dispose();
                }
            }
        });
    }//end constructor RecursionProgressDlg


    /**
     * The first argument is the bar's new current value, not a new maximum, and the bar's model
     * keeps it within 0.._maxProgress, so with a maximum of 40 a call with 55 shows 40. The label
     * text is replaced by pathKey on each call.
     */
    protected void updateProgress(int max, String pathKey)
    {
        if (_maxProgress == 0)
            //We don't have an external progressBar
            return;

        _label.setText(pathKey);
        _progressBar.setValue(max);
    }//end updateProgress

}//end class RecursionProgressDlg
