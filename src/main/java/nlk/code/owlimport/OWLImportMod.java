/*
 * Imports an ontology from a local file or a URL and turns it into one or more concept maps in the
 * host application. The two menu items added by addMenus call the handlers. These gather a source
 * and import options through dialogs, copy the options into static state
 * (RDFTransformedGraphWrapper options, splitMap, _defaultNamespaceURL), then block in
 * createOntologyCmap while an OntologyCreator task thread runs. readModel loads Jena ontology
 * models, using determineOntologyFormat to sniff the syntax. createOntologyCmap2 turns the
 * transformed graph into a single map or, when splitting, into a new project with one map per
 * group found by splitGraph. initialize must run first, because the static methods rely on _core
 * and _this.
 */
package nlk.code.owlimport;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import edu.uwf.ds.graph.AutolayoutParameters;
import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.cmapToGraph.CmapWrapper;
import nlk.code.MonitoredTask;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReverseVectorOfConnectionsEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.mom.MomMod;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.resourceViewers.textViewer.TextViewer;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.i18nWrapper;

import us.ihmc.swing.MoreInfoPanel;

/**
 * Module plugged into the core. The instance registered through initialize is also reachable
 * statically, so the static map builders can post events on its behalf.
 */
public class OWLImportMod implements Module
{
  /**
   * Fallback default namespace, used when the namespace typed in the import dialog is not a
   * well-formed URL. It is also the starting value of _defaultNamespaceURL.
   */
  public static final String BASE_ONTOLOGY_URL = "http://ontology.example/default#";
  
  //Allows us to store whether the Ontology came from Web or a File
  public static final String ORIGIN_OF_ONTOLOGY_CMAP_TAG = "Key describing origin of the cmap ontology";
  /**
   * Values stored under ORIGIN_OF_ONTOLOGY_CMAP_TAG in each map's properties by
   * createCodeCMapWindowFromGraph: the web value when a source URL string was given, the file
   * value when only a File was given.
   */
  public static final String WEB_ORIGIN_OF_ONTOLOGY_CMAP = "Ontology loaded from the Web";
  public static final String FILE_ORIGIN_OF_ONTOLOGY_CMAP = "Ontology loaded from File";
  /**
   * Map property key holding the source URL string, or the bare file name for file imports.
   */
  public static final String URL_TAG = "URL of the original ontology";
  /**
   * Namespace prefix under which createOntologyCmap2 keeps the ontology's own default namespace
   * when it replaces the empty-prefix mapping with one derived from the source URL.
   */
  public static final String INCORRECT_DEFAULT_NAMESPACE_PREFIX = "IncorrectDefaultNameSpacePrefix";
  
  protected Hashtable _uriToQName = new Hashtable();
  protected Hashtable _rdfCmapsImported = new Hashtable();
  protected Hashtable _cmapWindowsOpened = new Hashtable();
  protected Hashtable _viewCbox2CmapWnd = new Hashtable();
  /**
   * Dialog shared between handleImportOntologyFromURL, which creates it, and readOntologyFromURL,
   * which hides it and clears it. So readOntologyFromURL must run after the dialog has been
   * created.
   */
  protected GetURLDlg _getURLDlg = null;
  /**
   * Last URL the user entered. readOntologyFromURL stores it trimmed, and the file import also
   * uses it as the title of its text dialog.
   */
  protected String _ontURL = "";
  /**
   * Static, so the namespace accepted in one file import is offered again as the default in the
   * next one.
   */
  protected static String _defaultNamespaceURL = BASE_ONTOLOGY_URL;
  
  protected static i18nWrapper _i18n = new i18nWrapper( "nlk.code.owlimport.encodings.OWLImportMod" );
  /**
   * Window most recently opened by createCodeCMapWindowFromGraph when it displays a map;
   * getCMapWnd returns it.
   */
  private static CMapWnd _cmapWnd;
 
  /**
   * Assigned only by handleImportOntologyFromXML, and passed by createOntologyCmap to every
   * OntologyCreator, including URL imports.
   */
  private static CoreWnd _fbWnd;
  /**
   * Set together with _this by initialize. The static helpers such as
   * createCodeCMapWindowFromGraph post their events through it.
   */
  private static Core _core = null;
  private static OWLImportMod _this;
  /**
   * Per-import choice read from the options dialog just before an import starts and reset to false
   * after it returns. createOntologyCmap2 branches on it to build one map or a split project.
   */
  private boolean splitMap = false;
  /**
   * Titles already given to maps during the current split import. It is recreated for each split
   * run, and createCodeCMapWindowFromGraph consults it only when it receives a parent project id.
   */
  private static Hashtable _usedNames;
  

  public Core getCore()
  {
    return _core;
  }

  /**
   * Returns the instance registered by the last initialize call, or null before any module
   * initialization.
   */
  public static OWLImportMod getOWLImportMod()
  {
    return _this;
  }

  // ----------------------------------------------------------------------------------
  // 1) Methods provided by the Module interface
  //
  public void initialize( Core core ) throws Exception
  {
    // Static fields hold the core and this instance, so later static calls can reach them without
    // a reference being passed around.
    _core = core;
    _this = this;
  }

  public void registerDSTypes() throws Exception
  {
  }

  public void registerPopupTypes() throws Exception
  {
  }

  public void addMenus() throws Exception
  {
    // Creates the Import submenu under the Folder Browser's File menu; the items below are added
    // to it by path.
    MenuParams fileMenuParams = new MenuParams( "Import", 8000, 'M' );  
    _core.addWndMenu( this, "FolderBrowserWnd", "File/Import", fileMenuParams );
    
   
    MenuItemParams menuItemParams = new MenuItemParams( "Ontology Cmap From XML File...", 1 );
    // The path given here, not the item label, is what addEvtHandlers uses for registration, so
    // the two strings must stay identical, including the lower-case "from".
    _core.addWndMenuItem( this, "FolderBrowserWnd", "File/Import/Ontology Cmap from XML File...", menuItemParams );

    menuItemParams = new MenuItemParams( "Ontology Cmap From URL...", 2 );
    _core.addWndMenuItem( this, "FolderBrowserWnd", "File/Import/Ontology Cmap from URL...", menuItemParams );
  }

  public void addEvtHandlers() throws Exception
  {
    // Binds each menu path to a handler method looked up by its name string. Renaming
    // handleImportOntologyFromXML or handleImportOntologyFromURL requires changing these strings
    // as well.
    _core.registerForWndMenuItemEvt( this, "FolderBrowserWnd", "File/Import/Ontology Cmap from XML File...", new MenuItemChosenEvt(), this, "handleImportOntologyFromXML", 17 );
    _core.registerForWndMenuItemEvt( this, "FolderBrowserWnd", "File/Import/Ontology Cmap from URL...", new MenuItemChosenEvt(), this, "handleImportOntologyFromURL", 17 );
  }

  public void addDSInstances() throws Exception
  {
  }

  public void getFromCore() throws Exception
  {
  }

  public void initCompleted()
  {
  }

  public String getName()
  {
    return "OWLImportMod";
  }

  public String getVersion()
  {
    return "3.0";
  }

  public String getDescription()
  {
    // Localized description looked up under the key module_description in the module's i18n
    // bundle.
    return _i18n.getstr( "module_description" );
  }

  public boolean okToTerminate()
  {
    return true;
  }

  public void preliminaryCleanup() throws Exception
  {
  }

