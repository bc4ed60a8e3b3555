/*
 * Modal Swing dialog for creating or editing an ontology's properties. It collects a name,
 * namespace prefix/URL pairs and import URLs, shows the creator and timestamps, and lets the user
 * edit the project access control list. The two tables are backed by inner models that keep their
 * own Vectors and always show one extra blank row for typing a new entry. Callers construct the
 * dialog, call showDlg(), which blocks until OK or Cancel hides it, and read getInput() only when
 * it returned OK_SELECTED. The ACL button either opens the ACL dialog at once or first fetches the
 * project ACL through a worker whose finished step opens it.
 */
package nlk.code.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.SwingWorker;

public class NewOntologyDialog extends CoreDialog
{

  /**
   * Return codes of showDlg(); OK_SELECTED is set only after the name passes validation in the OK
   * handler.
   */
  public static final int OK_SELECTED     = 1;
  public static final int CANCEL_SELECTED = 0;

  /**
   * Passed as the last argument of CoreProgressDialog.showDialog when the project ACL is fetched.
   */
  public static final int PROGRESS_DIALOG_DELAY = 1;

  /**
   * Values handed back to the caller; the OK handler fills the first four fields, while
   * _origProjectAclInfo is set only when the ACL was fetched in the background.
   */
  public class Properties 
  {
    public String      _ontologyName;
    public Vector      _namespaces;
    public Vector      _imports;
    public ProjectAclInfo _projectAclInfo = null;
    public ProjectAclInfo _origProjectAclInfo = null;

    /**
     * Expects both Vectors to be set, as they are once OK has filled this object; before that they
     * are null.
     */
    public void
    print()
    {
      System.out.println("Name: " + _ontologyName);
      for (int i = 0; i < _namespaces.size(); i++) {
        System.out.println("Namespace: " + (String)_namespaces.elementAt(i));
      }
      for (int i = 0; i < _imports.size(); i++) {
        System.out.println("Imports: " + (String)_imports.elementAt(i));
      }
    }
  }

  /**
   * Shared resource bundle, also used by the static name checks, so it must be static.
   */
  protected static I18N _i18N = new I18N("nlk.code.encodings.NewOntologyDialog");

  /**
   * Stays CANCEL_SELECTED unless OK succeeds, so closing the window by other means also reports
   * cancel.
   */
  private int         _selected = CANCEL_SELECTED;

  private JTextField      _ontologyNameFld;
  private JTable          _namespacesTable;
  private JTable          _importsTable;

  /**
   * A single instance, written only by the OK handler and returned as is by getInput().
   */
  private Properties _result = new Properties();

  /**
   * The ACL being edited: as passed in, replaced by a fetched copy, or replaced by the ACL
   * dialog's result when that dialog returns 1.
   */
  private ProjectAclInfo _projectAclInfo;
  private FolderFetcher   _folderFetcher;
  private ResourceReference _folderRef;

  /**
   * Lets anonymous listeners name the dialog, since inside them 'this' is the listener.
   */
  private CoreDialog _thisDlg = this;

  private CoreWnd _parent;

  /**
   * Variant for an existing ontology: the name is prefilled and the title becomes the properties
   * label followed by the quoted name.
   */
  public 
  NewOntologyDialog(String          ontologyName,
                    Vector          namespaces,
                    Vector          imports,
                    String          creator,
                    Date            timeCreated,
                    Date            timeModified,
                    FolderFetcher   folderFetcher,
                    ResourceReference folderRef,
                    ProjectAclInfo  projectAclInfo,
                    CoreWnd         parent) 
  {
    super(parent);
    _folderFetcher = folderFetcher;
    _folderRef = folderRef;
    _parent = parent;

    _projectAclInfo = projectAclInfo;

    createAndLayoutDialog(ontologyName, 
                          namespaces, 
                          imports, 
                          creator, 
                          timeCreated, 
                          timeModified);
    // Runs after createAndLayoutDialog, so it replaces the new-ontology title set there.
    setTitle(
      _i18N.getString("propertiesOntologyDialogLabel") 
      + " " + "'" + ontologyName + "'");
  }

