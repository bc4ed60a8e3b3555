/*
 * Tracks folder-browser selection and concept-map window events to decide whether the ontology
 * export menu items are enabled, and runs an export when one is chosen. The update methods store
 * the last selection in _vnse and the window in _fbWnd, compute _lastEnable, and push it as an
 * enable vote. The folder export handler relies on that state, so a selection event must come
 * before it. Both handlers turn the menu spec into a format string, ask the user for a file, open
 * an output stream and pass it to CodeOntologyFolderRecurser or CodeCmapParser. loadCMap and
 * loadInstFile post a request event with the stored credentials and block for the reply.
 */
package nlk.code.owlexport;

import core.base.Core;
import core.base.CoreMenuContainer;
import core.base.CorePopup;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

public class ExportSessionManager
{
  /**
   * Core used to build the FolderFetcher and every EventSynchronizer.
   */
  private Core	_core=null;

  private Module _mod = null;
  private FolderFetcher _folderFetcher = null;
  private FolderBrowserWnd	_fbWnd=null;
  /**
   * Last selection event, set to null on deselection; getSelectedResInfo and selectionIsFolder
   * read it.
   */
  private ViewNodeSelectedEvt	_vnse=null;
  /**
   * Set to the selected resource just before a folder export is handed to the recurser.
   */
  protected ResourceInfo _folinfo=null;

  /**
   * True only when the last selection had resource info, no server info, and was a folder that is
   * not the root folder; every selection or deselection resets it.
   */
  private boolean			_lastEnable=false;

  /**
   * Credentials sent with every server request from getFolderTOC, loadCMap and loadInstFile.
   */
  private String _account="guest";
  private String _password="guest";

  /** Default constructor. */
  private ExportSessionManager()
  {
  }

  /** Constructor. */
  public ExportSessionManager(Core c, Module m)
  {
    if(c == null || m == null)
      throw new IllegalArgumentException(
	"Null argument creating ExportSession Object");
    _mod = m;
    _core = c;

    // Built once here; getFolderTOC delegates to it.
    _folderFetcher = new FolderFetcher(_core, _mod);

  }



  // ===================== UPDATE METHODS =========================
  // event handler replier
  protected synchronized void update(ViewNodeSelectedEvt ee)
  {
    msg("Updating session with ViewNode[SELECTED]Evt");
    _vnse = ee;
    // Reset first, so an exception or any unmatched case leaves the item disabled.
    _lastEnable = false;
/////////////////
    try
    {


      // The window is stored before anything that can fail, so the vote below still reaches it.
      _fbWnd = (FolderBrowserWnd)_vnse._folderBrowserWnd;	// okay cast
      if(_vnse._resourceInfo != null)
      {
	msg ("Res.Name= "+_vnse._resourceInfo.getResourceName());
	
	// Example: a non-root folder with null server info gives true; a root folder, a plain
	// resource, or any selection with server info gives false.
	if(_vnse._serverInfo == null)
	{ // not on select server
	  if( _vnse._isFolder )
	  {
	    msg ("Is root folder? == "+_vnse._isRootFolder);
	    _lastEnable = !_vnse._isRootFolder;

	  }
	  else
	    _lastEnable = false;
	} 
      }
    }
    catch(Exception e)
    {
      msg ("Xcp running update with ViewNodeSelectedEvt:");
      e.printStackTrace();
    };
/////////////////
    setFBOntologyExportMenuItem();
    
  }

  protected synchronized void update(ViewNodeDeselectedEvt ee)
  {

    msg("Updating session with ViewNode[DESELECTED]Evt");
    
    // Clearing _vnse makes getSelectedResInfo return null and selectionIsFolder return false.
    _fbWnd = (FolderBrowserWnd)ee._folderBrowserWnd;	// okay cast
    _vnse = null;
    _lastEnable = false;

    setFBOntologyExportMenuItem();
  }