  public void finalCleanup()
  {
  }

  public String getAuthorAddress()
  {
    return "author@mail.example;";
  }

  // ==================================================================================

  public void handleImportOntologyFromXML( MenuItemChosenEvt evt ) throws Exception
  { 
      try
      {  
          msg("Importing Ontology");

          JFileChooser fc;

          CoreWnd fbWnd;
          
          // Uses the first Folder Browser window instance as the parent for the chooser and
          // dialogs, and remembers it in _fbWnd for createOntologyCmap.
          fbWnd = (CoreWnd) _core.getAllWndInstances("FolderBrowserWnd").nextElement();
          _fbWnd = fbWnd;
                    
          SysUtils.HandlePossibleJFileChooserBug();
          
          fc = new JFileChooser();
          fc.setDialogTitle("Ontology Import");
          
          int button = fc.showOpenDialog(fbWnd.getContentPane());

          int action = button;
          
          // Only an explicit cancel ends the import here; any other chooser result goes on to the
          // options dialog.
          if ( action == JFileChooser.CANCEL_OPTION )
          {
              fc.setVisible(false);
              fc = null;
              return;
          }

          // The options dialog is seeded with the namespace kept from the previous import.
          ImportOptionsDlgWithNamespace iop = new ImportOptionsDlgWithNamespace(_fbWnd.getDialogParentFrame(), this, _defaultNamespaceURL);
          iop.setVisible(true);
          if ( iop._okayed )
          {
              _defaultNamespaceURL = iop.getMyNamespaceText().trim();
              
              //Make sure that the namespace is a valid URL
              //If it isn't... reset to internal guess
              try{
                  // The URL object is built only to validate the text. For example, "my ontology"
                  // throws MalformedURLException, and the catch restores BASE_ONTOLOGY_URL.
                  URL tempURL = new URL(_defaultNamespaceURL);
              } catch (MalformedURLException mue)
              {
                  _defaultNamespaceURL = BASE_ONTOLOGY_URL;
              }
              
              // The options are copied into static state before the import starts, because
              // readModel and the graph wrapper read those static flags rather than the dialog.
              RDFTransformedGraphWrapper.setImportOptions(iop);
              splitMap=ImportOptionsDlgWithNamespace._splitMap;
              fc.setVisible(false);
              File file = fc.getSelectedFile();              
              // Blocks until the OntologyCreator thread has finished, which lets splitMap be reset
              // right after without affecting the running import.
              createOntologyCmap(file);
              // the choice is for this import only, not for later calls of the import API
              splitMap = false;
              if ( ImportOptionsDlg._openText )
              {
                  TextViewer helper = new TextViewer(this,_core);
                  // When the user asked to see the source, the chosen file is loaded as plain text
                  // into a 450 by 600 dialog over the Folder Browser window.
                  JComponent jcomp = helper.getComponentWithDisplayedResource(new URL("file://"+file.getAbsolutePath()),new MIMEType("text/plain"), null, "", null);
                  CoreDialog cd = new CoreDialog(_fbWnd,_ontURL);
                  cd.setSize(450,600);
                  cd.getContentPane().add(jcomp);
                  cd.centerOnCoreWnd();
                  cd.setVisible(true);
                  cd.show();
              }
          }
          else
          {
              fc.setVisible(false);
              fc=null;
              return;
          } 
              
      } catch(Exception exc)
      {
        // Any failure in the file import, including from the chooser or the viewer, ends here and
        // is reported in an error dialog instead of propagating to the menu event dispatcher.
        msg("\n\n\nXCP importing from URL: ");
        exc.printStackTrace();
        JOptionPane.showMessageDialog( _fbWnd.getDialogParentFrame(), "Exception generated while trying to import from file:\n" + exc.getMessage(), "Ontology Import Exception ",JOptionPane.ERROR_MESSAGE );
      }      
  }

  // ==================================================================================

  public void handleImportOntologyFromURL( MenuItemChosenEvt evt ) throws Exception
  {
      CoreWnd  fbWnd;

      // Unlike the file import, this handler does not update _fbWnd, so createOntologyCmap passes
      // whatever window the last file import stored.
      fbWnd = (CoreWnd) _core.getAllWndInstances("FolderBrowserWnd").nextElement();

      msg("Display URL entry dialog");

      _getURLDlg = new GetURLDlg( fbWnd.getDialogParentFrame(), this, _ontURL );
      // Sample ontology URLs shown in the collapsible part of the dialog, through MoreInfoPanel,
      // as hints for the user.
      JTextArea hintMsg = new JTextArea("Examples to try:\nhttp://www.purl.org/net/ontology/beer.owl \t\nhttp://www.w3.org/TR/owl-guide/wine.rdf \t\nhttp://archive.astro.umd.edu/ont/Science.owl \t\nhttp://sweet.jpl.nasa.gov/ontology/earthrealm.owl");
      hintMsg.setBackground( _getURLDlg.getBackground() );
      MoreInfoPanel miPanel = new MoreInfoPanel(_getURLDlg.getContentPane(), hintMsg);
      _getURLDlg.setContentPane( miPanel );
      _getURLDlg.pack();
      _getURLDlg.setVisible( true );

      // Cancelling the URL dialog ends the import without asking for options.
      if ( _getURLDlg.wasOkayed() )
      {
        // Kept exactly as typed; readOntologyFromURL trims it before use.
        _ontURL = _getURLDlg.getUrlText();

        ImportOptionsDlg iop = new ImportOptionsDlg(fbWnd.getDialogParentFrame(), this);
        iop.setVisible(true);
        
        if (iop._okayed)
        {
 
            // Same order as the file import: options go into static state, then splitMap is set
            // for the duration of the blocking import call and cleared afterwards.
            RDFTransformedGraphWrapper.setImportOptions(iop);
            splitMap = ImportOptionsDlg._splitMap;
            // readOntologyFromURL catches and reports its own failures, so the optional text
            // display below still runs after a failed import.
            readOntologyFromURL( _ontURL );
            splitMap = false;
            if ( ImportOptionsDlg._openText )
            {
                TextViewer helper = new TextViewer(this,_core);
                // _ontURL has already been trimmed by readOntologyFromURL at this point, so the
                // viewer opens the same address that was imported.
                JComponent jcomp = helper.getComponentWithDisplayedResource(new URL(_ontURL),new MIMEType("text/plain"), null, "", null);
                CoreDialog cd = new CoreDialog(fbWnd,_ontURL);
                cd.setSize(450,600);
                cd.getContentPane().add(jcomp);
                cd.centerOnCoreWnd();
                cd.setVisible(true);
                cd.show();
            }
        }
      }
      else
      {
        return;
      }
  }

  // ==================================================================================

  private synchronized void readOntologyFromURL( String ontURL )
  {
    try
    {
      // The URL is trimmed before use, so surrounding spaces typed in the dialog do not reach the
      // URL parser.
      _ontURL = ontURL.trim();
      // The dialog is hidden and released here. A second call to this method without reopening the
      // dialog would fail on the null reference and be reported by the catch below.
      _getURLDlg.setVisible( false );
      _getURLDlg = null;
      msgnoh( "\n\nThis is the URL: " + _ontURL + "\n" );
      createOntologyCmap( _ontURL );           
    }
    catch(Exception exc)
    {
      msg("\n\n\nXCP importing from URL: ");
      exc.printStackTrace();
      // Errors are shown in a dialog with no parent frame and are not rethrown, so the menu
      // handler carries on.
      JOptionPane.showMessageDialog( null, "Exception generated while trying to import from URL:\n" + exc.getMessage(), "OWL Import Exception ", JOptionPane.ERROR_MESSAGE );
    }
  }

