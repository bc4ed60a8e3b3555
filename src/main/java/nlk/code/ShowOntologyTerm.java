package nlk.code;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.findTool.FindToolMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.ShowResult;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

/**
 * Maps ontology URIs to concept maps, reusing maps cached in the root "Cache" folder and loading
 * the ones that are not cached yet.
 */
public class ShowOntologyTerm {

   public ShowOntologyTerm(Core core, Module module) {
      _core = core;
      _module = module;
      // The cache is static, so only the first instance reads the folder, unless that read failed
      // and left the folder info null.
      if (_cacheFolderInfo == null) readCachedOntologies();
   }

   public void readCachedOntologies() {
    // the cached ontologies are kept in a folder called "Cache" in the 
    // root folder. Read the folder and store an instance of a 
    // ResourceSearchResult in a hashtable based on each item's name 
    // (which is equivalent with the cached ontology title)

    _cachedOntologies = new Hashtable();

	try {

	  _cacheFolderInfo = findOrCreateFolder("Cache");
	  Vector items = new FolderFetcher(_core, _module).getFolderTOC(_cacheFolderInfo.getCachedServerId(), _cacheFolderInfo.getResourceId(),"guest", "guest", null);
	  ResourceInfo item;
	  for(int i = 0; i < items.size(); i++)		{
		item = (ResourceInfo)items.elementAt(i);
		_cachedOntologies.put(item.getResourceName(), new ResourceSearchResult( item.getResourceName(), 
			                                          item.getResourceDescription(), null,
                                            item.getCachedServerId().toString(),
                                            item.getCachedProjectId().toString(),
                                            item.getResourceId().toString(),
                                            new Float(0.0), null, "") );
	  }
	} catch(Exception e) {}
   }

   public ResourceReference getCmapForURI(String URI, boolean showNewResult) {
      int  anchor = URI.indexOf("#");
      if (anchor == -1)	 anchor = URI.length();

      int lastSlash = URI.lastIndexOf("/");
      if (lastSlash < 0) return null; // this is not an ontology

      String ontName = URI.substring(lastSlash + 1, anchor);

	  if(ontName.startsWith("SBReadResourceServlet")){
		  // the ontology is part of server's cached ontologies. The URI will
		  // be of form: 
		  // http://.../SBReadResourceServlet?resId=x&serverId=y&option=0
		  ontName = ontName.substring(ontName.indexOf("=") +1, ontName.indexOf("&")) + ".owl" ;
	  }				

      String conceptName = "";
      if (anchor < URI.length())
	  conceptName = URI.substring(anchor + 1);
     
	  // find the web ontology server's address
      int addressPos = URI.indexOf("http:");
	  if (addressPos < 0)
	    addressPos = URI.indexOf("file:");
	  if (addressPos < 0) return null;

	  // the ontology address, without the concept element (anchor)
      String ontAddress = URI.substring(addressPos, anchor);
      
      boolean foundOnt = false;

	  // try to find in list of cached ontologies
      if (_cachedOntologies == null) readCachedOntologies();

      SearchResult match = (SearchResult)_cachedOntologies.get(ontName);

      if (match != null) {
	    String cachedName = match.getDesc();
	    // An entry with an empty description counts as matching whatever address asks for it
	    // first, and that address is then recorded.
	    if (cachedName.equals("")) {
		    // the ontology has now been cached; Save the previously nonexistent name
	        cachedName = ontAddress;
	        match.setDesc(ontAddress);
		    _cachedOntologies.put(ontName, match);
	    }

	    if (cachedName.equals(ontAddress))       foundOnt = true;   
	    else {	
		  // incompatible URI. Prefix the name with the server's name
          String onTap = ontAddress.substring(0,lastSlash);
          ontAddress.substring(lastSlash+1);

          int previousSlash = onTap.lastIndexOf("/");
          String server = onTap.substring(previousSlash+1);
          ontName = server + "_" + ontName;  // add the server's name before 
	      match = (SearchResult)_cachedOntologies.get(ontName);
	      if (match != null){
		    if (match.getDesc().equals(ontAddress))	foundOnt = true;
		    else foundOnt = false;
	      }
	    }
      } 

	  // if ontology wasn't cached, load it
      if (!foundOnt) {
        CMapComponent cmap;
	// Without a cache folder the map is loaded with null ids, so it is not placed in Cache.
	if (_cacheFolderInfo != null) {
	   cmap = TemplateMod.getTemplateMod().getCmapForURL(ontName, ontAddress, _cacheFolderInfo.getCachedServerId(), _cacheFolderInfo.getResourceId(), true,
							     showNewResult);
        } else
	   	    cmap = TemplateMod.getTemplateMod().getCmapForURL(ontName, ontAddress, null, null, true,
								 showNewResult);
	    // A failed fetch has already shown its message.
	    if (cmap == null) return null;
	    ResourceInfo ri = cmap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        String resId = ri.getResourceId().toString();
        String servId = ri.getCachedServerId().toString();
        String projId = ri.getCachedProjectId().toString();

        // Registers the loaded map so later calls find it without reloading.
        _cachedOntologies.put(ontName, 
	       new ResourceSearchResult(ontName, ontAddress, null, servId, projId, resId, new Float(0.0), null, ""));
	    // the created map remains open. If its in the focus, might as well find the term.
	    if (showNewResult) {
		  // give the component some time to draw itself. 
		  try{
		  	// Blocks the calling thread for 3 seconds. showURI runs this on its own thread.
		  	Thread.sleep(3000);
		  }catch(InterruptedException e) { e.printStackTrace();}
	      FindToolMod ftm = FindToolMod.getFindToolMod();
	      // the term is searched in the component the map's window shows
	      ftm.findAll(((CMapWnd) cmap.getContainingCoreWnd()).getCMapComponentInFocus(), conceptName);
	    }
	
	    ResourceReference rr =  new ResourceReference(
						  new ObjectId(servId), 
						  new ObjectId(projId),
						  new ObjectId(resId) );
	    return rr;
      } 
      else {
	    if (showNewResult) {
		  ShowResult showr = new ShowResult(_core, _module);
		  showr.openResult(match, conceptName);
	    }
	    ResourceSearchResult result = (ResourceSearchResult)match;
	    ResourceReference rr =  new ResourceReference(
						  new ObjectId(result.getSid()), 
						  new ObjectId(result.getPid()),
						  new ObjectId(result.getRid()) );
	    return rr; 
      }
   }

