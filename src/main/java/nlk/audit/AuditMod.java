package nlk.audit;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.exception.GenericXcp;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.audit.GetResourceVersionsEvt;
import nlk.event.audit.GetResourceVersionsRepEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.RequestHandler;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * This class allows the client to retrieve resource versioning information from the server, if the
 * server has auditing enabled.
 * 
 */
public class AuditMod implements Module
{
    private FolderFetcher          _folderFetcher;
    
    private ViewNodeSelectedEvt    _lastSelectionEvt;

    private Core                   _core;

    private CMapSettings           _cmapSettings;

    private String                 _moduleInfo = "Audit Client Module";

    private String                 _version = "$Revision$";

    private String                 _description =
                                        "This module enables the client to retrieve resource versions " +
                                        "from servers that have version control auditing enabled.";


    private String                 _authorEmailAddress = "module.author@audit.example";

    private ObjectId               _localServerId;

    /**
     * This Localizer object should be used by ALL methods in this module that display GUI elements,
     * in order to have text displayed in the user's preferred language
     */
    private I18N                   _i18N;

    private ObjectId               _clientId;

    /**
     * This static variable stores a reference to this module so that, during static methods, we have
     * easy access to this module.
     */
    private static AuditMod        _thisModule;

    public AuditMod()
    {
        // The last constructed instance wins, so only one AuditMod should exist per process.
        // Handlers registered with _thisModule refer to that instance.
        _thisModule = this;
    }

    public void initialize(Core core) throws Exception
    {
        _core = core;

        // Get the module's Localizer object, which can be used to display
        // text to the user in their preferred language.
        _i18N = new I18N("nlk.audit.encodings.AuditMod");

        _folderFetcher = new FolderFetcher(_core, _thisModule);
    }

    public String getName()
    {
        return _moduleInfo;
    }

    public String getVersion()
    {
        return _version;
    }

    public String getDescription()
    {
        return _description;
    }

    /**
     * This method registers all of the DSTypes associated with this module, and installs the DSType
     * handlers for the types. If a module does NOT have any new DSTypes, this method should be
     * empty. If you are adding new DSTypes to Core, you CANNOT add DSInstances of these types until
     * all of the modules loaded at this point have been initialized, because some DSTypes may refer
     * to DSTypes in other modules. If you wait until addDSInstances to start registering DSTypes,
     * there is no guarantee that all of the modules will have had their registerDSTypes called yet.
     * 
     */
    public void registerDSTypes() throws Exception
    {
    }

    /**
     * This method adds any new popup menu types introduced by this module to the CoreWnd in the
     * base client. It is only executed on modules that are running as part of the client. Core
     * should always have been initialized before calling this method so that referral processes
     * will run after all PopupMenuTypes have been registered.
     */
    public void registerPopupTypes() throws Exception
    {
    }

