/*
 * Shows a modal dialog where the user picks OWL import options and enters a default namespace URL.
 * The constructor builds the check boxes from the current option values and lays them out above
 * the namespace field and the Ok/Cancel buttons. It then centers the dialog on the parent frame.
 * Ok copies each check box state back into the option fields and sets _okayed, while Cancel clears
 * it. Both only hide the dialog, so once the modal show returns the caller reads _okayed and
 * getMyNamespaceText. Key events in the namespace field disable Ok while the field is empty.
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
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.util.GeneralUtils;

/**
 * The <code>ImportOptionsDlgWithNamespace</code> class is used to prompt the user to choose import options.
  */
public class ImportOptionsDlgWithNamespace extends ImportOptionsDlg
{
  /**
   * Creates an ImportOptionsDlg
   */
  public ImportOptionsDlgWithNamespace ()
  {
      
  }
  /**
   * Creates an ImportOptionsDlg prompting the user for import options and a default namespace URL
   * @param mod - the OWLImportMod
   */
  public ImportOptionsDlgWithNamespace (JFrame pframe, OWLImportMod mod, String namespaceText)
  {
    _pframe = pframe;
    _mod = mod;
    Font FONT_TAHOMA_11 = GeneralUtils.FONT_TAHOMA_11;
    _okButton = new JButton ("Ok");
    _cancelButton = new JButton ("Cancel");
    _myNamespaceLabel = new JLabel("Default namespace URL: ");
    _myNamespaceLabel.setFont(FONT_TAHOMA_11);
    _okButton.setMargin(PBUTTON_TXT_INSETS);
    _cancelButton.setMargin(PBUTTON_TXT_INSETS);
    _okButton.setFont(FONT_TAHOMA_11);
    _cancelButton.setFont(FONT_TAHOMA_11);
    // A null namespace becomes an empty field rather than failing in the JTextField constructor.
    _myNamespace = new JTextField(namespaceText == null ? "" : namespaceText);
    _myNamespace.setFont(FONT_TAHOMA_11);
    // 45 columns sets the field's preferred width, which is part of what pack() sizes the dialog
    // to.
    _myNamespace.setColumns(45);
    _myNamespace.setAutoscrolls(true);

    _okButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent evt)
      {
        // The check boxes are only assigned further down, but this listener runs only on a click,
        // after construction has finished, so they are set by then.
        _excludeImports = _excludeImportsChkBox.isSelected();
        _clone = _cloneChkBox.isSelected();
        _hideResourceTypes = _hideResourceTypesChkBox.isSelected();
        _applyCodeConventions = _applyCodeConvChkBox.isSelected();
        _separateClassHierarchy = _separateClassHChkBox.isSelected();
        _openText = _openTextChkBox.isSelected();
        _splitMap = _splitMapChkBox.isSelected();
        _okayed = true;
        ImportOptionsDlgWithNamespace.this.setVisible (false);
      }
    });
    
    _cancelButton.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent evt)
      {
        _okayed = false;
        ImportOptionsDlgWithNamespace.this.setVisible (false);
      }
    });

    _myNamespace.addKeyListener(new KeyListener() 
    {
      public void keyTyped(KeyEvent e) 
      {
        // Rechecking on all three key events matters because keyTyped reaches listeners before
        // Swing inserts the character. keyReleased sees the final text, so Ok ends up enabled
        // exactly when the field is non-empty.
        checkNullTextAndCtrlFG(e, true);
      }
      public void keyPressed(KeyEvent e) 
      {
        checkNullTextAndCtrlFG(e, false);
      }
      public void keyReleased(KeyEvent e) 
      {
        checkNullTextAndCtrlFG(e, false);
      }
    });    
    
    JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
    
    _excludeImportsChkBox = new JCheckBox ("Exclude imports", _excludeImports);
    _cloneChkBox = new JCheckBox ("Enable cloning of nodes", _clone);
    _hideResourceTypesChkBox = new JCheckBox ("Hide resource typetags", _hideResourceTypes);
    _separateClassHChkBox = new JCheckBox ("Separate Class Hierarchy", _separateClassHierarchy);
    _applyCodeConvChkBox = new JCheckBox ("Apply Code simplifications", _applyCodeConventions);
    _openTextChkBox = new JCheckBox("Open XML Text file", _openText);
    _splitMapChkBox = new JCheckBox("Split into separate maps ", _splitMap);
    optionsPanel.add(_excludeImportsChkBox);
    optionsPanel.add(_cloneChkBox);
    optionsPanel.add(_hideResourceTypesChkBox);
    optionsPanel.add(_separateClassHChkBox);
    optionsPanel.add(_applyCodeConvChkBox);
    optionsPanel.add(_openTextChkBox);
    optionsPanel.add(_splitMapChkBox);
    
    // Create the panel for the bottom buttons
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(_okButton);
    // An empty label with a 12-pixel left border acts as a fixed gap between the two buttons.
    JLabel blank = new JLabel("");
    blank.setBorder(new EmptyBorder(0, 12, 0, 0));
    buttonPanel.add(blank);
    buttonPanel.add(_cancelButton);
    buttonPanel.setBorder(new EmptyBorder(18, 0, 8, 0));

    // Add all the components to the content pane with a GridBagLayout
    JPanel mainPanel = new JPanel();
    GridBagConstraints gbc = new GridBagConstraints();
    mainPanel.setLayout(new GridBagLayout());
    
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    
    // Row 0 holds the options in column 0. Row 1 holds the label in column 0 and the field
    // spanning columns 1 to 3. Row 2 holds the buttons.
    mainPanel.add(optionsPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    mainPanel.add(_myNamespaceLabel, gbc);
    gbc.gridy = 1;
    gbc.gridx = 1;
    gbc.gridwidth = 3;
    mainPanel.add(_myNamespace, gbc);
    gbc.gridy = 2;
    gbc.gridx = 0;
    gbc.gridwidth = 1;
    // EAST with fill NONE keeps the buttons at their natural size, pushed to the right edge of
    // column 0.
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    mainPanel.add(buttonPanel, gbc);
    mainPanel.setBorder(new EmptyBorder(18, 12, 0, 12));

    setTitle("OWL Import Options");
    setContentPane(mainPanel);
    // Being modal, a later setVisible(true) blocks the caller until Ok or Cancel hides the dialog.
    setModal(true);
    setResizable(false);
    setLocationRelativeTo(getParent());
    // Pressing Enter in the dialog activates Ok through the root pane's default button.
    getRootPane().setDefaultButton(_okButton);
    pack();
    SysUtils.centerDialog (this, _pframe);
  }

  /**
   * Ok is enabled only when the field holds text; the key event itself is not read.
   */
  private void checkNullTextAndCtrlFG(KeyEvent event, boolean isKeyTyped)
  {
    if (_myNamespace.getText().equals("")) {
      _okButton.setEnabled(false);
      return;
    }
    _okButton.setEnabled(true);
    if (!isKeyTyped) 
    {
      return;
    }
  }
  
  /**
   * Returns the field text as it stands, including when the dialog was cancelled; it is empty if
   * null was passed and nothing was typed.
   */
  public String getMyNamespaceText() {
    return _myNamespace.getText();
  }
	
	 
	// The option values are ImportOptionsDlg's statics, which the importer reads.
	
	JButton _okButton;
	JButton _cancelButton;
	JCheckBox _excludeImportsChkBox;
	JCheckBox _cloneChkBox;
	JCheckBox _hideResourceTypesChkBox;
	JCheckBox _separateClassHChkBox;
	JCheckBox _applyCodeConvChkBox;
	JCheckBox _openTextChkBox;
	JLabel _myNamespaceLabel;
	private JTextField _myNamespace;
	
	/**
	 * Starts false and becomes true only through Ok, so closing or cancelling leaves it false.
	 */
	boolean _okayed;
	OWLImportMod _mod;
	JFrame _pframe;
	/**
	 * Field initializers run before the constructor body, so these insets (1 top and bottom, 12
	 * left and right) are set when the buttons use them.
	 */
	final java.awt.Insets PBUTTON_TXT_INSETS = new java.awt.Insets(1, 12, 1, 12);
  /**
   * Tags each message with the dialog's name and forwards it to the mod's static msg.
   */
  @Override
  public void msg (String msg) {OWLImportMod.msg("(ImportOptionsDlg): " + msg);}

}
