/*
 * Registers template maps in the concept-map editor: their own MIME type, icons and .tpl
 * extension, plus menu and popup items bound to handler methods. Templates come from the local
 * index and are offered in a SuggestionBox. A chosen template is read from the server, copied
 * through select-all and copy events, and pasted into the component held in _gCmc.
 * handleMiniBarClick then waits on the volatile _templateSelected flag, starts a new connection
 * from the clicked node and selects the pasted entities. Other handlers rewrite selected linking
 * phrases and connections into domain/range or subproperty forms, group selected concepts under a
 * shared distinction node, and batch-import ontology URLs into saved maps. State shared across
 * calls sits in _gCmc, _gCw, _templateHt and _copiedNodes, so makeTemplates must run before a
 * suggestion is chosen.
 */
package nlk.code;

import core.base.Core;
import core.base.CorePopup;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.ImageNotFoundXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtDate;
import nlk.base.ExtImageIcon;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.code.layout.Layout;
import nlk.code.layout.LayoutSettings;
import nlk.code.owlimport.OWLImportMod;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.CMQuery;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SimpleCMapComp;
import nlk.util.UserInfo;

/**
 * The Core drives instances through the Module callbacks below. suggestionSelected and
 * suggestionChosen come from SuggestionListener and are called by the SuggestionBox that
 * makeTemplates attaches this object to.
 */
public class TemplateMod implements Module, SuggestionListener {
    //initialize the MIMEType
    public static final String MIMETYPE_TEMPLATE_MAJOR_TYPE = "x-tpl";

    /**
     * Joined with the major type to form MIMETYPE_TEMPLATE. registerDSTypes and initCompleted
     * build equal MIMEType objects from the same two strings, so changing either one changes the
     * key under which icons, the extension and the viewer are registered.
     */
    public static final String MIMETYPE_TEMPLATE_MINOR_TYPE = "x-storable";

    /**
     * Shared template type passed to RefactorMod.newCMap in handleNewTemplate, so every new
     * template map carries this type.
     */
    public static final MIMEType MIMETYPE_TEMPLATE = 
                        new MIMEType(    MIMETYPE_TEMPLATE_MAJOR_TYPE,
                                       MIMETYPE_TEMPLATE_MINOR_TYPE);
    /**
     * Set by initialize to the instance the Core initializes; getTemplateMod returns null before
     * that call.
     */
    private static TemplateMod _templateMod;
    
    /**
     * Entities selected in _gCmc right after a template paste. copyTemplateToClipboard writes it,
     * makeTemplates clears it, and handleMiniBarClick consumes it once, since an Enumeration
     * cannot be rewound.
     */
    Enumeration _copiedNodes = null;
    /**
     * Created on the first makeTemplates call and reused afterwards, so this object is added as
     * its listener only once.
     */
    SuggestionBox _gSuggestedTemplates = null;
    /**
     * Volatile because handleMiniBarClick spins on it while suggestionChosen sets it from the
     * box's callback; makeTemplates resets it to false before each new offer.
     */
    volatile boolean _templateSelected = false;

    //a hashtable of templates keyed by the template name
    Hashtable _templateHt = new Hashtable();
    /**
     * Component that receives pasted templates. handleMiniBarClick, handleNewTemplate,
     * handleOpenTemplate, handleApplyTemplate and handleDifferent each overwrite it, so the last
     * of these to run decides where copyTemplateToClipboard pastes.
     */
    CMapComponent _gCmc = null;
    /**
     * Window of the last template or distinction action; set alongside _gCmc, and read only within
     * handleOpenTemplate.
     */
    CMapWnd _gCw = null;
    protected Core _core;
    /**
     * Image of the icon mapped to the template type, filled by initCompleted; stays null when
     * IconMapper has no icon for that type.
     */
    protected Image _icon = null;
    /**
     * Localized strings for menu labels and for the distinction labels used by handleDifferent. It
     * is null until initialize runs, so addMenus must come after initialize.
     */
    private I18N _i18N;
    
    /**
     * Gives other code static access to the instance recorded by initialize.
     */
    public static TemplateMod getTemplateMod() {
	    return _templateMod;
    }

    /**
     * Sets up the localization, keeps the incoming Core in our _core member
     * and registers this instance as the shared TemplateMod.
     */
    public void initialize(Core core) throws Exception
    {
	    
                _i18N = new I18N("nlk.code.encodings.TemplateMod");

                // get a handle to the Core
                _core = core;

                // Assigned last, so if the I18N constructor throws, getTemplateMod keeps returning
                // its previous value instead of a half-set instance.
                _templateMod = this;

}
    
    /**
     * Loads the named image from the "icons" location for this module and wraps its bytes. If the
     * image is missing it prints a message and returns null, and registerDSTypes passes that null
     * straight on to IconMapper.
     */
    private ExtImageIcon getExtImageIcon(String name) {
        byte[] bytes = null;
        try {
            bytes = ImageLoader.getImageAsByteArray(this, name, "icons");
            ExtImageIcon theIcon = new ExtImageIcon(bytes);
            return theIcon;
        }
        catch (ImageNotFoundXcp ex) {
            System.out.println("The file was not found for the specified filename");
            return null;
        }
    }

	    public String getName() {
	        return "Template Module";
	    }

   	//setting up the version of the Mod for the Log file
	public String getVersion()
	{
		// The keyword string has an 11-character prefix "$Revision: " and a 2-character tail " $".
		// substring(11, length-2) keeps only what lies between, which here is 1.26.
		String revisionNumber = "$Revision: 1.26 $";
	 	return 	revisionNumber.substring(11,
											revisionNumber.length()-2);
	}

   	//a brief description of what this class does for the Log file
	public String getDescription()
	{
		return "The Template mod sets up the mimetypes and editors for the template type";
	}

    /**
     * Runs once all modules are initialized. It looks up any icon already mapped to the template
     * type, then creates a CMapViewerMod and registers it with the resource viewer factory as the
     * viewer for that type.
     */
    public void initCompleted() {
	    /* To find out if an icon is assoc with the Template type */
	    MIMEType mt = new MIMEType( MIMETYPE_TEMPLATE_MAJOR_TYPE,
				        MIMETYPE_TEMPLATE_MINOR_TYPE );
	    // The icon is looked up through the type's resource group key, not the MIME type itself;
	    // registerDSTypes maps this type to the "Template" group.
	    String rg = IconMapper.getAssociatedResourceGroupKey(mt.toString());
	    ExtImageIcon eii = IconMapper.getAssociatedIcon(rg);
	    if (eii != null)
		_icon = eii.getImage();
	    /* Register with the Resource Viewer Factory */
	    RegisterResourceViewerEvt evt = new RegisterResourceViewerEvt();
	    evt.mt = mt;
	    // A new viewer module is created here and initialized with this module's Core, rather than
	    // fetched from the Core.
	    CMapViewerMod resViewer = new CMapViewerMod();
	    try{
		    // A failed initialize is only printed; the viewer is still attached to the event and
		    // posted below.
		    resViewer.initialize(_core);
	    }catch(Exception e){
		    e.printStackTrace();
	    }
	    evt.resViewer = resViewer;
	    try {
		    // Posting this event is the registration itself. Any exception from the Core is
		    // printed and otherwise ignored.
		    _core.postModuleEvt(evt);
	    }
	    catch (Exception ex) {
		    System.out.println(
			    "Exception while trying to register the" +
			    " Organizer Viewer with the " +
			    "ResourceViewerFactory.");
		    ex.printStackTrace();
	    }
    }
	//this is the email address of the author to whom error messages of this
	//class can be sent.
	public String getAuthorAddress()
	{
		return "maintainer@mail.example";
	}

        /**
         * Indicate that it is ok to terminate the mod at all times.
         * @return      true
         */
        public boolean okToTerminate() {
            return true;
        }

