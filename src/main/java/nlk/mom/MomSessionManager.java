/*
 * Decides whether the MOM menu item is enabled from the latest folder-browser selection, finds the
 * folders and MOMs (maps of maps) that belong to a resource, and passes each MOM request to a
 * MomControlBlock. The update methods record the selection state in _vnse, _fbWnd and _lastEnable.
 * The menu handlers then read that state to choose the target folder and any existing MOM. Open
 * cmap windows are kept in two matching hashtables, filled when a window opens and emptied when it
 * closes. Loading, showing, saving and updating resources all go through synchronize(), which
 * posts one request event and waits for its one reply before the method goes on.
 */
package nlk.mom;

import core.base.Core;
import core.base.CoreMenuContainer;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtDate;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;
import nlk.util.i18nWrapper;

public class MomSessionManager {

	/**
	 * When true, opening a cmap that carries a momFolderRef runs the MOM handler on it; a false
	 * value skips that check for one opening only, after which CMapWindowOpened sets it back to
	 * true.
	 */
	protected boolean _checkMomAfterOpening = true;

	private i18nWrapper _i18n = new i18nWrapper("nlk.mom.encodings.MomSessionManager");
	private Core _core = null;
	private MomMod _mod = null;
	private FolderFetcher _folderFetcher = null;

	private FolderBrowserWnd _fbWnd = null;
	/**
	 * Last folder-browser selection, or null after a deselection; getSelectedResInfo and
	 * selectionIsFolder read it.
	 */
	private ViewNodeSelectedEvt _vnse = null;
	/**
	 * Enable vote that setMomMenuItem and popup updates push to the menus; it is false until a
	 * selection qualifies.
	 */
	private boolean _lastEnable = false;

	//These hashtables map the ids of all open cmaps to their windows and back
	private Hashtable _cmapid2windowTable = null;
	/**
	 * Both tables change together: an entry is added to each when a window opens, and removed from
	 * each when it closes.
	 */
	private Hashtable _window2cmapidTable = null;

    /**
     * These credentials are sent with every fetcher and resource-manager request that this class
     * makes.
     */
    private String _account = "guest";
	private String _password = "guest";

	/**
	 * Not reachable from outside, so each instance has a core and a module.
	 */
	private MomSessionManager() {
	}

	public MomSessionManager(Core core, MomMod momMod) {

		// Both arguments are needed, because the folder fetcher and every event posted later use
		// them.
		if (core == null || momMod == null) {

			throw new IllegalArgumentException("Null argument creating MomSession Object");

		} else {

			_mod = momMod;
			_core = core;
			_folderFetcher = new FolderFetcher(_core, _mod);
			_cmapid2windowTable = new Hashtable();
       		_window2cmapidTable = new Hashtable();
		}
	}

/**
 *	Updates the session record with a selection made in a folder browser
 */
	protected synchronized void update(ViewNodeSelectedEvt vnse) {

		// The vote is reset first, so any early exit or exception below leaves the item disabled.
		_vnse = vnse;
		_lastEnable = false;

		try {

			_fbWnd = (FolderBrowserWnd) _vnse._folderBrowserWnd;

			ResourceInfo resInfo = _vnse._resourceInfo;
			if( resInfo != null ){

				String rname = resInfo.getResourceName();
				msg("Res.Name= "+rname);
				_vnse._resourceInfo.getResourceMIMETypeRef();

				// Only a selection without server info can enable the item; for example, a
				// non-root folder gives true, a root folder or a plain resource gives false.
				if (_vnse._serverInfo == null) {

					//a MOM can only be requested for a folder that is not a root folder
					if (_vnse._isFolder) {
							msg("Is root folder? == " + _vnse._isRootFolder);
							_lastEnable = ( ! _vnse._isRootFolder);
					} else {
						_lastEnable = false;
					}
				}

			}

		} catch (Exception xcp) {
			msg("Xcp running update with ViewNodeSelectedEvt:");
			xcp.printStackTrace();
		}

		// Runs even after an exception, so the menu always shows the vote just computed.
		setMomMenuItem();
	}