	/**
	 * Runs on a new thread. If an open map already declares this ontology address in its reverse
	 * namespace with an empty value, that map is searched. Otherwise the ontology is loaded and
	 * shown.
	 */
	public void showURI(final String uri){
		Thread showerThread = new Thread(new Runnable() {
			public void run(){
      	int  anchor = uri.indexOf("#");
      	if (anchor == -1)	 anchor = uri.length();
      
      	int lastSlash = uri.lastIndexOf("/");
      	if (lastSlash < 0) return;// this is not an ontology
      
      	String ontName = uri.substring(lastSlash + 1, anchor);
	    if(ontName.startsWith("SBReadResourceServlet")){
	      	// the ontology is part of server's cached ontologies. The uri will
	        // be of form: 
	    	// http://.../SBReadResourceServlet?resId=x&serverId=y&option=0
	    	ontName = ontName.substring(ontName.indexOf("=") +1, ontName.indexOf("&")) + ".owl" ;
	    }
      	String conceptName = "";
      	if (anchor < uri.length())
			conceptName = uri.substring(anchor + 1);
      	 int addressPos = uri.indexOf("http:");
	  if (addressPos < 0)
	    addressPos = uri.indexOf("file:");
	  if (addressPos < 0) return;
    // the ontology address, without the concept element (anchor)
      	String ontAddress = uri.substring(addressPos, anchor);
      	// Reverse-namespace keys carry a trailing "#".
      	String tmp = ontAddress+"#";
      
      	CMapWnd existing = null;
      	Vector matches = new Vector();
      	// Any error, such as a window with no map in focus, ends the scan and falls back to
      	// loading.
      	try{
      		Enumeration e = _core.getAllWndInstances("CMapWnd");
			while(e.hasMoreElements()){	
				CMapWnd cw = (CMapWnd)e.nextElement();
      			ExtHashtable rev = (ExtHashtable)cw.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().get("<reversenamespace>");
      			if (rev!=null){
      				String ns = (String)rev.get(tmp);
      				if (ns!=null && ns.equals("")){
      					existing = cw;
      					break;
					}
      			}
			}
	  	}catch(Exception e){}
	
      	if (existing != null)
      		FindToolMod.getFindToolMod().findAll(existing.getCMapComponentInFocus(), conceptName);
		else
	    	getCmapForURI(uri, true);
			}
		});
		showerThread.start();
	}
	
   /**
    * Looks only at the root folder's direct entries and returns the first one with this name.
    * Otherwise it creates the folder and waits for the reply. Returns null when creation reports
    * an exception.
    */
   public ResourceInfo findOrCreateFolder(String name) throws Exception {
     final String TITLE = name;
     PrivServer privServer = PrivServer.getPrivServer();      
     ObjectId serverId = privServer.getServerId();
     ObjectId parentFolderId = privServer.getRootFolderId();

     Vector items = privServer.getRootFolderTOC();
     ResourceInfo ri,riClone, folderInfo = null;
     int replySize = items.size(); 
		for(int i = 0; i < replySize; i++){
			ri = (ResourceInfo)items.elementAt(i);
			riClone  = ri;
			if (riClone.getResourceName().equals(TITLE)){
				folderInfo = riClone;
				break;
			}
		}

		if (folderInfo!=null){
			return folderInfo;
		}else{
    		CreateFolderEvt evt = new  CreateFolderEvt(_module, 
			serverId, parentFolderId, TITLE, "", "", "", null, "", "", null);
			EventSynchronizer evtSynch = new EventSynchronizer(_core, _module);
			evtSynch.addEventToPost(evt);
			evtSynch.addExpectedReplyEvent(new CreateFolderRepEvt());
			evtSynch.setNrExpectedReplies(1);
			// A timeout of -1 is passed, and go(0L, 17) blocks until the reply event arrives.
			evtSynch.setTimeout(-1);
			evtSynch.go(0L, 17);
			CreateFolderRepEvt e = (CreateFolderRepEvt)evtSynch.getReplyEvent();
			if (e._exception != null) {
	    		e._exception.printStackTrace();
	    		return null;
			}
	
			ResourceInfo t = e._resourceInfo;
			return t;
		}	
   }

   /**
    * Shared by all instances and accessed without synchronisation, even from showURI threads.
    */
   private static Hashtable _cachedOntologies; // stored as hashtable of ResourceSearchResults based ont their names
   private Core _core;
   private Module _module;
   private static ResourceInfo _cacheFolderInfo = null;
}