  protected synchronized void update(MenuItemChosenEvt ee)
  {
    msg("Updating session with MenuItemChosenEvt");

    //  Must be okay; don't check.
    _fbWnd = (FolderBrowserWnd)ee.menuContainer;
  }

  protected synchronized void update(PopupOpeningEvt ee)
  {
    msg("Updating session with PopupOpeningEvt");
    CorePopup cp = ee._corePopup;

    // Popups of other container types are ignored; the folder browser popup gets the same vote as
    // its File menu item, taken from the last selection.
    if(cp.getContainerType().equals("FolderBrowserWndPopup"))
    {

      _fbWnd = (FolderBrowserWnd)cp.getComponentsWindow();
      try
      {
	
	cp.setMenuItemEnableVote(_mod,
	  "Export_Ontology_into", _lastEnable);
      }
      catch(Exception e)
      {
	msg ("Xcp running update with PopupOpeningEvt:");
        e.printStackTrace();
      };
    }
  }


//////////////

  private void setFBOntologyExportMenuItem()
  {
    
    try
    {
      // If no selection event has set _fbWnd yet, the resulting exception is caught and only
      // logged.
      _fbWnd.setMenuItemEnableVote(_mod,
	"File/Export/Export_Ontology_into", _lastEnable);
    }
    catch(Exception e)
    {
      msg ("Xcp setting menu item Enable Vote:");
      e.printStackTrace();
    };
    
  }

//////////////


  public boolean isFBrowserOntologyExportMenuItemEnabled()
  {
    return _lastEnable;
  }

  public ResourceInfo getSelectedResInfo()
  {
    // Null before any selection and after a deselection.
    return _vnse == null ? null : _vnse._resourceInfo;
  }

  public boolean selectionIsFolder()
  {
    return  _vnse == null ? false : _vnse._isFolder; 
  }

  public FolderBrowserWnd getFolderBrowserWnd()
  {
    return _fbWnd;
  }

  // a cmap window was opened: enable its ontology export menu item
  protected void CMapWindowOpened(WndOpenedEvt oe)
  {
    msg("Running CMapWindowOpened ()");

    CMapWnd wnd = (CMapWnd)oe._coreWnd;

    try
    {
      // Enabled for every opened cmap window without checking any selection, unlike the folder
      // browser item.
      wnd.setMenuItemEnableVote(_mod, "File/Export/Ontology_File", true);
    }
    catch(Exception e)
    {
      msg ("Xcp setting menu item Enable Vote in CmapWindow:");
      e.printStackTrace();
    };
    
  }

  /* 
   *  We're not interested in this event right now
  */
  protected void CMapWindowClosed(WndClosedEvt ce)
  {
    msg("Running CMapWindowClosed ()");
  }



  /** user clicked FolderBrowserWnd menu item that exports the
   *  selected ontology folder into a file chosen by the user
   */
  protected void FBWndOntologyExportMenuItemHandler(MenuItemChosenEvt ee)
  {

    /* define the Ontology export format to be used by OntologyExporter
     * Current possible options are :
     *   - "RDF/XML-ABBREV"  is the default, used also for plane OWL 
     *   - "N3-PLAIN"        
     *   - "N3-PP"           
     *   - "N3-TRIPLES"      
     *   - "N-TRIPLE"        
     *   - "TURTLE"          
     * 
    */
    msg ("Running FBWndOntologyExportMenuItemHandler:");
    String cType = ee.menuContainer.getContainerType();
    msg("Container type = "+cType);

    // Since _lastEnable is true only when the selection had resource info, passing this guard
    // means getSelectedResInfo below is not null.
    if(!cType.startsWith("FolderBrowserWnd") ||
       !isFBrowserOntologyExportMenuItemEnabled())
      return;

    String toFormat = determineRequestedSaveOntologyFormat(ee);

    String curResName = getSelectedResInfo().getResourceName();

    // The resource name becomes the suggested file name, and the folder browser frame is the
    // dialog parent.
    File ontoFile = getFileToSaveOntology(toFormat, curResName, 
       _fbWnd.getDialogParentFrame());

    if( ontoFile == null ) return; //user cancelled operation

    try
    {
      // Opening the stream creates or truncates the file; the stream is handed on and not closed
      // here.
      FileOutputStream fos = new FileOutputStream(ontoFile);

      _folinfo = getSelectedResInfo();

      /* Performs exportation process */
      new CodeOntologyFolderRecurser(this,_folinfo, fos, toFormat)
            .startRecursion("Creating OWL file from Ontology folder "
			       + _folinfo.getResourceName());


    }
    catch(Exception e)
    {
      // Any failure opening the file or running the recursion is logged and shown to the user.
      msg ("\n\n\nXCP exporting: ");
      e.printStackTrace();
      JOptionPane.showMessageDialog(
        _fbWnd.getDialogParentFrame(),
        "Exception generated while exporting Ontology:\n"+ e.getMessage(), 
        "Exception ",
        JOptionPane.ERROR_MESSAGE);

    };

  }