    //this call back function is for adding the WndMenuItems which control
    // the addition of Concepts etc. to CMapWnds.
    public void addMenus() throws Exception
    {
	    // File->New Template -> Organizer
	    MenuItemParams params = new MenuItemParams(_i18N.getString("NewTemplate"), 311);
	    // The three File items are added to both FolderBrowserWnd and CMapWnd under the same
	    // paths, so addEvtHandlers must register each path for both window types.
	    _core.addWndMenuItem(this,
			         "FolderBrowserWnd",
		                 "File/NewTemplate",
			         params);

	    // File->Open Template -> Organizer
	    params = new MenuItemParams(_i18N.getString("OpenTemplate"), 312);
	    _core.addWndMenuItem(this,
			         "FolderBrowserWnd",
		                 "File/OpenTemplate",
			         params);

	    // File->Save AS -> Organizer
	    params = new MenuItemParams(_i18N.getString("SaveTemplate"), 313);
	    _core.addWndMenuItem(this,
			         "FolderBrowserWnd",
		                 "File/SaveTemplate",
			         params);
	    // File->New Template -> Organizer
	    params = new MenuItemParams(_i18N.getString("NewTemplate"), 311);
	    _core.addWndMenuItem(this,
			         "CMapWnd",
		                 "File/NewTemplate",
			         params);

	    // File->Open Template -> Organizer
	    params = new MenuItemParams(_i18N.getString("OpenTemplate"), 312);
	    _core.addWndMenuItem(this,
			         "CMapWnd",
		                 "File/OpenTemplate",
			         params);

	    // File->Save AS -> Organizer
	    params = new MenuItemParams(_i18N.getString("SaveTemplate"), 313);
	    _core.addWndMenuItem(this,
			         "CMapWnd",
		                 "File/SaveTemplate",
			         params);

			 // File->Import->Batch Import
	    params = new MenuItemParams("Import Batch URLs", 314);
	    // Batch import is offered only in the folder browser, and its label is a fixed string
	    // rather than an _i18N lookup.
	    _core.addWndMenuItem(this,
			         "FolderBrowserWnd",
		                 "File/Import/ImportBatchURLS",
			         params);

	    // Edit->All Different
	    params = new MenuItemParams(_i18N.getString("AllDifferent"), 3800);
	    _core.addWndMenuItem(this,
			         "CMapWnd",
		                 "Edit/AllDifferent",
			         params);

	    // Edit->Same As
	    params = new MenuItemParams(_i18N.getString("SameAs"), 3900);
	    _core.addWndMenuItem(this,
			         "CMapWnd",
		                 "Edit/SameAs",
			         params);


	    //CMapWndNoSelectionNoBackgroundPopup items
	    params = new MenuItemParams("Apply Template",
				      18500,
				      null);
	    // Popup items use their label as the item path. addEvtHandlers registers handlers under
	    // the same strings, so a label and its registration must change together.
	    _core.addPopupMenuItem(this,
					"CMapWndNoSelectionNoBackgroundPopup",
					"Apply Template",
					params);

	    //CMapWndLinkingPhrasePopup items
	    params = new MenuItemParams("Change to Domain and Range",
				      18501,
				      null);
	    _core.addPopupMenuItem(this,
					"CMapWndLinkingPhrasePopup",
					"Change to Domain and Range",
					params);

	    //CMapWndConnectionPopup items
	    params = new MenuItemParams("Change to SubProperty",
				      18502,
				      null);
	    _core.addPopupMenuItem(this,
					"CMapWndConnectionPopup",
					"Change to SubProperty",
					params);

	    //CMapWndConceptPopup and CMapWndMultipleEntitiesPopup items
	    params = new MenuItemParams("All Different",
				      3800);
	    // One MenuItemParams object is shared by the concept popup and the multiple-entities
	    // popup; the Same As pair below does the same.
	    _core.addPopupMenuItem(this,
					"CMapWndConceptPopup",
					"All Different",
					params);

	    _core.addPopupMenuItem(this,
					"CMapWndMultipleEntitiesPopup",
					"All Different",
					params);

	    params = new MenuItemParams("Same As",
				      3900);
	    _core.addPopupMenuItem(this,
					"CMapWndConceptPopup",
					"Same As",
					params);

	    _core.addPopupMenuItem(this,
					"CMapWndMultipleEntitiesPopup",
					"Same As",
					params);



    }    

    //this call back function registers the handlers for the menu items,
    //the handlers are looked up by name.
    public void addEvtHandlers() throws Exception
    {
	    // One MenuItemChosenEvt serves as the event prototype for every registration. Each string
	    // names a public method of this class that takes a MenuItemChosenEvt, so renaming such a
	    // method means changing its string here.
	    MenuItemChosenEvt evt = new MenuItemChosenEvt();
	    _core.registerForWndMenuItemEvt(this,
			         "FolderBrowserWnd",
		                 "File/NewTemplate",
			         evt, this, "handleNewTemplate", 17);
	    _core.registerForWndMenuItemEvt(this,
			         "FolderBrowserWnd",
		                 "File/OpenTemplate",
			         evt, this, "handleOpenTemplate", 17);
	    _core.registerForWndMenuItemEvt(this,
			         "FolderBrowserWnd",
		                 "File/SaveTemplate",
			         evt, this, "handleSaveTemplate", 17);
	    _core.registerForWndMenuItemEvt(this,
			         "FolderBrowserWnd",
		                 "File/Import/ImportBatchURLS",
			         evt, this, "handleBatchImport", 17);
	    _core.registerForWndMenuItemEvt(this,
			         "CMapWnd",
		                 "File/NewTemplate",
			         evt, this, "handleNewTemplate", 17);
	    _core.registerForWndMenuItemEvt(this,
			         "CMapWnd",
		                 "File/OpenTemplate",
			         evt, this, "handleOpenTemplate", 17);
	    _core.registerForWndMenuItemEvt(this,
			         "CMapWnd",
		                 "File/SaveTemplate",
			         evt, this, "handleSaveTemplate", 17);
	    _core.registerForWndMenuItemEvt(this,
			         "CMapWnd",
		                 "Edit/AllDifferent",
			         evt, this, "handleAllDifferent", 17);
	    _core.registerForWndMenuItemEvt(this,
			         "CMapWnd",
		                 "Edit/SameAs",
			         evt, this, "handleSameAs", 17);

	    _core.registerForPopupMenuItemEvt(this,
					"CMapWndNoSelectionNoBackgroundPopup",
					"Apply Template",
					evt, this, "handleApplyTemplate", 17);
	    _core.registerForPopupMenuItemEvt(this,
					"CMapWndConceptPopup",
					"Get URI",
					evt, this, "handleConceptGetURI", 17);
	    _core.registerForPopupMenuItemEvt(this,
					"CMapWndConceptPopup",
					"All Different",
					evt, this, "handleAllDifferent", 17);
	    _core.registerForPopupMenuItemEvt(this,
					"CMapWndMultipleEntitiesPopup",
					"All Different",
					evt, this, "handleAllDifferent", 17);
	    _core.registerForPopupMenuItemEvt(this,
					"CMapWndConceptPopup",
					"Same As",
					evt, this, "handleSameAs", 17);
	    _core.registerForPopupMenuItemEvt(this,
					"CMapWndMultipleEntitiesPopup",
					"Same As",
					evt, this, "handleSameAs", 17);
	    _core.registerForPopupMenuItemEvt(this,
					"CMapWndLinkingPhrasePopup",
					"Change to Domain and Range",
					evt, this, "handleChangeToDR", 17);
	    _core.registerForPopupMenuItemEvt(this,
					"CMapWndConnectionPopup",
					"Change to SubProperty",
					evt, this, "handleChangeToSP", 17);
    }
    
    /**
     * Reacts to a press on a node's mini-bar. On a plain left press it offers templates, blocks
     * until one is chosen or cancelled, starts a new connection from the node, and then selects
     * the pasted template entities.
     */
    public void handleMiniBarClick(CMapMousePressedMiniBarEvt evt) {
        System.out.println("In TemplateMod::handleMiniBarClick");
        // getModifiers includes keyboard modifier bits, so the equality test accepts only a left
        // press with no Shift, Ctrl, Alt or Meta held; any other press does nothing.
        int doIt = evt._mevt.getModifiers();
        GraphicalNode gnode = (GraphicalNode) evt._ge;
        System.out.println("Modifiers are " + doIt);

        if (doIt == (MouseEvent.BUTTON1_MASK)) {
        CMapStartNewConnectionEvt cmapStartEvt;
        
        CMapComponent cmc = evt._cmapComp;
        // Recorded before showTemplates, so suggestionChosen pastes the template into this
        // component.
        _gCmc = cmc;
        
        // Bring up the options here
        if (showTemplates(cmc, gnode)) {
            System.out.println("showing a template....");
            // Busy-waits until suggestionChosen sets _templateSelected; a chosen "Cancel" also
            // sets it, while "------" leaves the box open.
            while(_templateSelected == false) {
            	System.out.print(". ");
            }
            // No copied nodes means the box was cancelled or the template was not copied.
            if (_copiedNodes == null) {
            	return;
            }
            
	        try {
	            // The synchronizer posts the start event and waits for one
	            // CMapStopNewConnectionEvt reply; -1 is handed to setTimeout as the wait limit.
	            EventSynchronizer sync   = new EventSynchronizer(_core, this);
	            cmapStartEvt = new CMapStartNewConnectionEvt(this);

	            cmapStartEvt._ge         = evt._ge;
	            cmapStartEvt._cmapComp   = _gCmc;
	            // The press point is in component coordinates, so it is converted to map
	            // coordinates before it is sent.
	            cmapStartEvt._pt         = evt._cmapComp.ComponentToMap(evt._mevt.getPoint());
	            
	            sync.reset();
	            sync.addEventToPost(cmapStartEvt);
	            sync.addExpectedReplyEvent(new CMapStopNewConnectionEvt());
	            sync.setNrExpectedReplies(1);
	            sync.setTimeout(-1);
	            sync.go(0L, 17);
	            CMapStopNewConnectionEvt cmse = (CMapStopNewConnectionEvt) sync.getReplyEvent();
	        }
	        catch(InvalidParameterXcp e) {
	            System.out.println("Error starting connection event " + e);
	            e.printStackTrace();
	        } catch(NoReplyEvtXcp e2) {
	            System.out.println("No reply event from new connection " + e2);
	            e2.printStackTrace();
	        }
	        System.out.println();
	        // ********* Now select all the entities
	        Vector vEntities = new Vector();
	        Enumeration egpnodes = _copiedNodes;
	        while(egpnodes.hasMoreElements()) {
	        	vEntities.add(_copiedNodes.nextElement());
	        	System.out.print("+");
	        }
	        System.out.println();
	        CMapSelectVectorOfEntitiesEvt selectEvt;
	        // Asks the editor to select the gathered entities in _gCmc once the connection step
	        // has returned.
	        selectEvt = new CMapSelectVectorOfEntitiesEvt(this);
	        selectEvt._cmapComp = _gCmc;
            selectEvt._vEntities = vEntities;
            try {_core.postModuleEvt(selectEvt);
         }
         catch(Exception e) {
             System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
             e.printStackTrace();
         }

            
        }
        else {
        	System.out.println("Returning from click handler...");
        }
        }

    }    
        