  public synchronized Vector createOntologyCmap( String sURL ) throws Exception
  {
    // Convenience form that shows the resulting map.
    return createOntologyCmap(sURL,true);
  }

  public synchronized Vector createOntologyCmap( String sURL, boolean doDisplay) throws Exception
  {
      Vector vec ;
      
      // The creator runs the import on its own task thread; this method only starts it and waits
      // for it.
      OntologyCreator oCreator = new OntologyCreator( sURL, _fbWnd, this, doDisplay);
      // Waits half a second before joining the creator's task thread; the join then blocks the
      // caller until the task ends.
      Thread.sleep(500);
      oCreator.getTaskThread().join();
      // The task result is handed back as a Vector of the created map components.
      vec = (Vector) oCreator.getResult();
      
      return vec;
  }

  public synchronized Vector createOntologyCmap( File file ) throws Exception
  {
      Vector vec ;
      
      // File form: unlike the URL form it does not pause before joining, and it does not pass a
      // display flag.
      OntologyCreator oCreator = new OntologyCreator( file, _fbWnd, this);
      
      oCreator.getTaskThread().join();
      vec = (Vector) oCreator.getResult();
      
      return vec;
  }

  /**
   * Pair of Jena models produced by readModel. getModel is the ontology used for the map;
   * getModelWithImports also holds the imported ontologies. They are the same object when imports
   * are not excluded.
   */
  static class Models
  {
    private Model _m;
    private Model _mi;
    public Models( Model m, Model mi )
    {
      _m = m;
      _mi = mi;
    }
    public Model getModel() { return _m; }
    public Model getModelWithImports() { return _mi; }
  }

  /**
   * Guesses the Jena syntax name by streaming the source and keeping the last four characters:
   * char2, char1, char0, then lastChar as the newest. The first pattern to complete wins. For
   * example, "<rdf:RDF" completes "<rdf" at its fourth character and yields RDF/XML-ABBREV.
   */
  public static String determineOntologyFormat( String owlURI )
  {
    String s = null;
    boolean seenAtPrefixSign = false;

    // Try to recognize the ontology format, and if we can't
    // then assume it's RDF/XML.
    //
    try
    {
      // Works for http: addresses and for the file: URLs built by readModel(File).
      URLConnection connection = new URL( owlURI ).openConnection();
      String encoding = connection.getContentEncoding();
      InputStreamReader in = null;

      // When the connection reports a content encoding, it is passed to the reader as the charset;
      // otherwise the platform default charset is used.
      if ( encoding == null )
        in = new InputStreamReader( connection.getInputStream() );
      else
        in = new InputStreamReader( connection.getInputStream(), encoding );

      // The history starts filled with '0', so none of the patterns below can match before enough
      // real characters have been read.
      int chari = (int) '0';
      char char0 = (char) chari;
      char char1 = (char) chari;
      char char2 = (char) chari;

      // Scanning stops as soon as the reader reports no data ready or end of stream. At that point
      // the fallback after the loop decides.
      while( in.ready() )
      {
        chari = in.read();

        if ( chari == -1 ) break;

        char lastChar = (char) chari;

        // "@p", as at the start of "@prefix", switches the scan into prefix mode for the rest of
        // the input; the flag is never cleared.
        if ( lastChar == 'p' && char0 == '@' )
        {
          // It has some sort of prefix notation,
          // so it's probably either N3 or Turtle,
          // but we still need to do some more checking
          // in order to confirm.
          //
          seenAtPrefixSign = true;
        }

        if ( seenAtPrefixSign )
        {
          // In prefix mode, a standalone " a " (space, a, space) is taken as N3.
          if ( lastChar == ' ' && char0 == 'a' && char1 == ' ' )
          {
            // It's N3 format.
            //
            s = "N3";
            break;
          }
          else if ( lastChar == 't' && char0 == ':' && char1 == 'f' && char2 == 'd' )
          {
            // Recognizing turtle.
            //
            s = "TURTLE";
            break;
          }
        }
        else
        {
          // Without a prefix, "<rdf" means RDF/XML. It is usually found before any "<htt", because
          // the root element comes before most URIs in such files.
          if ( lastChar == 'f' && char0 == 'd' && char1 == 'r' && char2 == '<' )
          {
            // It looks like rdf/xml.
            //
            s = "RDF/XML-ABBREV";
            break;
          }
          else if ( lastChar == 't' && char0 == 't' && char1 == 'h' && char2 == '<' )
          {
            // It's ntriple format.
            //
            s = "N-TRIPLE";
            break;
          }
        }

        // Not a match yet, keep trying.
        //
        char2 = char1;
        char1 = char0;
        char0 = lastChar;
      }

      in.close();
    }
    catch ( FileNotFoundException excFNF  )
    {
      // Any failure to open or read the source, including an unsupported encoding name, falls back
      // to RDF/XML-ABBREV.
      return "RDF/XML-ABBREV";
    }
    catch ( IOException excIO  )
    {
      return "RDF/XML-ABBREV";
    }
    catch ( Exception exc )
    {
      return "RDF/XML-ABBREV";
    }

    // If we really can't figure it out, assume it's RDF/XML.
    // Isn't that better than giving up?
    //
    if ( s == null )
    {
      // Saw "@p" but neither confirming pattern, for example a prefix header followed by no " a "
      // statements: this defaults to N3 rather than RDF/XML.
      if ( seenAtPrefixSign )
        s = "N3";
      else 
        s = "RDF/XML-ABBREV";
    }

    return s;
  }
  
  static synchronized Models readModel( File f, OntologyCreator oCreator ) throws Exception
  {
    // The file is turned into a file: URL so that format detection and Jena reading go through the
    // same string path.
    String sfURL = "file:" + f.getAbsolutePath();
    msg("fileURL: " + sfURL);
    return readModel( sfURL, oCreator );
  }
  
  /**
   * Loads the ontology into Jena models, honouring the static RDFTransformedGraphWrapper flags
   * excludeImports and importingEnabled. It returns null when the creator is cancelled between the
   * two reads.
   */
  static Models readModel( String sfURL, OntologyCreator oCreator ) throws Exception
  {
    OntModel modelOfOntology = null;
    OntModelSpec spec = null;
    OntDocumentManager docMgr = null;
 
    // Create a new OntModel. Turn ON processing of imports, and allow declared prefixes to be seen.
    //
    docMgr = new OntDocumentManager();
    // This first manager follows owl:imports, so model m can hold the imported ontologies as well.
    docMgr.setProcessImports( true );
    // Jena 2.6 always uses the declared prefixes; it has no setUseDeclaredPrefixes.
    spec = new OntModelSpec( OntModelSpec.OWL_MEM );
    spec.setDocumentManager( docMgr );
    OntModel m = ModelFactory.createOntologyModel( spec, null );
    
    String owlLang = null;
     
    // Figure out the language
    //
    owlLang = determineOntologyFormat( sfURL );
      
    // Excluding imports needs two models: m with imports, which is only filled when importing is
    // enabled and otherwise stays empty, and a second model read without imports.
    if ( RDFTransformedGraphWrapper.excludeImports )
    {
      // At first we do want to include the imports,
      // but only to figure out the extent of the ontology
      //
      if ( RDFTransformedGraphWrapper.importingEnabled )
      {
        // The default namespace from the options dialog is given as the base URI for relative
        // references in the source.
        m.read( sfURL, _defaultNamespaceURL, owlLang );
      }
      // Cancellation is checked after the potentially slow read that includes imports; the caller
      // must handle the null result.
      if ( oCreator.isCancelled() ) return null;
      // So now we can create a version of the ontology model
      // that doesn't have any of the imports
      //
      docMgr = new OntDocumentManager();
      // A fresh manager with import processing off, so the second model holds only the statements
      // of the source document itself.
      docMgr.setProcessImports( false );
      // Jena 2.6 always uses the declared prefixes; it has no setUseDeclaredPrefixes.
      spec = new OntModelSpec( OntModelSpec.OWL_MEM );
      spec.setDocumentManager( docMgr );
      modelOfOntology = ModelFactory.createOntologyModel( spec, null );
      modelOfOntology.read( sfURL, owlLang );
    }
    else
    {
      // Read the ontology together with its imports
      //
      m.read( sfURL, owlLang );
      modelOfOntology = m;
    }

    return new Models( modelOfOntology, m );
  }
  