	protected synchronized void update(ViewNodeDeselectedEvt vnde) {

		_fbWnd = (FolderBrowserWnd) vnde._folderBrowserWnd;
		
		// Clearing the selection makes getSelectedResInfo return null and selectionIsFolder return
		// false until the next selection.
		_vnse = null;
		_lastEnable = false;
		setMomMenuItem();
	}

	protected synchronized void update(MenuItemChosenEvt mice) {

		msg("Updating session with MenuItemChosenEvt");
		// Only records the window; the cast needs the menu container to be a FolderBrowserWnd.
		_fbWnd = (FolderBrowserWnd) mice.menuContainer;

	}

	protected synchronized void update(PopupOpeningEvt poe) {


		msg("Updating session with PopupOpeningEvt");

		CorePopup cp = poe._corePopup;

		// Only folder-browser popups get a vote, and it reuses the value computed at the last
		// selection event instead of working it out again.
		if (cp.getContainerType().equals("FolderBrowserWndPopup")) {

			_fbWnd = (FolderBrowserWnd) cp.getComponentsWindow();

			try {
				cp.setMenuItemEnableVote(_mod, MomMod.MPOPUPTXT, _lastEnable);
			} catch (Exception xcp) {
				msg("Xcp running update with PopupOpeningEvt:");
				xcp.printStackTrace();

			}


		}
	}

	private void setMomMenuItem() {

		try {

			// The item path is "File/" plus the module's menu text; if no folder-browser window
			// has been recorded yet, the call fails and the exception is logged.
			_fbWnd.setMenuItemEnableVote(_mod, "File" + "/" + MomMod.FBMTXT, _lastEnable);

		} catch ( Exception xcp) {
			msg("Xcp setting menu item Enable Vote:");
			xcp.printStackTrace();

		}

	}

	public boolean getMomMenuItemEnabled() {
		return _lastEnable;
	}

	public ResourceInfo getSelectedResInfo() {

		return ((_vnse == null) ? null : _vnse._resourceInfo);
	}

	public boolean selectionIsFolder() {

		return ((_vnse == null) ?  false : _vnse._isFolder);
	}

	public FolderBrowserWnd getFolderBrowserWnd() { return _fbWnd; }

	/**
	 *	Registers an opened cmap window and checks it when the cmap is a MOM
	 */

	protected void CMapWindowOpened(WndOpenedEvt event) {

		msg("Running CMapWindowOpened ()");

		CMapWnd cmapWnd = (CMapWnd) event._coreWnd;
		CMapComponent cmapComp = cmapWnd.getCMapComponentInFocus();
		ResourceInfo resInfo = cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		ObjectId cmapId = resInfo.getResourceId();
		_cmapid2windowTable.put(cmapId, cmapWnd);
		_window2cmapidTable.put(cmapWnd, cmapId);
		Object momFolderRef = resInfo.get("momFolderRef");

		// A momFolderRef attribute is what saveMom writes into a map's info, so its presence marks
		// this cmap as a MOM.
		if (momFolderRef != null) {
			msg("\n\nCmap is a MOM !");

			if ( _checkMomAfterOpening ) {
				msg("Will check if this MOM is up to date...\n");
				// A synthetic menu event with the cmap window as its container sends the handler
				// down its cmap-window branch.
				CMapWndMomMenuItemHandler(new MenuItemChosenEvt("CMapWindowOpened", cmapWnd));
			} else {
				msg("No need to check this MOM.\n");
				_checkMomAfterOpening = true;
			}
		}

	}

	/**
	 *	Removes the data about a closed cmap window from the hashtables
	 */

	protected void CMapWindowClosed(WndClosedEvt event){

		msg("Running CMapWindowClosed ()");

		CMapWnd cmapWnd = (CMapWnd) event._coreWnd;
		// The id is looked up through the window, because the close event carries only the window.
		ObjectId cmapId = (ObjectId)_window2cmapidTable.remove(cmapWnd);
		_cmapid2windowTable.remove(cmapId);

	}

