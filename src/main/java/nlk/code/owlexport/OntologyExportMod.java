package nlk.code.owlexport;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;

import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.i18nWrapper;

public class OntologyExportMod implements Module {
	
	/**
	 * Internationalization Wrapper
	 */
	protected static i18nWrapper _i18n = new i18nWrapper("nlk.code.owlexport.encodings.OntologyExportMod");
	
	/** Folder Browser export menu entry name */
	public static final String FBMTXT = "Export_Ontology_into";
	/** Cmap window export menu entry name */
	public static final String CWMTXT = "Ontology_File";
	
	/** 
	 * Owl Ontology Menu Name
	 */
	
	public static final String OWL_FORMAT_MENU = "OWL";
	public static final String  N_TRIPLE_FORMAT_MENU = "N-TRIPLE";
	public static final String N3_PP_FORMAT_MENU = "N3-PP";
	public static final String N3_PLAIN_FORMAT_MENU = "N3-PLAIN";
	public static final String N3_TRIPLE_FORMAT_MENU = "N3-TRIPLE";
	public static final String TURTLE_FORMAT_MENU = "TURTLE";

	/*
	 * Comment Prefix to contain the appearance information (color, style) 
	 * of the different nodes and links in the Cmap.
	 */
	public static final String CMAP_APPEARANCE_COMMENT = "<!-- Cmap Appearance Data";

	private Core _core = null;
	protected static OntologyExportMod _this= null;
	private ExportSessionManager _session;
	
	public ExportSessionManager getSession(){
		return _session;
	}
	
	public Core getCore(){
		return _core;
	}
	/**
	 * Allows other modules to get this module. Returns null until this
	 * module's 'initialize' method has been called.
	 * @return The single instance of this module
	 */
	public static Module getModule(){
		return _this;
	}
	
	/**
	 * _this is set here, so getModule returns null until initialization. The session manager needs
	 * both the core and this module, so it is built last.
	 */
	public void initialize(Core core) throws Exception {
		_core = core;		
		_this = this;
		_session = new ExportSessionManager(_core, _this);
	}

	public void registerDSTypes() throws Exception {
		//not needed at this point
	}

	public void registerPopupTypes() throws Exception {
		//noop
	}

	/**
	 * Adds the export menus and the format menu items to the Folder Browser
	 * and Cmap windows.
	 */
	public void addMenus() throws Exception {
		
		MenuParams mparams = null;
		
		// The Export parent menu is added before its submenus in each window; the submenu paths
		// are built on "File/Export/".
		String TEXT_LEVEL = "Export";
	    int OWLMENU_POSITION1 = 8500;   
	    mparams = new MenuParams(TEXT_LEVEL, OWLMENU_POSITION1);
	    _core.addWndMenu(this, "FolderBrowserWnd", "File/Export/", mparams);	    
		// The number in the second argument sets the position inside the Export menu.
		mparams = new MenuParams(_i18n.getString("export.ontology.into.format"), 1);
		_core.addWndMenu(this, "FolderBrowserWnd","File/Export/" + FBMTXT, mparams);//last value is position
		
		TEXT_LEVEL = "Export";
	    int OWLMENU_POSITION2 = 3000;   
	    mparams = new MenuParams(TEXT_LEVEL, OWLMENU_POSITION2);
	    _core.addWndMenu(this, "CMapWnd", "File/Export/", mparams);
		
		mparams = new MenuParams(_i18n.getString("ontology.file.in.format"), 2);
		_core.addWndMenu(this, "CMapWnd", "File/Export/" + CWMTXT, mparams);
				
		// The same item parameters are given to both windows, so each format sits at the same
		// position in the Folder Browser and the Cmap window.
		MenuItemParams miparams = new MenuItemParams(OWL_FORMAT_MENU, 1);
		_core.addWndMenuItem(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ OWL_FORMAT_MENU, miparams);
		_core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"+ OWL_FORMAT_MENU, miparams);
		
	    miparams = new MenuItemParams(N_TRIPLE_FORMAT_MENU, 2);
		_core.addWndMenuItem(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ N_TRIPLE_FORMAT_MENU, miparams);
		_core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"+ N_TRIPLE_FORMAT_MENU, miparams);
		
	    miparams = new MenuItemParams(N3_PP_FORMAT_MENU, 3);
		_core.addWndMenuItem(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ N3_PP_FORMAT_MENU, miparams);
		_core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"+ N3_PP_FORMAT_MENU, miparams);
		
	    miparams = new MenuItemParams(N3_PLAIN_FORMAT_MENU, 4);
		_core.addWndMenuItem(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ N3_PLAIN_FORMAT_MENU, miparams);
		_core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"+ N3_PLAIN_FORMAT_MENU, miparams);
		
	    miparams = new MenuItemParams(N3_TRIPLE_FORMAT_MENU, 5);
		_core.addWndMenuItem(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ N3_TRIPLE_FORMAT_MENU, miparams);
		_core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"+ N3_TRIPLE_FORMAT_MENU, miparams);
		
	    miparams = new MenuItemParams(TURTLE_FORMAT_MENU, 6);
		_core.addWndMenuItem(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ TURTLE_FORMAT_MENU, miparams);
		_core.addWndMenuItem(this, "CMapWnd", "File/Export/" + CWMTXT + "/"+ TURTLE_FORMAT_MENU, miparams);
	}