  protected void CMapWndOntologyExportMenuItemHandler(MenuItemChosenEvt ee)
  {
    msg ("Running CMapWndOntologyExportMenuItemHandler:");

    CoreMenuContainer mc = ee.menuContainer;
    // Requires an exact container type match, while the folder handler accepts any type starting
    // with FolderBrowserWnd.
    if(!mc.getContainerType().equals("CMapWnd"))
      return;

    CMapWnd cmw = (CMapWnd)mc;


    /* define the Ontology export format to be used by OntologyExporter
     * Current possible options are :
     *   - "RDF/XML-ABBREV"  is the default, used also for plane OWL 
     *   - "N3-PLAIN"        
     *   - "N3-PP"           
     *   - "N3-TRIPLES"      
     *   - "N-TRIPLE"        
     *   - "TURTLE"          
     * 
    */
    String toFormat = determineRequestedSaveOntologyFormat(ee);

    // The window title is the suggested file name, and the focused cmap component is the dialog
    // parent.
    File ontoFile = getFileToSaveOntology(toFormat, cmw.getTitle(), 
      cmw.getCMapComponentInFocus());

    if( ontoFile == null ) return; // user canceled operation

    try
    {
      FileOutputStream fos = new FileOutputStream(ontoFile);

      CMapComponent cmapC = cmw.getCMapComponentInFocus();

      CodeCmapParser pcmapO = new CodeCmapParser(cmapC, fos ,toFormat);

      /* we check if problems ocurred during parsing */
      boolean showCompletedMessage=true;
      // Problems collected by the parser are read right after it is built.
      java.util.Hashtable eerr= pcmapO.getExceptions();
      if(eerr.size()>0)
      {
	msg("# Exceptions: "+eerr.size());

	ExportErrorsDlg eed = 
	  new ExportErrorsDlg(cmw, pcmapO.getExceptions(),
	    cmw.getCMapComponentInFocus());

	// Even when errors were recorded, the success message is still shown if the errors dialog
	// lists none; otherwise the dialog is shown instead of it.
	if(eed._eep.getNumListedExceptions()== 0)
	  showCompletedMessage=true;
	else // repair operations may be required
	{
	  showCompletedMessage=false;
	  eed.setVisible(true);
	}

      }


      if(showCompletedMessage)
	JOptionPane.showMessageDialog( cmw.getDialogParentFrame(),
        "Ontology Cmap Export finished successfully!",
        "Message",
        JOptionPane.INFORMATION_MESSAGE);

    }
    catch(Exception e)
    {
      msg ("\n\n\nXCP exporting: ");
      e.printStackTrace();
      JOptionPane.showMessageDialog( cmw.getDialogParentFrame(),
        "Exception generated while trying to write Cmap Ontology:\n"+ 
	e.getMessage(),
        "Exception ",
        JOptionPane.ERROR_MESSAGE);

    };



  }