    /**
     * The folder is used both as the resource and as the place for the MOM; if looking up an
     * existing MOM fails, that counts as no MOM, and any other failure is only printed.
     */
    public void createMomForFolder(ObjectId folderId, CMapWnd cmapWnd) {

		ResourceInfo momResourceInfo = null;
	    ResourceInfo parentResourceInfo = null;
        ResourceInfo resourceInfo = null;
        ResourceInfo placeForMomResourceInfo = null;

		try {
		            ResourceInfo ri = PrivServer.getPrivServer().getResourceInfo(folderId);
		            parentResourceInfo = getParentFolderInfo(ri);
                    resourceInfo = ri;
		            placeForMomResourceInfo = ri;

					try { momResourceInfo = getMomInFolder(placeForMomResourceInfo); } catch (Exception xcp) { }
					MomControlBlock momCB = new MomControlBlock(this,cmapWnd,parentResourceInfo,resourceInfo,placeForMomResourceInfo,momResourceInfo);
					momCB.processMomRequest();
		} 
		catch(Exception e) { e.printStackTrace(); }
    }

/**
 *	Handles the MOM menu item chosen in a FolderBrowserWnd, in its popup menu
 *	or in a CMapWnd
 */

	protected void FBWndMomMenuItemHandler(MenuItemChosenEvt fbmice) {

		CoreMenuContainer cmc = null;
		CMapWnd cmapWndRef = null;
		ResourceInfo targetResourceInfo = null;
		ResourceInfo parentResourceInfo = null;
		ResourceInfo momResourceInfo = null;

		msg("=======================================================");
		msg("HANDLING THE MOM MENU ITEM...");

		try {

	            cmc = fbmice.menuContainer;
	            String candidateString = cmc.getContainerType();
	            CoreWnd parent;
	            ResourceInfo ri;


        		//if this MenuItemChosenEvt was issued from the Menubar in the FolderBrowserWnd
        		//or by a Popup menu in the folderBrowserWnd
        		if (candidateString.startsWith("FolderBrowser")) {

		            if (candidateString.endsWith("BrowserWnd")) {

	                    	msg("From a FolderBrowser Window");

		            } else if (candidateString.endsWith("BrowserWndPopup")) {

	                    	msg("From a FolderBrowser Popup menu");

	                   } else {

	                    	msg("Container Type unknown: " + candidateString);
		            		return;

	                   }

		            parent = getFolderBrowserWnd();
		            ri = getSelectedResInfo();
		            parentResourceInfo = getParentFolderInfo(ri);

		            if (selectionIsFolder()) {

		                    targetResourceInfo = ri;
		                    msg("A FOLDER WAS SELECTED");

		                    if (parentResourceInfo == null) msg("No parent resource info for selected folder");
		                    else msg("Parent folder: [" + parentResourceInfo.getResourceName() + "]");


		            	//any exception will mean that no mom was found
		            	try {

		            		momResourceInfo =  getMomInFolder(targetResourceInfo);

		            	} catch (Exception xcp) {}

					} else {

		                    msg("RESOURCE [" + ri.getResourceName() + "] (not a Folder) was selected");

		                    if (parentResourceInfo == null) {

		                    	msg("No parent folder for selected resource");
					            msgDialog(parent, Mom.MOM_TXT, i18n("resource") + " [" + ri.getResourceName() + "] "  + i18n("not_inside_folder") + "\n" + i18n("mom_request_not_possible"));
					            return;
		            		}

	                    		msg("Parent folder: [" + parentResourceInfo.getResourceName() + "]");


						//if selected resource HAS an associated MOM, the MOM's folder is the target
	
						momResourceInfo = findMomForResource(ri);

			            if (momResourceInfo != null) {

        					targetResourceInfo = getParentFolderInfo(momResourceInfo);

                    		} else {

	                    			targetResourceInfo = parentResourceInfo;

                    		}
		            }

			} else if (candidateString.equals("CMapWnd")) {

				msg("From a CMap Window");

				cmapWndRef = (CMapWnd) cmc;
				parent = (CoreWnd) cmapWndRef;
				ri = cmapWndRef.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef ();
				msg("A CMAP [" + ri.getResourceName() + "] was selected");

				//try to get the parent
				try {

					parentResourceInfo = getParentFolderInfo(ri);

				} catch (Exception xcp) {

					msgDialog(parent, Mom.MOM_TXT, i18n("save_map_first"));
					return;
				}

				if (parentResourceInfo == null) {

	                        msg("No parent folder for selected Cmap");
				        msgDialog(parent, Mom.MOM_TXT, i18n("resource") + " [" + ri.getResourceName() + "] "  + i18n("not_inside_folder") + "\n" + i18n("mom_request_not_possible"));
				        return;

				}

				msg("Parent folder: [" + parentResourceInfo.getResourceName() + "]");

				//if this selected cmap HAS an associated MOM
				momResourceInfo = findMomForResource(ri);

				if (momResourceInfo != null) {

					targetResourceInfo = getParentFolderInfo(momResourceInfo);

				} else {

 					targetResourceInfo = parentResourceInfo;
				}

			} else {

				msg("Cannot invoke MOM from container type '" + candidateString + "'");
				return;
			}

	                    	// Every branch that gets here has set the parent window, the selected
	                    	// info, its parent folder, the target folder and any MOM found.
	                    	MomControlBlock momCB = new MomControlBlock(this,parent,parentResourceInfo,ri,targetResourceInfo,momResourceInfo);
				momCB.processMomRequest();

		} catch (Exception xcp) {
			msg("Xcp running FBWndMomMenuItemHandler:");
			xcp.printStackTrace();
		}
	}