	public void addEvtHandlers() throws Exception {
		// Subscribe to the opening and closing of Cmap windows.
		int priority = 17;
		int pos;
		int fb_mitempos = 21000, cw_mitempos = 3500, fb_popupmpos = 1500, fb_popupspos = 2000;
		try {
			// Positions may be overridden by numbers in the i18n bundle. A missing key or a value
			// that is not a number is ignored, and the defaults stay.
			pos = Integer.parseInt( intl("fb_mitem_pos") );
		} catch (Exception e) {}
		try {
		pos = Integer.parseInt( intl("cw_mitem_pos") );
		} catch (Exception e) {}
		try {
		// fb_popupmpos is assigned before the second parse, so a bad "fb_popup_spos" still keeps
		// the first override.
		fb_popupmpos = Integer.parseInt( intl("fb_popup_mpos") );
		pos = Integer.parseInt( intl("fb_popup_spos") );
		} catch (Exception e) {}
    	MenuItemChosenEvt miceObj = new MenuItemChosenEvt();
		// Every handler is registered with the same priority. The handlers are named by string, so
		// a rename must be matched here.
		_core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(), this, "CMapWndOpenedEvtHandler", priority);
		_core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this, "CMapWndClosedEvtHandler", priority);
		
		// All six Folder Browser formats go to one handler. The chosen format has to be read from
		// the event by the session manager.
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ OWL_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeOntology", priority);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ N_TRIPLE_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeOntology", priority);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ N3_PP_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeOntology", priority);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ N3_PLAIN_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeOntology", priority);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ N3_TRIPLE_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeOntology", priority);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd","File/Export/" + FBMTXT + "/"+ TURTLE_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeOntology", priority);
		
		// Voting is registered with false here and true for the popup item below; the flag is
		// passed to the core as given.
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Export/" + FBMTXT, false);
		//Export cmap into file
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT+ "/" + OWL_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeCmap", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT+ "/" + N_TRIPLE_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeCmap", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT+ "/" + N3_PP_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeCmap", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT+ "/" + N3_PLAIN_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeCmap", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT+ "/" + N3_TRIPLE_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeCmap", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/" + CWMTXT+ "/" + TURTLE_FORMAT_MENU, 
				new MenuItemChosenEvt(), this, "handleExportCodeCmap", priority);
		
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "File/Export/" + CWMTXT, false);
		