    /*
     * Register the template MIME type, its icons and its file extension
     */
    public void registerDSTypes() throws Exception {
		// Create mimetype
		MIMEType mt = new MIMEType( MIMETYPE_TEMPLATE_MAJOR_TYPE,
						MIMETYPE_TEMPLATE_MINOR_TYPE );  
		
		//Create an Icon for Template and resource group icon
		   ExtImageIcon eii = getExtImageIcon(
				"template.gif");      
		
		// The singular and plural group icons both use the templatebw.gif image, while the MIME
		// type itself gets template.gif below.
		IconMapper.mapResourceGroupIcons(
			"Template",
			"Templates",
			getExtImageIcon("templatebw.gif"),
			getExtImageIcon("templatebw.gif")
		);
		
		// Links the type to the group, which lets IconMapper.getAssociatedResourceGroupKey in
		// initCompleted resolve it.
		IconMapper.mapIconToMimeType(
			mt.toString(),
			"Template",  //this has to match a string identifying a RGK
			eii,
			"Template"      //an optional description
		);

		/* Register the file extension for Templates */
		MIMETypeFileInfoMapper.addMIMETypeInfo( 
			mt.toString(),
			".tpl" );
	}
	
	/*
	 * registration of popup types, nothing to do for this mod
	 */
	public void registerPopupTypes() throws Exception {
	}
	/*
	 * adding the data structures and other classes that need to be added
	 * to the core
	 */
	public void addDSInstances() throws Exception {
	}
	/*
	 * this is initialization for this mod, that needs to be done with
	 * elements from the core, in order to function
	 */
	public void getFromCore() throws Exception {
	}
	
	/*
	 * this is any fancy cleanup that needs to be done before the
	 * fairly certain "okToTerminate to be called"
	 */
	public void preliminaryCleanup() throws Exception {
	}
	/*
	 * this cleanup needs to be done since it is "ok to terminate" from this
	 * mod
	 */
	public void finalCleanup() {
	}

    //batch import onto current folder, reading tab separated name/URL lines.
    public void handleBatchImport(MenuItemChosenEvt evt) {
        // The component is used only as the parent of the file dialog.
        CMapComponent cmc =   this.getCMapComponent(evt);

        // Stays "none" when the dialog is cancelled. Unless a file of that name exists in the
        // working directory, makeURLht prints the error and returns an empty table, and the loop
        // below runs zero times.
        String filename = "none";
        JFileChooser fc = new JFileChooser();
        int returnVal = fc.showOpenDialog(cmc);
        try {
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                filename = fc.getSelectedFile().getCanonicalPath();
                System.out.println("You chose to open this file: " + filename);
            }
        } catch (IOException e) { e.printStackTrace();}

        // Entries are keyed by name, so a name repeated in the file keeps only its last URL, and
        // imports follow Hashtable enumeration order rather than file order.
        Hashtable ht = makeURLht(filename);
        Hashtable failures = new Hashtable();

        int n = ht.size();
        int i = 0;

