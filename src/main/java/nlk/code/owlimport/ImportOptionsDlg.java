/*
 * Modal dialog of checkboxes for OWL import options, each bound to a static flag of this class.
 * The boxes start from the flags' current values. OK copies every box back into its flag, while
 * Cancel leaves the flags untouched, so the choices last for the run and are shared by every
 * instance. The flags are package-visible statics, so reading them needs no instance. The
 * no-argument constructor builds no components.
 */
package nlk.code.owlimport;

import core.util.SysUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;

//--------------------------------------------------------------------------------
//  class ImportOptionsDlg
//--------------------------------------------------------------------------------
public
class ImportOptionsDlg
    extends
        JDialog
{
    //-------------------------
    //  class variables/import option values
    //--------------------------
    static
        boolean _clone = true;

    /**
     * Like the other flags, this initializer is only the default shown until an OK first changes
     * it; no code here sets it back.
     */
    static
        boolean _hideResourceTypes = true;

    static
        boolean _applyCodeConventions = true;

    static
        boolean _separateClassHierarchy = true;

    static
        boolean _excludeImports = true;

    static
        boolean _openText = false;

    //-------
    //  enables splitting input XML files into
    //  separate CmapFile(s)
    //-------
    static
        boolean _splitMap = false;

    JButton _okButton, _cancelButton;
    JCheckBox _excludeImportsChkBox, _cloneChkBox, _hideResourceTypesChkBox,
        _separateClassHChkBox, _applyCodeConvChkBox, _openTextChkBox, _splitMapChkBox;

    /**
     * True only after OK, and Cancel sets it false. Closing by the window frame hides the dialog
     * without touching it, so a new dialog reads false.
     */
    boolean _okayed;

    OWLImportMod _mod;
    JFrame _pframe;

    /**
     * Shared margin of 1 pixel above and below and 12 pixels left and right around both button
     * labels.
     */
    final Insets PBUTTON_TXT_INSETS = new Insets(1, 12, 1, 12);



    //-------------------
    //  consturctor ImportOptionsDlg()
    //-------------------
    public
    ImportOptionsDlg() {}


    //-------------------
    //  consturctor ImportOptionsDlg(frame, mod)
    //-------------------
    public
    ImportOptionsDlg(JFrame parent, OWLImportMod mod)
    {
        super(parent);
        _pframe = parent;
        _mod = mod;

        Font FONT = GeneralUtils.FONT_TAHOMA_11;
        _okButton = new JButton("Ok");
        _cancelButton = new JButton("Cancel");
        _okButton.setMargin(PBUTTON_TXT_INSETS);
        _cancelButton.setMargin(PBUTTON_TXT_INSETS);
        _okButton.setFont(FONT);
        _cancelButton.setFont(FONT);

        //----------
        _okButton.addActionListener(new ActionListener()
        {
            // Registered before the checkboxes are created, which works because they are read only
            // on a click, after the constructor has assigned them all.
            public void actionPerformed(ActionEvent ev)
            {
                _excludeImports = _excludeImportsChkBox.isSelected();
                _clone = _cloneChkBox.isSelected();
                _hideResourceTypes = _hideResourceTypesChkBox.isSelected();
                _applyCodeConventions = _applyCodeConvChkBox.isSelected();
                _separateClassHierarchy = _separateClassHChkBox.isSelected();

                _openText = _openTextChkBox.isSelected();
                _splitMap = _splitMapChkBox.isSelected();

                _okayed = true;

                ImportOptionsDlg.this.setVisible(false);
            }
        });

        _cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Cancel writes no flag, so edits to the boxes are dropped and the next dialog
                // shows the earlier values.
                _okayed = false;

                ImportOptionsDlg.this.setVisible(false);
            }
        });

        JPanel pan = new JPanel();

        pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));

        // Each box starts checked or not from its static flag, for example checked for exclude
        // imports at first, so reopening shows the last choices confirmed with OK.
        _excludeImportsChkBox = new JCheckBox("Exclude imports", _excludeImports);
        _cloneChkBox = new JCheckBox("Enable cloning of nodes", _clone);
        _hideResourceTypesChkBox = new JCheckBox("Hide resource typetags", _hideResourceTypes);
        _separateClassHChkBox = new JCheckBox("Separate Class Hierarchy", _separateClassHierarchy);
        _applyCodeConvChkBox = new JCheckBox("Apply Code simplifications", _applyCodeConventions);

        _openTextChkBox = new JCheckBox("Open XML Text file", _openText);
        _splitMapChkBox = new JCheckBox("Split into separate maps ", _splitMap);

        pan.add(_excludeImportsChkBox);
        pan.add(_cloneChkBox);
        pan.add(_hideResourceTypesChkBox);
        pan.add(_separateClassHChkBox);
        pan.add(_applyCodeConvChkBox);

        pan.add(_openTextChkBox);
        pan.add(_splitMapChkBox);

        JPanel pBut = new JPanel();
        pBut.setLayout(new BoxLayout(pBut, BoxLayout.X_AXIS));

        pBut.add(_okButton);

        //  spacer for buttons
        JLabel jl = new JLabel("");
        // The 12-pixel left empty border gives this blank label its width as the gap between OK
        // and Cancel.
        jl.setBorder(new EmptyBorder(0, 12, 0, 0));
        pBut.add(jl);
        pBut.add(_cancelButton);
        pBut.setBorder(new EmptyBorder(18, 0, 8, 0));

        //-------------------------
        //  panel to hold buttons, checkboxes
        //-------------------------
		JPanel pMain = new JPanel();

        GridBagConstraints c = new GridBagConstraints();

        pMain.setLayout(new GridBagLayout());

        c.anchor = GridBagConstraints.CENTER;  //centered
        c.fill = GridBagConstraints.BOTH;  //max available space
        c.gridx = 0;          //start at column 0
        c.gridy = 0;          //start at row 0
        c.gridwidth = 1;      //width of checkbox panel = 1

        pMain.add(pan, c);

        // Row 1 holds the button panel at its preferred size, pushed to the right edge by anchor
        // EAST under the checkbox column.
        c.gridwidth = 1;      //width of last row = 1
        c.gridy = 1;          //start on row 1
        c.gridx = 0;          //start at column 0
        c.anchor = GridBagConstraints.EAST;  //right justified
        c.fill = GridBagConstraints.NONE;  //keep preferred size

        pMain.add(pBut, c);

        //-------------------------------------------------------
        pMain.setBorder(new EmptyBorder(18, 12, 0, 12));

		//-------
		setTitle("OWL Import Options");
		setContentPane(pMain);

		// Modal, so the caller's setVisible(true) returns only after OK or Cancel hides the
		// dialog, and _okayed then tells which was pressed.
		setModal(true);                     //other windows not selectable
		setResizable(false);                //user may not change size
		setLocationRelativeTo(getParent());

		//-------
		getRootPane().setDefaultButton(_okButton);

		pack();

		SysUtils.centerDialog(this, _pframe);  //centered in the window
    } //end constructor ImportOptionsDlg()


    //-------------------------------------------------------------

    public void msg(String s)
    {
        // Prefixes the dialog name and forwards the message to OWLImportMod.msg.
        OWLImportMod.msg("(ImportOptionsDlg): " + s);
    }
}//end class ImportOptionsDlg