  /**
   * Copies the property statements of every individual in the model into a new model with the same
   * specification. The copy is written to instances.owl in the working directory and posted as a
   * SaveResourceEvt into project proj on server serv.
   */
  void saveInstances(OntModel model, ObjectId serv, ObjectId proj)
  {
      // Resource descriptor for the saved instances. Its placeholder owner fields are replaced
      // below when user settings are available.
      ResourceInfo instance = new ResourceInfo("instances","desc","me","me",new MIMEType("x-inst","x-storable"));
      try
      {
          // Failures while storing the server or project id are ignored, and saving continues.
          instance.cacheServerId(serv);
          instance.cacheProjectId(proj);
      }
      catch (Exception e)
      {
          
      }
              // Owner, creator and author are all taken from the current user's settings, when
              // both the settings and the user info exist.
              CMapSettings settings = (CMapSettings) _core.getAppSettings();
        if (settings != null)
        {
            UserInfo userInfo = UserInfo.getUserInfo(settings);
            if (userInfo != null)
            {
                instance.setResourceOwnerInfo(userInfo.getName(), userInfo.getEmail(), userInfo.getOrganization());      
                instance.setResourceCreatorInfo(userInfo.getName(), userInfo.getEmail(), userInfo.getOrganization());      
                instance.setResourceAuthorInfo(userInfo.getName(), userInfo.getEmail(), userInfo.getOrganization());      
                
            }
        }
      try
      {
          OntModel mod = ModelFactory.createOntologyModel(model.getSpecification());
          msgnoh("\n\nIndividuals:");
          Individual ind = null;
          Enumeration sorted = null;
          ExtendedIterator it = model.listIndividuals();
          // Individuals are visited in the order produced by
          // RDFTransformedGraphWrapper.sortIterator, and the Jena iterator is closed once they are
          // collected.
          sorted = RDFTransformedGraphWrapper.sortIterator(it).elements();
          it.close();
          while (sorted.hasMoreElements())
          {
              // A failure on one individual is logged and that individual is skipped; the rest are
              // still copied.
              try
              {
                  ind = (Individual) sorted.nextElement();
                  for ( StmtIterator it2 = ind.listProperties(); it2.hasNext(); )
                  {
                      mod.add(it2.nextStatement());
                  }
                  
              }
              catch ( Exception exc )
              {
                  msg(exc.getMessage());
              }
          }
          // The same file name is reused on each import, and the file is removed when the JVM
          // exits.
          String filePath = CMapSettings.getCMapSettings().getWorkingDirectory()+File.separator+"instances.owl";
          File file = new File(filePath);
          file.deleteOnExit();
          URL url = file.toURL();          
          FileWriter writer = new FileWriter(file);
          mod.write(writer);
          mod.close();
          writer.close();
          // The file URL is handed to the save event, so the file must be fully written and closed
          // before the event is posted.
          SaveResourceEvt sre  = new SaveResourceEvt(RefactorMod.getRefactorMod(), serv, proj, instance, "guest","guest", url, null);
          try
          {
              // Posted through the core held by RefactorMod; handler failures are printed and do
              // not stop the import.
              RefactorMod.getRefactorMod()._core.postModuleEvt(sre);
          } catch (EvtHandlersFailedXcp ex)
          {
              ex.printStackTrace();
          } catch ( InvalidParameterXcp ex)
          {
              ex.printStackTrace();
          }
          
      }catch (IOException io)
      {
          io.printStackTrace();
      }
      
  }
          