	/**
	 * Uses the same handler, which dispatches on the container type of the event.
	 */
	protected void CMapWndMomMenuItemHandler(MenuItemChosenEvt cmiice) {
		msg("Running CMapWndMomMenuItemHandler:");
		FBWndMomMenuItemHandler(cmiice);
	}

	public ResourceInfo getResourceInfo(String title, String message, ResIdCombo resIdCombo) throws Exception {

		// No combo means nothing to fetch, so null is returned without a request.
		if (resIdCombo == null) { return null; }

		msg("GETTING RESOURCE INFO USING getResourceInfo");

	    return (_folderFetcher.getResourceInfo(resIdCombo.sid(), resIdCombo.fid(), resIdCombo.rid(), _account, _password, null));
	}

	public ResourceInfo getActualResourceInfo(ResourceInfo resInfo) throws Exception {

   		// Fetches the info again through the fetcher, using the cached server and project ids and
   		// the resource id of the info passed in.
   		return (_folderFetcher.getResourceInfo(resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId(), _account, _password, null));
	}

	/** Returns the folder that directly contains the given resource,
	*	or null if there is none.
	*/
	public ResourceInfo getParentFolderInfo(ResourceInfo resourceInfo) throws Exception {

		if (resourceInfo == null) { return null; }

		ResIdCombo combo = new ResIdCombo(resourceInfo);
		msg("Looking for parent of "+combo.rid());
		ResourceInfo folderResourceInfo = null;
		Vector v = getParentResourceInfos(combo.sid(), combo.fid(), combo.rid());
		
		msg("Size of vector of parents == " + v.size());

		//v.size() == 1 means there's no parent folder
		if (v == null || v.size() < 2) {
			msg ("No Parent Resource Info");
    		return null;
		} else {

			Object obj = v.elementAt(1);

			if (obj instanceof ResourceInfo) {
				folderResourceInfo = (ResourceInfo) obj;
				msg( "ResId at pos.1 in vector= "+ folderResourceInfo.getResourceId() );

				if ( folderResourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project") ) {
					msg ("Parent folder: [" + folderResourceInfo.getResourceName() + "]");
				} else {
					msg( "\n\nParent is " + folderResourceInfo.getResourceName() + " (not a folder)");
					msg( "Its mime type is : " + folderResourceInfo.getResourceMIMETypeRef() + "\n\n");
					return null;
				}

				// The mapOfMapsRef lookup here is only logged and does not change the result.
				Object keyObj = folderResourceInfo.get( "mapOfMapsRef" );

				if ( keyObj != null ) {
					ResourceReference momRefAttr = (ResourceReference) keyObj;
					msg ("Has a MOM KEY with ResId == "+momRefAttr.getResourceId() );
				} else {
					msg ("No MOM KEY in this parent folder");
				}

				return folderResourceInfo;

			}

			msg ("Parent is an object of class " + obj.getClass() + " (not of ResourceInfo)");
			return null;
		}
	}

	public Vector getFolderTOC(ObjectId serverId, ObjectId projectId, CoreProgressDialog progressDialog) throws Exception {

	  return (_folderFetcher.getFolderTOC(serverId, projectId, _account, _password, progressDialog));
	}