  /**
   * The tests run in order and the first match wins. Example: "File/Export/TURTLE" gives "TURTLE",
   * a spec containing "N3-TRIPLE" gives "N3-TRIPLES", and a spec matching none gives
   * "RDF/XML-ABBREV".
   */
  private String determineRequestedSaveOntologyFormat(MenuItemChosenEvt ee)
  {
    /* defines the format of the exported file from the chosen menu item */
    String toFormat = "RDF/XML-ABBREV"; // default value
    if(ee.menuSpec.indexOf("OWL") > -1 )
      toFormat = "RDF/XML-ABBREV";
    else
    if(ee.menuSpec.indexOf("N3-PP") > -1 )
      toFormat = "N3-PP";
    else
    if(ee.menuSpec.indexOf("N3-PLAIN") > -1 )
      toFormat = "N3-PLAIN";
    else
    if(ee.menuSpec.indexOf("N3-TRIPLE") > -1 )
      toFormat = "N3-TRIPLES";
    else
    if(ee.menuSpec.indexOf("N-TRIPLE") > -1 )
      toFormat = "N-TRIPLE";
    else
    if(ee.menuSpec.indexOf("TURTLE") > -1 )
      toFormat = "TURTLE";
    return toFormat;
  }

  /* based on requested format and resource Name, we select the extension of
     the output file*/

  public File getFileToSaveOntology( String format, 
					   String cmapName, 
					   Component dlgParent )
  {

    FileOutputStream fos=null;
    File ontoFile = null;
    String fullName = null;

    SysUtils.HandlePossibleJFileChooserBug();

    JFileChooser chooser = new JFileChooser();
    // RDF/XML-ABBREV gets ".owl"; other formats use the format string itself as the extension.
    // Example: name "Foo" with "N3-PP" suggests "Foo.N3-PP". A null name leaves no file
    // preselected.
    if( format.equals("RDF/XML-ABBREV")) // same as OWL 
    {
      chooser.setDialogTitle("Cmap to OWL Export");
      if(cmapName != null)
	fullName = cmapName+".owl";
    }
    else
    {
      chooser.setDialogTitle("Cmap to " + format + " Export");
      if(cmapName != null)
	fullName = cmapName+"."+format;
    }

    if( fullName != null)
    {
      ontoFile = new File(fullName);
      if(ontoFile != null)
	chooser.setSelectedFile(ontoFile);
    }

    int retVal;
    File fi;
    // Loops until the user cancels or a file is accepted; any other chooser result, such as an
    // error, reopens the dialog.
    while(true)
    {
      retVal = chooser.showSaveDialog( dlgParent );
      if(retVal == JFileChooser.CANCEL_OPTION)
      {
	fi = null;
	break;		
      }
      if(retVal == JFileChooser.APPROVE_OPTION)
      {
	try
	{
	  fi = chooser.getSelectedFile();

	  /* we check if the file already exists*/
	  if( fi.exists() )
	  {
	    // Yes deletes the existing file and returns it; No or closing the prompt reopens the
	    // chooser; Cancel returns null.
	    int rv = JOptionPane.showConfirmDialog( 
		 dlgParent,
		 "File " + fi.getName() + 
		 " already exists. Do you want to overwrite it?", 
		 "Confirm Overwrite",
		 JOptionPane.YES_NO_CANCEL_OPTION,
		 JOptionPane.QUESTION_MESSAGE );
	    if( rv == JOptionPane.CANCEL_OPTION) 
	    {
	      fi = null;
	      break;
	    }
	    if(rv != JOptionPane.YES_OPTION ) continue;
	  };
	  
	  /* the chosen file is deleted before
	     the new one is written */
	  fi.delete();
	    



	  break;
	}
	catch(Exception e)
	{
	  // An exception while checking or deleting the file is shown, and the loop then reopens the
	  // chooser because there is no break.
	  msg ("\n\n\nXCP exporting: ");
	  e.printStackTrace();
	  JOptionPane.showMessageDialog(dlgParent, 
	  "Exception:\n"+ e.getMessage(), 
	  "Exception ",
	  JOptionPane.ERROR_MESSAGE);

	};
      }
    }

    // Null means the user cancelled, and both callers then return without exporting.
    return fi;
  }