  /**
   * Builds the maps from loaded models. In single-map mode it returns one component. In split mode
   * it creates a uniquely named project, saves the instances and one map per group into it, then
   * creates a MoM for the project. It returns null when cancelled.
   */
  Vector createOntologyCmap2(long preStartTime, OWLImportMod.Models models,OntologyCreator oCreator, boolean doDisplay, String sfURL, File f) throws Exception
  {
    
    Vector resultVec = new Vector();
    
    RDFTransformedGraphWrapper graphWrapper = null;
    Graph graph = null;
    
    ObjectId proj=null;

    // If there isn't a default namespace prefix mapping for this ontology,
    // we need to add it to both models.
    //
    if ( sfURL != null )
    {
      String dns = models.getModel().getNsPrefixURI("");
      String localDN = sfURL;
      if ( sfURL.lastIndexOf('#') < 0 )
        localDN = sfURL + "#";
      // Nothing is changed when the existing default namespace already equals the derived one,
      // ignoring case.
      if ( dns == null )
      {
        models.getModel().setNsPrefix("", localDN );
        models.getModelWithImports().setNsPrefix("", localDN );
      }
      else if ( ! localDN.equalsIgnoreCase( dns ) )
      {
        // It's already _been_ mapped to something. Force it in
        // anyway and remember the one we originally got so that it
        // can be restored.
        //
        models.getModel().setNsPrefix("", localDN);
        if ( dns.lastIndexOf('#') < 0 )
          dns = dns + "#";
        models.getModel().setNsPrefix(INCORRECT_DEFAULT_NAMESPACE_PREFIX, dns);
        models.getModelWithImports().setNsPrefix("", localDN);
      }
    }
    
    // The wrapper transforms both models into a graph and also collects the namespace table and
    // the edges that must be reversed once the map exists.
    graphWrapper = new RDFTransformedGraphWrapper((OntModel) models.getModel(), (OntModel) models.getModelWithImports());
    if ( oCreator.isCancelled() ) return null;

    graph = graphWrapper.getTransformedGraph();
    
    if (!splitMap)
    {
        Vector cmap_wrapper = null;
        
        // A null result means the task was cancelled while the map was being built.
        cmap_wrapper = createCodeCMapWindowFromGraph(graph, graphWrapper.getNameSpaceTable(),oCreator, doDisplay, sfURL, f, null);
        if ( cmap_wrapper == null )
          return null;
            
        // createCodeCMapWindowFromGraph puts the component at index 0 and the wrapper at index 1.
        CMapComponent cmapComp = (CMapComponent)cmap_wrapper.elementAt(0);
        CmapWrapper wrapper = (CmapWrapper)cmap_wrapper.elementAt(1);        
        CMapReverseConnectionDirectionEvt crcde = null;
        GraphicalConnection ge = null;
        Edge e;
        // Every reversal event below carries this one shared action id.
        ObjectId _actionId = new ObjectId();
        // Direction is changed after the map exists, with one event per edge the wrapper marked
        // for reversal, mapped to its on-screen connection through the CmapWrapper.
        Enumeration eg = graphWrapper.getEdgesToReverse();
        while (eg.hasMoreElements())
        {
            if ( oCreator.isCancelled() )
              return null;

            e = (Edge)eg.nextElement();
            ge = wrapper.getGConnectionForEdge(e);
            crcde = new CMapReverseConnectionDirectionEvt(_this);
            crcde._cmapComp=cmapComp;
            crcde._ge = ge;
            crcde._bRepaintRequested = true;
            crcde._actionId = _actionId;
            _core.postModuleEvt(crcde);
        }
    
        // Only file imports restore node positions, read from an appearance block embedded in the
        // file.
        if ( f != null )
        {
          restoreOntologyMapAppearance(f, wrapper.getCmap(), cmapComp);
        }        
        
        resultVec.add(cmapComp);
    }
    
    else
    {
        
        // The project title is the last path segment of the URL, or the file name, with its
        // extension removed. For example, ".../wine.rdf" gives "wine". A URL without '/' leaves
        // the title empty.
        String importTitle = "";
        int index_loc;
        if (sfURL!=null)
        {
            index_loc =sfURL.lastIndexOf('/');
            if (index_loc >-1)
            {
                importTitle = sfURL.substring(index_loc+1);
            }
        }
        else if (f!=null)
        {
            importTitle = f.getName();
        }
        
        index_loc = importTitle.lastIndexOf('.');
        if (index_loc >-1)
            importTitle = importTitle.substring(0,index_loc);   
        
        ObjectId serv = PrivServer.getPrivServer().getServerId();
        ObjectId root_fol_id = PrivServer.getPrivServer().getRootFolderId();
        String userName = PrivServer.getPrivServer().getResourceInfo(root_fol_id).getResourceOwner();
        MIMEType projectMIME = new MIMEType("x-nlk-project", "x-binary");
        
        // Find a project name that isn't taken yet
        boolean probeForUnique=true;
        // The loop exits only once the name is free. If "wine" exists it tries "wine-1", then
        // "wine-2", and so on, so proj is null afterwards and a new project is created.
        while (probeForUnique==true)
        {
            proj = PrivServer.getPrivServer().findResourceIdByNameAndMIMEType(root_fol_id, importTitle,projectMIME);
            if (proj ==null)
                probeForUnique = false;
            else
            {
                importTitle = incrementName(importTitle);
            }
        }
            
        if (proj==null)
        {
        ResourceInfo projInfo = new ResourceInfo(importTitle, "Ontology folder for "+importTitle, userName, userName,projectMIME);
        // The folder is created through an event, and the EventSynchronizer blocks until its
        // single CreateFolderRepEvt reply arrives, which carries the new project's id.
        CreateFolderEvt createFolderEvt = new CreateFolderEvt(this, serv, root_fol_id, importTitle, "Ontology folder for "+importTitle, new Vector(), userName, userName,ProjectAclInfo.createDefaultProjectAclInfo(), "", "", null, false);
        EventSynchronizer eventSynchronizer = new EventSynchronizer(_core,_this);
        eventSynchronizer.addEventToPost(createFolderEvt);
        eventSynchronizer.addExpectedReplyEvent(new CreateFolderRepEvt());
        eventSynchronizer.setNrExpectedReplies(1);
        eventSynchronizer.setTimeout(-1);
        eventSynchronizer.go(0L, 17);
        CreateFolderRepEvt createFolderRepEvt = (CreateFolderRepEvt)eventSynchronizer.getReplyEvent();
        proj = createFolderRepEvt._resourceInfo.getResourceId(); 
        }
        System.out.println("++>   Project ID is "+proj);
        ResourceInfo projInfo = (ResourceInfo) PrivServer.getPrivServer().getResourceInfo(proj);
        NameSpaceTable nst = graphWrapper.getNameSpaceTable();
        String prefix ="";
        String namespace = "";
        
        for (Enumeration nsprefix_enum = nst.getKeys(); nsprefix_enum.hasMoreElements();)
        {
            prefix = (String) nsprefix_enum.nextElement();
            namespace = graphWrapper.getNameSpaceTable().getMapping(prefix);
            projInfo.addKeyword("<namespace>"+prefix+":"+namespace);
        }
                
        // Individuals are saved from the base model, which excludes imported statements when
        // imports were excluded.
        saveInstances((OntModel) models.getModel(),serv,proj);
        
        Vector subgraph_vector = splitGraph(graph);
        ConceptMap _concMap = null;
        // Starts an empty title registry for this split run; createCodeCMapWindowFromGraph reads
        // and fills it for each map it places in the project.
        _usedNames = new Hashtable();
           
        int graphSize =subgraph_vector.size();
        int graphIndex=0;
        int percentComplete=0;
        
        // The progress range equals the number of groups; after each saved map the percentage is
        // recomputed. For example, 3 of 5 maps gives 60.
        CoreProgressDialog progressDialog = new CoreProgressDialog("Importing Ontology", "Creating " + graphSize + " ontology maps", "", 2, (CoreWnd)null, false, 0, 0, false);
        progressDialog.setRange(0, graphSize);  
        progressDialog.setVisible(true);
       
        for (Enumeration enum_subgraph_vector = subgraph_vector.elements() ; enum_subgraph_vector.hasMoreElements() ;)
        {
            Graph subgraphGraph =(Graph)enum_subgraph_vector.nextElement();
            // splitMap is true in this branch, so the display flag is always false and the maps
            // are saved rather than shown.
            Vector cmap_wrapper = createCodeCMapWindowFromGraph(subgraphGraph, graphWrapper.getNameSpaceTable(),oCreator, !splitMap && doDisplay, sfURL, f, proj);
            if ( cmap_wrapper == null )
            {
                progressDialog.setVisible(false);
                return null;
            }
            CMapComponent cmapComp = (CMapComponent)cmap_wrapper.elementAt(0);
            CmapWrapper wrapp_1 = (CmapWrapper)cmap_wrapper.elementAt(1);          
            _concMap = cmapComp.getGraphicalConceptMapRef().getConceptMapRef();  
            // Marks every map of a split import with this property.
            String k="Ontology is split on import or one file";
            String v="true";
            _concMap.put(k,v);
            Set enumSGGraphEdges = null;
            // Collect the subgraph's edges so they can be matched against the edges to reverse
            Edge e2,e3;
            // The subgraph's edges are copies created by combineGraphInFirstGraph, not the edge
            // objects of the full graph, so they are matched below by the labels of their end
            // nodes.
            enumSGGraphEdges = new HashSet();
            for (Enumeration enumSGGraphEdges_enum = subgraphGraph.getEnumerationEdges(); enumSGGraphEdges_enum.hasMoreElements();)
            {
                e2= (Edge)enumSGGraphEdges_enum.nextElement();
                enumSGGraphEdges.add(e2);
            }
            String classHierarchies = "Class Hierarchies";
            // Only the map named "Class Hierarchies" receives reversals, all sent together in one
            // event.
            if (_concMap.getResourceInfoRef().getResourceName().equals(classHierarchies))
            {            
                CMapReverseVectorOfConnectionsEvt crcde = null;
                GraphicalConnection ge = null;
                Edge eTemp;
                ObjectId _actionId = new ObjectId();
                Hashtable connectionsToReverse = new Hashtable();
                int countToReverse=0,countNotToReverse=0,total=0;
                boolean pointToReverse=false;
                Enumeration eg = graphWrapper.getEdgesToReverse();
                while (eg.hasMoreElements())
                {
                    total++;
                    if ( oCreator.isCancelled() )
                    {
                        progressDialog.setVisible(false);
                        return null;
                    }
                    eTemp = (Edge)eg.nextElement();
                    pointToReverse=false;
                    for (Iterator edgesToReverse = enumSGGraphEdges.iterator(); edgesToReverse.hasNext();)
                    {
                        e3 = (Edge)edgesToReverse.next();
                        Vertex src1 = e3.getSource();
                        Vertex src2 = eTemp.getSource();
                        Vertex targ1 = e3.getTarget();
                        Vertex targ2 = eTemp.getTarget();
                        CmapNodeInfo source1 = (CmapNodeInfo)src1.getObject();
                        CmapNodeInfo target1 = (CmapNodeInfo)targ1.getObject();
                        CmapNodeInfo source2 = (CmapNodeInfo)src2.getObject();
                        CmapNodeInfo target2 = (CmapNodeInfo)targ2.getObject();
                        // An edge to reverse may match several subgraph edges with the same end
                        // labels. The Hashtable keyed by connection keeps each connection only
                        // once.
                        if (source1.getLabel().equals(source2.getLabel()) && target1.getLabel().equals(target2.getLabel()))
                        {
                            System.out.println("They are equal");
                            ge = wrapp_1.getGConnectionForEdge(e3);
                            pointToReverse=true;
                            connectionsToReverse.put(ge,"add");
                        }
                    }
                    if (pointToReverse)
                        countToReverse++;
                    else
                        countNotToReverse++;
                }
                System.out.println("Found "+countToReverse +" of "+total +" leaving "+countNotToReverse);
                Set set = connectionsToReverse.keySet();
                Vector vec = new Vector(set);                
                crcde = new CMapReverseVectorOfConnectionsEvt();
                crcde._cmapComp=cmapComp;
                crcde._vEntities=vec;
                crcde._bRepaintRequested = true;
                crcde._actionId=_actionId;
                _core.postModuleEvt(crcde);          
            }
            resultVec.add(cmapComp);

            // Each map is saved through RefactorMod as soon as it is built, before the next group
            // is processed.
            RefactorMod.getRefactorMod().save(cmapComp);
            graphIndex++;
            percentComplete = (int) (((graphIndex*1.0f)/(graphSize*1.0f))*100.0f);
            progressDialog.updatePercentageCompleted(percentComplete);
            progressDialog.invalidate();
            progressDialog.repaint();
        }
        System.out.println("Created "+resultVec.size()+" maps.");    
        System.out.println("saved "+_usedNames.size()+" maps.");    
        progressDialog.setVisible(false);
    }  
    // Only the split branch assigns proj, so only split imports get a MoM built for the new
    // project.
    if (proj!=null)
        MomMod.getMomMod().createMom(proj, new CMapWnd(_core));
      
    msg("Done importing, time it took == " + (System.currentTimeMillis() - preStartTime) + " msecs");
    return resultVec;
  }
  