	/** Get a MOM for the specified folder. */
	public ResourceInfo getMomInFolder(ResourceInfo resourceInfo) throws Exception {

		if (resourceInfo == null) {
			return null;
		}

		String folderName = resourceInfo.getResourceName();

		ResourceReference momRefAttr = (ResourceReference) resourceInfo.get( "mapOfMapsRef" );

		if ( momRefAttr == null ) {
			msg("Folder [" + folderName + "] does NOT have a MOM key");
			return null;
		}

		ResIdCombo momCombo = new ResIdCombo(momRefAttr);
		msg ("Folder [" + folderName + "] HAS a MOM key =\n" + momCombo.toString());

		msg( "Looking up MOM...");

		ResourceInfo mom = getResourceInfo(Mom.MOM_TXT, i18n("looking_for_mom_in_folder") + " [" + folderName + "]", momCombo);

		//if found a mom, check its momFolderRef
		if ( mom != null ) {

			msg( "Found MOM!!! ");
			ResourceReference ref = (ResourceReference) mom.get( "momFolderRef" );

			if ( ref == null ) {
				msg( "MOM FOUND but this resource info didn't bring the MOM_FOLDER_KEY" );
			} else {
				msg( "MOM_FOLDER_KEY = " + ref.getResourceId() );
			}

		} else {
			msg( "\n\nNo MOM???, folder had a MOM KEY though --> DATA INCONSISTENCY\n" );
			msg( "MOM KEY was: \n" + momCombo );
		}

		return mom;
	}

	/** Find the MOM, that is associated with one of the enclosing folders.
	 *	Walks up the enclosing folders of the given resource
	 */
	public ResourceInfo findMomForResource(ResourceInfo resInfo) throws Exception {

		if (resInfo == null) {
			return null;
		}

		ResourceInfo parentOfResource = null;
		ResourceInfo homeFolderOfMom = null;
		ResIdCombo resInfoCombo = new ResIdCombo(resInfo);

		Vector parents = getParentResourceInfos(resInfoCombo.sid(), resInfoCombo.fid(), resInfoCombo.rid());

		if (parents == null) return null;

		for (int i = 1; i < parents.size(); i++) {

			Object obj = parents.elementAt(i);

			if (obj instanceof ResourceInfo) {
				parentOfResource = (ResourceInfo) obj;
				if ( parentOfResource.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project") ) {
					msg ("Parent folder ["+parentOfResource.getResourceName()+"] ");

					try {

						//getMomInFolder returns null if there is no MOM assoc. with this folder
						homeFolderOfMom = getMomInFolder(parentOfResource);
						if (homeFolderOfMom != null) {
							return homeFolderOfMom;
						} else if(parentOfResource.getResourceMIMETypeRef().equals(Mom.V3KMODEL)) {
							return null;
						}

						// A folder without a MOM, or one whose lookup failed, sends the search on
						// to the next enclosing folder.
						continue;

					} catch (Exception xcp) {

						if(parentOfResource.getResourceMIMETypeRef().equals(Mom.V3KMODEL)) {
							return null;
						}

						continue;

					}
				} else {
					msg ("Parent is ["+parentOfResource.getResourceName()+"] (not a folder)");
					break;
				}
			}
			// Reached only for an element that is not a ResourceInfo, because every ResourceInfo
			// branch above returns, continues or breaks.
			msg ("Parent is an object of class " + obj.getClass() + " (not of ResourceInfo)");
			return null;
		}

		//we will only get here when no mom was found, thus:
		return null;
	}

