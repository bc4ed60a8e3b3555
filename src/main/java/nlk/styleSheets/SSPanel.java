/*
 * Builds and runs a Swing panel that shows a JTree of the current map's named style sheets and
 * style sheet groups, with buttons to add, import and export styles. getStylesFromMap puts the
 * tree model cached on the map under NAMED_STYLESHEETS_TREE_MODEL into the tree. When the map has
 * no cached model yet, it builds one from the map's groups, its own default style and the hidden
 * group of ungrouped sheets. addStyle and addStyleGroup keep the tree nodes and the map's group
 * data in step. Names for new items come from modal dialogs, and names typed into the tree pass
 * through a cell editor listener; both are checked by isValidName against sibling names. Mouse and
 * key handlers set enable flags on the shared StyleSheetMod and forward copy, cut, paste, delete
 * and apply, and changes that should be saved set a modified flag on the map's resource info.
 */
package nlk.styleSheets;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Panel showing the tree of named style sheets and style sheet groups of the current map.
 */

public class SSPanel extends JPanel {


  /**
   * The StyleSheetMod is the panel's source of the core, the current map and the flags it sets.
   * _i18n has to be assigned before initComponents, which reads it for every label. Because _i18n
   * is static, each new panel replaces it for every instance.
   */
  public SSPanel(StyleSheetMod styleMod) {
    _styleMod = styleMod;
    _core = _styleMod._core;
    _i18n = _styleMod._i18nNamedSS;
    initComponents();
  }//constructor


  /**
   * Creates all child components, loads the shared icons, installs the custom renderer and editor,
   * and wires listeners. The panel is left hidden at the end.
   */
  public void initComponents() {
    Font font = new Font("Dialog", Font.BOLD, 11) ;
    Font buttonFont = new Font("Dialog", Font.PLAIN, 10) ;

    _buttonPane = new JPanel() ;
    _treePanel  = new JPanel() ;
    _panelTitle = new JPanel() ;
    _hide       = new JButton() ;
    _edit       = new JButton() ;
    _add2       = new JButton() ;
    _import     = new JButton() ;
    _export     = new JButton() ;
    _title      = new JPanel() ;
    _scrollTree = new JScrollPane();


    _edit.setEnabled(false);


    // An empty SSLeaf root serves as a placeholder until getStylesFromMap swaps in the map's own
    // model.
    _top = new SSLeaf();
    _model = new DefaultTreeModel(_top);
    _tree = new SSTree(_model, _styleMod, this);

    JLabel title = new JLabel(_i18n.getString("SSPanelTitle"));
    JPanel hideBox  = new JPanel() ;


    title.setFont(font);
    title.setForeground(new Color(51,51,51));
    _export.setEnabled(false);
    _add2.setFont(buttonFont);
    _edit.setFont(buttonFont);
    _import.setFont(buttonFont);
    _export.setFont(buttonFont);

    // Fixed preferred size for the panel: 181 pixels wide and 200 high.
    setPreferredSize(new Dimension(181, 200));

    hideBox.setLayout(new BoxLayout(hideBox, BoxLayout.Y_AXIS));
    _title.setLayout(new BoxLayout(_title, BoxLayout.X_AXIS));
    _panelTitle.setLayout(new BoxLayout(_panelTitle, BoxLayout.X_AXIS)) ;

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    _buttonPane.setLayout(new BoxLayout(_buttonPane, BoxLayout.X_AXIS));

    _title.add(title);
    _title.add(Box.createHorizontalGlue());
    _title.setPreferredSize(new Dimension(4,15)) ;

    String imageDir = null ;
    try {
      _edit.setText(_i18n.getString("editButton"));
      _add2.setText(_i18n.getString("addStyleButton"));
      _import.setText(_i18n.getString("OpenButton"));
      _export.setText(_i18n.getString("SaveButton"));

      // The icons value is used as a plain prefix for the image file names, so it has to end with
      // a path separator for the concatenation below to form a valid path.
      imageDir = _i18n.getString("icons");

      // The icons are static, so only the first panel built loads them and later panels reuse
      // them. The open and closed group icons load the same image, so expanded and collapsed
      // groups look alike.
      if (_hideIcn == null)   {
        _hideIcn = ImageLoader.getImageAsImageIcon(this, imageDir + "hide.gif");
        _folderIcon =  ImageLoader.getImageAsImageIcon(this, imageDir + "stylegroup.gif");
        _openFolder =  ImageLoader.getImageAsImageIcon(this, imageDir + "stylegroup.gif");
        _styleSheetIcon =  ImageLoader.getImageAsImageIcon(this, imageDir + "styleSheet.gif");



      }//if
      // If any image load above throws ImageNotFoundXcp, the rest of this try is skipped. In that
      // case the tree keeps Swing's default renderer and editor, so there is no bold default-style
      // marking and no rename validation.
      _hide.setIcon(_hideIcn);

      StyleTreeCellRenderer renderer = new StyleTreeCellRenderer();
      renderer.setOpenIcon(_openFolder);
      renderer.setClosedIcon(_folderIcon);
      renderer.setLeafIcon(_styleSheetIcon);
      _tree.setCellRenderer(renderer);

      // With this set, an edit interrupted by a selection change or similar is committed through
      // stopCellEditing instead of being dropped, so StyleCellEditorListener.editingStopped still
      // validates the text.
      _tree.setInvokesStopCellEditing(true) ;
      _tree.setCellEditor(new StyleTreeCellEditor(_tree, renderer));
      _tree.setAutoscrolls(true) ;
    }//try
    catch (ImageNotFoundXcp xcp) {
      xcp.printStackTrace() ;
    }//catch


    // The zero margin and empty border leave the hide button as a bare icon.
    _hide.setMargin(new Insets(0,0,0,0));
    _hide.setBorder(new EmptyBorder(0,0,0,0)) ;
    _hide.addActionListener(new hideListener());

    _edit.setMargin(new Insets(0,0,0,0));

    _add2.setMinimumSize(new Dimension (57, 17)) ;
    _add2.setMargin(new Insets(0,0,0,0)) ;
    _add2.addActionListener(new addListener());

    // set the import button with the proper size and that sort of stuff
    _import.setMargin(new Insets(0,0,0,0)) ;
    // Each button gets a listener instance from the inner classes further down in this class.
    _import.addActionListener(new importListener());

    
    // set the export button with the proper size and that sort of stuff
    _export.setMargin(new Insets(0,0,0,0)) ;
    _export.addActionListener(new exportListener());

    // now do something about the nodes
    _tree.setRootVisible(false) ;
    // The root is only a placeholder, so it is hidden; groups and top-level sheets then appear as
    // top-level rows, and root handles keep the groups expandable.
    _tree.setShowsRootHandles(true)  ;
    _tree.setRowHeight(18) ; 
    _selectionModel = _tree.getSelectionModel() ;
    // Discontiguous selection allows control-click multiple selection, which removeElements and
    // the copy and cut handlers work on.
    _selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);