  /**
   * Appends or bumps a numeric suffix after the last '-'. "wine" gives "wine-1", "wine-1" gives
   * "wine-2", while "a-b" and "wine-" have no number after the dash and become "a-b-1" and
   * "wine--1".
   */
  public static String incrementName(String importTitle)
  {
      int ind = importTitle.lastIndexOf("-");
      if (ind <0)
      {
          importTitle += "-1";
      }
      else
      {
          int num = 0;
          String fin = importTitle.substring(ind+1);
          try {    
             num = Integer.parseInt(fin);
             importTitle=importTitle.substring(0,ind+1)+(num+1);
          } catch (Exception e) {
              importTitle+="-1";
          }
      }
      
      return importTitle;
  }
  
  /**
   * Reads the source file line by line. After the line containing the "Cmap Appearance Data"
   * comment marker, it collects every later line except those containing "-->". It parses them as
   * CXL and posts one location event per node found. Without the marker the map is left as laid
   * out.
   */
  private void restoreOntologyMapAppearance(File file, ConceptMap cmap, CMapComponent cmapComp) throws Exception
  {
    //Find the appearance information
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    String line = null;
    StringBuffer buff = new StringBuffer(1024);

    //Skip to the start
    boolean found = false;
    while((line = in.readLine()) != null)
    {
      if( ! found )
      {
        found = (line.contains("<!-- Cmap Appearance Data"));
        continue;
      }

      if(line.contains("-->")) continue;

      buff.append(line);
      buff.append('\n');
    }

    in.close();

    if(! found) return;

    line = null;

    // The collected text is converted to bytes with the platform default charset before parsing.
    OWLAppearanceImporter importer = new OWLAppearanceImporter(new ByteArrayInputStream(buff.toString().getBytes()));
    importer.readCXL();
    Hashtable posTable = importer.getNodeAppearanceTable(cmap);

    //Create location events and post them
    Set keys = posTable.keySet();
    for (Iterator iterator = keys.iterator(); iterator.hasNext();)
    {
      ObjectId nodeId = (ObjectId) iterator.next();
      String posString = (String) posTable.get(nodeId);

      // Positions are stored as "x,y" strings. For example, "120,45" moves the node's selected
      // graphical representation to x 120 and y 45.
      StringTokenizer tokenizer =  new StringTokenizer(posString, ",");
      Integer x = Integer.valueOf(tokenizer.nextToken());
      Integer y = Integer.valueOf(tokenizer.nextToken());
      CMapModifyEntityLocationEvt evt = new CMapModifyEntityLocationEvt(_this);

      evt._ge = cmap.getEntityRef(nodeId).getSelectedGraphicalRepRef();
      evt._cmapComp = cmapComp;
      evt._x = x.intValue();
      evt._y = y.intValue();
      _core.postModuleEvt(evt);
    }
  }