	/**
	 * Reuses the window already registered for the MOM's id, or else reads the resource and asks
	 * the viewer factory to show it with the MOM view hint, waiting for the shown window. If the
	 * request came from a plain cmap (cmap MIME type, no momFolderRef), the concept linking to
	 * that cmap is centred and selected in the MOM. For example, bounds x=100, y=40, w=60, h=20
	 * give the centre (130, 50).
	 */
	protected void openMom(ResourceInfo resourceInfo, ResourceInfo parentResourceInfo) {

		if (resourceInfo == null) { return; }

		try {

			CMapWnd cmapWnd_old = (CMapWnd) _cmapid2windowTable.get(resourceInfo.getResourceId());

			if (cmapWnd_old == null) {

				ResourceReader rr = getResourceReader(resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId(), resourceInfo.getResourceId(), "", null);
				ShowResourceInWnd_ResReaderEvt sriweReq = new ShowResourceInWnd_ResReaderEvt(_mod);
				sriweReq.resReader = rr;
				sriweReq.viewHints = Mom.MOM_TXT;

				ResourceWndShownEvt sriwrr = (ResourceWndShownEvt) synchronize(_core, _mod, sriweReq, new ResourceWndShownEvt()).getReplyEvent();

				cmapWnd_old = (CMapWnd) sriwrr.resWnd;

			} else _checkMomAfterOpening = true; // no window opens, so the next one is checked

			CMapWnd cmapWnd = cmapWnd_old;

			// Failures while locating or centring the linked concept are logged on their own, so
			// the MOM stays open even if selection fails.
			if (parentResourceInfo != null) {

				if ( parentResourceInfo.getResourceMIMETypeRef().equals(Mom.V3CMAP_MT) &&  parentResourceInfo.get( "momFolderRef" ) == null 
				){
					try {
	
						CMapComponent cmapComp = cmapWnd.getCMapComponentInFocus();
						msg("Obtained gcmap from the ResourceWndShownEvt");
	
						GraphicalEntity ge = findLinkTo( cmapComp, parentResourceInfo );
	
						if (ge != null) {
	
							msg ("We found the XY coords!!!. of the resource the MOM was invoked from, and now we will  post the event to center the viewport on that part of this CMap");
							Rectangle r = ge.getBounds(cmapComp.getDrawingContext());
	
							int newCenterX = r.x + r.width/2;
							int newCenterY = r.y + r.height/2;
	
							CMapCenterViewPortEvt ccvpe = new CMapCenterViewPortEvt(_mod, cmapComp, newCenterX, newCenterY);
							// Centring is awaited before the selection events are posted, so the
							// selection is applied after the view has moved.
							CMapCenteredViewPortEvt ccvpre = (CMapCenteredViewPortEvt) synchronize(_core, _mod, ccvpe, new CMapCenteredViewPortEvt()).getReplyEvent();
	
							msg("Centering event posted and reply received");
	
							CMapDeselectAllEntitiesEvt cmdaee = new CMapDeselectAllEntitiesEvt(_mod);
							CMapSelectEntityEvt cmsee = new CMapSelectEntityEvt(_mod);
	
							cmdaee._cmapComp = cmapComp;
							cmsee._cmapComp = cmapComp;
							cmsee._ge = ge;
	
							// Deselect is posted before select, so only the linked concept ends up
							// selected.
							_core.postModuleEvt(cmdaee);
							_core.postModuleEvt(cmsee);
							msg("Deselect and select events posted");
						
						}
	
					} catch (Exception suberror) {
						msg("Xcp trying to select resource inside the MOM");
						suberror.printStackTrace();
					}
				   }
				}
			

		} catch (Exception xcp) {
			msg("Xcp trying to open Mom");
			xcp.printStackTrace();
		}

	}

	/**
	 *	Tries to find a graphical representation in an opened cmap for the given resource info
	 */
	private GraphicalEntity findLinkTo( CMapComponent cmapComp, ResourceInfo resInfo )
	{
		try {

			ObjectId resId = resInfo.getResourceId();

			GraphicalConceptMap gcmap = cmapComp.getGraphicalConceptMapRef();
			ConceptMap cmap           = gcmap.getConceptMapRef();

			boolean notFound = true;
			Enumeration conceptEnum = cmap.getConceptRefs();
			Concept concept = null;

			while( notFound && conceptEnum.hasMoreElements() ) {

				concept = (Concept) conceptEnum.nextElement();
				Enumeration resGroupEnum = concept.getResourceGroupRefs();

				while( notFound && resGroupEnum.hasMoreElements() ) {

					ResourceGroup resGroup = (ResourceGroup) resGroupEnum.nextElement();
					Enumeration linkEnum = resGroup.getResourceLinkRefs();

					while( notFound && linkEnum.hasMoreElements() ) {

						ResourceLink link = (ResourceLink) linkEnum.nextElement();
						ResourceReference resRef = link.getResourceReferenceRef();
						notFound = !(resRef.getResourceId().equals(resId));
					}
				}
			}

			if( notFound ) {
				return null;
			}

			return concept.getGraphicalRepRef(gcmap.getId() );

		} catch( Exception noError ) {
			return null;
		}
	}