    /**
     * Add the menu items to the Core. This only occurs when running as part of a client. The bit
     * mask flags on Core that govern menuItem flags have already been initialized from the commarg
     * properties before this is called.
     */
    public void addMenus() throws Exception
    {
        // /////////////////////////////////////////////////////////////////////
        // Add the show version history menu to the folder browser main popup
        // /////////////////////////////////////////////////////////////////////
        MenuItemParams menuParams = new MenuItemParams(_i18N.getString("showVersionHistory"),
                14940, 72);
        // Register in the FolderBrowserWndPopup for all containers
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Show Version History...",
                menuParams);
    }// -------------------------------------------------------------------------------

    public void addEvtHandlers() throws Exception
    {
        // Register for GetResourceVersionsEvt events from other modules
        _core.registerForModuleEvt(_thisModule, new GetResourceVersionsEvt(),
                _thisModule, "handleGetResourceVersionsEvt", 17);
        
        // Register for ViewNodeSelected events from any View nodes so we can track the current ResourceInfo  
        // selected in the viewer
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelectedEvt", 17);

        // Now register for popup evts
        _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(), this, "handlePopupOpenEvts", 5);
        // The menu spec string "Show Version History..." has to match the string used in addMenus,
        // in the vote calls and in the equalsIgnoreCase check in handlePopupMenuItemEvts.
        // Otherwise the events and votes will not reach this item.
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Show Version History...", new MenuItemChosenEvt(), this, "handlePopupMenuItemEvts", 17);

        // Now register for enable voting
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup",
                "Show Version History...", false);

    }// -------------------------------------------------------------------------------

    /* *******************************************************************************************
     *
     *                  P O P U P - M E N U  /  V I E W   E V E N T   H A N D L E R S
     * 
     * *******************************************************************************************/
    /**
     * This module is interested in all popup windows opening events. We want to try and reflect
     * availability of menu items that are offered. This mainly applies to the
     * FolderBrowserWndPopup.
     */
    public void handlePopupOpenEvts(PopupOpeningEvt evt)
    {
        // Votes are cast only for the folder browser popup, which is the only popup this module
        // registers for. Other container types are ignored.
        if (evt._corePopup.getContainerType().equals("FolderBrowserWndPopup"))
          voteOnPopupMenuItems(evt._corePopup, _lastSelectionEvt);
    }

    /**
     * This method handles the popup menu item event from the Show Version History menu item.
     */
    public void handlePopupMenuItemEvts(MenuItemChosenEvt evt)
    {
        if (evt.menuSpec.equalsIgnoreCase("Show Version History..."))
        {
            try
            {
                handleShowVersionHistory(evt);
            }
            catch (Exception e)
            {
                System.out.println("stack trace AudiMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        }
    }// -------------------------------------------------------------------------------

    /**
     * Maintain state information about what ResourceInfo is selected in the viewer. 
     */
    public void handleViewNodeSelectedEvt(ViewNodeSelectedEvt evt) throws Exception
    {
        // Only the most recent selection is kept. Both the enable vote and the history request use
        // it, so they refer to whatever was selected last, not to anything tied to the popup.
        _lastSelectionEvt = evt;
    }// -------------------------------------------------------------------------------

    /**
     * This method is responsible from controlling menu availability in response to the Resource
     * Browser being shown.
     */
    private void voteOnPopupMenuItems(CorePopup popup, ViewNodeSelectedEvt evt)
    {
        if (popup == null) return;
        
        try
        {
            // There is no evt selected in the folder browser, so we should not allow anything to
            // run
            if (evt == null)
            {
                // With no selection yet, the item is disabled, because handleShowVersionHistory
                // needs the selection's ids.
                popup.setMenuItemEnableVote(_thisModule, "Show Version History...", false);
            }            
            // The user has selected either a local or remote resource from the folder browser
            else
            {
                // A local resource is enabled only when the local AuditService exists and has SVN
                // enabled. If the service is absent, no vote is cast at all and the popup's
                // default applies. A remote resource is always enabled, so the remote server
                // decides whether auditing is available.
                if (evt._isLocal)
                {// LOCAL
                    // First make sure we are on the local server
                    if (AuditService.getAuditService() != null)
                    {
                        popup.setMenuItemEnableVote(_thisModule, "Show Version History...", 
                                                    AuditService.getAuditService().isSVNEnabled());
                    }
                }// if it's a local resource
                // It's a remote server selected
                else
                {
                    popup.setMenuItemEnableVote(_thisModule, "Show Version History...", true);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }// ------------------------------------------------------------------------------------
    
    /* *******************************************************************************************
     * 
     *                  E V E N T   M E N U   H A N D L E R S 
     * 
     * *******************************************************************************************/
    /**
     * This method handles the show version history menu item chosen event. It creates a progress
     * dialog to let the user know what's happening and uses the server, folder and resource ids of
     * the last selected resource to pull the version history for that particular resource.
     * @param evt
     * @throws Exception
     */
    public void handleShowVersionHistory(MenuItemChosenEvt evt) throws Exception
    {
        if (_lastSelectionEvt != null && _lastSelectionEvt._resourceInfo != null)
        {
            // Put something on the screen for user feedback
            CoreProgressDialog progressDialog = new CoreProgressDialog(_i18N
                    .getString("getShowVersionHistoryTitle"), "", "", 1,
                    _lastSelectionEvt._folderBrowserWnd, true);
            progressDialog.showDialog(0, true, 0);
            
            ResourceInfo iconViewResourceInfo = _lastSelectionEvt._resourceInfo;
            // Grab these values from the event
            ObjectId serverId = iconViewResourceInfo.getCachedServerId();
            ObjectId folderId = iconViewResourceInfo.getCachedProjectId();
            ObjectId resourceId = iconViewResourceInfo.getResourceId();

            // The dialog receives a clone, so the versions window keeps its own ResourceInfo even
            // if a later selection replaces _lastSelectionEvt while the window is open.
            ResourceInfo resourceInfo = (ResourceInfo) iconViewResourceInfo.clone();

            // Put something up to let them know what we're doing
            progressDialog.updateUpperMessage(_i18N.getString("getShowVersionHistoryText",
                    new String[]
                        { resourceInfo.getResourceName() }));

            Vector resourceVersions = null;
            try
            {
                // Create ACLXcpHelper so we can register the posted evt
                ACLXcpHelper acl_xcp_helper = new ACLXcpHelper(false);
                
                // Post the evt to Core
                GetResourceVersionsEvt getVersionInfoEvt = new GetResourceVersionsEvt(
                        _thisModule, serverId, folderId, resourceId, "guest", "guest", progressDialog);
                // The helper travels with the event under the key "acl.xcp.helper".
                // handleGetResourceVersionsEvt reads it back by that exact key, so both strings
                // must change together.
                getVersionInfoEvt.putTrans("acl.xcp.helper", acl_xcp_helper);
                // Block until we get the reply evt back or we get aborted by user
                // by cancelling out of loading.
                EventSynchronizer eventSync = new EventSynchronizer(_core, _thisModule);
                eventSync.reset();
                eventSync.addEventToPost(getVersionInfoEvt);
                eventSync.addExpectedReplyEvent(new GetResourceVersionsRepEvt());
                eventSync.setNrExpectedReplies(1);
                // A timeout of -1 together with the cancellable progress dialog means this call
                // waits until a reply arrives or the user aborts. It runs on the menu handler's
                // thread, so that thread is blocked for the whole server round trip.
                eventSync.setTimeout(-1);
                eventSync.go(0L, 17);
                GetResourceVersionsRepEvt replyEvent = (GetResourceVersionsRepEvt) eventSync.getReplyEvent();
                
                // Check for exception
                if (replyEvent._exception != null)
                {
                    // The handler sends a failed request back inside the reply instead of throwing
                    // it, so it is thrown again here. A ResioXcp reaches the catch below and is
                    // shown to the user. Any other exception type passes to
                    // handlePopupMenuItemEvts, which only prints it.
                    throw replyEvent._exception;
                }
                
                resourceVersions = replyEvent._resourceVersions;                

                // Sanity Check
                if (resourceVersions == null)
                    throw new NullPointerException("FolderBrowserMod::handleShowVersionHistory:_resourceVersions");
           
                // Dispose of the progress dialog
                progressDialog.dispose();
            
                // Instantiate the table
                ResourceVersionsDialog dlgViewVacct = new ResourceVersionsDialog(resourceInfo, 
                                                                                 resourceVersions,
                                                                                 _lastSelectionEvt._folderBrowserWnd);
                // Add a mouse listener to process double clicks
                dlgViewVacct.getVersionsTable().getTableComponent().addMouseListener(
                        new VersionHistoryMouseListener(dlgViewVacct.getVersionsTable(), _folderFetcher, _lastSelectionEvt._folderBrowserWnd));
                dlgViewVacct.centerOnCoreWnd();
                dlgViewVacct.pack();
                dlgViewVacct.setVisible(true);
                
            }// try
            catch (ResioXcp xcp)
            {
                // Get rid of the progress dialog if we threw an error before
                // disposed of the progress dialog
                progressDialog.dispose();
                FolderFetcher.showException(_i18N.getString("showVersionHistoryErrorTitle"), 
                                             _i18N.getString("showVersionHistoryErrorText",
                                                             new String[]
                                                             { resourceInfo.getResourceName() }),
                                             xcp, false, true, _lastSelectionEvt._folderBrowserWnd);
            }
        }// Sanity 
        else
        {
            System.out.println("AuditMod::handleShowVersionHistory:WARNING - the lastSelectionEvt should " +
                    "NOT be null when this method is called.");
        }
    }// ------------------------------------------------------------------------------------------

    /**
     * This class processes double clicks on the table of resource versions.
     * If the user double clicks on an item, the resource version referenced
     * by that item gets opened.
     *
     */
    private class VersionHistoryMouseListener implements MouseListener
    {
        ResourceVersionsTable _attachedTable = null;
        FolderFetcher         _folderFetcher = null;
        CoreWnd               _parentWnd = null;
        
        public VersionHistoryMouseListener(ResourceVersionsTable table, FolderFetcher fetcher,
                                           CoreWnd wnd)
        {
            _attachedTable = table;
            _folderFetcher = fetcher;
            _parentWnd = wnd;
        }// Constructor -----------------------------------------------------------
        
        public void mouseClicked(MouseEvent event)
        {
            // On double-click, we want to open the item the user
            // double-clicked on in the table
            if (event.getClickCount() >= 2)
            {                
                final ResourceIdentity selIdentity = _attachedTable.getSelectedItem();
                if (selIdentity != null)
                {
                    // Create a thread to handle this event so that the event
                    // dispatch thread is not tied up.
                    Thread t = new Thread("Show Versioned Resource")
                    {
                        public void run()
                        {
                            ResourceInfo info = selIdentity._resourceInfo;
                            _folderFetcher.openResource(info.getResourceName(), 
                                                        info.getCachedServerId(), 
                                                        info.getCachedProjectId(), 
                                                        info.getResourceId(),
                                                        _parentWnd);
                        }
                    };
                    t.start();                    
                }// if it has a reference to the node contained within
            }// Handle double-click
        }// mouseClicked(MouseEvent) ---------------------------------

        public void mousePressed(MouseEvent event){}
        public void mouseReleased(MouseEvent event){}
        public void mouseEntered(MouseEvent event){}
        public void mouseExited(MouseEvent event){}
    }// inner class VersionHistoryMouseListener

    public void addDSInstances() throws Exception
    {
    }

    public void getFromCore() throws Exception
    {
        // Grab the appSettings object
        _cmapSettings = (CMapSettings) _core.getAppSettings();

        // Sanity check
        if (_cmapSettings == null)
        {
            throw new NullPointerException("CMapSettings");
        }

        // The value is null if the settings have no "client.id" entry. It is stored here but not
        // used by this code.
        _clientId = (ObjectId) _cmapSettings.get("client.id");
    }

    public void initCompleted()
    {
    }

    public boolean okToTerminate()
    {
        return true;
    }// okToTerminate ----------------------------------------------------------

    public void preliminaryCleanup() throws Exception
    {
    }

    public void finalCleanup()
    {
    }

    public String getAuthorAddress()
    {
        return _authorEmailAddress;
    }// getAuthorAddress -----------------------------------------------------

    // /////////////////////////////////////////////////////////////////////////////
    // MODULE SPECIFIC METHODS
    // /////////////////////////////////////////////////////////////////////////////
    /**
     * Handles requests for a resource version list and replies to the
     * posting module with the list, or with the exception if the request failed.
     */
    public void handleGetResourceVersionsEvt(GetResourceVersionsEvt evt) throws Exception
    {
        GetResourceVersionsRepEvt reply = null; 
        
        try
        {
            // Grab the list with a reference
            Vector resourceVersions = null;
            resourceVersions = getResourceVersionsFromService(evt._serverId, evt._folderId,
                                                              evt._resourceId, evt._account,
                                                              evt._password,
                                                              (ACLXcpHelper) evt.getTrans("acl.xcp.helper"));
            if (resourceVersions == null)
                throw new NullPointerException("AuditMod::handleGetResourceVersionsEvt " +
                                               "return null version list.");
            // Create the reply for the posting module
            reply = new GetResourceVersionsRepEvt(_thisModule, resourceVersions);
        }
        catch(ResioXcp xcp)
        {
            // Whether the request succeeds or fails, exactly one reply is sent, so a caller that
            // set one expected reply is released in both cases.
            reply = new GetResourceVersionsRepEvt(_thisModule, xcp);
        }
        catch(Exception e)
        {
            reply = new GetResourceVersionsRepEvt(_thisModule, new ResioXcp(e));
        }
        
        evt.reply(reply);
    }// handleGetResourceVersionsEvt( GetResourceVersionsEvt ) ------------------------

    /**
     * Gets a list of the resource versions from the audit service.<br>
     * @return Vector The list of resource versions
     */
    private Vector getResourceVersionsFromService(ObjectId serverId, ObjectId folderId,
                                                  ObjectId resourceId, String account,
                                                  String password, ACLXcpHelper acl_xcp_helper)
    throws GenericXcp
    {
        // Prepare a parameter hash to send to the server
        Hashtable params = new Hashtable();
        params.put("function.name",   "getResourceVersions");
        params.put("server.id",       serverId);
        params.put("folder.id",       folderId);
        params.put("resource.id",     resourceId);
        params.put("account",         account);
        params.put("password",        password);
        
        // "AuditService" names the server-side service, and "function.name" selects the call
        // within it. Both have to match what the server registers.
        return (Vector) RequestHandler.sendServerRequest(serverId, "AuditService", 
                                                         params, acl_xcp_helper);        
    }// getResourceVersionsFromService( ObjectId, ObjectId, ObjectId, String, String, ACLXcpHelper ) ---

    
    /**
     *  handleServiceRequest
     * 
     *  Forwards the service request to the server and replies to the requestor with
     *  the server's reply, or with the exception if the server could not be reached.
     *  
     */
    public ServiceRequestRepEvt handleServiceRequest(ServiceRequestEvt evt)
    {
        String logPrefix = "AuditMod::handleServiceRequest: ";
        System.out.println(logPrefix + "evt._serverId = " + evt._serverId +
                " evt._serviceName = " + evt._serviceName +
                " evt._serviceFunction = " + evt._serviceFunction);
        
        GenericXcp exception = null;
        ServiceRequestRepEvt reply = null;
        ServiceRequestRepEvt retVal = null;
        
        try
        {
            reply = (ServiceRequestRepEvt)RequestHandler.sendServerRequest(evt._serverId, 
                    evt.getServiceName(), evt);            
        }
        catch (Throwable e)
        {
            // Every Throwable, including Errors, is turned into a GenericXcp so that it can be set
            // into the reply event.
            exception = GenericXcp.convertToGeneric(e);
        }
        
        if (exception != null)
        {
            System.out.println(logPrefix + "The call to RequestHandler.sendServerRequest " +
                    "caused the following exception.");
            exception.printStackTrace();
        }
        
        // If a reply came back, it is forwarded only when the requestor supplied a reply event of
        // its own. Otherwise the reply is only returned from this method.
        if (reply != null)
        {
            retVal = reply;
            if (evt._serviceRequestRepEvt != null)
            {
                evt.reply(reply);
            }
        }
        else if (evt._serviceRequestRepEvt != null)
        {
            System.out.println(logPrefix + "We didn't reach the server, but the requestor is expecting " +
                    "a reply event of type " + evt._serviceRequestRepEvt);
            
            // We don't have a reply object, but maybe we got an exception
            if (exception != null)
            {
                System.out.println(logPrefix + "Setting the following exception into FailedEvt " +
                        (evt._serviceRequestRepEvt));
                exception.printStackTrace();
            }
            
            // This branch runs when no server reply arrived. The requestor's own reply event is
            // filled in and sent so that it is not left waiting. The reply carries the exception
            // when there is one, and nothing otherwise.
            evt._serviceRequestRepEvt.setModule(_thisModule);
            if (exception != null)
            {
                evt._serviceRequestRepEvt.setException(exception);
                System.out.println(logPrefix + "Calling evt.reply with the exception inside the reply event " +
                        evt._serviceRequestRepEvt.getClass().getName());
            }
            else
            {
                System.out.println("ERROR in ResourceManagerMod::handleServiceRequestEvt!!!!:\n" +
                        "A null object was returned when we tried to call the server, but no " +
                        "exception was thrown.\nThe module posting the event is expecting a reply and we neither have\n" +
                        "an object nor an exception to reply with.");
            }
            
            // Reply with the event that was filled in, but it will 
            // have the exception set if applicable
            evt.reply(evt._serviceRequestRepEvt);
            retVal = evt._serviceRequestRepEvt;
        }
        else if (exception != null)
        {
            System.out.println(logPrefix + ": The request apparently failed and the caller supplied "+
                    "to Reply Evt to put the exception into.");            
            exception.printStackTrace();
            // Fall through - we have no way to reply to the requestor
            retVal = null;
        }
        
        System.out.println(logPrefix + "returning event " + retVal);
        return retVal;

    }// handleServiceRequest -----------------------------------------------
}// class AuditMod