  // ================================
  public static synchronized Vector createCodeCMapWindowFromGraph(Graph graph, NameSpaceTable nst, MonitoredTask mt, String sfile, File f) throws Exception
  {
    // Shorthand that displays the map and lets the Folder Browser selection decide where it
    // belongs.
    return createCodeCMapWindowFromGraph(graph, nst, mt, true, sfile, f, null);
  }
  
  
  /**
   * Builds the map and its resource info, posts a layout request, and optionally shows it. The
   * result vector holds the component at index 0 and the wrapper at index 1. Returns null on
   * cancellation.
   */
  public static synchronized Vector createCodeCMapWindowFromGraph(Graph graph, NameSpaceTable nst, MonitoredTask mt, boolean doDisplay, String sfile, File f, ObjectId parentProjId) throws Exception
  {
    CmapWrapper cmapWrapper = null;

    // The wrapper converts the graph into a ConceptMap and keeps the mapping from graph edges to
    // connections used for later reversal.
    cmapWrapper = new CmapWrapper(graph, _core, _this);
    if ( mt.isCancelled() ) return null;

    // Hack-age for a placeholder name
    //
    ConceptMap cmap = cmapWrapper.getCmap();
    String name = "Untitled";
    MIMEType mime = new MIMEType("x-cmap", "x-storable");
    if ( sfile != null )
    {
      cmap.put(ORIGIN_OF_ONTOLOGY_CMAP_TAG, WEB_ORIGIN_OF_ONTOLOGY_CMAP);
      cmap.put(URL_TAG, sfile );
      int indexOfName = sfile.lastIndexOf('/');
      if (indexOfName >-1)
      {
        name = sfile.substring(indexOfName+1);
        int indexLoc = name.lastIndexOf('.');
        if (indexLoc >-1)    
        {
          name = name.substring(0,indexLoc);
        }
      }
    }    
    else if (f != null)
    {
      cmap.put(ORIGIN_OF_ONTOLOGY_CMAP_TAG, FILE_ORIGIN_OF_ONTOLOGY_CMAP);
      cmap.put(URL_TAG, f.getName() );
      name = f.getName();
        int indexLoc = name.lastIndexOf('.');
        if (indexLoc >-1)    
        {
          name = name.substring(0,indexLoc);
        }
    }

    cmap.put("IS_ONTOLOGY_CMAP", "TRUE");
    if (nst != null)
    {
        // Namespace mappings from the import are copied into the map when a table is given.
        NameSpaceTable.addMappingsToCmap(nst, cmap);
    }

    ResourceInfo resinfo = new ResourceInfo(cmap, name, "Ontology CMap", " ", " ", new MIMEType("x-cmap", "x-storable"));
    
    // With a parent project, the map goes into it on the local server. Otherwise the Folder
    // Browser is asked for its selected folder, falling back to the root folder and the local
    // server.
    if (parentProjId != null)
    {
        String importTitle=name;
        resinfo.cacheProjectId(parentProjId);
        resinfo.cacheServerId(PrivServer.getPrivServer().getServerId());
    }
    else
    {
        EventSynchronizer returnEvents = new EventSynchronizer(_core, _this);
        GetSelectedViewNodeEvt event = new GetSelectedViewNodeEvt(_this);
        returnEvents.addEventToPost(event);
        returnEvents.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
        returnEvents.setNrExpectedReplies(1);
        returnEvents.setTimeout(-1);
        returnEvents.go(0L, 17);
        GetSelectedViewNodeRepEvt getSelectedViewRepEvt = (GetSelectedViewNodeRepEvt) returnEvents.getReplyEvent();
        if ( mt.isCancelled() ) return null;
        if (getSelectedViewRepEvt._folderId != null)
        {
            resinfo.cacheProjectId(getSelectedViewRepEvt._folderId);
        }
        else
        {
            resinfo.cacheProjectId(PrivServer.getPrivServer().getRootFolderId());
        }
        if (getSelectedViewRepEvt._serverId != null)
        {
            resinfo.cacheServerId(getSelectedViewRepEvt._serverId);
        }
        else
        {
            resinfo.cacheServerId(PrivServer.getPrivServer().getServerId());
        }
    }
    resinfo.putTrans("SAVED_ONCE", new java.lang.Integer(0));
    resinfo.putTrans("NODIALOG", new java.lang.Integer(1));
    cmap.setResourceInfoRef(resinfo);
    
    CMapComponent cmapComp = new CMapComponent(new GraphicalConceptMap(cmap));
    
    DrawingContext ctx = cmapComp.getDrawingContext();
    GraphicalConceptMap gcm = cmapComp.getGraphicalConceptMapRef();
    // Graphical data for this drawing context is computed only if none is cached, so the layout
    // request below has geometry to work on.
    if ( (Hashtable)gcm.getTrans( ctx ) == null )
      gcm.putTrans( ctx, gcm.computeGraphicalData( ctx ) );

    if ( mt.isCancelled() ) return null;
    AutolayoutReqEvt layoutEvt = null;
    msg("Posting AutolayoutReqEvt");
    AutolayoutParameters params = new AutolayoutParameters();
    // Layered, vertical hierarchical layout
    //
    params._lpLayering = true;
    params._horizHierarchy = false;
    params._levelExpansionEnabled = false;
    params._hierarchicalMethod = true;
    params._verbose = false;
    params._lineShape = 1;
    params._minSpacingX = 32;
    params._minSpacingY = 48;

    layoutEvt = new AutolayoutReqEvt(_this, cmapComp, params );
    _core.postModuleEvt(layoutEvt);
    
    // In a split import the map is named after its group graph, for example "Class Hierarchies".
    // '?' becomes 'x', ':' becomes '-', and line breaks and tabs become spaces. _usedNames must
    // already exist here, as createOntologyCmap2 creates it before calling.
    if (parentProjId != null)
    {
        String importTitle=graph.getName();
        importTitle = importTitle.replace("?","x").replace(":","-").replace("\n"," ").replace("\t"," ").replace("\r"," ");
        // A suffix is added only while the title is both recorded in _usedNames and found in the
        // project under the map MIME type.
        while (_usedNames.get(importTitle)!=null && PrivServer.getPrivServer().findResourceIdByNameAndMIMEType(parentProjId, importTitle,mime) !=null)
        {
           importTitle = incrementName(importTitle);
        }           
             
       _usedNames.put(importTitle,"used");
       System.out.println("Import Title is "+importTitle);
       resinfo.setResourceName(importTitle);
       cmap.setResourceInfoRef(resinfo);   
    }
    
    Vector result_vec = new Vector(2);
    result_vec.addElement(cmapComp);
    result_vec.addElement(cmapWrapper);
    
    
    // Showing the map blocks until a ResourceWndShownEvt reply arrives; its window is remembered
    // in _cmapWnd.
    if ( doDisplay )
    {
      ShowResourceInWnd_Res_ResInfoEvt showEvent = new ShowResourceInWnd_Res_ResInfoEvt(_this);
      showEvent.resource = cmap;
      showEvent.resInfo = cmap.getResourceInfoRef();
      showEvent._bSetVisible = doDisplay;
      EventSynchronizer returnEvents = new EventSynchronizer(_core, _this);
      returnEvents.addEventToPost(showEvent);
      returnEvents.addExpectedReplyEvent(new ResourceWndShownEvt());
      returnEvents.setNrExpectedReplies(1);
      returnEvents.setTimeout(-1);
      returnEvents.go(0L, 17);
      ResourceWndShownEvt repEvent = (ResourceWndShownEvt) returnEvents.getReplyEvent();
      
      _cmapWnd = (CMapWnd)repEvent.resWnd;
      CMapComponent cc = ( (CMapWnd) repEvent.resWnd ).getCMapComponentInFocus();
      // A cancel noticed after the window is shown still returns null, although the map window
      // stays open.
      if ( mt.isCancelled() ) 
      {  
          return null;
      }
    }    
    return result_vec;
  }
  
  public CMapWnd getCMapWnd()
  {
      return _cmapWnd;
  }
  