	/**
	 * Blocks on a get-resource request; a reply exception, a failure to send, or a reply that is
	 * not a ConceptMap is logged, and null is returned in each case, as it is for a null argument
	 * or an empty reply.
	 */
	protected ConceptMap loadCMap(ResourceInfo resourceInfo) {

		if (resourceInfo == null) { return null; }

		ConceptMap newMap = null;
		try {

			GetResourceEvt gre = new GetResourceEvt(_mod, resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId(),
				resourceInfo.getResourceId(), _account, _password, null);

			GetResourceRepEvt grer = (GetResourceRepEvt) synchronize(_core, _mod, gre, new GetResourceRepEvt()).getReplyEvent();

			if (grer._exception != null) {
				throw grer._exception;
			}

			if (grer._resource != null) {

				if (grer._resource instanceof ConceptMap) {
					newMap = (ConceptMap) grer._resource;
					} else {
					throw new NullPointerException("MomSessionManager.loadCmap(): reply._resource is not a CMap");
				}
			}

		} catch (Exception xcp) {
			msg("Xcp trying to load CMap");
			xcp.printStackTrace();

		}

		return newMap;
	}

	/**
	 * A missing reply or a reply exception is thrown to the caller; a reply without a reader
	 * returns null.
	 */
	protected ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId, ObjectId resourceId, String viewHints, CoreProgressDialog progressDialog) throws Exception {

		ResourceReader rr;

		GetResourceReaderEvt getResReq = new GetResourceReaderEvt(_mod, serverId, projectId, resourceId, viewHints, _account, _password, progressDialog);
		GetResourceReaderRepEvt getResRep = (GetResourceReaderRepEvt) synchronize(_core, _mod, getResReq, new GetResourceReaderRepEvt()).getReplyEvent();

		if (getResRep == null) {
			throw new NullPointerException("MomSessionManager.getResourceReader(): getResRep == null!");
		}
		if (getResRep._exception != null) {
			throw getResRep._exception;
		}

		rr = getResRep._resourceReader;

		return rr;
	}

	/**
	 * Links the MOM map and its folder to each other, then saves them in a fixed order. The
	 * folder's info is updated first; if that fails, the map is not saved, but both in-memory
	 * infos already carry the new attributes. The map is then saved with overwrite on, and its
	 * added and modified times are set to the same moment. The info reported by the save reply is
	 * returned.
	 */
	protected ResourceInfo saveMom(
		ResourceInfo momFolderResourceInfo,
		CMapWrapper mapWrapper,
		CoreProgressDialog progressDialog
	) throws Exception {
		ConceptMap cmap = mapWrapper.getCMap();
		ResourceInfo mapResourceInfo = cmap.getResourceInfoRef();

		GraphicalConceptMap gmap = mapWrapper.getGraphicalCMap();
		CMapComponent cmapComp = new CMapComponent(gmap);

		ObjectId mapServerId  	= mapResourceInfo.getCachedServerId();
		ObjectId mapProjectId  	= mapResourceInfo.getCachedProjectId();
		ObjectId mapResourceId 	= mapResourceInfo.getResourceId();

		ObjectId momServerId  	= momFolderResourceInfo.getCachedServerId();
		ObjectId momProjectId   = momFolderResourceInfo.getCachedProjectId();
		ObjectId momResourceId  = momFolderResourceInfo.getResourceId();
		boolean overwrite = true;

  		// cross-reference the MOM and its folder

		ResourceReference mapOfMaps = new ResourceReference (mapServerId      , mapProjectId      , mapResourceId  );
		ResourceReference momFolder = new ResourceReference (momServerId    	, momProjectId      , momResourceId  );

		// The map points to its folder through momFolderRef and the folder points to the map
		// through mapOfMapsRef; getMomInFolder and CMapWindowOpened rely on these two keys.
		mapResourceInfo.put( "momFolderRef" , momFolder  );
		momFolderResourceInfo.put( "mapOfMapsRef", mapOfMaps  );

		SetResourceInfoEvt srie = new SetResourceInfoEvt(_mod, momServerId, momProjectId, momResourceId, momFolderResourceInfo, _account, _password, null);
		SetResourceInfoRepEvt srire = (SetResourceInfoRepEvt) synchronize(_core, _mod, srie, new SetResourceInfoRepEvt()).getReplyEvent();

		if (srire == null)  {
			throw new NullPointerException("MomSessionManager.saveMom():  repEvt==null!");

		} else if( srire._exception!=null) {
			System.out.println("MomSessionManager.saveMom(): repEvt contains unhandled exceptions!");
			throw srire._exception;
		}

		ExtDate time = new ExtDate();
		mapResourceInfo.setTimeResourceAddedRef(time);
		mapResourceInfo.setTimeResourceModifiedRef(time);
		SaveResourceEvt sre = new SaveResourceEvt(_mod, mapServerId, mapProjectId, mapResourceInfo, _account, _password, cmap, progressDialog, overwrite);

		// SaveResourceRepEvt reports newResourceInfo
		SaveResourceRepEvt sre_R =
		   (SaveResourceRepEvt)
		   synchronize(
        	_core,
			_mod,
           	sre,
          	new SaveResourceRepEvt()
		).getReplyEvent();

		if (sre_R == null) {
			throw new NullPointerException("MomSessionManager.saveMom(): saveResRep==null!?");
		}
		if (sre_R._exception != null) {
		   throw sre_R._exception;
		}

		return sre_R._resourceInfo;
	}

	/**
	 * Builds a new synchronizer for each call, with one event to post and one expected reply of
	 * the given type. Callers read getReplyEvent right after it returns and cast the result to the
	 * reply class they passed.
	 */
	protected EventSynchronizer synchronize(Core core, Module module, ModuleEvt me, ModuleEvt ackEvt) throws Exception {

		EventSynchronizer synch = new EventSynchronizer(core, module);
		synch.reset();
		synch.addEventToPost(me);
		synch.addExpectedReplyEvent(ackEvt);
		synch.setNrExpectedReplies(1);
		synch.setTimeout(-1);
		synch.go(0L, 17);

		return synch;
	}

	/**
	 * Each lookup also dumps the returned vector to standard output.
	 */
	protected Vector getParentResourceInfos(ObjectId serverId, ObjectId projectId, ObjectId resourceId) throws Exception {

		Vector v = _folderFetcher.getParentResourceInfos(serverId, projectId, resourceId);
		
		System.out.println("\n");
		dumpParents( v,		"ORIGINAL" );
	
		return v;
	}

		/**
		 * Prints the vector size, or -1 for null, then names each element as a resource, a place
		 * with its host name, or an unknown class.
		 */
		private void dumpParents( Vector v, String msg )
	{
		System.out.println( msg+" vector size == "+(v==null? -1: v.size()) );
		if( v==null ) return;
		for( int i=0; i<v.size(); i++ ) {

			Object obj = v.elementAt(i);
			if( obj instanceof ResourceInfo ) {
				ResourceInfo ri = (ResourceInfo)obj;
				System.out.println( "\t [" +i+"] "+"ResrcInfo: "+ri.getResourceName() );
			} else
			if( obj instanceof PlaceInfo ) {
				PlaceInfo pi = (PlaceInfo)obj;
				System.out.println( "\t [" +i+"] "+"PlaceInfo: "+pi.getServerInfoRef().getHostName() );
			} else {
				System.out.println("\t Unknown class ("+obj.getClass()+")");
			}
		}
	}

	// Shows a message dialog with a single Ok button
	protected static void msgDialog(CoreWnd parent, String title, String text) {

		String[] options  = {
       		 " Ok "
		};

       		CoreOptionPane.showMessage(
           		parent,
       			title,
           		text,
           		options,
           		options[0] // "o.k." button = default one
       	);
	}

	 /**
	  * Looks the token up in this class's message bundle.
	  */
	 private String i18n(String token) {
	  String text;
	  text = _i18n.getstr(token);
	  return text;
	}

	/**
	 * Adds a class tag and passes the message to the module's logger.
	 */
	protected static void msg ( String message ) {

			MomMod.msg( "(MomSessMgr):\t" + message );
	}

}
