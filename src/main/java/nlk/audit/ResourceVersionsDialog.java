/*
 * Builds a dialog that lists the saved versions of one resource. The title and header label are
 * localized and filled with the resource name, the versions table sits in a scroll pane, and a
 * Close button disposes the dialog. getVersionsTable hands the table out so a caller can attach
 * listeners and read the selected version.
 */
package nlk.audit;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import nlk.base.ResourceInfo;

/**
 * Shows the version history of a resource in a ResourceVersionsTable. Double clicking a version
 * opens it (the listener is added by AuditMod).
 */
public class ResourceVersionsDialog extends CoreDialog
{
    private ResourceVersionsTable _versionsTable;

    public ResourceVersionsDialog(ResourceInfo resourceInfo, Vector resourceVersions, CoreWnd parent)
    {
        super(parent);
        I18N i18N = new I18N("nlk.audit.encodings.AuditMod");
        setTitle(i18N.getString("versionsTitle", new String[] { resourceInfo.getResourceName() }));

        _versionsTable = new ResourceVersionsTable(resourceVersions, i18N);

        JPanel mainPane = new JPanel(new BorderLayout(0, 8));
        mainPane.setBorder(new EmptyBorder(12, 12, 12, 12));
        // With an empty vector the header shows the "noVersions" text instead of "versionsText";
        // both take the resource name as their argument.
        mainPane.add(new JLabel(i18N.getString(resourceVersions.size() == 0 ? "noVersions" : "versionsText",
                new String[] { resourceInfo.getResourceName() })), BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(_versionsTable.getTableComponent());
        // Asks for a 460 by 200 pixel viewport; a longer list of versions scrolls inside it.
        scroll.setPreferredSize(new Dimension(460, 200));
        mainPane.add(scroll, BorderLayout.CENTER);

        JButton closeButton = new JButton(i18N.getString("close"));
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttonPane = new JPanel(new BorderLayout());
        // EAST of a BorderLayout keeps the button at its preferred size against the right edge.
        buttonPane.add(closeButton, BorderLayout.EAST);
        mainPane.add(buttonPane, BorderLayout.SOUTH);

        getContentPane().add(mainPane);
    }

    public ResourceVersionsTable getVersionsTable()
    {
        return _versionsTable;
    }
}