  /**
   * Variant for a new ontology: the name field starts empty and the title set in
   * createAndLayoutDialog is kept.
   */
  public 
  NewOntologyDialog(Vector          namespaces,
                    Vector          imports,
                    String          creator,
                    Date            timeCreated,
                    Date            timeModified,
                    FolderFetcher   folderFetcher,
                    ResourceReference folderRef,
                    ProjectAclInfo projectAclInfo,
                    CoreWnd         parent) 
  {
    super(parent);
    _folderFetcher = folderFetcher;
    _folderRef = folderRef;
    _parent = parent;

    _projectAclInfo = projectAclInfo;

    createAndLayoutDialog("", 
                          namespaces, 
                          imports, 
                          creator, 
                          timeCreated, 
                          timeModified);
  }

  public Properties
  getInput()
  {
    return _result;
  }

  /**
   * show() blocks here because the dialog is modal; control returns only after an OK or Cancel
   * handler calls hide().
   */
  public int
  showDlg()
  {
    show();
    return _selected;
  }

  /**
   * Reads the model's own Vector, not the table rows, so the trailing blank row never appears;
   * entries are trimmed and null or blank ones dropped, e.g. ["  a ", "", null] gives ["a"].
   */
  public Vector
  getImports()
  {
    Vector ret = new Vector();
    MyImportsTableModel model = 
      ((MyImportsTableModel) _importsTable.getModel());

    Enumeration enumer = model.getEntries().elements();
    for (; enumer.hasMoreElements(); ) {
      String imp = (String) enumer.nextElement();
      if (imp != null && imp.trim().length() > 0) {
        ret.addElement(imp.trim());
      }
    }
    return ret;
  }

  /**
   * Rebuilds the "qname:URL" strings that MyNamespacesTableModel split apart, keeping only rows
   * whose two cells are both non-blank.
   */
  public Vector
  getNamespaces()
  {
    Vector ret = new Vector();
    Vector v;
    MyNamespacesTableModel model = 
      ((MyNamespacesTableModel) _namespacesTable.getModel());

    Enumeration enumer = model.getEntries().elements();
    for (; enumer.hasMoreElements(); ) {
      v = (Vector) enumer.nextElement();
      if (v.size() == 2) {
        String qname = (String) v.elementAt(0);
        String url = (String) v.elementAt(1);
        if (qname != null && url != null && qname.trim().length() > 0 && url.trim().length() > 0) {
          // Parts are joined untrimmed even though the check above trims them, e.g. qname "ex" and
          // URL "urn:x" give "ex:urn:x".
          ret.addElement(qname + ":" + url);
        }
      }
    }
    return ret;
  }

  /**
   * Rejects empty names, names that start or end with '.', and names containing any character of
   * the invalid set; name must not be null.
   */
  public static boolean 
  isNameValid(String name) 
  {
    int i;
    boolean ret = true;

    if (name.length() == 0) return false;
    if (name.startsWith(".")) return false;
    if (name.endsWith(".")) return false;

    String invalidChars = _i18N.getString("invalidCharacters");
    // When the lookup yields text that contains the key itself, the built-in character set is used
    // instead.
    if (invalidChars.indexOf("invalidCharacters") != -1) {
      invalidChars = "\\/:*?\"<>|#%";
    }

    char[] c = new char[name.length()];
    name.getChars(0, name.length(), c, 0);

    // Stops at the first character found in the set; with the built-in set, "a/b" fails at '/'.
    for (i = 0; i < c.length; i++) {
      if (-1 != invalidChars.indexOf(c[i])) {
        ret = false;
        break;
      }
    }
    return ret;
  }

