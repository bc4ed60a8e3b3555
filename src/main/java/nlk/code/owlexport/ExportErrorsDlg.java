/*
 * Shows the export errors from a table in a non-modal, resizable dialog built around an
 * ExportErrorsPanel, with a Close button below it. The panel is public so that a caller can read
 * its row count after construction and decide whether the dialog is worth showing.
 */
package nlk.code.owlexport;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import nlk.util.CMapComponent;

/**.
*****************************************************************************
* Displays a CoreDialog with any errors encountered during export.
*****************************************************************************
*/
public class ExportErrorsDlg
    extends CoreDialog
{
    /**
     * The anonymous Close listener uses this reference to reach the dialog.
     */
    ExportErrorsDlg _this = this;
    Hashtable _errors = null;
    public ExportErrorsPanel _eep;

    public ExportErrorsDlg(CoreWnd parent, Hashtable errors, CMapComponent mapComp)
    {
       super(parent);
       _errors = errors;
       setTitle("Export Exceptions");

       _eep = new ExportErrorsPanel(_errors, mapComp);

       JButton b = new JButton(" Close ");
       // Close only hides the dialog and does not dispose it.
       b.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){_this.setVisible(false);}} );

       JPanel butpan = new JPanel();
       butpan.add(b);

       butpan.setBorder(BorderFactory.createEmptyBorder(5, 11, 11, 11));

       JPanel masterPanel = new JPanel(new BorderLayout());
       masterPanel.add(_eep,"Center");      //the errors panel
       masterPanel.add(butpan,"South");           //the buttons panel

       setContentPane(masterPanel);
       // Because the dialog is non-modal, setVisible(true) returns at once and the caller carries
       // on.
       setModal(false);
       pack();
       setResizable(true);
       SysUtils.centerDialog(this);
    }

        private static void msg(String s)
        {
                s = " (ExportErrorsDlg): " + s;
                OntologyExportMod.msg(s);
        }
}
// END OF FILE ***************************************************************
// ***************************************************************************
