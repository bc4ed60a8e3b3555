package nlk.mom;

import core.base.Core;
import core.base.CoreCnt;
import core.base.MenuItemParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;
import core.util.SysUtils;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.CMapSettings;
import nlk.util.i18nWrapper;

public class MomMod extends CoreCnt implements Module {
    private static i18nWrapper _i18n = new i18nWrapper("nlk.mom.encodings.MomMod");

    /* GUI related constants */

    public static final String FILEMITEM      = "File";
    /**
     * These strings come from the locale bundle when the class is loaded, so they follow the
     * locale active at that time.
     */
    public static final String FILEMITEM_MENU = _i18n.getstr("fb_file_mitem");
    public static final String FBMTXT         = _i18n.getstr("fb_mom_mitem");
    /**
     * Text used both to add the popup item and to register its handler and voting, so the same
     * string must be kept in all three calls.
     */
    public static final String MPOPUPTXT      = Mom.MOM_TXT + "...";
    public static final String CWMTXT         = _i18n.getstr("cmapwnd_mom_mitem");
    public static final String CWEDITMITEM    = "File";
    public static final String CWEDITMITEM_MENU = _i18n.getstr("cmapwnd_edit_mitem");

    /* The core instance handed to us in method "initialize". */
    private Core _core = null;
    /* Reference to this same module */
    private static MomMod _thisModule = null;

    /* The manager in charge of the MOM sessions */
    protected MomSessionManager _session = null;

    protected String _myViewRootNode = "My Cmaps";

    private String _moduleName;
    private String _moduleInfo;
    private String _version;
    private String _description;
    private String _authorEmailAddress;


    public MomMod() {
        // The last constructed instance becomes the one that getMomMod() returns.
        _thisModule = this;

        _moduleInfo = _i18n.getstr("module_info");
        _moduleName = getName();
        _description = getDescription();
        _version = "$Revision: 1.27 $";

        // Address to be used for reporting bugs to the developers.
        _authorEmailAddress = "dev-list@mailhost.example";

        _thisModule = this;
    }

    /* Static method 'getMomMod' used by external entities to get the 
       module */
    public static MomMod getMomMod() {
        return _thisModule;
    }

    /**
     * Must run before addEvtHandlers and the event handlers, because they use _core and _session.
     */
    public void initialize( Core coreObj ) throws java.lang.Exception {
        if (coreObj == null) {
            throw new NullPointerException( "core" );
        }
        _core = coreObj;
        _session = new MomSessionManager(_core, this);
    }

    public String getName() {
        return _i18n.getstr("module_name");
    }
    public String getVersion() {
        return _version;
    }
    public String getDescription() {
        return _i18n.getstr("module_desc");
    }
    public void registerDSTypes() throws java.lang.Exception {}

    protected static String i18n(String key) {
        return _i18n.getstr(key);
    }

    public void registerPopupTypes() throws java.lang.Exception {}
    public void addMenus() throws java.lang.Exception {}

    /* Adds the Mom menu items to the CMapWnd, the FolderBrowserWnd and the
       FolderBrowserWnd popup, and registers the handlers for their events and
       for the window, module and popup events the module listens to.
    */


    public void addEvtHandlers() throws java.lang.Exception {
        // One priority shared by every registration this module makes.
        int priority = 17;

        /******* THE KEY PRESS FOR THE MENU ITEMS *************/
        KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_M, SysUtils.metaMask());

        /******* THE POSITION OF WHERE TO PLACE THE ITEM IN CMAPWND *************/
        int cwMPosition = 21000;
        /******* THE POSITIONS OF WHERE TO PLACE THE ITEMS IN FBWND *************/
        int WMPos = 3500;
        // Defaults used when a position key in the bundle is missing or not an integer.
        int MPPos = 1500; int SPPos = 2000;
        try {
            WMPos  = Integer.parseInt(_i18n.getstr("fb_mitem_pos"));  
        } catch (Exception ignore) {}// otherwise, defaults
        try {
            cwMPosition  = Integer.parseInt(_i18n.getstr("cw_mitem_pos"));  
        } catch (Exception ignore) {}// otherwise, defaults
        // Both popup positions share one try, so if the second fails to parse, MPPos keeps its
        // parsed value while SPPos keeps its default.
        try {
            MPPos  = Integer.parseInt(_i18n.getstr("fb_popup_mpos"));
            SPPos  = Integer.parseInt(_i18n.getstr("fb_popup_spos"));
        } catch (Exception ignore) {}

        /***** the MenuItem Params of the menu items *********/
        MenuItemParams momFBWormMparams = new MenuItemParams(FILEMITEM_MENU, WMPos, KeyEvent.VK_M, keystroke);
        MenuItemParams momFBPopupMparams = new MenuItemParams(FBMTXT, MPPos, KeyEvent.VK_M, keystroke);
        MenuItemParams momCWWormMparams = new MenuItemParams(CWMTXT, cwMPosition, KeyEvent.VK_M, keystroke);
        MenuItemChosenEvt evt = new MenuItemChosenEvt();