  /**
   * Groups connected components by their linking labels. Any "same as" or "different from" link
   * sends the component to that group. Otherwise, any label other than "is a" or "are" makes it a
   * property component, and the rest go to class hierarchies. Empty groups are dropped and the
   * order is fixed.
   */
  private Vector splitGraph(Graph graph)
  {
      Vector subgraph_vector;
      Vector result = new Vector();      
                  
      // First split into connected components, then each component is classified as a whole.
      subgraph_vector = findsSperateSubraphs(graph);
      
      Graph class_graph = new Graph("Class Hierarchies", 0);
      Graph indiv_graph = new Graph("Individuals Definitions", 0);
      Graph prop_graph = new Graph("Properties Definitions", 0);
      Graph same_as_graph = new Graph("Same-As Definitions", 0);
      Graph diff_from_graph = new Graph("Different-from Definitions", 0);
      
      
      String edge_label;
      
      for (Enumeration subgraph_vec_enum = subgraph_vector.elements() ; subgraph_vec_enum.hasMoreElements() ;)
      {
          Graph subgr = (Graph)subgraph_vec_enum.nextElement();
          
          Vertex vert_1 = null;
          boolean classCheck =  false;
          boolean propGraph = false;
	  

          vert_1 = subgr.getFirstVertex();
          
          while (vert_1 != null)
          {
              // Only linking vertices whose object is a CmapNodeInfo are classified; concept
              // vertices and other objects are passed over.
              if (vert_1.isLinking())
              {
                     if (vert_1.getObject() instanceof CmapNodeInfo)
		     { 
                    CmapNodeInfo cmapinfo = (CmapNodeInfo)vert_1.getObject();
                    edge_label = cmapinfo.getLabel();
                    if (edge_label.equals("same as"))
                    {
                        classCheck = true;
                        same_as_graph = combineGraphInFirstGraph(same_as_graph,subgr);
                          
                    }
                    else if (edge_label.equals("different from"))
                    {
                        classCheck = true;
                        diff_from_graph = combineGraphInFirstGraph(diff_from_graph,subgr);
                    }
                    else if (edge_label.equals("is a"))
                    {
                        // not a group of its own: the component goes to the class hierarchies
                        // or, with another property link, to the properties
                    }
                    else
                    {
                        if (!edge_label.equals("are"))
                        {
                            propGraph = true;                            
                          }
                    }
		     }
              }
              // Stops at the first same-as or different-from link, so a component with both
              // kinds of link lands in whichever group's link comes first.
              if (classCheck)
              {
                  break;
              }
        
              vert_1 = vert_1.getNextVertex();
          }
                                                    
              if (!classCheck)
              {
                  if (propGraph)
                  {
                      prop_graph = combineGraphInFirstGraph(prop_graph,subgr);
                  }
                  else                
                  {
                      class_graph = combineGraphInFirstGraph(class_graph,subgr);
                  }
              }
      }              
      // Groups are returned in a fixed order, and groups without vertices are left out, so the
      // result can be empty for an empty graph.
      if (class_graph.getNumVertices() >0)
      {
        result.add(class_graph);
      }
      if (indiv_graph.getNumVertices() > 0)
      {
          result.add(indiv_graph);
      }
      if (prop_graph.getNumVertices() >0)
      {
          result.add(prop_graph);
      }
      if (same_as_graph.getNumVertices() >0)
      {
          result.add(same_as_graph);
      }
      if (diff_from_graph.getNumVertices() >0)
      {
          result.add(diff_from_graph);
      }
      return result;
  }
  
  /**
   * Finds connected components, ignoring edge direction, by walking from every vertex not yet
   * reached. For example, edges A-B and B-C plus a lone D give two subgraphs, {A,B,C} and {D}.
   */
  private Vector findsSperateSubraphs(Graph g1)
  {
      Vertex v = g1.getFirstVertex();
      
      Vector subgraph_vector = new Vector();
      Vector senior_vec;
      
      
      //Keep track of vertices which are visited (put them in a Set)
      Set hashSet = new HashSet();
        
      Vertex temp_v;
      for (;v!=null; v=v.getNextVertex())
      {
          temp_v = v;
          // Vertices already reached from an earlier start are skipped, so each vertex lands in
          // exactly one subgraph.
          if (!hashSet.contains(v)) 				 
	      {
                  senior_vec = new Vector();
                  visitSubgraphNode(temp_v, senior_vec);
                  Graph subgraph = g1.getSubgraph("", senior_vec);
                  subgraph_vector.add(subgraph);                  
         
		  for (Iterator senior_vec_iter = senior_vec.iterator(); senior_vec_iter.hasNext();) 
		  {
		      Vertex visited_v = (Vertex)senior_vec_iter.next();
		      if (!hashSet.contains(visited_v)) 
		      {
                          hashSet.add(visited_v);
		      }	    
		  }
	      }
         
	      
      }
   
      return subgraph_vector;
  }
  
  /**
   * Merges secondGraph into firstGraph and returns it. Vertices are added by id, then edges are
   * added by walking each vertex's incoming edges, so every edge is copied once. A null argument
   * on either side returns null.
   */
  private Graph combineGraphInFirstGraph(Graph firstGraph,Graph secondGraph)
  { 
      
      if (firstGraph == null)
      {
          return null;
      } else if (secondGraph == null)
      {
          return null;
      }
      
      //add verts
        Vertex vertSrc = secondGraph.getFirstVertex();    
	  while (vertSrc != null) 
	  {
              firstGraph.addVertex(vertSrc.getId(), vertSrc.getObject(), vertSrc.getFlags());
              
	      vertSrc = vertSrc.getNextVertex(); 
	  } 
          
          
        //add edges 
          Vertex vertSrc2,v;
          Edge edge = null;
          vertSrc2 = secondGraph.getFirstVertex();   
          while (vertSrc2!= null) 
	  {  
              v = vertSrc2;	    
	      if (v != null) 
	      {
		  edge = vertSrc2.getFirstEdgeIn();
		  while (edge != null) 
		  { 
                     // New edges are created from endpoint ids and the edge object, so the result
                     // holds its own Edge instances rather than those of secondGraph.
                     firstGraph.addEdge(edge.getSource().getId(), edge.getTarget().getId(), edge.getEdgeObject());                     
		     edge = edge.getNextInEdge();
		  }
	      }
	      vertSrc2 = vertSrc2.getNextVertex();
	      
	  }
        
      return firstGraph;
  }
    
  /**
   * Recursive depth-first walk that appends every vertex reachable through edges in either
   * direction to senior_vec. Membership is checked by a linear Vector search, and recursion depth
   * can reach the component's size.
   */
  private void visitSubgraphNode (Vertex vert, Vector senior_vec)
  {
      senior_vec.add(vert);
      
      Enumeration eg = nodeEdges (vert);
      
      Edge e = null;
  
      // Visit each node that is adjacent to vert
      while (eg.hasMoreElements())
      {
    	  e = (Edge)eg.nextElement();
          
          // Takes the endpoint that is not vert, so incoming and outgoing edges both lead to the
          // neighbour.
          Vertex source = e.getTarget();
    	  if (source == vert)
    		  source = e.getSource();
    	      if (! senior_vec.contains(source))
    	  	visitSubgraphNode (source,senior_vec);
      }
  }

  /**
   * Collects the incoming edges first, then the outgoing ones, as a snapshot enumeration.
   */
  private Enumeration nodeEdges(Vertex v)
  {
    Vector vec = new Vector();

    Edge e;
    for (e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge())
        vec.addElement(e);
    for (e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge())
        vec.addElement(e);

    return vec.elements();
  }
  
  
  // ----------------------------------------------------------------------------------
  // I18n and Messaging.
  //

  static String intl( String key )
  {
    return _i18n.getstr( key );
  }

  static void msg( String s )
  {
    // Console log line tagged with the module name; msgnoh below prints without the tag.
    System.out.println( "OWLImportMod: " + s );
  }

  static void msgnoh( String s )
  {
    System.out.println( s );
  }
}