  /**
   * Spaces out each character of the invalid set for messages, e.g. "abc" becomes "a b c"; the
   * same key check as isNameValid selects the built-in set.
   */
  public static String
  getInvalidCharacterStringForDisplay()
  {
    // Convert the internationalized string to a string for
    // display to user 
    // (e.g., separate each character with a blank char).
    String gi18Nd = _i18N.getString("invalidCharacters");
    if (gi18Nd.indexOf("invalidCharacters") != -1) {
      return "\\ / : * ? \" < > | # %";
    }
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < gi18Nd.length(); i++) {
      if (i != 0) buf.append(" ");
      buf.append(gi18Nd.charAt(i));
    }
    return buf.toString();
  }

  //------------------------------------------------------------------------
  // private methods
  //------------------------------------------------------------------------

  private void
  createAndLayoutDialog(String ontologyName, 
                        Vector namespaces,
                        Vector imports,
                        String creator,
                        Date   timeCreated,
                        Date   timeModified)
  {
    // Builds all widgets, wires the listeners and lays everything out; the caller's constructor
    // stores the folder and ACL fields before this runs.
    Vector columnNames;

    JLabel ontologyNameLabel = 
      new JLabel(_i18N.getString("ontologyName"));
    JLabel ontologyNameInfo = 
      new JLabel(_i18N.getString("ontologyNameInfo"));
    ontologyNameInfo.setFont(new Font("Dialog", Font.PLAIN, 9));
    JLabel namespacesInfo = 
      new JLabel(_i18N.getString("namespacesInfo"));
    JLabel namespacesLabel = 
      new JLabel(_i18N.getString("namespaces"));
    namespacesInfo.setFont(new Font("Dialog", Font.PLAIN, 9));
    JLabel importsLabel = 
      new JLabel(_i18N.getString("imports"));
    JLabel importsInfo = 
      new JLabel(_i18N.getString("importsInfo"));
    importsInfo.setFont(new Font("Dialog", Font.PLAIN, 9));

    JButton cancelButton = 
      new JButton(_i18N.getString("cancel"));
    JButton okButton = 
      new JButton(_i18N.getString("ok"));

    JButton aclButton = 
      new JButton(_i18N.getString("accessControlButton"));
    // The button opens the ACL dialog of the new folder (showACLDialog).
    aclButton.setEnabled(true);

    // ontologyNameFld
    _ontologyNameFld = new JTextField(ontologyName);

    // namespacesTable
    columnNames = new Vector();
    // These identifiers are what getColumn("qname") below looks up, so renaming one breaks that
    // lookup.
    columnNames.addElement("qname");
    columnNames.addElement("URL");
    // The model parses the caller's "qname:URL" strings into its own rows.
    MyNamespacesTableModel namespacesTableModel = 
      new MyNamespacesTableModel(namespaces);
    namespacesTableModel.setColumnIdentifiers(columnNames);
    _namespacesTable = new JTable(namespacesTableModel); 
    _namespacesTable.getColumn("qname").setPreferredWidth(20);
    _namespacesTable.getTableHeader().setReorderingAllowed(false);
    _namespacesTable.setFont(_ontologyNameFld.getFont());
    _namespacesTable.setRowSelectionAllowed(false);
    _namespacesTable.getColumnModel().setColumnSelectionAllowed(false);
    // Delete removes the selected row; with nothing selected getSelectedRow gives -1, which
    // removeRow ignores.
    _namespacesTable.addKeyListener(
      new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
          if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            int row = _namespacesTable.getSelectedRow();
            ((MyNamespacesTableModel) _namespacesTable.getModel()).removeRow(row);
          }
        }
      }
    );
    JScrollPane namespacesScrollPane = new JScrollPane(_namespacesTable);

    // importsTable
    columnNames = new Vector();
    columnNames.add("URL");
    MyImportsTableModel importsTableModel = 
      new MyImportsTableModel(imports);
    importsTableModel.setColumnIdentifiers(columnNames);
    _importsTable = new JTable(importsTableModel);
    _importsTable.setFont(_ontologyNameFld.getFont());
    _importsTable.setRowSelectionAllowed(false);
    _importsTable.getColumnModel().setColumnSelectionAllowed(false);
    _importsTable.getTableHeader().setReorderingAllowed(false);
    _importsTable.addKeyListener(
      new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
          if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            int row = _importsTable.getSelectedRow();
            ((MyImportsTableModel) _importsTable.getModel()).removeRow(row);
          }
        }
      }
    );
    JScrollPane importsScrollPane = new JScrollPane(_importsTable);

    //-----------------------------------------

    setTitle(_i18N.getString("newOntologyDialogLabel"));
    getContentPane().setLayout(null);
    setVisible(false);
    setResizable(false);
    // Modal is what makes show() in showDlg() wait for the user.
    setModal(true);

    // With no ACL yet but a folder to ask, the ACL is fetched first and
    // GetProjectAclThread.finished opens the dialog; otherwise it opens now, possibly with a null
    // ACL.
    aclButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	if (_projectAclInfo == null && _folderRef != null) {
          new GetProjectAclThread().start();
	} else {
          showACLDialog();
	}
      }
    });

    // Validates the trimmed name; on error it shows a message and returns with the dialog still
    // open and _result untouched.
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        String name = _ontologyNameFld.getText().trim();
        String msg = null;
        // A name of only spaces trims to empty and gets the "noName" message rather than the
        // invalid-character one.
        if (name.length() == 0) {
          msg = _i18N.getString("noName");
        } else if (!isNameValid(name)) {
          String[] replacements =  
            { _i18N.getString("invalidCharacters") };
          msg = _i18N.getString("nameContainsInvalidCharacter",
                                    replacements);
        }
        if (msg != null) {
          CoreOptionPane.showMessage(_thisDlg,
                                     _i18N.getString("invalidName"),
                                     msg,
                                     JOptionPane.ERROR_MESSAGE);
          return;
        }

        // The only place _result is filled and OK_SELECTED is recorded, both before hide() lets
        // showDlg() return.
        _result._ontologyName = name;
        _result._namespaces = getNamespaces();
        _result._imports = getImports();
        _result._projectAclInfo = _projectAclInfo;
        _selected = OK_SELECTED;
        hide();
      }
    });

    // Leaves _selected at its initial CANCEL_SELECTED.
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        hide();
      }
    });

    // propertiesPanel holds the labelled rows in two columns; topPanel only lets it fill the
    // content pane.
    JPanel topPanel = new JPanel(new GridBagLayout());
    JPanel propertiesPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(13, 13, 0, 5);
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    // Gaps between gridy values take no space, since GridBagLayout only uses their order: rows 10
    // and 11 are the name, 40 and 41 namespaces, 60 and 61 imports, 74 to 77 the separator and
    // info lines, 100 the buttons.
    add(ontologyNameLabel, gbc, 0, 10, 1, 1, propertiesPanel);
    gbc.insets = new Insets(5, 13, 0, 5);
    add(namespacesLabel, gbc, 0, 40, 1, 1, propertiesPanel);
    add(importsLabel, gbc, 0, 60, 1, 1, propertiesPanel);

    gbc.insets = new Insets(13, 5, 0, 13);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    add(_ontologyNameFld, gbc, 1, 10, 1, 1, propertiesPanel);

    gbc.insets = new Insets(1, 5, 3, 13);
    add(ontologyNameInfo, gbc, 1, 11, 1, 1, propertiesPanel);

    gbc.insets = new Insets(5, 5, 0, 13);
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    // Keeps the default width but fixes each table's preferred height at 100 pixels.
    namespacesScrollPane.setPreferredSize(new Dimension(namespacesScrollPane.getPreferredSize().width, 100));
    add(namespacesScrollPane, gbc, 1, 40, 1, 1, propertiesPanel);

    gbc.insets = new Insets(1, 5, 3, 13);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weighty = 0.0;
    add(namespacesInfo, gbc, 1, 41, 1, 1, propertiesPanel);

    gbc.insets = new Insets(5, 5, 0, 13);
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    importsScrollPane.setPreferredSize(new Dimension(importsScrollPane.getPreferredSize().width, 100));
    add(importsScrollPane, gbc, 1, 60, 1, 1, propertiesPanel);

    gbc.insets = new Insets(1, 5, 3, 13);
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(importsInfo, gbc, 1, 61, 1, 1, propertiesPanel);

    //------------------------------------------------------
    
    Font infoFont = new Font("Dialog", Font.PLAIN, 10);
    JSeparator jSep1 = new JSeparator();
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.weighty = 0.0;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 13, 5, 13);
    add(jSep1, gbc, 0, 74, 2, 1, propertiesPanel);

    gbc.insets = new Insets(5, 13, 0, 5);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    JLabel creatorLabel = 
      new JLabel(_i18N.getString("creator"));
    creatorLabel.setFont(infoFont);
    JLabel creatorInfoLabel = 
      new JLabel(creator);
    creatorInfoLabel.setFont(infoFont);

    JLabel timeCreatedLabel = 
      new JLabel(_i18N.getString("timeCreated"));
    timeCreatedLabel.setFont(infoFont);
    JLabel timeCreatedInfoLabel = 
      new JLabel();
    timeCreatedInfoLabel.setText(
      DateFormat.getInstance().format(timeCreated));
    timeCreatedInfoLabel.setFont(infoFont);

    JLabel timeModifiedLabel = 
      new JLabel(_i18N.getString("timeModified"));
    timeModifiedLabel.setFont(infoFont);
    JLabel timeModifiedInfoLabel = 
      new JLabel();
    timeModifiedInfoLabel.setText(
      DateFormat.getInstance().format(timeModified));
    timeModifiedInfoLabel.setFont(infoFont);

    add(creatorLabel, gbc, 0, 75, 1, 1, propertiesPanel);
    add(timeCreatedLabel, gbc, 0, 76, 1, 1, propertiesPanel);
    add(timeModifiedLabel, gbc, 0, 77, 1, 1, propertiesPanel);

    gbc.insets = new Insets(5, 5, 0, 13);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 1.0;
    add(creatorInfoLabel, gbc, 1, 75, 1, 1, propertiesPanel);
    add(timeCreatedInfoLabel, gbc, 1, 76, 1, 1, propertiesPanel);
    add(timeModifiedInfoLabel, gbc, 1, 77, 1, 1, propertiesPanel);

    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.insets = new Insets(17, 13, 13, 5);
    // The ACL button and the OK/Cancel panel share row 100 across both columns and are pinned to
    // opposite corners by their anchors.
    add(aclButton, gbc, 0, 100, 2, 1, propertiesPanel);

    gbc = new GridBagConstraints();
    JPanel allButtons = new JPanel(new GridBagLayout());
    gbc.insets = new Insets(0, 0, 0, 5);
    allButtons.add(okButton, gbc);
    gbc.insets = new Insets(0, 5, 0, 0);
    gbc.gridx = 1;
    allButtons.add(cancelButton, gbc);

    gbc.insets = new Insets(17, 5, 13, 13);
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    add(allButtons, gbc, 0, 100, 2, 1, propertiesPanel);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    // Weights of 1.0 with BOTH fill let the properties panel take all extra space when the dialog
    // is resized.
    add(propertiesPanel, gbc, 0, 50, 1, 1, topPanel); 

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(topPanel, BorderLayout.CENTER);

    setResizable(true);
    // pack() afterwards sizes the window from the preferred sizes again.
    int height = getContentPane().getPreferredSize().height;
    setSize(getContentPane().getPreferredSize().width, height);
    pack();
  }

  /**
   * Sets the grid cell on the shared constraints object and adds the component; GridBagLayout
   * stores a copy, so callers can keep changing the same object, and the other fields carry over
   * to later calls.
   */
  private void
  add(Component    comp, 
      GridBagConstraints gbc,
      int          gridx,
      int          gridy,
      int          gridwidth,
      int          gridheight,
      Container    cont)
  {
    gbc.gridx = gridx;
    gbc.gridy = gridy;
    gbc.gridwidth = gridwidth;
    gbc.gridheight = gridheight;
    cont.add(comp, gbc);
  }

  /**
   * Opens the ACL dialog on _projectAclInfo and keeps its result only when showDlg returns 1; a
   * blank name field shows the new-ontology label as the name.
   */
  private void
  showACLDialog()
  {
    boolean remote;
    if (_folderRef == null) {
      remote = true;
    } else {
      // A folder counts as local when its server id equals its project id; with no folder it
      // counts as remote, and the ACL dialog gets the negated flag.
      remote = !_folderRef.getServerId().equals(_folderRef.getProjectId());
    }

    String name = _ontologyNameFld.getText().trim();
    if (name.length() == 0) {
      name = _i18N.getString("newOntologyDialogLabel");
    }

    ACLDialog aclDlg = 
    new ACLDialog(name, 
                  _projectAclInfo, 
                  _folderFetcher,
                  _folderRef,
                  !remote,
                  true,
                  _parent);

    aclDlg.centerOnScreen();
    if (aclDlg.showDlg() == 1) {
      _projectAclInfo = aclDlg.getResult();
    }
  }

  /**
   * Fetches the project ACL for _folderRef: construct() produces the value and finished() reads it
   * back through getValue().
   */
  private class GetProjectAclThread extends SwingWorker {

  public 
  GetProjectAclThread()
  {
  }

  /**
   * Shows a progress dialog during the fetch and disposes it on both the success and the ResioXcp
   * path; returns null when the fetch fails.
   */
  public Object 
  construct()
  {
    ProjectAclInfo pai = null;

    // create progress dialog
    CoreProgressDialog progDlg = 
      new CoreProgressDialog(
        _i18N.getString("getACLTitle"),
        _i18N.getString("getACLText"),
        "",
        1,
        _parent, 
        true);
    progDlg.showDialog(0, true, PROGRESS_DIALOG_DELAY);

    try {
      // get project ACL
      pai = _folderFetcher.getProjectAclInfo(
              _folderRef.getServerId(), 
              _folderRef.getResourceId(), 
              progDlg);
      progDlg.dispose();
    } catch (ResioXcp e1) {
      progDlg.dispose();
      // Code 55 is dropped silently; any other code is reported to the user with the helper's
      // message.
      if (e1.getCode() != 55) {
        CoreOptionPane.showMessage(_parent,
          _i18N.getString("projectAclErrorTitle"),
          _i18N.getString("projectAclErrorText") + ": " + ResioXcpHelper.getErrorMsg(e1),
          JOptionPane.INFORMATION_MESSAGE);
      }
    }
    return pai;
  }

  /**
   * A null result, meaning the fetch failed, leaves the state unchanged and opens no dialog.
   */
  public void 
  finished()
  {
    ProjectAclInfo pai = (ProjectAclInfo) getValue();

    if (pai != null) {
      // Edits go to the object from clone(), while the fetched object is kept as
      // _origProjectAclInfo.
      _projectAclInfo = (ProjectAclInfo) pai.clone();
      _result._origProjectAclInfo = pai;
      showACLDialog();
    }
  }
  }

  /**
   * Table model with two columns, each row a Vector of qname and URL, plus one blank row at the
   * end for new entries; DefaultTableModel's own data is not used.
   */
  private class MyNamespacesTableModel
    extends DefaultTableModel
  {
    public MyNamespacesTableModel(Vector namespaces) 
    {
       _namespaces = new Vector();
       Enumeration enumer = namespaces.elements();
       for (; enumer.hasMoreElements(); ) {
         String namespace = (String) enumer.nextElement();
         // Splits at the first colon, so "ex:urn:a:b" gives qname "ex" and URL "urn:a:b"; a string
         // with no colon or a leading colon is dropped.
         int i = namespace.indexOf(":");
         if (i > 0) {
           Vector v = new Vector(2);
           String qname = namespace.substring(0, i);
           String url = namespace.substring(i+1);
           v.addElement(qname);
           v.addElement(url);
           _namespaces.addElement(v);
         }
       }
    }

    public int 
    getColumnCount()
    {
      return 2;
    }

    public int 
    getRowCount()
    {
      // Guards against calls made before _namespaces is assigned, such as while the superclass
      // constructor runs; otherwise the count is one more than the entries, for the blank row.
      if (_namespaces == null) return 0;
      return _namespaces.size() + 1;
    }

    public Object 
    getValueAt(int row, int col)
    {
      Object ret = null;

      // The blank last row reads as null in both columns.
      if (row < _namespaces.size()) {
        Vector v = (Vector) _namespaces.elementAt(row);
        if (col == 0) {
          ret = (v.size() > 0 ? v.elementAt(0) : null);
        } else {
          ret = (v.size() > 1 ? v.elementAt(1) : null);
        }
      } 

      return ret;
    }

    public void 
    setValueAt(Object value, int row, int col)
    { 
      Vector v;
      // Writing into the blank row (row equals size) inserts a new row Vector there, and the
      // change event makes the table add a new blank row below it.
      if (row < _namespaces.size()) {
        v = (Vector) _namespaces.elementAt(row);
      } else {
        v = new Vector(2);
        _namespaces.insertElementAt(v, row);
        this.fireTableDataChanged();
      }

      // each row always holds exactly the qname and the URL
      if (v.size() < 2) {
        v.setSize(2);
      }
      if (col == 0) {
        v.setElementAt(value, 0);
      } else {
        v.setElementAt(value, 1);
      }
    } 

    public boolean 
    isCellEditable(int row, int col)
    { 
      return true;
    }

    /**
     * Out-of-range rows, including -1 and the blank row, are ignored, but the change event fires
     * either way.
     */
    public void
    removeRow(int row)
    {
      if (row >= 0 && row < _namespaces.size()) {
        _namespaces.removeElementAt(row);
      }
      fireTableDataChanged();
    }

    public Vector
    getEntries()
    {
      return _namespaces;
    }

    public Vector _namespaces;
  }

  /**
   * Single-column model over a list of import strings, plus one blank row at the end for new
   * entries.
   */
  private class MyImportsTableModel
    extends DefaultTableModel
  {
    public MyImportsTableModel(Vector imports) 
    {
      // Copies the caller's entries into a new Vector, so table edits do not change the caller's
      // Vector.
      _imports = new Vector(imports.size());
      _imports.addAll(imports);
    } 

    public int 
    getColumnCount()
    {
      return 1;
    }

    public int 
    getRowCount()
    {
      // Same guard and extra blank row as the namespaces model.
      if (_imports == null) return 0;
      return _imports.size() + 1;
    }

    public Object 
    getValueAt(int row, int col)
    {
      if (row < _imports.size()) {
        return _imports.elementAt(row);
      } else {
        return null;
      }
    }

    public void 
    setValueAt(Object value, int row, int col)
    { 
      // Existing rows are replaced in place; the blank row is appended, and the change event makes
      // the table show a new blank row.
      if (row < _imports.size()) {
        _imports.setElementAt(value, row);
      } else {
        _imports.addElement(value);
        this.fireTableDataChanged();
      }
    }

    public boolean 
    isCellEditable(int row, int col)
    { 
      return true;
    }

    public void
    removeRow(int row)
    {
      // Rows outside the stored entries, such as -1 or the blank row, are ignored before the
      // change event fires.
      if (row >= 0 && row < _imports.size()) {
        _imports.removeElementAt(row);
      }
      this.fireTableDataChanged();
    }

    public Vector
    getEntries()
    {
      return _imports;
    }

    public Vector _imports;
  }
}