        for (Enumeration e = ht.keys() ; e.hasMoreElements() ;) {
            String name = (String) e.nextElement();
            String url = (String) ht.get(name);
            System.out.println("\n\n*****************************************************************************");
            // i++ counts from zero, so the first of n entries prints as "0 of n".
            System.out.println("Importing " + name + " from " + url + " " + i++ + " of " + n);
            System.out.println("*@*@ " + name + "," + url);

            // Goes through the overload that saves and lays out each map. A null result means
            // getCmapForURL failed for this entry.
            CMapWnd cmw = importURL(name, url);
            if (cmw != null) {
                try {
                    // Each window is destroyed as soon as importURL returns it, so a batch does
                    // not leave its maps open.
                    _core.destroyWnd(cmw);
                } catch (InvalidParameterXcp xcp) {
                    xcp.printStackTrace();
                } catch (InvalidWndXcp xcp) {
                    xcp.printStackTrace();
                }
            }
            else {
                failures.put(name, url);
            }
        }
        System.out.println("There were " + failures.size() + " errors processing " +
                            ht.size() + " files.");
        System.out.println("Here are the files with errors:");
        for (Enumeration e = failures.keys() ; e.hasMoreElements() ;) {
            String name = (String)e.nextElement();
            String url = (String) failures.get(name);
            System.out.println(name + ": " + url);
        }

    }

    /**
     * These overloads default to saving and laying out, and with null ids they fall back to the
     * folder selected in the folder browser.
     */
    public CMapWnd importURL(String name, String url) {
        return importURL(name, url, true, true);
    }

    public CMapWnd importURL(String name, String url, boolean save, boolean layout) {
        return importURL(name, url, null, null, save, layout);
    }

    public CMapWnd importURL(String name, String url,
    					     ObjectId serverId, ObjectId projectId,
    					     boolean save, boolean layout) {

        CMapComponent cmc = getCmapForURL(name, url, serverId, projectId, save, layout);
        if (cmc == null) {
            return null;
        }
        // Returns the window that contains the new component; the caller may show it or destroy
        // it.
        return (CMapWnd) cmc.getContainingCoreWnd();
    }

    /**
     * Builds a concept map from the ontology at url with OWLImportMod. It gives the map a
     * ResourceInfo with the current user, the url as description and the target folder, and saves
     * it with RefactorMod when save is true. Returns the component, or null if a module is missing
     * or any exception or error is thrown.
     */
    public CMapComponent getCmapForURL(String name, String url,
    								   ObjectId serverId, ObjectId projectId,
						               boolean save, boolean layout) {
        try {
            OWLImportMod om = (OWLImportMod) _core.getModule("nlk.code.owlimport.OWLImportMod");
            RefactorMod rmod = (RefactorMod) _core.getModule("nlk.refactor.RefactorMod");

    		// One module builds the map and the other saves it; without either of them nothing is
    		// imported.
    		if ((om == null)  || (rmod == null)) { return null; }


            // Only the first component in the returned vector is used. An empty vector throws
            // here, and the method returns null.
            CMapComponent cmc = (CMapComponent)
                 om.createOntologyCmap(url, layout).firstElement();
           ConceptMap cm = (ConceptMap) cmc.getGraphicalConceptMapRef().getConceptMapRef();
           // use the given ids, otherwise the currently selected folder
            ObjectId xServerId;
            ObjectId xProjectId;


           // Caller ids are used only when both are given; if either is null, the folder browser's
           // selection is requested instead.
           if(serverId != null && projectId != null) {
       		xServerId = serverId;
       		xProjectId = projectId;
       	   }
       	   else {
       		EventSynchronizer sync   = null;
       		GetSelectedViewNodeRepEvt evt=new GetSelectedViewNodeRepEvt();
       		// Preset to id "0", so these values remain if the synchronized request below fails.
       		evt._folderId = new ObjectId("0");
       		evt._serverId = new ObjectId("0");

	    	try {
			   GetSelectedViewNodeEvt getSelectedViewNodeEvt;
			   getSelectedViewNodeEvt=new GetSelectedViewNodeEvt(this);
			   sync   = new EventSynchronizer(_core, this);
			   
			   sync.addEventToPost(getSelectedViewNodeEvt);
			   sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
			   sync.setNrExpectedReplies(1);
			   sync.setTimeout(-1);
			   sync.go(0L, 17);
	
			   evt=(GetSelectedViewNodeRepEvt)sync.getReplyEvent();
	
		    }
		    catch (Exception e){
			    System.out.println("stack trace in TemplateMod::handlebatchimport");
			    e.printStackTrace();
		    }
		    // Holds either the folder browser's reply or the "0" presets when the request failed.
		    xServerId=evt._serverId;
		    xProjectId=evt._folderId;
		}

           // The map is stored under the x-cmap type, not the template type;
           // setResourceMIMETypeRef below sets the same type again.
           ResourceInfo ri = new ResourceInfo(cm, name, "", "", "", new MIMEType("x-cmap", "x-storable"));

           // Puts the SAVED_ONCE transient value, the same key that handleNewTemplate removes from
           // new templates.
           ri.putTrans("SAVED_ONCE", new Integer(1));

           try{
        	   // Failures while caching the ids are ignored. addResourceInfoToFolder later reads
        	   // whatever getCachedProjectId then returns.
        	   ri.cacheServerId(xServerId);

        	   ri.cacheProjectId(xProjectId);
           }catch(Exception e){

           }

           //Set the ResourceInfo to contain the current user
           CMapSettings settings = (CMapSettings)_core.getAppSettings();
           // Creator, owner and author fields are filled only when settings exist and the user has
           // a name; otherwise they keep their ResourceInfo defaults.
           if (settings != null) {
               UserInfo user = UserInfo.getUserInfo(settings);
               if (user != null && user.getName() != null) {
                   ri.setResourceCreator(user.getName());
                   ri.setResourceOwner(user.getName());
                   ri.setResourceAuthor(user.getName());
                   ri.setResourceAuthorInfo(user.getName(), user.getEmail(), user.getOrganization());
               }
           }
           //Set the MIMETYPE
           ri.setResourceMIMETypeRef(new MIMEType("x-cmap", "x-storable"));

           //add timestamps
           ri.setTimeResourceAddedRef(new ExtDate());
           // The added and modified times come from two ExtDate objects created one after the
           // other.
           ri.setTimeResourceModifiedRef(new ExtDate());

           //Put the url in the resource description
           ri.setResourceDescription(url);


           //add resource info to the concept map.
           cm.setResourceInfoRef(ri);

           // With save false the map exists only in memory; batch import always passes true.
           if (save) {
	           ProjectManager.addResourceInfoToFolder(
		         (ObjectId) ri.getCachedProjectId(),
		         (ResourceInfo) ri);

	           // The folder entry is added first, then the map is saved under the given name.
	           rmod.save(cmc, name);
	       }
           return cmc;

        } catch ( InvalidModuleNameXcp xcp) {
            xcp.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        } catch(Throwable t) {
        	t.printStackTrace();
        }
        return null;
    }
    
    /**
     * Runs five layouts over the same map in turn: one with default LayoutSettings and four with
     * the named algorithms, all in "hier" mode with the "circuit" model. Each pass's wall-clock
     * time is printed in milliseconds.
     */
    private void callOtherLayout(ConceptMap cm) {
    	long startDotLayout = System.currentTimeMillis();
        Layout l = new Layout();
        l.layout(cm);
        long endDotLayout = System.currentTimeMillis() - startDotLayout;
        System.out.println("*@*@ DOT Layout took " + endDotLayout + " msec.");

        long startNeatoLayout = System.currentTimeMillis();
        LayoutSettings ls = new LayoutSettings();
        ls.setAlgorithm("neato");
        ls.setMode("hier");
        ls.setModel("circuit");
        Layout l2 = new Layout(ls);
        l2.layout(cm);
        long endNeatoLayout = System.currentTimeMillis() - startNeatoLayout;
        System.out.println("*@*@ NEATO Layout took " + endNeatoLayout + " msec.");

        long startCircoLayout = System.currentTimeMillis();
        LayoutSettings ls2 = new LayoutSettings();
        ls2.setAlgorithm("circo");
        ls2.setMode("hier");
        ls2.setModel("circuit");
        Layout l3 = new Layout(ls2);
        l3.layout(cm);
        long endCircoLayout = System.currentTimeMillis() - startCircoLayout;
        System.out.println("*@*@ Circo Layout took " + endCircoLayout + " msec.");

        long startTwopiLayout = System.currentTimeMillis();
        LayoutSettings ls3 = new LayoutSettings();
        ls3.setAlgorithm("twopi");
        ls3.setMode("hier");
        ls3.setModel("circuit");
        Layout l4 = new Layout(ls3);
        l4.layout(cm);
        long endTwopiLayout = System.currentTimeMillis() - startTwopiLayout;
        System.out.println("*@*@ twopi Layout took " + endTwopiLayout + " msec.");

        long startFdpLayout = System.currentTimeMillis();
        LayoutSettings ls4 = new LayoutSettings();
        ls4.setAlgorithm("fdp");
        ls4.setMode("hier");
        ls4.setModel("circuit");
        Layout l5 = new Layout(ls4);
        l5.layout(cm);
        long endfdpLayout = System.currentTimeMillis() - startFdpLayout;
        System.out.println("*@*@ fdp Layout took " + endfdpLayout + " msec.");

    }

    /**
     * Reads the batch file line by line and splits each line at its first tab into name and URL. A
     * URL may therefore contain further tabs, a line without a tab is skipped, and a line starting
     * with a tab gives an empty name. For example, "a<TAB>b" maps a to b.
     */
    private Hashtable makeURLht(String filename) {
        Hashtable ht = new Hashtable();
        try {

            BufferedReader bufRdr = new BufferedReader(new FileReader(filename));
            String line = null;
            //read each line of text file, name and URL are separated by a tab
            while((line = bufRdr.readLine()) != null)
            {
                int tab = line.indexOf("\t");
                if (tab < 0) {
                    continue;
                }
                String name = line.substring(0, tab);
                String template = line.substring(tab + 1);
                System.out.println("Name:" + name + " URL:" + template);
                ht.put(name, template);
             }
        }catch (FileNotFoundException e) {
	        // A missing or unreadable file is only printed; the entries read so far, possibly
	        // none, are returned.
	        e.printStackTrace();
	    }
        catch (IOException e) {
	        e.printStackTrace();
    	}
        return ht;
    }

        /**
         * Rewrites each selected linking phrase into a domain/range placeholder. The label becomes
         * a property line and a type line, and the phrase plus every graphical representation of
         * its incoming and outgoing connections take the domain/range style. Selected entities of
         * other kinds are ignored.
         */
        public void handleChangeToDR(MenuItemChosenEvt evt) {
            CMapComponent cmc = this.getCMapComponent(evt);
            GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
            ConceptMap cm = gcm.getConceptMapRef();
            Enumeration selectedGEs = cmc.getSelectedGraphicalEntitys();
            while (selectedGEs.hasMoreElements()) {
                Object selectedObject = selectedGEs.nextElement();
                if (selectedObject instanceof GraphicalLinkingPhrase) {
                    GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) selectedObject;
                    LinkingPhrase lp = (LinkingPhrase) glp.getLinkingPhraseRef();
                    // The newline puts the type placeholder on a second line of the label.
                    String label = "<property>\n(<type>)";
                    lp.setLabel(label);

                    for (Enumeration je = lp.getIncomingConnectionRefs();
                                         je.hasMoreElements();) {
                        Connection c = (Connection) je.nextElement();
                        for(Enumeration ge = c.getGraphicalRepRefs();
                                        ge.hasMoreElements();) {
                            GraphicalConnection gc = (GraphicalConnection) ge.nextElement();
                            gc.setStyleSheet(CodeStyles.getDomainRangeConnectionsStyles());
                        }
                    }
                    for (Enumeration je = lp.getOutgoingConnectionRefs();
                                         je.hasMoreElements();) {
                        Connection c = (Connection) je.nextElement();
                        for(Enumeration ge = c.getGraphicalRepRefs();
                                        ge.hasMoreElements();) {
                            GraphicalConnection gc = (GraphicalConnection) ge.nextElement();
                            gc.setStyleSheet(CodeStyles.getDomainRangeConnectionsStyles());
                        }
                    }
                    glp.setStyleSheet(CodeStyles.getDomainRangeConnectionsStyles());
                }
            }
        }


     /**
      * Creates a linking phrase and its graphic at pt, derives its style sheet from the map's
      * sheet, and posts CMapAddLinkingPhraseEvt. The graphic is returned even if positioning or
      * posting failed.
      */
     public GraphicalLinkingPhrase createGraphicalLinkingPhrase(CMapComponent comp,
                                          String label, Point pt, ObjectId actionId) {

            // Create a the linking phrase with the given text.
            LinkingPhrase newLP = new LinkingPhrase(label);
            // Create a visual representation of the new linking phrase.
            GraphicalLinkingPhrase newGLP = new GraphicalLinkingPhrase(newLP);

            StyleSheet ss = new StyleSheet();
            StyleSheet compSS = null;
            StyleSheet topSS = null;
            try {
              compSS = comp.getGraphicalConceptMapRef().getStyleSheet();
              topSS = comp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
            } catch (Exception e) {
            }
            // A missing or unreadable sheet is replaced by an empty one, so the copy loop simply
            // copies nothing.
            if (compSS == null) { compSS = new StyleSheet(); }
            //Now apply the compSS to ss for the GraphicalLinkingPhrase settings.
            for (Enumeration ke = compSS.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase");
                                                        ke.hasMoreElements();) {
              String key = (String) ke.nextElement();
              Object val = compSS.get(key);
              if (val != null) {
                  ss.put(key, val);
              }
            }

            // Keys that the default named sheet also defines are dropped, and the sheet is given
            // it as parent, so those keys resolve through the parent instead of a copied value.
            if (topSS != null) {
                //Remove the default values
                for (Enumeration ke = topSS.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase");
                                                            ke.hasMoreElements();) {
                   String key = (String) ke.nextElement();
                   ss.remove(key);
                }
                //Set the parent to the topSS default Values.
                ss.setParent(topSS);
            }
            newGLP.setStyleSheet(ss);

            // Set the new gl phrase's place in the cmap to the given point,
            // moved inwards if it would cross the top or left edge.
            try {
                Rectangle bounds = newGLP.getBounds(comp.getDrawingContext());
                // x and y are the top-left corner if pt were the centre; when either is negative,
                // that coordinate of the centre becomes half the size instead. Example: pt (10,
                // 40) with bounds 60x20 gives x = -20 and y = 30, so the phrase is placed at (30,
                // 40).
                double x = 1.0 * pt.x - bounds.width/2.0;
                double y = 1.0 * pt.y - bounds.height/2.0;

                newGLP.setX( (x < 0) ? bounds.width/2 : pt.x);
                newGLP.setY( (y < 0) ? bounds.height/2 : pt.y); //like in GraphicalConcept case.

            } catch(Exception e) {
              //We won't set the x,y.  Client would have to set it.
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              e.printStackTrace();
            }

            // Tell everyone else about the LinkingPhrase.
            CMapAddLinkingPhraseEvt addLPEvt = new CMapAddLinkingPhraseEvt(this);
            // The caller's actionId is passed on, so several events from one command can carry the
            // same id.
            addLPEvt._actionId = actionId;
            addLPEvt._ge = newGLP;
            addLPEvt._cmapComp = comp;
            try {
                _core.postModuleEvt(addLPEvt);
            }
            catch(Exception e) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                e.printStackTrace();
            }
            return newGLP;
     }
    /** Changes the node associated with GraphicalEntity <B>ge</B> with <B>text</B>
     */
    private ObjectId changeNodeText( GraphicalConcept ge,
                                     CMapComponent comp,
                                     String text,
                                     ObjectId actionId )
    {
	   // Tell everyone else about the text change for the concept
	   CMapModifyConceptTextEvt cmapModifyConceptTextEvt;
           // Changes the text by posting an event rather than setting the label. Post failures are
           // only printed, and the given actionId is returned unchanged.
           cmapModifyConceptTextEvt = new CMapModifyConceptTextEvt(this);
           cmapModifyConceptTextEvt._actionId = actionId;
           cmapModifyConceptTextEvt._cmapComp = comp;
           cmapModifyConceptTextEvt._ge = ge;
           cmapModifyConceptTextEvt._text = text;
           try {
               _core.postModuleEvt(cmapModifyConceptTextEvt);
           }
           catch(Exception e) {
               e.printStackTrace();
           }
           return actionId;
    }


    /**
     * Same steps as createGraphicalLinkingPhrase, applied to a concept: style keys under the
     * GraphicalConcept prefix, centre at pt pushed in from the top and left edges, then
     * CMapAddConceptEvt.
     */
    public GraphicalConcept createGraphicalConcept(
                     CMapComponent comp, String text,
                     Point pt, ObjectId actionId)
    {
        // Create the actual Concept.
        Concept concept = new Concept(text);
        GraphicalConcept newGC     = new GraphicalConcept(concept);

        StyleSheet ss = new StyleSheet();
        StyleSheet compSS = null;
        StyleSheet topSS = null;
        try {
          compSS = comp.getGraphicalConceptMapRef().getStyleSheet();
          topSS = comp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
        } catch (Exception e) {
        }
        if (compSS == null) { compSS = new StyleSheet(); }
        //Now apply the compSS to ss for the GraphicalConcept settings.
        for (Enumeration ke = compSS.getAllKeysStartingWith("nlk.base.GraphicalConcept");
                                                    ke.hasMoreElements();) {
          String key = (String) ke.nextElement();
          Object val = compSS.get(key);
          if (val != null) {
              ss.put(key, val);
          }
        }
        if (topSS != null) {
            //Remove the default values
            for (Enumeration ke = topSS.getAllKeysStartingWith("nlk.base.GraphicalConcept");
                                                        ke.hasMoreElements();) {
                String key = (String) ke.nextElement();
                ss.remove(key);
            }
            //Set the parent to the topSS default Values.
            ss.setParent(topSS);
        }

        newGC.setStyleSheet(ss);

        // Set the new vertex's place in the cmap to the given point,
        // moved inwards if it would cross the top or left edge.
        try {
            Rectangle bounds = newGC.getBounds(comp.getDrawingContext());
            double x = 1.0 * pt.x - bounds.width/2.0;
            double y = 1.0 * pt.y - bounds.height/2.0;

            // Example: pt (5, 5) with a 40x30 box makes both corner values negative, so the
            // concept is centred at (20, 15).
            newGC.setX( (x < 0) ? bounds.width/2 : pt.x);
            newGC.setY( (y < 0) ? bounds.height/2 : pt.y);

        } catch(Exception e ) {
            //We won't set the x,y.  Client would have to set it.
          System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
          e.printStackTrace();
        }

        // Tell everyone else about the concept
        CMapAddConceptEvt addCEvt = new CMapAddConceptEvt(this);
        addCEvt._actionId = actionId;
        addCEvt._ge = newGC;
        addCEvt._cmapComp = comp;
        try {
            _core.postModuleEvt(addCEvt);
        }
        catch(Exception e) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            e.printStackTrace();
        }

        return newGC;
    }

    /**
     * Links two existing graphical nodes. It builds the model connection between their nodes,
     * styles it from the map's GraphicalConnection keys, sets both graphical ends and posts
     * CMapAddConnectionEvt. Returns null if an exception occurs before the graphic exists; any
     * later failure is printed and the graphic is still returned.
     */
    public GraphicalConnection createGraphicalConnection(
                 CMapComponent comp,
                 GraphicalNode gNode1,
                 GraphicalNode gNode2,
                 ObjectId actionId)
    {
        GraphicalConnection newGC = null;
        try {
	    // Before we can instantiate a GraphicalConnection
	    // we need to have a Connection that connects the two Node(s)
	    // the gNode(s) represent.

	    Node fromNode = gNode1.getNodeRef();
	    Node toNode   = gNode2.getNodeRef();
	    // The model connection runs from gNode1's node to gNode2's node, matching the first and
	    // second graphical ends set below.
	    Connection modelC = new Connection(fromNode, toNode);

	    newGC     = new GraphicalConnection(modelC);
    	
	    StyleSheet ss = new StyleSheet();
	    StyleSheet compSS = null;
	    StyleSheet topSS  = null;
	    
	    try {
	      compSS = comp.getGraphicalConceptMapRef().getStyleSheet();
	      topSS  = comp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
	    } catch (Exception e) {
	    }
	    
	    if (compSS == null) { compSS = new StyleSheet(); }
	    
	    //Now apply the compSS to ss for the GraphicalConnection settings.
	    for (Enumeration ke = compSS.getAllKeysStartingWith("nlk.base.GraphicalConnection");
				                                        ke.hasMoreElements();) {
	      String key = (String) ke.nextElement();
	      Object val = compSS.get(key);
	      if (val != null)
		   ss.put(key, val);
	      }
    		
		if (topSS != null) {
		    //Remove the default values
		    for (Enumeration ke = topSS.getAllKeysStartingWith("nlk.base.GraphicalConnection");
								ke.hasMoreElements();) {
			String key = (String) ke.nextElement();
			ss.remove(key);
		    }
		    //Set the parent to the topSS default Values.
		    ss.setParent(topSS);
		}
    
		newGC.setStyleSheet(ss);
		
	    // The GraphicalNode(s) that this GraphicalConnection connects.
	    newGC.setFirstGraphicalNodeRef(gNode1);
	    newGC.setSecondGraphicalNodeRef(gNode2);

	    // Tell everyone else about the connection
	    CMapAddConnectionEvt cmapAddConnectionEvt;
	    cmapAddConnectionEvt = new CMapAddConnectionEvt(this);
	    cmapAddConnectionEvt._actionId = actionId;
	    cmapAddConnectionEvt._ge = newGC;
	    cmapAddConnectionEvt._cmapComp = comp;
	    try {
	        _core.postModuleEvt(cmapAddConnectionEvt);
	    }
	    catch(Exception e) {
	        System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
	        e.printStackTrace();
	    }
	}
	catch(Exception e) {
	    System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
	    e.printStackTrace();
	}
	return newGC;
    }

	/**
	 * Replaces each selected connection with a "subproperty" linking phrase at its midpoint and
	 * two new connections through it, then posts deletion of the old connection. Selected entities
	 * of other kinds are ignored.
	 */
	public void handleChangeToSP(MenuItemChosenEvt evt) {
		System.out.println("In change to sp");
		CMapComponent cmc = this.getCMapComponent(evt);
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		Enumeration selectedGEs = cmc.getSelectedGraphicalEntitys();
		while (selectedGEs.hasMoreElements()) {
		    Object selectedObject = selectedGEs.nextElement();
                    if (selectedObject instanceof GraphicalConnection) {
			try {
                            GraphicalConnection selectedGC = (GraphicalConnection) selectedObject;
			    GraphicalNode firstGN = selectedGC.getFirstGraphicalNodeRef();
			    GraphicalNode secondGN = selectedGC.getSecondGraphicalNodeRef();

			    Point firstPoint = new Point(firstGN.getX(), firstGN.getY());
			    Point secondPoint = new Point(secondGN.getX(), secondGN.getY());
	
			    Point lpPoint = new Point(0, 0);
			    Point2D midPoint = CoreGraphicsUtils.getMidPoint(firstPoint, secondPoint);
	
			    // The midpoint from CoreGraphicsUtils.getMidPoint is truncated to int for the new
			    // phrase's position.
			    lpPoint.x = (int) midPoint.getX();
			    lpPoint.y = (int) midPoint.getY();	
	
                            Connection modelC = selectedGC.getConnectionRef();
                            Node firstNode = modelC.getFirstNodeRef();
                            Node secondNode = modelC.getSecondNodeRef();
	
			    LinkingPhrase modelLP = new LinkingPhrase(cm, "subproperty");
                            Connection modelFirstC = new Connection(firstNode, modelLP);
                            Connection modelSecondC = new Connection(modelLP, secondNode);

			    // One fresh actionId is shared by the new phrase, both new connections and the
			    // delete event.
			    ObjectId actionId = new ObjectId();
                            GraphicalLinkingPhrase newGLP = createGraphicalLinkingPhrase(cmc, "subproperty", lpPoint, actionId);
                            GraphicalConnection newGC1 = createGraphicalConnection(cmc, firstGN, newGLP, actionId);
			    GraphicalConnection newGC2 = createGraphicalConnection(cmc, newGLP, secondGN, actionId);

                            StyleSheet ss1 = CodeStyles.getPropertyConnectionsStyles();
                            // Only the first leg, from the first node to the phrase, gets the
                            // extra direction entry; the second leg uses the plain property style.
                            ss1.put("nlk.base.graphicalconnection.direction", new Integer(4));

                            // These sheets replace the ones that createGraphicalConnection derived
                            // from the map, after its add events were already posted.
                            newGC1.setStyleSheet(ss1);
                            newGC2.setStyleSheet(CodeStyles.getPropertyConnectionsStyles());

			    CMapDeleteEntityEvt cmapDeleteEntityEvt;
			    cmapDeleteEntityEvt = new CMapDeleteEntityEvt(this);
			    cmapDeleteEntityEvt._actionId = actionId;
			    cmapDeleteEntityEvt._cmapComp = cmc;
			    cmapDeleteEntityEvt._ge = selectedGC;

			    try {
			       // The old connection is deleted only after its replacements exist, so a failed
			       // delete leaves both forms in the map.
			       _core.postModuleEvt(cmapDeleteEntityEvt);
			    }
			    catch(EvtHandlersFailedXcp e) {
			    	e.printStackTrace();
			    }
    			    catch(InvalidParameterXcp ipxe) {
	    			ipxe.printStackTrace();
		    	    }			        
			}
			catch (nlk.exception.InvalidParameterXcp ipe) {
			    ipe.printStackTrace();
			}
		    }
		}
	    }

   /**
    * Prints the label and the "uri" property of each selected concept; handleSaveTemplate is where
    * "uri" is filled from the labels.
    */
   public void handleConceptGetURI(MenuItemChosenEvt evt) {

   	    CMapComponent cmc = this.getCMapComponent(evt);
        GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
        ConceptMap cm = gcm.getConceptMapRef();
        Enumeration selectedGEs = cmc.getSelectedGraphicalEntitys();
        while (selectedGEs.hasMoreElements()) {
            Object selectedObject = selectedGEs.nextElement();
            if (selectedObject instanceof GraphicalConcept) {
                GraphicalConcept selectedGC = (GraphicalConcept) selectedObject;
                Concept c = selectedGC.getConceptRef();
                System.out.println("Concept label is " + c.getLabel() +
                                   " and URI is " + c.get("uri"));
            }
        }
    }

   /**
    * Same as handleConceptGetURI, but for selected linking phrases.
    */
   public void handleLinkingPhraseGetURI(MenuItemChosenEvt evt) {

   	    CMapComponent cmc = this.getCMapComponent(evt);
        GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
        ConceptMap cm = gcm.getConceptMapRef();
        Enumeration selectedGEs = cmc.getSelectedGraphicalEntitys();
        while (selectedGEs.hasMoreElements()) {
            Object selectedObject = selectedGEs.nextElement();
            if (selectedObject instanceof GraphicalLinkingPhrase) {
                GraphicalLinkingPhrase selectedGLP = (GraphicalLinkingPhrase) selectedObject;
                LinkingPhrase lp = selectedGLP.getLinkingPhraseRef();
                System.out.println("Linking label is " + lp.getLabel() +
                                   " and URI is " + lp.get("uri"));
            }
        }
    }

    //Here are the control functions that are called via
    //registration with the Core in the "addEvtHandlers" call back function.
    public void handleNewTemplate(MenuItemChosenEvt evt) {
        System.out.println("In TemplateMod::handleNewTemplate");
	
        try {
           // Creates a new map of the template type and keeps its component in _gCmc;
           // handleOpenTemplate reads that field right after this call.
           _gCmc = RefactorMod.getRefactorMod().newCMap(MIMETYPE_TEMPLATE);
           ConceptMap cm = _gCmc.getGraphicalConceptMapRef().getConceptMapRef();
           ResourceInfo ri = cm.getResourceInfoRef();
           // Removes the SAVED_ONCE marker that getCmapForURL puts on imported maps.
           ri.removeTrans("SAVED_ONCE");
	}
        catch (Exception e) {
	    System.out.println("Exception in TemplateMod::handleNewTemplate " + e);
	    e.printStackTrace();
	}
   }    
    
    /**
     * If handleNewTemplate failed, _gCmc still holds its previous value or null, and the window
     * lookup below works from that.
     */
    public void handleOpenTemplate(MenuItemChosenEvt evt) {
        // A new template window receives a copy of the template chosen from the list.
        handleNewTemplate(evt);
        _gCw = (CMapWnd) _gCmc.getContainingCoreWnd();
        // _gCmc is replaced by the focused component of that window, which becomes the paste
        // target for the template chosen from the box.
        _gCmc = _gCw.getCMapComponentInFocus();
        showTemplates(_gCw);
    }
    
        
        
    public void handleSaveTemplate( 
        MenuItemChosenEvt evt) 
    {
        System.out.println("In Template Save...");
        // Works on the component in focus of the window that raised the menu.
        CMapComponent cmc = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
            //before the template is saved store the label of each
            //concept and linking phrase under the "uri" key
            Enumeration e = cm.getConceptRefs();
            while (e.hasMoreElements())
            {
                Concept con = (Concept)e.nextElement();
                // Copying each label into "uri" makes it what the Get URI handlers print; labels
                // edited later are not copied until the next save.
                con.put("uri", con.getLabel());
            }
            
            e = cm.getLinkingPhraseRefs();
            while (e.hasMoreElements())
            {
                LinkingPhrase lp = (LinkingPhrase)e.nextElement();
                lp.put("uri", lp.getLabel());
            }
        
        boolean success =
           RefactorMod.getRefactorMod().save(cmc, cmc.getName(), 0, false);
        if (success) {
            System.out.println("Save succeeded!");
        }
        else {
            System.out.println("Save failed!!");
        }
        
    }


    /**
     * Finds the window behind a menu event: from a popup, the popup's component window; from a
     * window menu, the window itself. Returns null for any other container.
     */
    public CMapWnd getCMapWnd(MenuItemChosenEvt evt) {
	    CMapComponent cmc = null;
    
	    Object cmw = null;
        CMapWnd cwnd = null;
	//get the CMapComponent's associated CMapWnd.

	if (evt.menuContainer instanceof CorePopup){
	    CorePopup menuContainer = (CorePopup) evt.menuContainer;
	    cmc = (CMapComponent)menuContainer.getPopupComponent();
	    cwnd  = (CMapWnd) (menuContainer.getComponentsWindow());

	}else{
	    if (evt.menuContainer instanceof CMapComponentWndInterface){
            cwnd  = (CMapWnd) (evt.menuContainer);
            cmw   = ((CMapComponentWndInterface)(cwnd)).getCMapComponentInFocus();

	    }

	}
        return cwnd;

    }


    /**
     * Same dispatch as getCMapWnd, but returns the component: the popup's component, or the
     * focused component of the window; null for any other container.
     */
    public CMapComponent getCMapComponent(MenuItemChosenEvt evt){
        CMapComponent cmc = null;
        CMapWnd cwnd     = null;

        //get the CMapComponent from the popup or from the window in focus.

        if (evt.menuContainer instanceof CorePopup){
            CorePopup menuContainer = (CorePopup) evt.menuContainer;
            cmc = (CMapComponent)menuContainer.getPopupComponent();
            cwnd  = (CMapWnd) (menuContainer.getComponentsWindow());

        }else{
            if (evt.menuContainer instanceof CMapComponentWndInterface){
            cwnd  = (CMapWnd) (evt.menuContainer);
            cmc   = ((CMapComponentWndInterface)(cwnd)).getCMapComponentInFocus();

            }

        }
        return cmc;

    }


    /**
     * Runs queryString against the local index and returns the results keyed by name. A null
     * result set gives an empty table, and results sharing a name keep only the last one.
     */
    public Hashtable getTemplates(
               String queryString)
    {
        Hashtable templates = new Hashtable();

        /* Query the local index */
        CMQuery.init();
        // CMQuery.init is called before every query, and every template offer goes through here.
        Vector searchResults = CMQuery.submitLocal(queryString);
        // Returns an empty table when the index yields nothing.
        if (searchResults == null) return templates;
        
        //Iterate through the search results keyed by their names
        System.out.println("Found " + 
            searchResults.size() + " templates");
        templates.clear();
        Vector labels = new Vector(searchResults.size());
        for (Enumeration e = searchResults.elements(); e.hasMoreElements() ;)
        {
            SearchResult rsr = (SearchResult)e.nextElement();
            String name = rsr.getName();
            labels.add(name);
            templates.put(name, rsr);
        }
        return templates;
    }
    
    public Vector getKeyVector(Hashtable ktable) {
        // Sorted copy of the keys in natural String order, the order in which template names are
        // offered.
        Vector tnames =  new Vector( ktable.keySet() );
        Collections.sort(tnames);
        return tnames;        
    }    

    /**
     * Prepares the suggestion box for a new offer and returns true only when the query found at
     * least one template. The box is refilled either way, so with no results it holds just the two
     * control entries.
     */
    public boolean makeTemplates( String query) {
        //Request all templates
        boolean success = false;
        // Reset before querying, so a waiting handleMiniBarClick cannot see a stale choice or
        // copied nodes left from an earlier offer.
        _templateSelected = false;
        _copiedNodes = null;
        _templateHt = getTemplates( query );
        //iterate through the template labels and set up a 
        //SuggestionBox
        Vector tnames = getKeyVector(_templateHt);
        if (tnames.size() > 0) {
            success = true;
        }
        
        if (_gSuggestedTemplates == null) {  
            System.out.println("Creating suggestion box and adding new listener");
            // The first offer builds the box from the sorted names; later offers clear and refill
            // the same box.
            _gSuggestedTemplates = new SuggestionBox(tnames);
            _gSuggestedTemplates.addSuggestionListener(this);
        }
        else {
            System.out.println("Clearning suggestions and adding new ones");
            _gSuggestedTemplates.clearSuggestions();
            _gSuggestedTemplates.addAllSuggestions( tnames );
        }
        // Control entries are added without sorting after the names. suggestionChosen ignores
        // "------" and treats "Cancel" as closing the box without copying anything.
        _gSuggestedTemplates.addSuggestionNoSort("------");
        _gSuggestedTemplates.addSuggestionNoSort("Cancel");
        
        System.out.println("Returning");
        return success;
    }

    /**
     * Picks the query from the map's source ontology reference: specialized templates for that
     * ontology when one is set, otherwise everything matching "template:x". The box is shown, with
     * gnode passed along, only when templates were found.
     */
    public boolean showTemplates( CMapComponent cmc, GraphicalNode gnode ) {
        //Request all templates
        ResourceInfo ri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        // The cast requires the value under SOURCE_ONTOLOGY_KEY to be a ResourceReference; a
        // missing key gives null and the general query.
        ResourceReference sourceOnt = (ResourceReference) ri.get(SOURCE_ONTOLOGY_KEY);
        boolean retval;
        
        if (sourceOnt != null) {
        	retval = makeTemplates (createQueryForSpecializedTemplates(sourceOnt));
        }
        else {
        	retval = makeTemplates( "template:x" );
        }
        
        if (retval == true)  {
            // The chosen entry arrives later through suggestionChosen, not as a return value here.
            _gSuggestedTemplates.show((CMapWnd)cmc.getContainingCoreWnd(), gnode);
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Window form of showTemplates: the same query choice, read from the window's resource info,
     * with no node passed to show.
     */
    public boolean showTemplates( CMapWnd cmw ) {
        //Request all templates
        ResourceInfo ri = cmw.getResourceInfo();
        ResourceReference sourceOnt = (ResourceReference) ri.get(SOURCE_ONTOLOGY_KEY);
        boolean retval;
        
        if (sourceOnt != null) {
        	retval = makeTemplates (createQueryForSpecializedTemplates(sourceOnt));
        }
        else {
        	retval = makeTemplates( "template:x" );
        }
        
        if (retval == true)  {
            _gSuggestedTemplates.show(cmw, null);
        }
        else {
            return false;
        }
        return true;
    
	    
    }

    // Builds the index query for the templates specialized for the given ontology
    static public String createQueryForSpecializedTemplates(ResourceReference sourceOntologyURI) {
    	// Example: a reference whose resource id prints as abc gives "specializedTemplate:x AND
    	// sourceOntology:abc".
    	return "specializedTemplate:x AND sourceOntology:" + sourceOntologyURI.getResourceId().toString();
    }
    
    

        /**
         * Key in a map's ResourceInfo whose value is the ResourceReference used to pick
         * specialized templates.
         */
        public static final String SOURCE_ONTOLOGY_KEY = "sourceOntology";
    
    public static final String SPECIALIZED_TEMPLATE = "specializedTemplate";
    /**
     * Offers templates for the window whose empty area was right-clicked. Its component is stored
     * in _gCmc first, so the chosen template is pasted there.
     */
    public void handleApplyTemplate( 
        MenuItemChosenEvt evt) 
    {
        CMapComponent cmc = getCMapComponent( evt);
        CMapWnd wnd = getCMapWnd(evt);
        _gCmc = cmc;
        _gCw = wnd;
        
        // The boolean result is ignored; when no templates are found nothing appears.
        showTemplates(wnd);
        
    }
    
        
    //The 3 menu items below are used in the right click popup menu when 
    //multiple nodes are selected. 
    
    public void handleAllDifferent(MenuItemChosenEvt evt) {
        // Each of these passes a localized label. handleDifferent finds existing distinction nodes
        // by comparing concept labels with that text, so the bundle text is part of the map data.
        handleDifferent(evt, _i18N.getString("AllDifferent"));        
    }
    
    public void handleDisjointWith(MenuItemChosenEvt evt) {
        handleDifferent (evt, _i18N.getString("DisjointWith")) ;        
    }
    
    public void handleSameAs(MenuItemChosenEvt evt) {
        handleDifferent(evt, _i18N.getString("SameAs"));   
    }
    
    
    /**
     * Links the selected class or individual concepts to a shared node labelled distinction. If a
     * selected concept already has an incoming connection with that label at either end, the last
     * such node found is reused and those concepts are skipped; otherwise a new node is created
     * below the selection. A connection from the shared node to each remaining concept is then
     * posted.
     */
    private void handleDifferent(MenuItemChosenEvt evt, String distinction) {
       
        CMapComponent cmc = getCMapComponent( evt);
        CMapWnd wnd = getCMapWnd(evt);
        _gCmc = cmc;
        _gCw = wnd;
        
    	//need to see if there is already an all different/same as/disjoint connection
        
        
        //populate a vector with the selected entities
        Vector u = new Vector();
        Enumeration selectedGEs = cmc.getSelectedGraphicalEntitys();
        while (selectedGEs.hasMoreElements()) {
            GraphicalEntity ge = (GraphicalEntity) selectedGEs.nextElement();
            if (ge instanceof GraphicalConcept) {
            	//need to only add concepts that are individuals or classes
            	GraphicalConcept gc = (GraphicalConcept)ge;
            	
            	// Only concepts whose type vector from Util.determineNodeType contains "Class" or
            	// "individual" take part; if none do, the method returns below.
            	ExtVector hashValue =  Util.determineNodeType(gc);
				if (hashValue.contains("Class") || hashValue.contains("individual")) {
                	u.add(gc);	
                }
            }
        }
        
        if (u.isEmpty()) { return; }
        
       
		boolean alreadyThere = false; 
		GraphicalConcept existingNode = null;
		ObjectId actionId = null;
         
		//Search for an existing node for all different
		Vector u2 = new Vector (u);
		// The start values lie outside the expected coordinates, so the first concept sets all
		// four bounds.
		int minX = 999999;
		int maxX = -999999;
		int minY = 999999;
        int maxY = -999999;
	
        try {
        	for ( Enumeration e2 = u2.elements(); e2.hasMoreElements(); ) {
        		GraphicalConcept gc = (GraphicalConcept) e2.nextElement();
        		int currentX, currentY;
        		currentX = gc.getX();
        		currentY = gc.getY();
        		if (currentX < minX) { minX = currentX; }
        		if (currentX > maxX) { maxX = currentX; }
				
        		if (currentY < minY) { minY = currentY; }
				if (currentY > maxY) { maxY = currentY; }
				
        		if (actionId == null) {
        			// The first concept's container id is used to find the graphical rep of an
        			// existing distinction node in this map.
        			actionId = gc.getGraphicalContainerId();
        		}
        		
                //find all connections
                Concept con = (Concept) gc.getConceptRef();
        		for (Enumeration incoming = con.getIncomingConnectionRefs(); 
							incoming.hasMoreElements();){
							Connection incc = (Connection) incoming.nextElement();
							Node firstNode = incc.getFirstNodeRef();
            					// A match removes the concept from u, the set still to be
            					// connected, while the loop iterates over the copy u2 so removal
            					// does not disturb it.
            					if (firstNode.getLabel().equals(distinction)) {
            						alreadyThere = true;
            						existingNode = (GraphicalConcept)firstNode.getGraphicalRepRef(actionId);
            						u.remove(gc);
            						//we keep going in case there are more all different relationships associated
            						//with this node
            					}
        						else if (incc.getSecondNodeRef().getLabel().equals(distinction)) {
            						alreadyThere = true;
            						existingNode = (GraphicalConcept)incc.getSecondNodeRef().getGraphicalRepRef(actionId);
            						u.remove(gc);
            					}	 
						} 
					}
    		
    		
	        //create the all different if one doesn't already exist 	
			if (alreadyThere == false) {
				Point pt = new Point();
				// Places the new node at the horizontal midpoint of the selection, 100 below its
				// lowest concept. Example: concepts at (100, 50) and (300, 80) give xmedian 100
				// and a node at (200, 180).
				int xmedian = (maxX - minX)/2;
				int ymedian = maxY + 100;
		
				pt.x = minX+xmedian;
				pt.y = ymedian;
		
				existingNode = createGraphicalConcept(
								cmc, 
								distinction, 
								pt, 
								new ObjectId());

				// The label is also posted as a text change, with another new actionId.
				actionId = changeNodeText (
									existingNode,
									cmc, 
									distinction,
									new ObjectId());
			}
		
			//add lines to the existing node
			for ( Enumeration e3 = u.elements(); e3.hasMoreElements(); ) {
				GraphicalConcept tempg = (GraphicalConcept) e3.nextElement();
				// The shared node is the first end of each new connection and the selected concept
				// the second.
				Connection newconn = new Connection( 
					existingNode.getConceptRef(),
					tempg.getConceptRef());
				GraphicalConnection cmc1 = new GraphicalConnection( newconn);
				cmc1.setFirstGraphicalNodeRef( existingNode);
				cmc1.setSecondGraphicalNodeRef( tempg);
					
				CMapAddConnectionEvt caces = 
					new CMapAddConnectionEvt( this);
				caces._ge = cmc1;
				caces._cmapComp = cmc;
				_core.postModuleEvt( caces);
				}
			}
			catch (ItemNotFoundXcp xcp) {
                xcp.printStackTrace();
            } catch (nlk.exception.InvalidParameterXcp xcp) {
				xcp.printStackTrace();
			} catch (InvalidParameterXcp xcp) {
				xcp.printStackTrace();
			} catch (EvtHandlersFailedXcp xcp) {
				xcp.printStackTrace();
			}
         
    }
    
    
    //The following methods are all part of the SuggestionListener interface
    public void suggestionSelected(String suggest) {
    }

    /**
     * Called by the SuggestionBox when an entry is chosen. _templateSelected is set only after the
     * copy, and the volatile write makes the new _copiedNodes visible to a waiting
     * handleMiniBarClick.
     */
    public void suggestionChosen(String suggest) {
        System.out.println("You selected template " + suggest);
        // The separator is not a choice: the box stays open and the flag stays false.
        if (suggest.equals("------")) {
            return;
        } else if (suggest.equals("Cancel")) {
            _gSuggestedTemplates.setVisible(false);
            _templateSelected = true;
        }
        else {
            //put a copy of the template in the clipboard
            SearchResult rsr = 
                (SearchResult)_templateHt.get(suggest);
            
            _gSuggestedTemplates.setVisible(false);
            copyTemplateToClipboard(rsr);
            _templateSelected = true;
        }        
    }
    
    
    /**
     * Reads the chosen template map from the server, selects and copies all of it through a
     * separate component, posts a paste into _gCmc and stores _gCmc's selection afterwards in
     * _copiedNodes. Returns true once every step has run; a read failure prints a message and
     * returns false without touching _copiedNodes.
     */
    public boolean copyTemplateToClipboard(SearchResult tmpl) {
        ResourceSearchResult rsr = (ResourceSearchResult) tmpl;
        // The search result must be a ResourceSearchResult. Its server, project and resource
        // strings become ObjectIds, but the reader is looked up by project and resource only.
        ObjectId sid = new ObjectId(rsr.getSid());
        ObjectId pid = new ObjectId(rsr.getPid());
        ObjectId rid = new ObjectId(rsr.getRid());
        try {
        	System.out.println("Reading template...");
            ResourceReader rdr = PrivServer.getPrivServer().getResourceReader(pid,rid);
                        
            // With no reader the message is printed and readResource below throws; the generic
            // catch then turns that into false.
            if(rdr == null) {
                System.out.println("Could not get resource reader for " + pid + ", " + rid);
               
            }
            //so far so good, now we read the template.
            ConceptMap cm = (ConceptMap) rdr.readResource();
            // The copy source is a component wrapped around the template's own graphical map, not
            // a visible window.
            CMapComponent comp =
                        new CMapComponent(
                                (GraphicalConceptMap)cm.
                                                getSelectedGraphicalRepRef());
            
                
            //lay out the template map before copying it to the clipboard.
            SimpleCMapComp scmc = new SimpleCMapComp( 
                        (GraphicalConceptMap) cm.getSelectedGraphicalRepRef());
            // Redraws the template's graphical map through a separate SimpleCMapComp before the
            // select and copy events act on comp.
            scmc.redrawMap();            
            
            
            
            // Now we select all the entities of the template...
            CMapEvt selEvt;
            System.out.println("Selecting all entities...");
        
            // Select-all, copy and paste are posted in this order. A failing step is only printed,
            // so the later steps still run.
            selEvt = new CMapSelectAllEntitiesEvt();
            if (selEvt != null){
                 selEvt._cmapComp = comp;
                 try {
                     _core.postModuleEvt(selEvt);
                 }
                 catch(Exception e){
                     System.out.println(
                       "stack trace in TemplateMod::selectAllEntities");
                     e.printStackTrace();
                 }
            }
        
            CMapEvt copyEvt;
            System.out.println("Copying to clipboard...");
        
            copyEvt = new CMapCopySelectedEvt(this);
            if (copyEvt != null){
               copyEvt._cmapComp = comp;
               try {
                _core.postModuleEvt(copyEvt);
               }
               catch(Exception e){
                   System.out.println(
                         "stack trace in RefactorMod::copySelectedComponents");
                   e.printStackTrace();
               }
            }
            System.out.println("Going to paste ");
            CMapEvt conceptEvt;
             
            conceptEvt = new CMapPasteFromClipboardEvt(this);
            // The paste target is _gCmc, set by whichever handler last offered templates.
            conceptEvt._cmapComp = _gCmc; 
             
            try {
               _core.postModuleEvt(conceptEvt);
            }
            catch(Exception e){
                 System.out.println(
                       "stack trace in RefactorMod::copySelectedComponents");
                       e.printStackTrace();
            }     

        // Read after the paste event is posted; handleMiniBarClick treats these entities as the
        // pasted template.
        _copiedNodes = _gCmc.getSelectedGraphicalEntitys();
        return true;
        }catch(ResioXcp rx){
            System.out.println("Error getting resource on builtin server "+rx);
            System.out.println("Could not get resource reader for "+sid+", "+pid+", "+rid);
            rx.printStackTrace();
        } catch(Exception e){
            System.out.println("CMIndex.addConceptMap: Caught an exception "+
                               "reading resource from  : "+ e);
        } catch(Throwable t) {
        	
        }
        
        // Reached only when an exception or error was caught above.
        return false;
    }
    
}
