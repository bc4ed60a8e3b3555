package nlk.code;

import att.grappa.Graph;
import att.grappa.GraphParserException;
import att.grappa.Grappa;
import att.grappa.GrappaPanel;
import att.grappa.Parser;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.ImageNotFoundXcp;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtImageIcon;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.resio.PrivServer;

public class ClassViewMod implements Module{

	protected Image _icon = null;
/**************************************************************************
 * Initialize the module. Loads the module's localized strings and keeps a
 * pointer to the Core.
 *
 * @param core  the NLK Core
 ***********************************************************************/
    public void initialize(Core core)  throws Exception {
	_i18N = new I18N("nlk.code.encodings.ClassViewMod");
        _core = core;
    }
	private ExtImageIcon getExtImageIcon(String fileName){
		try{
		byte[] icon = ImageLoader.getImageAsByteArray(this, fileName, "icons" );
		ExtImageIcon newIcon = new ExtImageIcon( icon );
		return newIcon;
		}catch(ImageNotFoundXcp e){
			System.out.println("The file was not found for the specified filename");
			return null;
		}
	}
    public String getName() {
	return "ClassView Module";
    }
    public String getVersion() {
	String version = "$Revision: 1.1 $";
	// The text is "$Revision: 1.1 $". Dropping the 11-character prefix and the trailing " $"
	// leaves "1.1".
	return version.substring(11,version.length()-2);
    }
    public String getDescription() {
	return "The Class View Module generates a class hierarchy from an ontology";
    }
    public void initCompleted() {}
    public String getAuthorAddress() {
	return "developer@mail.example";
    }
	public boolean okToTerminate() {
	    return true;
	}
    public void addMenus() throws Exception {
        MenuItemParams menuItem = new MenuItemParams( _i18N.getString("NewClassView"), 31100 );
		_core.addWndMenuItem( this, "FolderBrowserWnd", "File/NewClassView", menuItem );

        // The same label and id 31100 are reused so both windows show one identical
        // "File/NewClassView" entry.
        MenuItemParams menuItem2 = new MenuItemParams( _i18N.getString("NewClassView"), 31100 );
        _core.addWndMenuItem( this, "CMapWnd", "File/NewClassView", menuItem2 );
    }
     public void addEvtHandlers() throws Exception {
     	final int ctrl = 17;
     	final int alt = 17;
     	final int key = 17;
     	
     	//Sets up a menu component event to listen for
	   MenuItemChosenEvt newClass = new MenuItemChosenEvt();
	   //Registers the menu item calls in the FolderBrowserWnd and the CMapWnd
	    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/NewClassView",
					     newClass, this, "handleNewClassView", key);
	    // The CMapWnd entry routes to a separate handler, because only a concept map window can
	    // supply linking phrases.
	    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/NewClassView",
					     newClass, this, "handleNewClassViewFromCmap", key);
     }
/**************************************************************************
 * Register all (user-defined) data store types created by this module
 * with the Core by calling Core.registerDSType (). The data store 
 * types used by ClassViews are not custom data stores, so we skip this.
 ***********************************************************************/
    public void registerDSTypes() throws Exception {

    }

/**************************************************************************
 * Register all popup windows with the Core created by this module 
 * with the Core by calling Core.registerPopupType (). The popup windows 
 * created by ClassViews are not custom popups, so we skip this.
 ***********************************************************************/
    public void registerPopupTypes() throws Exception {

    }

/**************************************************************************
 * Update this Module's data with data from the Core. The Core facilities
 * needed here are obtained by calling Core.<facility> (). Nothing is
 * needed from the Core.
 ***********************************************************************/
    public void getFromCore() throws Exception {

    }

    public void preliminaryCleanup() throws Exception {

    }

    public void finalCleanup() {

    }

/**************************************************************************
 * Add all data store instances created by this module to the Core.
 ***********************************************************************/
    public void addDSInstances() throws Exception {

    }