    _tree.setEditable(true) ;
    _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION) ;

    MouseAdapter ml = new MyMouseAdapter();
    // The key listener is kept in a field because mouseReleased reads its _multipleSelection flag.
    _keyListener = new MyKeyListener();
    _tree.addMouseListener(ml);
    _tree.addKeyListener(_keyListener) ;
    _scrollTree.setViewportView(_tree);


    // now add the components to the area
    hideBox.add(_hide) ;
    // The title row is the hide button, a 4 pixel gap and the title. The button row is pushed to
    // the right by glue, with 4 pixel gaps between buttons.
    _panelTitle.add(hideBox) ;
    _panelTitle.add(Box.createRigidArea(new Dimension(4,0)));
    _panelTitle.add(_title) ;
    _buttonPane.add(Box.createHorizontalGlue()) ;
    _buttonPane.add(_add2);
    _buttonPane.add(Box.createRigidArea(new Dimension(4,0)));
    _buttonPane.add(_import);
    _buttonPane.add(Box.createRigidArea(new Dimension(4,0)));
    _buttonPane.add(_export) ;


    add(_panelTitle);
    add(Box.createRigidArea(new Dimension(0,6)));
    add(_scrollTree);
    add(Box.createRigidArea(new Dimension(0,5)));
    add(_buttonPane);

    // The panel starts hidden; hideListener switches back to the feedback view.
    this.setVisible(false) ;
  }//initComponents end


  /**
   * Must be called before the hide or add actions run, since both dereference _feedBack.
   */
  public void setFeedBack(SSFeedBack feedBack ){
    _feedBack = feedBack ;
  }//setFeedBack end


  /**
   * Adds a style sheet both to a group in the map and to the tree under parent at index, then
   * selects the new node. A null type is replaced by an empty one, because the type is the key
   * passed to the group's addStyleSheet.
   */
  public void addStyle(StyleSheet xss, DefaultMutableTreeNode parent, int index, boolean sendUpdateEvents) {
    StyleSheetGroup styleGroup = null;

    SSLeaf leaf = new SSLeaf(xss);
    if (xss.getType() == null)
      xss.setType("");

    GraphicalConceptMap currentMap = _styleMod.getCurrentGraphicalConceptMap();
    // check if the parent has a style group, to add the new style to that, otherwise
    // add the style to the group of ungrouped style sheets, creating it if needed
    if (parent instanceof SSLeaf  && ((SSLeaf)parent)._ssg != null){
      styleGroup = ((SSLeaf)parent)._ssg;
      xss.setStyleGroup(styleGroup);
    }//if
    else{
      styleGroup = currentMap.getStyleSheetGroupByName("//*@!#$%%^&*()() No Grouped StyleSheets @");
      // The sheet's own group reference is set to null only when the ungrouped group is not found
      // under its current name; when the group already exists, the sheet's reference is left as it
      // is.
      if(styleGroup == null) {
        xss.setStyleGroup(null);

        // Next the lookup tries the variant name that contains U+FFFD characters. A group found
        // that way is removed and added back under the current name; if neither name is found, a
        // new group is created.
        styleGroup = currentMap.getStyleSheetGroupByName("//*@\ufffd!#$%%^&*()() No Grouped StyleSheets @\ufffd");

        try {
          if(styleGroup == null) {

            styleGroup = new StyleSheetGroup();
          }//if

          else {
            currentMap.removeStyleSheetGroup(styleGroup);
          }//else

          styleGroup.setName("//*@!#$%%^&*()() No Grouped StyleSheets @");
          currentMap.addStyleSheetGroup(styleGroup);
        }//try
        catch (Exception ex) {

          ex.printStackTrace();
        }//catch
      }//if
    }//else

     try {
    // A DuplicateElementXcp leaves the group unchanged and skips the modified flag, but the tree
    // leaf below is still inserted.
    styleGroup.addStyleSheet(xss.getType(), xss);
    if(sendUpdateEvents) {
        setMapAsModified(currentMap);
    }//if
     } //try
     catch(DuplicateElementXcp xcp) {}

    // insertNodeInto fires model events, so the tree shows the node right away. Selecting its path
    // then expands the parent so the node is visible.
    _model.insertNodeInto( leaf, parent, index);
    // Now make sure we can see the element.
    TreePath treePath = new TreePath( leaf.getPath() ) ;
    _tree.setSelectionPath(treePath) ;


  }//addStyle end

  /**
   * Adds a group and all its sheets as one subtree under the root. An unnamed group is named
   * through a dialog, and a cancel there adds nothing. A named group is renamed with a numeric
   * suffix when a root group has the same name, compared case-insensitively.
   */
  public void addStyleGroup(StyleSheetGroup styleGroup, int index, boolean sendUpdateEvents) {
    String name = null ;
    // The style group did not have name so get one for it!
    int suffix = 0;
    if((name = styleGroup.getName()) == null) {

      // no name
      name = getUserInput(_styleMod.getCurrentCMapComponent().getContainingCoreWnd(),
       _i18n.getString("newStyleGroupTitle"), _i18n.getString("newGroupMessage"),
                          _i18n.getString("defaultGroupName"),
                          (DefaultMutableTreeNode) _model.getRoot());

      // Because CANCEL is the plain word "cancel" and the check ignores case, a user who types
      // that word as the group name is treated as having cancelled.
      if(name.equalsIgnoreCase(CANCEL)) {
        // The user canceled
        return ;
      }//if
      else {

        styleGroup.setName(name);
      }//else

    }//if no name check for duplicates
    else {

      // first check if the name of the the group duplicates another -- so we rename appropriately.

      DefaultMutableTreeNode root = (DefaultMutableTreeNode) _model.getRoot();
      // Each pass compares the current candidate with every root group; only group nodes are
      // checked, so a group may share a name with a sheet. Example: root groups "Fonts" and
      // "Fonts(1)" and a new group "fonts". Pass 1 matches "Fonts" and gives "fonts(1)", pass 2
      // matches "Fonts(1)" and gives "fonts(2)", and pass 3 finds no match.
      boolean keepGoing = true;
      String originalName = styleGroup.getName();
      name = originalName;
      while(keepGoing) {
        suffix++;
        keepGoing = false;
        Enumeration treeItems = root.children();
        while(treeItems.hasMoreElements()) {

          SSLeaf leaf = (SSLeaf)treeItems.nextElement();
          if(leaf._ssg == null || leaf._ssg.getName() == null) continue;
          if(leaf._ssg.getName().equalsIgnoreCase(name)) {
            // have a duplicate so rename and make sure that we do not have that name either
            name = styleGroup.getName() + "(" + suffix + ")";
            keepGoing = true;
            break;
          }//if

        }//while


      }//while

      styleGroup.setName(name);


    }//else

    // now add the new group to the tree and to the current map.
    try {
      // If the map already holds the group, DuplicateElementXcp is ignored and the tree node is
      // still built and inserted.
      GraphicalConceptMap currentMap = _styleMod.getCurrentGraphicalConceptMap();
      currentMap.addStyleSheetGroup(styleGroup);
      if(sendUpdateEvents) {
        setMapAsModified(currentMap);
      }//if
    } // try
    catch(DuplicateElementXcp duplicate) {} // catch

    // Children are attached with add, which fires no model events, before the group node is
    // inserted. The single insertNodeInto below then announces the whole subtree.
    SSLeaf leaf = new SSLeaf(styleGroup);
    Enumeration elements = styleGroup.getAllStyleSheets();
    while(elements.hasMoreElements()) {
      StyleSheet style = (StyleSheet)elements.nextElement();
      SSLeaf styleLeaf = new SSLeaf(style);
      leaf.add(styleLeaf) ;
    }//while

    // An index of -1 means append after the last root child.
    if(index == -1) {
      index = _model.getChildCount(_model.getRoot());
    }//if

    // now add the new group into the tree

    _model.insertNodeInto(leaf, (MutableTreeNode)_model.getRoot(), index);
    // Now make sure we can see the element.
    TreePath treePath = new TreePath(leaf.getPath());
    _tree.setSelectionPath(treePath);
  }//addStyleGroup end

  /**
   * Sets the transient MAP_MODIFIED entry to 1 on the map's resource info. Callers pass
   * sendUpdateEvents false while rebuilding the tree from the map, so that loading does not mark
   * the map as modified.
   */
  protected void setMapAsModified(GraphicalConceptMap currentMap) {

      ResourceInfo ri = currentMap.getConceptMapRef().getResourceInfoRef();
      ri.putTrans("MAP_MODIFIED", new Integer (1));

  }
  /**
   * Keeps showing a fresh modal dialog until the trimmed text passes isValidName against the
   * children of ssTreeRoot, or the user cancels, in which case it returns CANCEL. After a
   * rejection, the rejected text becomes the default of the next dialog so the user can correct
   * it. Example: " Bold " is trimmed and checked as "Bold".
   */
  public String getUserInput(CoreWnd parent, String title, String message, 
    String defaultName, DefaultMutableTreeNode ssTreeRoot) {
  	
    boolean isValid = false;
    String name = null;
    
    while(!isValid){
    	// A new dialog is built on every pass because actionPerformed disposes the previous one.
    	UserInputDlg dlg = new UserInputDlg(parent, title, message, defaultName);
    	dlg.centerOnScreen();
    	dlg.show();
    	//following the show() we return with result now kept in dlg.bCanceled
    	if(dlg.bCanceled)
    		return CANCEL;
    	else{
    		name = dlg.input;
    		name= name.trim();
    		String resultStr = isValidName(name, ssTreeRoot);
    		if(resultStr != null)
    		{
    			CoreOptionPane.showMessage(parent, _i18n.getString("invalidNameTitle"), resultStr, 
    			0);
    			defaultName = name;
    		}
    		else
    			isValid = true;
    	}    	
    	
    }
    
    return name;
    
  }//getUserInput end
  
  /**
   * Modal single-field name dialog. bCanceled starts true and only the OK button clears it, so
   * closing the window counts as a cancel.
   */
  public class UserInputDlg extends CoreDialog implements ActionListener {
  	public boolean bCanceled = true;
  	public String input = "";
  	protected JTextField _jtf;
  	
  	public UserInputDlg(CoreWnd parent, String title, String label, 
      String defaultValue) {        
      super(parent, title, true);
      initdialog(label, defaultValue);
      // When the window opens, the default text is selected and focused so that typing replaces
      // it.
      this.addWindowListener(new WindowAdapter(){
      	public void windowOpened(WindowEvent e){
      		_jtf.selectAll();
          _jtf.requestFocus();	
      	}
      });	
	}
	
	/**
   * Builds the label, the text field and the OK/Cancel buttons.
   */

	public void initdialog(String label, String defaultValue) {
    // Layout: a padded main pane, the label and text field in the center, and the OK and Cancel
    // buttons right-aligned at the bottom with an 11 pixel gap.
    Container container = getContentPane();
    container.setLayout(new BorderLayout());

    JPanel mainPane = new JPanel(new BorderLayout());
    mainPane.setBorder(new EmptyBorder(13,13,13,13));
    container.add(mainPane);
	
    JButton okButton = new JButton(_styleMod._i18n.getString("okLabel"));
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    okButton.setDefaultCapable(true);

    JButton cancelButton = new JButton(_styleMod._i18n.getString("cancelLabel"));
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);

    Box buttonBox = Box.createHorizontalBox();
    buttonBox.setBorder(new EmptyBorder(17,0,0,0));
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(okButton);
    buttonBox.add(Box.createHorizontalStrut(11));
    buttonBox.add(cancelButton);

    mainPane.add(buttonBox, BorderLayout.SOUTH);

    JLabel userInput = new JLabel(label);
    userInput.setHorizontalAlignment(SwingConstants.RIGHT);

    _jtf = new JTextField(defaultValue, 20);

    Box labelBox = Box.createHorizontalBox();
    labelBox.add(userInput);
    labelBox.add(Box.createHorizontalStrut(11));
    labelBox.add(_jtf);

    mainPane.add(labelBox, BorderLayout.CENTER);

    pack();
    setResizable(false);

  }

	
	
	  // ActionListener
  public void actionPerformed(ActionEvent ae) {


    // Any command other than "ok", compared ignoring case, leaves bCanceled true. dispose runs in
    // both cases and ends the modal show in the caller.
    String actionCommand = ae.getActionCommand();

    if (actionCommand.equalsIgnoreCase("ok")){
      input = _jtf.getText();
      bCanceled = false;
    }//if
    dispose() ;
  }//actionPerformed end


	
	
  }//inner class UserInputDlg
  
  /**
   * Modal dialog for a new style sheet that asks for a name and, through a checkbox, whether
   * background styles are copied too. styleName keeps its default unless OK is pressed.
   */
  public class GetNewStyleSheetInfoDLG extends CoreDialog implements ActionListener {
  	public boolean bCanceled = true;
  	public boolean _bCopyBackgroundStyle = false;
  	public String styleName = "Unnamed Style";
  	protected JTextField _jtf;
    protected JCheckBox _jcb;
  	
  	public GetNewStyleSheetInfoDLG(CoreWnd parent, String title, String label, 
      String defaultValue) {        
      super(parent, title, true);
      initdialog(label, defaultValue);
      this.addWindowListener(new WindowAdapter(){
      	public void windowOpened(WindowEvent e){
      		_jtf.selectAll();
          _jtf.requestFocus();	
      	}
      });	
      
  	}

  public void initdialog(String label, String defaultValue) {
    Container container = getContentPane();
    container.setLayout(new BorderLayout());
    JPanel mainPane = new JPanel(new BorderLayout());
    mainPane.setBorder(new EmptyBorder(13,13,13,13));
    container.add(mainPane);
    
    JButton okButton = new JButton(_styleMod._i18n.getString("okLabel"));
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    okButton.setDefaultCapable(true);

    JButton cancelButton = new JButton(_styleMod._i18n.getString("cancelLabel"));
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);

    Box buttonBox = Box.createHorizontalBox();
    buttonBox.setBorder(new EmptyBorder(17,0,0,0));
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(okButton);
    buttonBox.add(Box.createHorizontalStrut(11));
    buttonBox.add(cancelButton);

    mainPane.add(buttonBox, BorderLayout.SOUTH);

    JLabel userInput = new JLabel(label);
    userInput.setHorizontalAlignment(SwingConstants.RIGHT);
    userInput.setVerticalAlignment(SwingConstants.TOP);

    // The label's maximum height is raised to 3000 so the horizontal Box can stretch it to the row
    // height, and top alignment keeps its text level with the field.
    Dimension dim = userInput.getPreferredSize();
    dim.height = 3000;
    userInput.setMaximumSize(dim);
    _jtf = new JTextField(defaultValue, 20);
    // The checkbox text comes from the panel's named-style bundle, while the buttons use
    // _styleMod._i18n, so the two are looked up in different I18N instances.
    _jcb = new JCheckBox(_i18n.getString("includeBackgroundStylesToo"));
    _jcb.setSelected(false);
    _jcb.setBorder(new EmptyBorder(10,0,0,0));
    _jcb.setVerticalAlignment(SwingConstants.TOP);
    _jcb.setHorizontalAlignment(SwingConstants.LEFT);

    // The field is placed north and the checkbox in the center, so the checkbox sits below the
    // field.
    JPanel northCenterPanel = new JPanel(new BorderLayout());
    northCenterPanel.add(_jtf, BorderLayout.NORTH);
    northCenterPanel.add(_jcb, BorderLayout.CENTER);
    Box labelBox = Box.createHorizontalBox();
    labelBox.add(userInput);
    labelBox.add(Box.createHorizontalStrut(11));
    labelBox.add(northCenterPanel);

    mainPane.add(labelBox, BorderLayout.CENTER);

    pack();
    setResizable(false);

  }

  // ActionListener
  public void actionPerformed(ActionEvent ae) {


    String actionCommand = ae.getActionCommand();

    if (actionCommand.equalsIgnoreCase("ok")){
      styleName = _jtf.getText();
      // The checkbox is read only on OK; after a cancel _bCopyBackgroundStyle stays false.
      _bCopyBackgroundStyle = _jcb.isSelected();
      bCanceled = false;

    }//if
    this.dispose() ;
  }//actionPerformed end


	
	
  }//inner class GetNewStyleSheetInfoDLG

  /**
   * Holds the checkbox choice from the last GetNewStyleSheetInfoDLG. getUserInput2 sets it, and
   * addActionFired reads it after the dialog returns to pick the createNewStyleSheet variant.
   */
  private boolean _bCopyBackgroundStyle = false;

  /**
   * Asks the user for the name of a new style sheet, asking again while the name is not valid.
   * @return the name, or CANCEL if the user canceled
   */
  public String getUserInput2(String title, String message,
                             String defaultName, DefaultMutableTreeNode ssTreeRoot) {
    // Unlike getUserInput, a rejected name leads to a recursive call that reopens the dialog with
    // the original defaultName, so the rejected text is not kept. Each rejection adds one stack
    // frame.
    String str = null ;
    GetNewStyleSheetInfoDLG getNewNameInfoDlg = new GetNewStyleSheetInfoDLG
                      (_styleMod._coreWnd, title, message, defaultName);
    getNewNameInfoDlg.centerOnScreen();
    getNewNameInfoDlg.show();
    //following the show() we return with result now kept in dlg.bCanceled
    _bCopyBackgroundStyle = getNewNameInfoDlg._bCopyBackgroundStyle;
    if (getNewNameInfoDlg.bCanceled)
      return CANCEL;
    str = getNewNameInfoDlg.styleName;
    str = str.trim() ;
    String verification = isValidName(str, ssTreeRoot);
    if (verification != null) {
      CoreOptionPane.showMessage(_i18n.getString("invalidNameTitle"),
                                 verification, 0) ;
      // The recursive call's result, valid or CANCEL, becomes this call's result.
      str = getUserInput2(title, message, defaultName, ssTreeRoot) ;
    }//if
    return str;
  }//getUserInput2 end
  /**
   * Deletes the selected tree nodes after a yes/no confirmation. Nothing happens when no node is
   * selected or when none of the selected nodes is a named sheet or a group. The unnamed default
   * sheet, which has a null name, is never deletable on its own.
   */
  public void removeElements() {
    // First get the selected tree paths, ask for confirmation and after that remove them
    TreePath[] selections = _tree.getSelectionPaths() ;
    Vector elements = new Vector()  ;
    boolean cantDelete = true;
    if (selections == null){
      return ;
    }
    for (int i =0; i < selections.length; i++) {
      SSLeaf leaf = (SSLeaf)selections[i].getLastPathComponent() ;
      if ( ( leaf._ss != null && leaf._ss.getName() != null)
            || (leaf._ss == null && leaf._ssg != null) ){
        // only a named style sheet or a group can be deleted
          cantDelete = false;
      }
    }//for
    if (cantDelete){
      return;
    }

    // options[1], No, is passed as the initial choice.
    String[] options = { _i18n.getString("yes"), _i18n.getString("no") } ;
    CoreOptionPane confirmationMsg = new CoreOptionPane(_i18n.getString("deleteMsgTittle"),
                                         _i18n.getString("deleteMsg"),
                                         _styleMod._coreWnd, options, options[1]);
    int result = confirmationMsg.showMessage();
    // The options array is yes then no, so index 1 is No. Only index 0, Yes, goes on with the
    // delete.
    if(result != 0) return;  // 1 is the NO button, 0 is for the YES button

    // All selected nodes are passed to removeStyles, including non-deletable ones such as the
    // unnamed default sheet when it is part of a larger selection.
    for (int i =0; i < selections.length; i++) {
      elements.add(selections[i].getLastPathComponent());
    }//for

    _styleMod.removeStyles(elements.elements());
  }//removeElements end

  /**
   * Shows the current map's styles in the tree. If the map already carries a tree model, that
   * model is swapped in and group expansion is restored. Otherwise a new model is built from the
   * map's groups, its own style sheet and its ungrouped sheets, and cached on the map.
   */
  public void getStylesFromMap() {
    // first get the current graphicalconcept map and from there try to get the appropiate tree model
    GraphicalConceptMap currentMap = _styleMod.getCurrentGraphicalConceptMap();
    DefaultTreeModel theTreeModel = null ;

    Enumeration styleSheetGroups = null ;

    // The model is stored as a transient value on the map itself, so switching between maps reuses
    // each map's tree and its nodes.
    theTreeModel = (DefaultTreeModel)currentMap.getTrans(NAMED_STYLESHEETS_TREE_MODEL);

//The following line is for debugging.
System.out.println("**********>>> Getting Named Styles from a Map. ");
System.out.println("***>>>    MapName: "
                   + currentMap.getConceptMapRef()
                       .getResourceInfoRef().getResourceName());


// Before changing the _model, we get the current expanded nodes to set this
// info back after having assigned the _model to the new map styleSheet tree.
      if (_model != null && _top != null){
//We loop on the the children of the root since we don't want the root to be included.
         Enumeration treeItems = _top.children();
         // Expansion is recorded in each group node's _isVisible before the model is swapped,
         // because setModel drops the tree's expansion state. The flags stay on the old model's
         // nodes, so they are still there when that map's model returns.
         while ( treeItems.hasMoreElements() ) {
           SSLeaf leaf = (SSLeaf) treeItems.nextElement();
           if (leaf._ssg != null && _tree.isExpanded(new TreePath(leaf.getPath()))) 
             leaf._isVisible = true;
          else  leaf._isVisible = false;
        }//while
      }//if

    // In the cached branch the map's groups are not read again; the stored nodes are shown as they
    // are, and the method returns here.
    if (theTreeModel != null ) {

      if (_model == theTreeModel)
System.out.println("***>>>       The old and new models are the same so really do not need to do anything.");

    _model = theTreeModel ;
    _top = (DefaultMutableTreeNode) _model.getRoot() ;
    _tree.setModel(_model);

// Now set the expanded info back on the groups of the new model.
    if (_model != null && _top != null){
      Enumeration treeItems = _top.children();
      while ( treeItems.hasMoreElements() ) {
        SSLeaf leaf = (SSLeaf) treeItems.nextElement();
        // Only group nodes are re-expanded; top-level sheet leaves have nothing to expand.
        if (leaf._ssg != null && leaf._isVisible)
          _tree.expandPath(new TreePath(leaf.getPath()));
      }//while
    }//if
    return;
  }//if

        // ok, so this is the first time that the map adds a style sheet to the tree model
      System.out.println("***>>>       No tree model yet for this map so creating a new one.");
        // The new model is put on the map before it is filled, so the next call for this map takes
        // the cached branch above.
        theTreeModel = new DefaultTreeModel(new SSLeaf()) ;
        currentMap.putTrans(NAMED_STYLESHEETS_TREE_MODEL, theTreeModel);
        _model = theTreeModel ;
        _top = (DefaultMutableTreeNode)_model.getRoot() ;
        _tree.setModel(_model);

    styleSheetGroups = currentMap.getAllStyleSheetGroups();

    // Make sure the group of ungrouped style sheets exists under its current name,
    // renaming the group stored under the old name if there is one.
    StyleSheetGroup override = currentMap.getStyleSheetGroupByName("//*@!#$%%^&*()() No Grouped StyleSheets @");
    // Same lookup-or-create logic as in addStyle, so the ungrouped group exists under its current
    // name before the groups are listed.
    if(override == null) {
      override = currentMap.getStyleSheetGroupByName("//*@\ufffd!#$%%^&*()() No Grouped StyleSheets @\ufffd");

      try {
        if(override == null) {
          override = new StyleSheetGroup();
        }//if

        else {
          currentMap.removeStyleSheetGroup(override);
        }//else

        override.setName("//*@!#$%%^&*()() No Grouped StyleSheets @");
        currentMap.addStyleSheetGroup(override);
      }//try
      catch(Exception ex) {

        ex.printStackTrace();
      }//catch
    }//if


    // Each named group is appended through addStyleGroup with index -1 and sendUpdateEvents false,
    // so loading does not mark the map as modified. The duplicate-name renaming in addStyleGroup
    // can still change a group's name here. The ungrouped group is skipped; its sheets go straight
    // under the root below.
    while(styleSheetGroups.hasMoreElements()) {
      StyleSheetGroup sg = (StyleSheetGroup)styleSheetGroups.nextElement() ;
      String tempName = sg.getName() ;
      if(!tempName.equalsIgnoreCase("//*@!#$%%^&*()() No Grouped StyleSheets @"))
      {
      addStyleGroup(sg, -1, false) ;
      }//if
    }//while
    // _top is the model's root, so getRoot returns _top itself.
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)_top.getRoot() ;

    // The map's own style sheet is the unnamed default. If the map has none, one is created with
    // the default styles. Its name is cleared so that the null-name checks in the renderer, the
    // editor, removeElements and the right-click menu all recognise it.
    StyleSheet defaultStyle = currentMap.getStyleSheet();
    if (defaultStyle == null){
      defaultStyle = new StyleSheet();
      GraphicalConceptMap.addDefaultStyles(defaultStyle);
      try {
        currentMap.setStyleSheet(defaultStyle);
      }
      catch (Exception e){
        e.printStackTrace();
      }
    }
    if (defaultStyle.getName() != null)
      defaultStyle.clearName();

    SSLeaf defaultStyleTree = new SSLeaf(defaultStyle);
      // The default sheet is placed after all groups. reload then rebuilds the view from the root,
      // which leaves every group collapsed.
      _model.insertNodeInto(defaultStyleTree, root, root.getChildCount()) ;
      _model.reload();
    
    if(override == null) {

      // insert the new group
      StyleSheetGroup newStyleSheetGroup = new StyleSheetGroup();
      newStyleSheetGroup.setName("//*@!#$%%^&*()() No Grouped StyleSheets @");
      try{
        currentMap.addStyleSheetGroup(newStyleSheetGroup);
      }
      catch(DuplicateElementXcp dup) {
        System.out.println("imposible to add the style group NO_GROUPED_STYLE_SHEETS to the map") ;
        dup.printStackTrace() ;
      }
    }//if
    else  {
        // add the ungrouped style sheets directly under the root
        Enumeration myStyleSheets = null ;
        // Each ungrouped sheet is added at the end of the root through addStyle with
        // sendUpdateEvents false. addStyle files the sheet into the ungrouped group again; any
        // DuplicateElementXcp from that is caught inside addStyle. Each call selects its node, so
        // the last sheet added ends up selected.
        myStyleSheets = override.getAllStyleSheets();
        while (myStyleSheets.hasMoreElements()){
          addStyle( (StyleSheet) (myStyleSheets.nextElement()), 
          		root, root.getChildCount(), false) ;

        }//while

    }//else

  }//getStylesFromMap end


  /**
   * Handles the add button. Parent and index come from the selection: with no selection the new
   * sheet is appended at the root. A selected sheet gets the new one at its own index, pushing it
   * down; a selected group gets it appended inside. Example: with the sheet at root index 2
   * selected, the new sheet is inserted at index 2 and the old one moves to 3.
   */
  public void addActionFired() {
      DefaultMutableTreeNode parent = null ;
    int index = 0 ;
    //check the current selected path
    TreePath defaultPath = _tree.getSelectionPath() ;
    if(defaultPath == null) {
        parent = (DefaultMutableTreeNode) this._top.getRoot() ;
        index = parent.getChildCount();
    }//if
    else {
      DefaultMutableTreeNode selected = (DefaultMutableTreeNode)defaultPath.getLastPathComponent() ;
      // Only a leaf that does not allow children counts as a sheet; any other node, including a
      // childless one that allows children, becomes the parent.
      if(selected.isLeaf() && !selected.getAllowsChildren()) {
        parent = (DefaultMutableTreeNode)selected.getParent() ;
        index = parent.getIndex(selected) ;
      } else {
          parent = selected;
          index = selected.getChildCount() ;
    }
    }//else

    // The flag is reset first so a value from an earlier dialog cannot carry over.
    _bCopyBackgroundStyle = false;
    String name = getUserInput2(
                                _i18n.getString("addStyleTitle"),
                                _i18n.getString("addStyleMessage"),
                                _i18n.getString("defaultStyleName"),
                                parent) ;
    // The CANCEL sentinel is compared ignoring case, so a sheet named "cancel" in any case also
    // ends the add.
    if(name.equalsIgnoreCase(CANCEL)) {
       return ;
    }//if
    StyleSheet newStyle = null;

    // createNewStyleSheet may return null, which ends the add without changes.
    newStyle = _styleMod.createNewStyleSheet(_bCopyBackgroundStyle);

    if ( newStyle == null) return;

    newStyle.setName(name) ;
    // addStyle marks the map as modified; the new sheet is then reported to the feedback view and
    // applied.
    addStyle(newStyle, parent, index, true) ;

    _feedBack.showMessage(newStyle, null, SSFeedBack.ADDED) ;

    _styleMod.applyStyle(newStyle);
    }//addActionFired end

    /**
     * Computes the same insertion index as addActionFired. Only the index reaches the caller:
     * parent is reassigned locally, and Java passes the reference by value.
     */
    public int getIndexAndParentActualSelection(DefaultMutableTreeNode parent) {
    int index = 0 ;
    //check the current selected path
    TreePath defaultPath = _tree.getSelectionPath() ;
    if(defaultPath == null) {
        parent = (DefaultMutableTreeNode) this._top.getRoot() ;
        index = parent.getChildCount() ;
    }//if
    else {
      DefaultMutableTreeNode selected = (DefaultMutableTreeNode)defaultPath.getLastPathComponent() ;
      if(selected.isLeaf() && !selected.getAllowsChildren()) {
        parent = (DefaultMutableTreeNode)selected.getParent() ;
        index = parent.getIndex(selected) ;
      }
       else {
          parent = selected;
          index = selected.getChildCount() ;
    }
    }//else
    return index;
    }


  /**
   * Returns whether any tree path is selected and shows an error message when none is.
   */
  public boolean isPathSelected() {
    boolean myBoolean = false;
    if (_tree.getSelectionPath() != null)
      myBoolean = true;
    else{
      new CoreOptionPane(_i18n.getString("errorMsgNoStyleSelectedTittle"),
                         _i18n.getString("errorMsgNoStyleSelected"),
                         2).showMessage();
      }

    return myBoolean;
  }//isPathSelected

  /**
   * Enables or disables the add, import and export buttons, the scroll pane, tree editing and the
   * module's save flag together.
   */
  protected void setAllEnabled(boolean b) {
    _add2.setEnabled(b);
    _export.setEnabled(b);
    _styleMod._enableSaveStyle = b;
    _import.setEnabled(b);
    _scrollTree.setEnabled(b);
    _tree.setEditable(b);

  }

  /**
   * Checks a name without skipping any node; used for names of items that are not in the tree yet.
   */
  public String isValidName(String name, DefaultMutableTreeNode parent) {
    return isValidName(name, parent, null);
  }//isValidName

  /**
   * Checks a new name against the children of the parent, skipping the given node.
   * @return an error message, or null if the name is valid
   */
  public String isValidName(String name, DefaultMutableTreeNode parent, DefaultMutableTreeNode skipNode) {
    // The checks run in this order: empty name, then characters rejected by EditLinkDialog, then a
    // case-insensitive clash with a direct child of parent. Example: "title" under a parent that
    // holds a sheet "Title" returns the duplicate style sheet message. Names are only compared
    // among siblings, so the same name may appear under another group.
    if(name.length() == 0) {
      return _i18n.getString("invalidName");
    }//if
    if(!EditLinkDialog.isResourceNameValid(name)) {
      return _i18n.getString("msgNameInvalidCharacter");
    }//if
    Enumeration treeItems = parent.children();
    while(treeItems.hasMoreElements()) {
      SSLeaf leaf = (SSLeaf)treeItems.nextElement();
      // skipNode lets a node being renamed keep its current name without clashing with itself.
      if(leaf == skipNode) continue;
      if(leaf._ss != null && leaf._ss.getName() != null && leaf._ss.getName().equalsIgnoreCase(name)) {
        return _i18n.getString("msgDuplicateStyleSheetName");
      }//if
      if(leaf._ssg != null && leaf._ssg.getName() != null && leaf._ssg.getName().equalsIgnoreCase(name)) {
        return _i18n.getString("msgDuplicateStyleSheetGroupName");
      }//if
    }//while
    return null;
  }//isValidName

  class hideListener implements ActionListener {
    public void actionPerformed( ActionEvent ae) {
      // Hides the tree panel, shows the feedback view and repacks the palette so it resizes to the
      // visible view.
      setVisible(false) ;
      _feedBack.setVisible(true) ;
      _styleMod._stylePalette.pack() ;
    }//actionPerformed end
  }//inner class hideListener


  class addListener implements ActionListener {
    public void actionPerformed( ActionEvent ae) {
      addActionFired();
    }//actionPerformed end
  }//inner class addListener


  /**
   * Opens a resource chooser at the node currently selected in the views and, when a style sheet
   * or group resource is chosen, hands it to LoadResource. If any lookup fails, the chooser still
   * opens; it just starts from a different or empty place.
   */
  class importListener implements ActionListener {
    public void actionPerformed( ActionEvent ae) {

      FolderFetcher folderFetcher = new FolderFetcher(_core, _styleMod);
      OpenDialog dialog = new OpenDialog(folderFetcher, 5,
                                         _styleMod._coreWnd);


      // start the chooser at the node currently selected in the views
      ObjectId selectedResServerId = null;
      ObjectId selectedResFolderId = null;
      ObjectId selectedResId = null;
      try{
        // Asks the views for their selected node through an EventSynchronizer that posts one
        // request and waits for one reply. Any exception is swallowed and leaves all three ids
        // null.
        EventSynchronizer sync = new EventSynchronizer(_core, _styleMod);
        GetSelectedViewNodeEvt getSelectedViewNodeEvt =
                new GetSelectedViewNodeEvt(_styleMod);
        sync.addEventToPost(getSelectedViewNodeEvt);
        GetSelectedViewNodeRepEvt getSelectedViewNodeRepEvt = new GetSelectedViewNodeRepEvt();
        sync.addExpectedReplyEvent(getSelectedViewNodeRepEvt);
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);
        sync.go(0, 17);
        getSelectedViewNodeRepEvt = (GetSelectedViewNodeRepEvt)sync.getReplyEvent();
        selectedResServerId = getSelectedViewNodeRepEvt._serverId;
        selectedResFolderId = getSelectedViewNodeRepEvt._folderId;
        selectedResId = getSelectedViewNodeRepEvt._resourceId;
        // When the selected view node is a folder, its own resource id is used as the folder to
        // start in.
        if(getSelectedViewNodeRepEvt._isFolder){
          selectedResFolderId = getSelectedViewNodeRepEvt._resourceId;
        }
      }//try
      catch (Exception xcp) {
      }//catch

      ViewEntry newViewEntry = null;
      ResourceInfo newResourceInfo = null;

      try {
        // Fetches the resource info of the start folder; if that fails, the catch below falls back
        // to server-level info.
        newResourceInfo = folderFetcher.getResourceInfo(
            selectedResServerId, selectedResFolderId, selectedResFolderId,
            "guess", "guess", null);
        newViewEntry = new ViewEntry(newResourceInfo);
      }//try
      catch (Exception xcp2) {
        try{
          ResourceInfo localResourceInfo = folderFetcher.getLocalInfo();
          ObjectId initialObjectId = null;
          initialObjectId = localResourceInfo.getCachedServerId();
          PlaceInfo placeInfo = null;
          // If the selected server matches the local info's cached server, browsing starts at the
          // local info. Otherwise place info for that server is requested through another
          // synchronous event exchange. A null server id throws here, the exception is caught
          // below, and the view entry stays null.
          if (selectedResServerId.toString().equals(initialObjectId.toString())){
            newResourceInfo = localResourceInfo;
            newViewEntry = new ViewEntry(newResourceInfo);
          }//if
          else{
            ServerInfo servInfo
                = ServerList.getServerList().getServerInfo(selectedResServerId);
            GetPlaceInfoEvt getPlaceInfoEvt =
                new GetPlaceInfoEvt(_styleMod,
                                    servInfo,
                                    "guess",
                                    "guess",
                                    null);
            EventSynchronizer sync = new EventSynchronizer(_core, _styleMod);
            sync.addEventToPost(getPlaceInfoEvt);
            GetPlaceInfoRepEvt getPlaceInfoRepEvt = new GetPlaceInfoRepEvt();
            sync.addExpectedReplyEvent(getPlaceInfoRepEvt);
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);
            getPlaceInfoRepEvt = (GetPlaceInfoRepEvt)sync.getReplyEvent();
            placeInfo = getPlaceInfoRepEvt._placeInfo;
            newViewEntry = new ViewEntry(placeInfo);
          }
        }
        catch (Exception xcp3){
        }
      }//catch

      // Sets the chooser's title and name from the bundle and centres it on the core window.
      dialog.setTitle(_i18n.getString("selectStyles"));

     // do something about putting the name of the style sheet/stylesheetgroup that you want to import
     dialog.setName(_i18n.getString("openStyle"));
     dialog.centerOnCoreWnd();

     (dialog.getResourceChooser()).go(newViewEntry);


     // wait for the dialog to be dismissed
     if(dialog.showDlg() == 1) {
       // the user pressed the open button
       ResourceInfo selectedResource = dialog.getSelectedItem();
       if(selectedResource == null) {
         // nothing has been selected. Just return back
         return;
       }//if
       else {
         // Only the two style MIME types are accepted; any other resource gets an error message
         // that includes its name.
         if (!(selectedResource.getResourceMIMETypeRef().toString().equalsIgnoreCase("x-cmapstylesheet/x-storable")
              || selectedResource.getResourceMIMETypeRef().toString().equalsIgnoreCase("x-cmapstylesheetgroup/x-storable"))){
               new CoreOptionPane(_i18n.getString("errorMsgOpenTittle"),
               _i18n.getString("errorMsgOpen1") + selectedResource.getResourceName() + _i18n.getString("errorMsgOpen2"),
                                  2).showMessage();
         }//if
         else{
           // LoadResource receives the current selection path and the tree, and start begins the
           // load.
           TreePath selectedElement = _tree.getSelectionPath() ;
           LoadResource resourceLoader =
               new LoadResource(_core, selectedResource, _styleMod, selectedElement, _tree);
           resourceLoader.start();
         }//else
       }//else
     }//if
    }//actionPerformed end
  }//inner class importListener


  class exportListener implements ActionListener {
    public void actionPerformed( ActionEvent ae) {
        // saveStyle runs on a separate named thread, so the event thread is not held while the
        // style is saved.
        if(isPathSelected()){
          new Thread("SSPanel-SaveStyle") {
            public void run() {
              _styleMod.saveStyle();
            }
          }.start();
        }
    }//actionPerformed end
  }//inner class exportListener


  class removeListener implements ActionListener {
    public void actionPerformed( ActionEvent ae) {
      // Runs removeElements only after isPathSelected has confirmed a selection, and shows
      // isPathSelected's error otherwise.
      if (isPathSelected()){
        removeElements();
      }
    }//actionPerformed end
  }//inner class removeListener


   /**
    * The mouse controller used to detect the present and future selections of the items.
    */
  class MyMouseAdapter extends MouseAdapter {

    /**
     * Left press on a row with a single click sets the module's enable flags for a selection and
     * applies the sheet if the node holds one. Left press on empty space clears the selection and
     * sets the flags for no selection. Right press sets flags for the row and shows the context
     * popup.
     */
    public void mousePressed(MouseEvent e){
      int selRow = _tree.getRowForLocation(e.getX(), e.getY()) ;
      TreePath selPath = _tree.getPathForLocation(e.getX(), e.getY());
      if(SysUtils.isLeftClick(e))  {

        if(selRow != -1) {
          if(e.getClickCount() == 1) {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)_tree.getLastSelectedPathComponent();
            // When no node is selected, the flags are left unchanged.
            if (selectedNode == null) return;
            _export.setEnabled(true);
            _styleMod._enableNewStyle = true;
            _styleMod._enableSaveStyle = true;
            _styleMod._enableNewGroup = false;
            _styleMod._enableCopy = true;
            _styleMod._enableCut = true;
            _styleMod._enableDelete = true;
            _styleMod._enableRename = true;

            if( selectedNode instanceof SSLeaf  && ((SSLeaf)selectedNode)._ss != null){
               StyleSheet nss = ((SSLeaf)selectedNode)._ss;
               // The connection line style key is removed from the stored sheet itself before it
               // is applied, so applying from the tree never carries that attribute.
               nss.remove("nlk.base.graphicalconnection.line.style");
               _styleMod.applyStyle(nss);    // select the styleSheet
               _styleMod._enableSetDefault = true;
            }
            else
                    _styleMod._enableSetDefault = false;
      }//if
      else {
        // A double click has no action of its own here.
        if(e.getClickCount() == 2) {
        }//if
      }//else
      }//if
      else {
        _tree.setSelectionPath(null) ;
        _export.setEnabled(false) ;
        _styleMod._enableNewStyle = false ;
        _styleMod._enableSaveStyle = false ;
        _styleMod._enableNewGroup = true ;
        _styleMod._enableCopy = false ;
        _styleMod._enableCut = false ;
        _styleMod._enableDelete = false ;
        _styleMod._enableSetDefault = false ;
        _styleMod._enableRename = false ;
      }//else
    }//if
    else if ( SysUtils.isRightClick(e) ){

    		// The popup is only shown when the current map component sits in a displayable dialog
    		// parent frame; otherwise the press is ignored.
    		CMapComponent cmapComponent = _styleMod.getCurrentCMapComponent();
    		// the popup needs a displayable map window
    		if(cmapComponent == null 
    			|| (cmapComponent.getContainingCoreWnd() ==null)
    			|| (cmapComponent.getContainingCoreWnd().getDialogParentFrame() == null)
    			|| cmapComponent.getContainingCoreWnd().getDialogParentFrame().isDisplayable() == false)
    				return;
          if(selPath != null){
            // Right-clicking an unselected row replaces the selection with that row, while
            // right-clicking inside an existing selection keeps it.
            if(!_tree.isPathSelected(selPath))
                _tree.setSelectionRow(selRow);
            _styleMod._enableDelete = true;
            _styleMod._enableCut = true;
            // With one node selected, renaming is allowed. A sheet also allows set-as-default,
            // except that the unnamed default sheet cannot be deleted, cut or renamed. A group
            // allows a new style instead. With several nodes selected, rename and set-as-default
            // are off.
            if(_tree.getSelectionPaths().length == 1)
            {
              _styleMod._enableRename = true;
              DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)_tree.getLastSelectedPathComponent();
              if( selectedNode.isLeaf() && selectedNode.getAllowsChildren() == false){
                _styleMod._enableSetDefault = true;
                // the unnamed default map style cannot be deleted, cut or renamed
                if (((SSLeaf)selectedNode)._ss != null
                    && ((SSLeaf)selectedNode)._ss.getName() == null){
                  _styleMod._enableDelete = false;
                  _styleMod._enableCut = false;
                  _styleMod._enableRename = false;
                }//if
                }//if
              else {
                _styleMod._enableNewStyle = true;
                _styleMod._enableSetDefault = false;
              }//else
            } else{
              _styleMod._enableSetDefault = false;
              _styleMod._enableRename = false;
            }//else

            _styleMod._enableNewGroup = false ;
            _styleMod._enableCopy = true ;
          }
          else{
          		_tree.setSelectionPath(null) ;
              // Component.enable(false) is the deprecated form of setEnabled(false).
              _export.enable(false) ;
              _styleMod._enableNewStyle = true ;
              _styleMod._enableSaveStyle = false ;
              _styleMod._enableNewGroup = true ;
              _styleMod._enableCopy = false ;
              _styleMod._enableCut = false ;
              _styleMod._enableDelete = false ;
              _styleMod._enableSetDefault = false ;
              _styleMod._enableRename = false ;
            }//else

          try {
            // The flags above are all set before the core builds the "StyleSheetTreePopup" menu,
            // which is then shown at the press location.
            _core.createPopup(_styleMod._coreWnd,
             _styleMod._coreWnd.getViewInFocus(), "StyleSheetTreePopup", e.getComponent())
               .show(e.getComponent(), e.getX(), e.getY());

          }//try
          catch (Exception ex) {

            System.out.println("Printing stack trace in StylePalette::MyMouseAdapter");
            ex.printStackTrace() ;
          }//catch
        } //if
      }//mousePressed

      /**
       * Without Shift or Control held, a release over a multiple selection shrinks it to the row
       * under the pointer, or to nothing over empty space. Example: rows 1 to 3 selected, plain
       * release on row 2 leaves only row 2 selected.
       */
      public void mouseReleased (MouseEvent e){
          // keep the multiple selection while shift or control is down
        if(_keyListener._multipleSelection == true) return;
        if(_tree.getSelectionCount() > 1) {
          TreePath path =  _tree.getPathForLocation(e.getX(), e.getY());
          _tree.setSelectionPath(null);
          if(path != null)
            _tree.setSelectionPath(path);
        }//if
        else
          return;
      }//mouseReleased
    }//inner class MyMouseAdapter


    /**
     * Tracks the Shift and Control modifiers for mouseReleased and maps keyboard shortcuts to
     * module actions while the tree has focus.
     */
    private class MyKeyListener implements KeyListener {

      public MyKeyListener() {}
      /**
       * Shift or Control down flags multiple selection for mouseReleased. The C, X and V shortcuts
       * need Control.
       */
      public void keyPressed(KeyEvent kEvt) {
        // The flag is set on both press and release, so releasing the last modifier key clears it.
        if(kEvt.isShiftDown() || kEvt.isControlDown()  ) {
            _multipleSelection = true;
        }//if
        else {
          _multipleSelection = false;
        }//else

        if(kEvt.isControlDown() && kEvt.getKeyCode() == KeyEvent.VK_C) {
           _styleMod.handleStyleTreeCopy();
        }//if
        if(kEvt.isControlDown() && kEvt.getKeyCode() == KeyEvent.VK_X) {
          _styleMod.handleStyleTreeCut();

        }//if
        if(kEvt.isControlDown() && kEvt.getKeyCode() == KeyEvent.VK_V) {
          _styleMod.handleStyleTreePaste();
        }//if

        // Enter only prints a trace line.
        if(kEvt.getKeyCode() == KeyEvent.VK_ENTER) {
          System.out.println("edit style") ;
        }//if enter

        if(kEvt.getKeyCode() == KeyEvent.VK_DELETE) {
          // Delete goes through the same confirmation as the other delete paths.
          removeElements() ;
        }//if
      }//keyPressed

      public void keyTyped(KeyEvent kEvt) {

      }//keyTyped

      public void keyReleased(KeyEvent kEvt) {
        // When the modifier key itself is released, isShiftDown and isControlDown already report
        // false, so the flag drops.
        if(kEvt.isShiftDown() || kEvt.isControlDown() ) {
            _multipleSelection = true;
        }//if
        else {
          _multipleSelection = false;
        }//else
      }//keyReleased

    /**
     * Read by MyMouseAdapter.mouseReleased to decide whether to keep a multiple selection.
     */
    boolean _multipleSelection = false;
  }//inner class MyKeyListener


  private class StyleTreeCellRenderer extends DefaultTreeCellRenderer{
    public StyleTreeCellRenderer() {} ;

    /**
     * Labels each SSLeaf with its sheet or group name; a missing or empty name is shown as the
     * localized default map style name. The default sheet is shown in bold italic, every other
     * node in plain type. The default is the map's default named sheet, or, when the map has none,
     * the unnamed sheet.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                 boolean leaf, int row, boolean hasFocus) {

      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus) ;


      // Both fonts are static and are built once from the font of the first rendered cell, then
      // shared by every panel.
      if (defFont == null) {
        Font currentFont = getFont();
        defFont = new Font(currentFont.getFontName(),
                          Font.BOLD | Font.ITALIC, currentFont.getSize());
        nonDefFont = new Font(currentFont.getFontName(),
                          Font.PLAIN, currentFont.getSize());
      }//if
      if(value instanceof SSLeaf) {
        String str = new String() ;
        SSLeaf leaf2 =  (SSLeaf)value ;
        GraphicalConceptMap currentMap = _styleMod.getCurrentGraphicalConceptMap();
        StyleSheet defaultStyle = null;
        if (currentMap != null)
          defaultStyle = currentMap.getDefaultNamedStyleSheet();
        boolean isDefault = false;

        if(leaf2._ss != null) {
          str = leaf2._ss.getName() ;
          // Example: with no default named sheet on the map, the unnamed map sheet is drawn bold
          // italic and labelled with the default map style name.
          if(defaultStyle == leaf2._ss
                    || (defaultStyle == null
                    && (str == null || str.length() == 0)))
            isDefault = true;
        }//if
        else if(leaf2._ssg != null) {
          str = leaf2._ssg.getName() ;
        }//else
        if(str == null || str.length() == 0) {
          str = _i18n.getString("defaultMapStyleName");
        }
        if (isDefault)
          setFont(defFont);
        else
          setFont(nonDefFont);
        setText(str) ;
      }//if
      return this ;
    }//getTreeCellRendererComponent end
  }//inner class StyleTreeCellRenderer



  /**
   * Cell editor for renaming style sheets and style sheet groups in the tree.
   */
  private class StyleTreeCellEditor  extends DefaultTreeCellEditor {


    /**
     * The listener receives the node being edited through setSSLeaf before each edit starts.
     */
    private StyleCellEditorListener _mcel;
    public StyleTreeCellEditor(JTree tree, DefaultTreeCellRenderer tcr) {
      super(tree, tcr) ;
      _mcel = new StyleCellEditorListener();
      addCellEditorListener(_mcel) ;
    }//constructor end

    /**
     * Starts an edit on the node's label text instead of on the node itself and selects all of it.
     * The first child of the editor container is assumed to be the text field. For a node without
     * a label, editing is stopped and null is returned.
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                boolean isSelected, boolean expanded,
                                                boolean leaf, int row) {
      // edit the label of the SSLeaf
      Component myComponent = null ;
      String label = null ;
      if(value instanceof SSLeaf) {
          SSLeaf leaf2 = (SSLeaf)value ;
          _mcel.setSSLeaf(leaf2) ;
          label = leaf2.getLabel()  ;
      }//if
      if (label != null) {
        myComponent = super.getTreeCellEditorComponent(tree, label, true, expanded, leaf, row) ;
        JTextField str =  (JTextField) ((Container)myComponent).getComponent(0);
        str.selectAll() ;
      }//if
      else{
        stopCellEditing();
      }

      return myComponent ;
    }//getTreeCellEditorComponent end

    public boolean isCellEditable(EventObject event) {

      // The check uses the last selected node, not the node at the event position. The unnamed
      // default sheet, with a null or empty name, is never editable; everything else follows
      // DefaultTreeCellEditor's own rules.
      SSLeaf leaf2 = (SSLeaf)_tree.getLastSelectedPathComponent();
      if ( leaf2 != null && leaf2._ss != null){

        StyleSheet  node = leaf2._ss;
        if (node.getName() == null
              || node.getName().equalsIgnoreCase("")){
          // the unnamed default style cannot be renamed
          return false;
        }

      }
      return super.isCellEditable(event);
    }//isCellEditable()

  }//inner class StyleTreeCellEditor

  private class StyleCellEditorListener implements CellEditorListener{
    private SSLeaf _ml;

    /**
     * Validates and applies a rename. Siblings come from the sheet's own parent, or from the root
     * for a group. An invalid name shows a message and rolls back through fixNode. A name equal to
     * the old one ignoring case changes nothing, so "style" to "Style" is not applied. A valid new
     * name is written to the sheet or group and the map is marked modified.
     */
    public void editingStopped(ChangeEvent ce) {
      // If the name entered is not valid, show an error dialog and
      // roll back to the previous name
      DefaultMutableTreeNode parent = null ;
      int index = -1 ;
      TreePath zePath = _tree.getSelectionPath();
      DefaultMutableTreeNode selected = (DefaultMutableTreeNode)  zePath.getLastPathComponent();
      if( selected.isLeaf() && !selected.getAllowsChildren() ){
         parent = (DefaultMutableTreeNode)selected.getParent() ;
         index = parent.getIndex(selected) ;
      }//if
      else {
        parent = (DefaultMutableTreeNode)_model.getRoot() ;
         index = parent.getIndex(selected) ;
      }//else

      AbstractCellEditor nlkce = (AbstractCellEditor)ce.getSource();

      // The editor value is a String because getTreeCellEditorComponent started the edit with the
      // label text.
      String str = (String)nlkce.getCellEditorValue() ;
      str = str.trim() ;
      String verification = isValidName(str, parent, selected) ;
      if(verification != null) {
        CoreOptionPane.showMessage(_i18n.getString("invalidNameTitle"),
                                   verification, 0) ;
        //do not allow this name so just roll back the change
        fixNode();
        return;
      }//if

      if(_ml.getLabel().equalsIgnoreCase(str)){
        return;
      }//if

      if( selected.isLeaf() && !selected.getAllowsChildren() ) {
        // _ml is the node passed to setSSLeaf when this edit began, and it is taken to be the
        // selected node.
        _ml._ss.setName(str);
      }//if
      else {
        _ml._ssg.setName(str) ;
      }
      DefaultTreeModel model = (DefaultTreeModel)_tree.getModel() ;
      // nodeChanged makes the tree re-render the row with the new name.
      model.nodeChanged(selected) ;
      //set the flag of modification on the Map
      GraphicalConceptMap currentMap = _styleMod.getCurrentGraphicalConceptMap();
      setMapAsModified(currentMap);


    }//editingStopped

    public void editingCanceled(ChangeEvent ce) {
      // A cancelled edit is also rolled back, so the node is rebuilt from its sheet or group.
      fixNode() ;
    }//editingCanceled




    public StyleCellEditorListener() {

    }//
   /**
    * fixNode put back the original stylesheet named in case of an attempt to name the style sheet
    * with a wrong name
    */
    public void fixNode() {
      // Restores the node by rebuilding it. A sheet gets a fresh SSLeaf at the same index, which
      // is then reselected. A group is removed and added back through addStyleGroup at the same
      // index without the modified flag; that rebuilds its children, reruns the duplicate-name
      // check and leaves the group collapsed.
      DefaultMutableTreeNode parent = null ;
      int index = -1 ;
      TreePath zePath = _tree.getSelectionPath();
      DefaultMutableTreeNode selected = (DefaultMutableTreeNode)  zePath.getLastPathComponent();

      if( selected.isLeaf() && !selected.getAllowsChildren() ) {
        parent = (DefaultMutableTreeNode)selected.getParent() ;
        index = parent.getIndex(selected) ;

        StyleSheet ss = _ml._ss ;
        SSLeaf os = new SSLeaf(ss) ;
        _model.removeNodeFromParent(selected) ;
        _model.insertNodeInto(os, parent, index) ;
        // Now make sure we can see the element.
        TreePath treePath = new TreePath( os.getPath() ) ;
        _tree.setSelectionPath(treePath) ;
      }//if
      else {
        parent = (DefaultMutableTreeNode)_model.getRoot() ;
        index = parent.getIndex(selected) ;

        StyleSheetGroup ssg = _ml._ssg ;
        _model.removeNodeFromParent(selected) ;
        addStyleGroup(ssg, index, false);
    }//else

    }//fixNode end




    /**
     * Called from getTreeCellEditorComponent at the start of every edit; editingStopped and
     * fixNode read _ml.
     */
    public void setSSLeaf(SSLeaf aff) {
      _ml = aff ;
    }//setSSLeaf end

  }//inner Class StyleCellEditorListener

  // Start Of Settings

  public static Font defFont = null;
  /**
   * Static renderer fonts, bold italic for the default style and plain for the rest, shared by all
   * panels and built on first render.
   */
  public static Font nonDefFont = null;

  /**
   * Owner module that supplies the current map and core window and holds the enable flags this
   * panel sets.
   */
  protected StyleSheetMod    _styleMod ;
  protected Core             _core ;
  /**
   * Tree with custom renderer and editor; its model is swapped whenever getStylesFromMap runs.
   */
  protected SSTree           _tree ;
  private   JPanel           _buttonPane ;
  private   JPanel           _treePanel ;
  private   JPanel           _panelTitle ;
  protected JPanel           _title ;
  private   JButton          _hide ;
  private   JButton          _edit ;
  private   JButton          _add2 ;
  private   JButton          _export ;
  private   JButton          _import ;
  private   JScrollPane      _scrollTree;
  private   MyKeyListener    _keyListener ;


  /**
   * Icons are static and loaded once, on the first initComponents.
   */
  private static ImageIcon   _hideIcn ;
  protected static ImageIcon   _folderIcon ;
  protected static ImageIcon   _openFolder ;
  protected static ImageIcon   _styleSheetIcon ;
  /**
   * Root and model currently shown; they are replaced by the current map's cached model in
   * getStylesFromMap.
   */
  protected DefaultMutableTreeNode _top ;
  protected DefaultTreeModel _model ;
  private TreeSelectionModel _selectionModel ;
  /**
   * Feedback view shown when the panel is hidden; it receives add notifications.
   */
  protected SSFeedBack    _feedBack ;


  /**
   * Static bundle for named-style texts, overwritten by every constructor.
   */
  private static I18N _i18n;

  /**
   * Sentinel returned by the input methods on cancel; callers compare it ignoring case.
   */
  public static final String CANCEL = "cancel";

  /**
   * Key under which each map caches its tree model as a transient value.
   */
  public static final String NAMED_STYLESHEETS_TREE_MODEL = "named.stylesheets.tree.model";

  // End of Settings


}//class SSPanel end
