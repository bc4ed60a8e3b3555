/*
 * Modal dialog that asks for an ontology URL in a text field prefilled from a default, with OK and
 * Cancel buttons below it. Both buttons only hide the dialog and record whether OK was pressed.
 * The caller shows it, and once setVisible(true) returns it reads wasOkayed and getUrlText. Key
 * events on the field keep the OK button disabled while the field is empty.
 */
package nlk.code.owlimport;

import core.util.SysUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;

//----------------------------------------------------------------------------------
//  class GetURLDlg
//----------------------------------------------------------------------------------
public
class GetURLDlg
    extends
        JDialog
{

    private GetURLDlg _thisDlg;
    private JLabel   _label;
    private JButton  _okButton;
    private JButton  _cancelButton;
    private OWLImportMod _mod;
    private JFrame _pframe;
    private JTextField _url;
    /**
     * False until OK is pressed. Cancel leaves it false, and so does closing the window by its
     * frame, which by default only hides a JDialog.
     */
    private boolean _okayed;

    //-------------------
    //  constructor GetURLDlg()
    //-------------------
    public
    GetURLDlg(JFrame parent, OWLImportMod mod, String dfltURLStr)
    {
        super(parent);
        _thisDlg = this;
        _pframe = parent;
        _mod = mod;

        initComponents(dfltURLStr);

    } //end 'constructor GetURLDlg'


    //---------------
    //  initComponents()
    //---------------
    private
    void
    initComponents(String dfltURLStr)
    {
        final Insets PBUTTON_TXT_INSETS = new Insets(1, 12, 1, 12);

        Font FONT = GeneralUtils.FONT_TAHOMA_11;

        _okayed = false;

        _label = new JLabel("Ontology URL: ");

        _okButton = new JButton("Ok");
        _cancelButton = new JButton("Cancel");
        _okButton.setMargin(PBUTTON_TXT_INSETS);
        _cancelButton.setMargin(PBUTTON_TXT_INSETS);

        _label.setFont(FONT);
        _okButton.setFont(FONT);
        _cancelButton.setFont(FONT);

        //----------
        _url = new JTextField((dfltURLStr == null) ? "" : dfltURLStr);

        _url.setFont(FONT);

        // 45 columns sets the preferred width that the grid layout gives the field.
        _url.setColumns(45);
        _url.setAutoscrolls(true);

        _okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Set before hiding, because hiding the modal dialog is what lets the caller's
                // setVisible(true) return and read this flag.
                _okayed = true;
                GetURLDlg.this.setVisible(false);
            }
        });

        //----------
        _cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                _okayed = false;
                GetURLDlg.this.setVisible(false);
            }
        });


        //----------
        _url.addKeyListener(new KeyListener()
        {
            // All three key hooks rerun the empty check. Pressed and typed events reach listeners
            // before the edit lands in the text, and released comes after it, so a key that
            // empties the field disables OK on release.
            public void keyPressed(KeyEvent ev)
            {
                checkNullTextAndCtrlFG(ev, false);
            }

            public void keyReleased(KeyEvent ev)
            {
                checkNullTextAndCtrlFG(ev, false);
            }

            public void keyTyped(KeyEvent ev)
            {
                checkNullTextAndCtrlFG(ev, true);
            }
        });


        //----------
        JPanel panel2 = new JPanel();
        panel2.setLayout(
            new BoxLayout(
                panel2,
                BoxLayout.X_AXIS)
        );

        panel2.add(_okButton);

        //  spacer for buttons
        JLabel jl = new JLabel("");
        new JLabel("");
        // The 12-pixel left empty border gives this blank label its width, which spaces OK apart
        // from Cancel.
        jl.setBorder(new EmptyBorder(0, 12, 0, 0));


        panel2.add(jl);
        panel2.add(_cancelButton);
        panel2.setBorder(new EmptyBorder(18, 0, 8, 0));


        //  GIVE last row of panel to buttons
		//-------
		JPanel panel0 = new JPanel();

        GridBagConstraints c = new GridBagConstraints();

        panel0.setLayout(new GridBagLayout());

        c.anchor = GridBagConstraints.CENTER;  //centered
        c.fill = GridBagConstraints.BOTH;  //max available space
        c.gridx = 0;          //start at column 0
        c.gridy = 0;          //start at row 0
        c.gridwidth = 1;      //width of label = 1

        panel0.add(_label, c);

        c.gridx = 1;          //start at column 1
        // The field spans columns 1 to 3, beside the label in column 0.
        c.gridwidth = 3;      //width of URL field = 3

        panel0.add(_url, c);

        //-------------------------------------------------------
        // panel with buttons goes on last row, 4 wide.
        // ---------------------------------------
        c.gridwidth = 4;      //width of last row = 4
        // The button row spans all four columns and, with fill NONE and anchor EAST, keeps its
        // preferred size against the right edge.
        c.gridy = 1;          //start on row 1
        c.gridx = 0;          //start at column 0
        c.anchor = GridBagConstraints.EAST;  //right justified
        c.fill = GridBagConstraints.NONE;  //keep preferred size

        panel0.add(panel2, c);


        //-------------------------------------------------------
        panel0.setBorder(new EmptyBorder(18, 12, 0, 12));

		//-------
		setTitle("Web Ontology URL");
		setContentPane(panel0);

		// Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog. Hiding
		// does not dispose it, so the text and the flag can still be read afterwards.
		setModal(true);                     //other windows not selectable
		setResizable(false);                //user may not change size
		setLocationRelativeTo(getParent());

		//-------
		getRootPane().setDefaultButton(_okButton);

		// Sizes the dialog to its components' preferred sizes before it is centred.
		pack();

		SysUtils.centerDialog(this, _pframe);  //centered in the window

    }//end initComponents()


    //------------------------
    //  checkNullTextAndCtrlFG()
    //------------------------
    private
    void
    checkNullTextAndCtrlFG(KeyEvent ev, boolean typeEvent)
    {
        // Empty text disables OK, but whitespace alone counts as text and enables it.
        if (_url.getText().equals(""))
            _okButton.setEnabled(false);
        else
            _okButton.setEnabled(true);

        if (!typeEvent)
            return;
    } //end checkNullTextAndCtrlFG()


    //------------
    //  wasOkayed
    //------------
    boolean
    wasOkayed() { return _okayed; }


    //---------
    //  getUrlText()
    //---------
    String
    getUrlText() { return _url.getText(); }



    //-------------------
    //  msg
    //-------------------
    protected
    static
    void
    msg(String s)
    {
        // Prefixes the dialog name and forwards the message to OWLImportMod.msg.
        OWLImportMod.msg("(GetURLDlg): " + s);
    }
}//end GetURLDlg