//		Register the popup items for the Folder Browser view window
				
				MenuItemParams params;
				params = new MenuItemParams(
						_i18n.getString("Export_Ontology_into"),
						fb_popupmpos);
				// The popup item uses the same key as FBMTXT, and the i18n bundle supplies its
				// label.
				_core.addPopupMenuItem(this, "FolderBrowserWndPopup",
						"Export_Ontology_into", params);
											
				// Register them to receive the all the menu option commands:
								
				_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", 
						"Export_Ontology_into", miceObj, this, "FBWndPopupOntologyExportMenuItemEvtHandler", priority);				
				_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
						"Export_Ontology_into", true);

				_core.registerForPopupEvt(this, "FolderBrowserWndPopup", 
						new PopupOpeningEvt(), this, "handlePopupOpenEvt", priority);
				
				
				// Watch to see when ViewNodes in the Folder Browser get selected/deselected.
				_core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "ViewNodeSelectedEvtHandler", priority);
				_core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "ViewNodeDeselectedEvtHandler", priority);
		
	}

	/**
	 * Loads DSInstances appropriate for this module into memory if they haven't been loaded
	 * already. Note: global parameters can be shared between instances of the same module
	 * (meaning they will share data) by providing them all with the same instanceID
	 */
	public void addDSInstances() throws Exception {
		//none at this point
	}
	/**
	 * Allows this module to request DSInstances or global 
	 * parameters for read-only use
	 */
	public void getFromCore() throws Exception {
		//noop
	}

	/**
	 * Final startup tasks once entire app base is up
	 */
	public void initCompleted() {
		//noop
	}
	
	/**
	 * Module name
	 */
	public String getName() {
		return "OntologyExportMod";
	}
	
	/**
	 * Module version
	 */
	public String getVersion() {
		return "1.0";
	}
	
	/**
	 * Description of module
	 */
	public String getDescription() {
		return "Exports CODE Ontologies and Cmaps into the selected ontology format; OWL, N-TRIPLE, N3-PP, N3-PLAIN, N3-TRIPLE or TURTLE";
	}
	
	/**
	 * Is it ok to terminate
	 */
	public boolean okToTerminate() {
		// If this application were able to tell the application "no - don't close" on certain 
		//cases, then it could do so here.
		return true;
	}

	/**
	 * First cleanup chores before termination.
	 */
	public void preliminaryCleanup() throws Exception {
		//noop
	}
	/**
	 * Final tidy up chores before termination.
	 */
	public void finalCleanup() {
		//noop
	}
	
	/*
	 * gets the e-mail address where the user can ask questions about the internal workings 
	 * of this module
	 */
	public String getAuthorAddress() {
		return "author@mail.example;";
	}
	
	/**
	 * Handlers are synchronized on this module, so session updates from window, selection and
	 * popup events do not run at the same time.
	 */
	public synchronized void CMapWndOpenedEvtHandler(WndOpenedEvt evt) {
		// this method will be called whenever the CMapWnd is opened.
		_session.CMapWindowOpened(evt);
	}
	
	public synchronized void CMapWndClosedEvtHandler(WndClosedEvt evt) {
		_session.CMapWindowClosed(evt);
	}
	
	/**
	 * This handler and handleExportCodeCmap are not synchronized, unlike the others, and forward
	 * to the session manager.
	 */
	public void handleExportCodeOntology(MenuItemChosenEvt evt) throws Exception {
		msg("Running handleExportCodeOntology");
		 _session.FBWndOntologyExportMenuItemHandler(evt);
	}
	
	public void handleExportCodeCmap(MenuItemChosenEvt evt){
		msg("Exporting cmap handler");
		_session.CMapWndOntologyExportMenuItemHandler(evt);
	}
	/**
	 * The user selected a ViewNode.
	 * @param evt Information of the ViewNode type.
	 */
	public synchronized void ViewNodeSelectedEvtHandler(ViewNodeSelectedEvt evt) {
		msg("ViewNodeSelectedEvtHdlr");
		_session.update(evt);
	}

	/**
	 * The user deselected a ViewNode.
	 * @param evt Information of the ViewNode Type.
	 */
	public synchronized void ViewNodeDeselectedEvtHandler(ViewNodeDeselectedEvt evt) {
		msg("ViewNodeDeselectedEvtHdlr");
		_session.update(evt);
	}

	/**
	 * User wants to open a popup.
	 * @param evt Information of the popup.
	 */
	public synchronized void handlePopupOpenEvt(PopupOpeningEvt evt) { 
		msg("handlePopupOpenEvt");
		_session.update(evt);
	}

	/**
	 * Processes the Ontology Export menu item chosen event in the Folder Browser.
	 * 
	 * @param evt Event corresponding to the Owl option selected
	 */
	public synchronized void FBWndOntologyExportMenuItemEvtHandler( MenuItemChosenEvt evt) {
		msg("Running FBWndOntologyExportMenuItemEvtHandler");
		_session.FBWndOntologyExportMenuItemHandler( evt);
	}
	
	/**
	 * Processes the Ontology Export menu item chosen event in the Cmap.
	 * 
	 * @param evt Event corresponding to the Owl option selected
	 */
	public synchronized void CMapWndOntologyExportMenuItemEvtHandler( MenuItemChosenEvt evt) {
	    msg("Running CMapWndOntologyExportMenuItemEvtHandler");
		_session.CMapWndOntologyExportMenuItemHandler( evt);
	}
	
	
	/**
	 * Processes the Ontology Export popup menu item chosen event in the Folder Browser.
	 * 
	 * @param evt Event corresponding to the Owl option selected
	 */
	public synchronized void FBWndPopupOntologyExportMenuItemEvtHandler( MenuItemChosenEvt evt) {
		msg("Running FBWndOntologyExportMenuItemEvtHandler");
		_session.FBWndOntologyExportMenuItemHandler(evt);
	}
	
	//IntlStrings sugar methods for dealing with intlstrings_ and their encodings
	
	public static String intl( String key)
	{
		// Used for the menu position overrides in addEvtHandlers. This getstr call is separate
		// from the getString calls used for menu text.
		return _i18n.getstr( key);
	}
	/**
	 * Print out a message using standard stdout
	 * @param message Message to log.
	 */
	protected static void msg(String message) {
		System.out.println("OntologyExportMod: " +message);
	}
	
	/**
	 * Same as msg, but without header.
	 */
	protected static void msgnoh(String message) {
		System.out.println(message);
	}
	
}