//************************************ Utility/Helper Functions ***************************************************

	private Vector getInclusionFromMap(MenuItemChosenEvt e){
		// The result is empty when the focused map has no linking phrase whose label ends with
		// "are". Matching is case-sensitive and suffix-only, so "share" also matches.
		Vector incVec = new Vector();
		//Get the linking phrases of the map in focus
		Enumeration linkingPhrases = ((CMapWnd)e.menuContainer).getCMapComponentInFocus()
				.getGraphicalConceptMapRef().getConceptMapRef().getLinkingPhraseRefs();
		while(linkingPhrases.hasMoreElements()){
			LinkingPhrase lp = (LinkingPhrase)linkingPhrases.nextElement();
			String label = lp.getLabel();
			if(label.endsWith("are")){
				incVec.add(lp);
			}
		}
		System.out.println("There are " + incVec.size() + " subclass relationships in the map.");
		return incVec;
	}
	/**
	 * Collects, like getInclusionFromMap, the linking phrases ending with "are" of the maps in
	 * the folder selected in the folder browser (the selected entry's folder when it is no folder).
	 */
	private Vector getInclusionFromOntology(){
		Vector incVec = new Vector();
		try {
			EventSynchronizer sync = new EventSynchronizer(_core, this);
			sync.addEventToPost(new GetSelectedViewNodeEvt(this));
			sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);
			sync.go(0L, 17);
			GetSelectedViewNodeRepEvt rep = (GetSelectedViewNodeRepEvt)sync.getReplyEvent();
			ObjectId folderId = rep._isFolder ? rep._resourceId : rep._folderId;
			Vector toc = PrivServer.getPrivServer().getFolderTOC(folderId);
			for (int i = 0; i < toc.size(); i++) {
				ResourceInfo ri = (ResourceInfo)toc.elementAt(i);
				if (!new MIMEType("x-cmap", "x-storable").equals(ri.getResourceMIMETypeRef()))
					continue;
				ConceptMap cm = (ConceptMap)PrivServer.getPrivServer().getResourceReader(folderId, ri.getResourceId()).readResource();
				Enumeration linkingPhrases = cm.getLinkingPhraseRefs();
				while(linkingPhrases.hasMoreElements()){
					LinkingPhrase lp = (LinkingPhrase)linkingPhrases.nextElement();
					if(lp.getLabel().endsWith("are")){
						incVec.add(lp);
					}
				}
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		System.out.println("There are " + incVec.size() + " subclass relationships in the ontology.");
		return incVec;
	}
//**************************************************************************************************************************	
	public void handleNewClassViewFromCmap(MenuItemChosenEvt e){
			System.out.println ("In ClassViewMod::handleNewClassView");
			try {
				// Both handlers write to the same relative file, resolved against the working
				// directory. Each run overwrites the last.
				createDotFile( "classView.dot", getInclusionFromMap(e) ); //creates dot file
				//GraphViz stuff here
				showDotFile( "classView.dot" );
			}
			catch (Exception exc) {
				System.out.println ("Exception in ClassViewMod::handleNewClassView " + exc);
				exc.printStackTrace();
			}
	}
	public void handleNewClassView(MenuItemChosenEvt e){
			System.out.println ("In ClassViewMod::handleNewClassView");
			try {
				createDotFile( "classView.dot", getInclusionFromOntology() ); //creates dot file
				//GraphViz stuff here
				showDotFile( "classView.dot" );
			}catch (Exception exc) {
				System.out.println ("Exception in ClassViewMod::handleNewClassView " + exc);
				exc.printStackTrace();
			}
	}
	private void showDotFile(String dotFileName) {
		  System.out.println("You press InitItem: Displaying graph");
	      File f = null;
		  // A null name falls back to tmp/rh.dot for the path. The dot command below still
		  // receives the string "null" as its input.
		  if(dotFileName == null){
		  	f =  new File("tmp/rh.dot");
		  }else{
			f = new File(dotFileName);	
		  }
	      String dotFilePath = f.getAbsolutePath();
		  
		  try{
			  // lay out the graph with dot, writing the result back to the dot file
			  Runtime.getRuntime().exec(new String[] {"dot", "-o", dotFilePath, String.valueOf(dotFileName)}).waitFor();
			  // Grappa needs the coordinates that dot adds, so parsing must come after waitFor.
			  Parser program = new Parser(new FileInputStream(dotFilePath));
			  //parsing the input stream
			  try {
				  program.parse();
			  } catch (Exception e) {
				  System.err.println("Exception: " + e.getMessage());
				  e.printStackTrace(System.err);
				  // A parse failure ends only this view.
				  return;
			  } 
			  // building the graph
			  Graph graph = program.getGraph();
			  GrappaPanel grappaPanel = new GrappaPanel(graph);
			  
			  // allow for interactivity and connect with other user interface elements:
			  ClassViewGrappaAdapter listener = new ClassViewGrappaAdapter();
			  grappaPanel.addGrappaListener(listener);
			  // Scale-to-fit is disabled so nodes keep dot's coordinates instead of being squeezed
			  // together.
			  grappaPanel.setScaleToFit(false);//prevents initial overlap
			  graph.setEditable(true);
			  
			  System.out.println("The graph contains " + graph.countOfElements(Grappa.NODE | Grappa.EDGE | Grappa.SUBGRAPH) + " elements.");	
			  
			  JFrame window = new JFrame();//creating a window
			  JScrollPane sp = new JScrollPane();//creating a scroll pane
			  window.getContentPane().add(sp);  
			  sp.setViewportView(grappaPanel);
			  window.setSize(600, 500);
			  window.setVisible(true);
	      	graph.repaint();
	      } catch (GraphParserException e) {
			  System.out.println("Problem with the parser");
		  } 
		  catch(Exception e){
			  e.printStackTrace();
		  }
	  
	}
	/**
	 * Every element of w must be a LinkingPhrase or the cast throws. An empty vector still yields
	 * a valid, empty digraph.
	 */
	private void createDotFile(String dotFileName, Vector w) {
		  System.out.println("Dumping a DOT file of the Hierarchy");
		  
		  FileWriter writer = null;
		  try {
		  	File f = new File(dotFileName);
		  	// The readable and writable flags are printed before the file is created, so on a
		  	// first run both show false.
		  	System.out.println("Output file is " + f.getAbsolutePath() + " R: " + f.canRead() + " W: " + f.canWrite());
		  	writer = new FileWriter( f.getAbsolutePath() );
			  writer.write("digraph \"Test Graph\" {\n");
			  writer.write("edge [ style = \"linewidth(1)\" ];\n");
			  // A page size of 8.5 by 11 in landscape with rankdir BT draws subclasses below their
			  // superclasses, with edges pointing up.
			  writer.write("graph [	size = \"8.5,11\",\n");
			  writer.write("center = true,\n");
			  writer.write("rankdir = BT,\n");
			  writer.write("orientation = landscape ];\n");
			  writer.write("node [	label = \"\\N\" ];\n");
			  writer.write("node [    shape = box ];\n");
			  
			  // one edge from each source concept to each target concept of every linking phrase
			  Enumeration e = w.elements();
			  while(e.hasMoreElements()){
			  	LinkingPhrase lp = (LinkingPhrase)e.nextElement();
			  	lp.getLabel();
			  	Enumeration incomingRefs = lp.getIncomingConnectionRefs();
			  	// Each phrase yields the cross product of its incoming and outgoing connections.
			  	// For example, 2 in and 3 out give 6 edges, each from an incoming connection's
			  	// first node to an outgoing connection's second node.
			  	while(incomingRefs.hasMoreElements()){
			  		Connection incomingConnection = (Connection) incomingRefs .nextElement();
			  		// The outgoing enumeration is fetched again for every incoming connection,
			  		// because an Enumeration cannot be rewound.
			  		Enumeration outGoingRefs = lp.getOutgoingConnectionRefs();
			  		while(outGoingRefs.hasMoreElements()){
			  			Connection outgoingConnection = (Connection) outGoingRefs.nextElement();
			  			String firstLabel = String.valueOf(incomingConnection.getFirstNodeRef().getLabel()).replace("\"", "\\\"");
			  			String secondLabel = String.valueOf(outgoingConnection.getSecondNodeRef().getLabel()).replace("\"", "\\\"");
			  			// Labels are quoted, and embedded quotes are escaped so the DOT syntax
			  			// stays valid.
			  			writer.write("\"" + firstLabel + "\" -> \"" + secondLabel +"\" ; \n");
			  		}
			  	}
			  }
			  writer.write("}\n");
			  // On an IOException during writing, close is skipped and the file may be left
			  // partial. The handler then still calls showDotFile.
			  writer.close();
		  } catch (IOException e) {
		  	System.err.println("Error writing preamble to dot file " + e);
		  }
	}
		
	    protected Core _core;
		private I18N _i18N;

}