        /**** 1. Window and module Evt Handlers **********/
        /* Tell the core that we want to get knowledge of the 
           WndOpenedEvt that will be triggered by a CMapWnd. */
        _core.registerForWndEvt( this, "CMapWnd", 
                                 new WndOpenedEvt(), 
                                 this, "CMapWndOpenedEvtHandler", priority);
        /* ...and of the WndClosedEvt of a CMapWnd */
        _core.registerForWndEvt( this, "CMapWnd", 
                                 new WndClosedEvt(), 
                                 this, "CMapWndClosedEvtHandler", priority);
        /* When a node is selected or deselected, the session is updated */
        _core.registerForModuleEvt( this, new ViewNodeSelectedEvt(), 
                                    this, "ViewNodeSelectedEvtHandler", priority);
        _core.registerForModuleEvt( this, new ViewNodeDeselectedEvt(), 
                                    this, "ViewNodeDeselectedEvtHandler", priority);
        /**** 2. GUI Evt Handlers **********/
        /**** Register for when the FolderBrowserWnd's MenuMode Item is chosen ****/
        _core.addWndMenuItem(this, "FolderBrowserWnd", "File/" + FBMTXT, momFBWormMparams);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/" + FBMTXT, 
                                        evt, this, "FBWndMomMenuItemEvtHandler", priority);
        // Enable voting is registered with false for the folder browser menu item and with true
        // for the popup item.
        _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/" + FBMTXT, false);

        /**** Register for the Popup for the FB Wnd ****/
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", MPOPUPTXT, momFBPopupMparams);
        // The separator gets its own position so it can be placed apart from the Mom popup item.
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Mom separator", new MenuSeparatorParams(SPPos));
        /* Register for executing code when the menu item is chosen */
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", MPOPUPTXT, 
                                          evt, this, "FBWndPopupMomMenuItemEvtHandler", 
                                          priority);
        /* Take part in enabling the popup menu item */
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", MPOPUPTXT, true);
        /* Register for when a folderbrowser wnd popup will open */	
        _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(), 
                                  this, "handlePopupOpenEvt", priority);

        /**** Register for the CMapWnd Mom mitem ****/
        _core.addWndMenuItem(this, "CMapWnd", "File/" + CWMTXT, momCWWormMparams);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/" + CWMTXT, 
                                        new MenuItemChosenEvt(), 
                                        this, "CMapWndMomMenuItemEvtHandler", priority);
    }

    public void addDSInstances() throws java.lang.Exception {}
    public void getFromCore() throws java.lang.Exception {
        String wdir = ((nlk.util.CMapSettings)_core.getAppSettings()).getWorkingDirectory();
        msg( "Working directory reported by Core: " + wdir );
    }
    public void initCompleted() {}
    
  
    public boolean okToTerminate(){ 
        return true;
    }

    public void preliminaryCleanup() throws java.lang.Exception {}
    public void finalCleanup() {
    }
    public String getAuthorAddress() {
        return _authorEmailAddress;
    }


    /********* EVENT HANDLERS BEGIN **************/
    /* Event handlers forward the events to the session */
    public synchronized void CMapWndOpenedEvtHandler(WndOpenedEvt evt) {
        _session.CMapWindowOpened(evt);
    }
    public synchronized void CMapWndClosedEvtHandler(WndClosedEvt evt) {
        _session.CMapWindowClosed(evt);
    }
    public synchronized void ViewNodeSelectedEvtHandler(ViewNodeSelectedEvt evt) {
        _session.update(evt);
    }
    public synchronized void ViewNodeDeselectedEvtHandler(ViewNodeDeselectedEvt evt) {
        _session.update(evt);
    }
    public synchronized void handlePopupOpenEvt(PopupOpeningEvt evt) {
        _session.update(evt);
    }

    /* MENU ITEM SELECTION EVENT HANDLERS */
    public synchronized void FBWndMomMenuItemEvtHandler(MenuItemChosenEvt evt) {
        _session.FBWndMomMenuItemHandler(evt);
    }
    public synchronized void CMapWndMomMenuItemEvtHandler(MenuItemChosenEvt evt) {
        _session.CMapWndMomMenuItemHandler(evt);
    }
    /**
     * The popup item and the folder browser menu item are routed to the same session handler.
     */
    public synchronized void FBWndPopupMomMenuItemEvtHandler(MenuItemChosenEvt evt) {
        _session.FBWndMomMenuItemHandler(evt);
    }
    /*********** EVENT HANDLERS END ******************/


    /* Debug output is disabled */
    protected static void msg(String m) {
    }

  /* Creates a Mom for the given folder on behalf of the requesting window.
   */
   public void createMom(ObjectId folderResId, CMapWnd requestingWnd) {
            _session.createMomForFolder(folderResId, requestingWnd);
         }
     
}
