/*
 * Shows a modal, non-resizable dialog that lists the given changes for a folder, with the date its
 * map was created, and asks whether to rebuild it. The constructor builds the whole layout.
 * Because the dialog is modal, a caller's setVisible(true) blocks until Yes or No hides it.
 * rebuildMom() then reports the answer, which is true only if Yes was clicked.
 */
package nlk.mom;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

public class MomChangesDlg extends CoreDialog {
    private static i18nWrapper _i18n = new nlk.util.i18nWrapper("nlk.mom.encodings.MomChangesDlg");

    /**
     * Only the Yes handler sets this. No, or any other way of closing, leaves it false, so the
     * default answer is not to rebuild.
     */
    boolean _rebuild = false;
    Font gui_font = GeneralUtils.FONT_TAHOMA_11;
    public MomChangesDlg(CoreWnd req, String folName, String momDateCreated, Vector changes) {
        super(req);
        setTitle(i18n("mom_checkup"));

        // Each element of the changes vector appears as one row, rendered through its toString().
        JList list = new JList(changes);
        list.setFont(gui_font);
        JScrollPane cList = new JScrollPane(list);
        // The fixed 420x120 size keeps a long change list scrolling inside the pane instead of
        // stretching the dialog.
        cList.setMinimumSize(new Dimension(420, 120));
        cList.setPreferredSize(new Dimension(420, 120));
        cList.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
        cList.setFont(gui_font);

        JButton yes = new JButton("  " + i18n("yes") + "  ");
        yes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _rebuild = true;
                    // Hiding rather than disposing ends the modal wait, and the object stays
                    // readable so the caller can still query rebuildMom().
                    setVisible(false);
                }
            }
            );
        yes.setFont(gui_font);
        JButton no  = new JButton("  " + i18n("no") + "  ");
        no.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            }
            );
        no.setFont(gui_font);
        JLabel changesLnInd = new JLabel(i18n("latest_changes_in") + " \"" + folName + "\":");
        changesLnInd.setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0));
        changesLnInd.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        changesLnInd.setFont(gui_font);
        JLabel lastUpdatedLnInd = new JLabel(" " + momDateCreated + ":   " + i18n("mom_created"));
        lastUpdatedLnInd.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        lastUpdatedLnInd.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        lastUpdatedLnInd.setFont(gui_font);
        JPanel allChangesPanel = new JPanel();
        allChangesPanel.setLayout(new BoxLayout(allChangesPanel, BoxLayout.Y_AXIS));
        allChangesPanel.add(changesLnInd);
        allChangesPanel.add(lastUpdatedLnInd);
        allChangesPanel.add(cList);
        allChangesPanel.setBorder(BorderFactory.createEmptyBorder(11, 11, 11, 11));

        JLabel mayRebuild = new JLabel(i18n("mom_mayneed_update") + ".");
        mayRebuild.setBorder(BorderFactory.createEmptyBorder(11, 0, 0, 0));
        mayRebuild.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        mayRebuild.setFont(gui_font);
        JLabel wannaRebuild = new JLabel(i18n("wanna_rebuild_mom?") + " ");
        wannaRebuild.setBorder(BorderFactory.createEmptyBorder(5, 0, 11, 0));
        wannaRebuild.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        wannaRebuild.setFont(gui_font);
        JPanel buttonsPan = new JPanel();
        buttonsPan.setLayout(new BoxLayout(buttonsPan, BoxLayout.X_AXIS));
        buttonsPan.add(yes);
        // This empty label with a 12-pixel left border only adds a gap between the Yes and No
        // buttons.
        JLabel l = new JLabel("");
        l.setBorder(new EmptyBorder(0, 12, 0, 0));
        buttonsPan.add(l);
        buttonsPan.add(no);
        buttonsPan.setBorder(BorderFactory.createEmptyBorder(11, 0, 11, 0));
        buttonsPan.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        JPanel bottomPan = new JPanel();
        bottomPan.setLayout(new BoxLayout(bottomPan, BoxLayout.Y_AXIS));
        bottomPan.add(mayRebuild);
        bottomPan.add(wannaRebuild);
        bottomPan.add(buttonsPan);

        JPanel mainPan = new JPanel();
        mainPan.setLayout(new BoxLayout(mainPan, BoxLayout.Y_AXIS));

        // BoxLayout lines children up by their alignmentX. Both panels are centered so they align
        // with each other, while the labels inside allChangesPanel stay left-aligned.
        allChangesPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        bottomPan.setAlignmentX(JPanel.CENTER_ALIGNMENT);

        mainPan.add(allChangesPanel);
        mainPan.add(bottomPan);

        setContentPane(mainPan);
        setModal(true);
        // pack() sizes the dialog from the preferred sizes above, so the centering call that
        // follows uses the final size.
        pack();
        setResizable(false);
        SysUtils.centerDialog(this);
    }

    /**
     * The value is meaningful only after setVisible(true) has returned. Before that it is still
     * the initial false.
     */
    public boolean rebuildMom() {
        return _rebuild;
    }

    private String i18n(String key) {
        return _i18n.getstr(key);
    }
}