  /** Gets a vector describing the contents of a folder on a server.
   */
  public Vector getFolderTOC(
	 ObjectId	serverId,
	 ObjectId	folderId,  
	 CoreProgressDialog	cpd// optional
	) throws Exception
  {
    // Passes the stored credentials; per the parameter comment, the progress dialog may be null.
    return _folderFetcher.getFolderTOC(serverId, folderId, _account, 
	_password, cpd);
  }

  /** Gets the contents of the cmap from a server.
   *  @param	ri the cmap's ResourceInfo
   */
  protected ConceptMap loadCMap(ResourceInfo ri)
  {
    if(ri == null)
      return null;
    try
    {
      // The request uses the resource's cached server and project ids.
      GetResourceEvt gre = new GetResourceEvt(_mod,
	ri.getCachedServerId(), ri.getCachedProjectId(), 
	ri.getResourceId(), _account, _password, null);
      GetResourceRepEvt reply = (GetResourceRepEvt)
	      synchronize(_core, _mod, gre, new GetResourceRepEvt())
	      .getReplyEvent();
      // The rethrown exception is caught below, so callers get null both on failure and when no
      // resource came back.
      if(reply._exception != null)
	throw reply._exception;
      if(reply._resource == null)
	return null;
      // A resource that is not a ConceptMap is also logged and turned into null.
      if(!(reply._resource instanceof ConceptMap))
	throw new NullPointerException("MomSessionManager.loadCmap(): "+
		   "reply._resource is not a CMap");
      return (ConceptMap)reply._resource;
    }
    catch(Exception e)
    {
      msg ("Xcp trying to load CMap");
      e.printStackTrace();
    }
    return null;
  }

  /** Gets the contents of the inst from a server.
   *  @param	ri the instance file's ResourceInfo
   */
  protected String loadInstFile(ResourceInfo ri)
  {
    if(ri == null)
      return null;
    try
    {
      GetResourceReaderEvt gre = new GetResourceReaderEvt(
	_mod,
	ri.getCachedServerId(),
	ri.getCachedProjectId(), 
	ri.getResourceId(), 
	_account, _password, null);

      GetResourceReaderRepEvt reply = (GetResourceReaderRepEvt)
	      synchronize(_core, _mod, gre, 
		new GetResourceReaderRepEvt())
	      .getReplyEvent();
      if(reply._exception != null)
      {
	System.out.println("We had an exception reading the inst resource");
	System.out.println("Exception is " + reply._exception);
	throw reply._exception;
      }
      if(reply._resourceReader == null)
	return null;
      // The whole resource is read in one call into a buffer sized by its length cast to int, then
      // decoded with the platform default charset.
      int len = (int)reply._resourceReader.getResourceLength();
      byte[] sds = new byte[len];
      reply._resourceReader.readResourceBytes(sds, 0, len);
      return new String(sds);
    }
    catch(Exception e)
    {
      msg ("Xcp trying to load Instance file");
      e.printStackTrace();
    }
    return null;
  }

  // Synchronously sends postEvt and awaits replyEvt.  Assumes there's no
  // interference from simultaneously-open windows.
  protected EventSynchronizer synchronize(
	Core		core,
	Module		mod,
	ModuleEvt	postEvt,
	ModuleEvt	replyEvt) throws Exception
  {	
    // A new synchronizer is built for each call; the returned object carries the single reply read
    // through getReplyEvent.
    EventSynchronizer es = new EventSynchronizer(core, mod);
    es.reset();
    es.addEventToPost(postEvt);
    es.addExpectedReplyEvent(replyEvt);
    es.setNrExpectedReplies(1);
    es.setTimeout(-1);
    es.go(0L, 17);
    return es;
  }


  /**
   * Prefixes every log line so this class's output can be told apart.
   */
  protected static void msg(String s) {msgnoh("(OntologyExportSessMgr): "+s);}
  protected static void msgnoh(String s) {System.out.println(s);}
}
