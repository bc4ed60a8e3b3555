package nlk.indexer;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.ReentrantWriterPreferenceReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.IndexServerFeed;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.serverManager.ServerManager;
import nlk.util.GeneralUtils;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.AlreadyClosedException;

/**
 * The main class used for building the Lucene index. Data from resources is added to
 * the CMIndex using the writeIndex methods.
 * The CMIndex can be delete()'d from, and rebuilds the index when it is outdated or was left
 * incomplete. The index can be built on either local or remote servers. <br>
 * The writeIndex methods are concrete methods for getting data into the Lucene index
 * and do it in a thread-safe manner (so that multiple threads can safely use them). 
 * 
 * Access to the index is coordinated using fReadWriteLock, in order to maintain index coherency,
 * and access to the searcher using searchLock.
 */
public class CMIndex {
	
	
	/**
	 * Name of the lucene index directory.
	 */
	private static final String _indexFileDirName = "cmindex.luc";
	
	/**
	 * Path of the lucene index directory.
	 */
	public static String _indexFileName = _indexFileDirName;
	
	private static final String[] _stopWords = {"apofls", "fjjfsl", "9ewfls"};
	
private static PrivServer _server = null;


/**
 * Whether the index is currently ready or not.
 */
private static boolean _ready = false;

/**
 * Number of documents that have been added to the index.
 */
private static int _numAdded = 0;

/**
 * ID of this server.
 */
private static ObjectId _thisServerId = null;



/**
 * The version of this index.
 */
private static final String _version = "5.0";

/**
 * The IP or name of the server on which this indexserver lives
 */
private static String _isName = "none";

/**
 * The id of the server on which the indexserver resides
 */
private static String _isServerId = "";

/**
 * Whether the indexserver hostname key is present in the settings
 */
private static boolean _initializationPresent = false;

/**
 * The main thread pool for performing resource conversion jobs.
 */
public static ThreadPool _pool = null;

/**
 * The pool for HTML jobs.
 */
private static ThreadPool _htmlPool = null;

private static int numResAdded = 0, numHtmlAdded = 0, numPdfAdded = 0, numWordAdded = 0;

protected static int _totalResources = 0;
protected static int _totalHTMLResources = 0;

protected static int _numCompleted = 0;

/**
 * Master ACL for this server.
 */
public static MasterACL masterAcl;
private static Vector _indexListeners = new Vector();

/**
 * Used for locking the index.
 */
public static final Object _lock = new Object();

/**
 * The date of the last update to this index.
 */
public static Date _lastUpdate = null;

/**
 * Directory used for storing various bits of information regarding an indexing
 * operation.
 */
public static String _timeDir = "";

/**
 * The start and end time of the indexing operation.
 */
public static Date _startTime = null, _endTime = null;

/**
 * Whether this server is remote, as opposed to a local machine.
 */
private static boolean _isRemote = false;

public static boolean reset = false;

/**
 * The maximum number of threads to use for indexing resources.
 * Defaults to 4.
 */
public static String _maxThreads = "4";

/**
 * Whether or not we're sending deltas to the indexserver. Off by default.
 */
private static boolean _deltasEnabled = false;

/*****************************
 * reader/writer locks
 *******************/

/*
 * Locks allowing multiple readers but only a single writer, one for the
 * index and one for the searcher.
 */
private static final ReadWriteLock fReadWriteLock = new ReentrantWriterPreferenceReadWriteLock();
private static final ReadWriteLock searchLock = new WriterPreferenceReadWriteLock();
private static final Object _sLock = new Object();

/**
 * Set when the index.propositions key is present in the settings.
 */
public static boolean _indexProps = false;

/**
 * Are we going to remove hidden resources/contexts before we send index to
 * IndexServers in full index mode?
 */
public static boolean _removeHiddenBeforeSend = false;

/**
 * Whether index updates are sent to the indexserver incrementally.
 */
private static boolean _sendIncrementalUpdates = false;

/**
 * Whether or not we're maintaining our index.
 */
private static boolean _createIndex = true;

/**
 * Whether or not we're going to generate topological values for resources. 
 */
private static boolean _genTopo = false;

/**
 * An IndexChangeTracker that is used on sending incremental index updates
 * to the indexserver.
 */
private static IndexChangeTracker _ict = null;

/**
 * IndexServerFeed, used on sending data to the indexserver.
 */
public static IndexServerFeed _isf = null;

/**
 * Main write to index object.
 */
private static IndexWriter _indexWriter = null;
/**
 * Lucene query engine.
 */
private static IndexSearcher _indexSearcher;





/**
 * Total pdf resources to convert.
 */
private static int _totalPDFResources = 0;


/**
 * Total Microsoft Word resources to convert.
 */
private static int _totalWordResources = 0;

/**
 * Whether to use a ram directory, read from the index.useRamDirectory key.
 */
private static boolean _useRAMDirectory = false;

public static boolean isSending() {
	return _sending;
}
public static void setSending(boolean send) {
	System.out.println("CMIndex::setSending to "+send);
	_sending = send;
}
private static boolean _sending = false;



/**
 * Reads the index-related settings of the server, for example which hostname to use
 * to look up an index server. Called from init().
 *
 */
private static void initKeys() {
	try {
		_server = PrivServer.getPrivServer();
	
	_isRemote = _server.isRemote();
	
	String s = _server.getSetting("indexserver.hostname");
	if(s != null) {
		_initializationPresent = true;
		_isName = s;
		_isServerId = _server.getSetting("indexserver.id");
	}
	
		if(_server.getSetting("index.propositions") != null) {
			_indexProps = true;
		}else {
			_indexProps = false;
		}
		
			String maxt = _server.getSetting("index.maxthreads");
			if(maxt != null) {
				try {
					Integer.parseInt(maxt);
					_maxThreads = maxt;
				}catch(NumberFormatException fe) {
					// The message says 2, but _maxThreads keeps its previous value, "4" by
					// default.
					GeneralUtils.log("Argument for maxThreads is not a number "+maxt+" resetting to 2", "CMIndex::initKeys");
				}
			}
			
			//Check if were indexing or not.
			String s2 = _server.getSetting("index.create");
			if(s2 != null) {
				//The key is present and the value is false.
				if(s2.trim().equalsIgnoreCase("false")) {
					_createIndex = false;
				}
			}
			
			//Check if were generating topological values or not.
			String s3 = _server.getSetting("index.generate.topology.value");
			if(s3 != null) {
				//The key is present and the value is true.
				if(s3.trim().equalsIgnoreCase("true")) {
					_genTopo = true;
				}
			}
			
			String search = _server.getSetting("sendtoindexserver.removeHidden");
			if(search != null) {
				//The key is present and the value is true.
				if(search.trim().equalsIgnoreCase("true")) {
					_removeHiddenBeforeSend = true;
				}
			}
			
			System.out.println("CMIndex::initKeys: removeHiddenBeforeSend is "+_removeHiddenBeforeSend);
			
			String incr = _server.getSetting("sendtoindexserver.incremental");
			if(incr != null) {
				//The key is present and the value is true.
				if(incr.trim().equalsIgnoreCase("true")) {
					_sendIncrementalUpdates = true;
				}
			}
			
			System.out.println("CMIndex::initKeys: sendIncrementalUpdates is "+_sendIncrementalUpdates);
			
			String useram = _server.getSetting("index.useRamDirectory");
			if(useram != null) {
				//The key is present and the value is true.
				if(useram.trim().equalsIgnoreCase("true")) {
					_useRAMDirectory = true;
				}
			}
			
			// This logs the incremental flag again, not the RAM directory flag just read.
			System.out.println("CMIndex::initKeys: sendIncrementalUpdates is "+_sendIncrementalUpdates);
			
			
		}catch(Exception e) {
			//Go with default values.
			GeneralUtils.log("Error reading initializations for indexserver, going with defaults "+e.getMessage(), "CMIndex::initKeys");
			// Settings read before the failure keep their values; only _isName is reset.
			_isName = "none";
		}
}

//////////////////////////////
//Index configuration methods.
  //////////////////////////////
 public static boolean generateTopologicalValues() {
	 return _genTopo;
 }
 
 public static boolean createIndex() {
	 return _createIndex;
 }
 
	/**
	 * Retrieves the index server with the given server id
	 * @param isId The server id of the index server to look for
	 * @return The ServerInfo for the specified index server
	 */
	public static ServerInfo getIndexServerInfoByKey(String isId) {
		//use cached servers to speed up the process
		try {
			Enumeration indexServers = ServerManager.getInstance().getCachedListOfServers("indexer");
			while(indexServers.hasMoreElements()) {
				ServerInfo thisServer = (ServerInfo) indexServers.nextElement();
				if(thisServer.getServerId().equals(isId)) return thisServer;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static boolean getSendDeltas() {
		return _deltasEnabled;
	}

	public static void resetPools() {
		// Throws if init never created the pools; both references are cleared afterwards.
		_pool.clearJobs();
		_htmlPool.clearJobs();
		_pool = null;
		_htmlPool = null;
	}

	public static Enumeration getIndexServerClients() {
		Vector v = new Vector();
		Enumeration e = FindIndexServers.getInstance().getIndexServers();
		while (e.hasMoreElements()) {
			ISRHClient isc = new ISRHClient((ServerInfo) e.nextElement());
			v.add(isc);
		}
		return v.elements();
	}

	public static void checkIndexServerStatus(ISRHClient isc) {
		try {
			ServerManager.getInstance().checkStatus(isc.getServerInfoRef());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

///////////////
//Remote index methods.
////////////////
	/**
	 * Returns the index server client for the first index server.
	 */
	public static ISRHClient getISClient() {
		return getISClient(0);
	}

	public static ISRHClient getISClient(int which) {
		ISRHClient cl = null;
		
		// Without the configured host key, the server is picked by index; otherwise the configured
		// id is used and the index argument is ignored.
		if(!_initializationPresent) {
			ServerInfo si = getIndexServer(which);
			if(si != null) {
			_isName = si.getHostName();
			cl = new ISRHClient(si);
			cl.init();
			}
		}else  {
			ServerInfo si = getIndexServerInfoByKey(_isServerId);
			// getIndexServerInfoByKey may return null, which is passed straight to the client.
			cl = new ISRHClient(si);
			cl.init();
		}
		
		return cl;
	}

//////////////////////
//finding and handling servers
////////////////////

	/**
	 * Returns the index server client for this server.
	 * @return An ISRHClient for the indexserver appropriate for this given 
	 * server.
	 */
	public static ISRHClient getISForServer() {
		
		ISRHClient cl = null;
		PrivServer ps = PrivServer.getPrivServer();
		String id = ps.getServerId().toString();
		String ip = ps.getServerIPAddr();
		
		GeneralUtils.log("Trying to get IndexServer....", "CMIndex:getISForServer");
		
		if(!_initializationPresent) {
			ServerInfo si = FindIndexServers.getInstance().getISForServer(id, ip);
			if(si != null) {
				_isName = si.getHostName();
				GeneralUtils.log("Creating a new IndexServerClient to "+_isName, "CMIndex:getISForServer");
				cl = new ISRHClient(si);
				cl.init();
			}else {
				GeneralUtils.log("Server info was null", "CMIndex:getISForServer");
			}
		}else  {
			ServerInfo si = getIndexServerInfoByKey(_isServerId);
			// Unlike the other branch, this client is not initialized with init().
			cl = new ISRHClient(si);
		} 
		return cl;
	}
	
	//////////////////////////
/////Start of init and other initialization methods.
/////////////////////////////


	/**
	 * Returns the prefix for the index:
	* workingDirectory/[local|remote]/rootName/<br>
	* The directories are created if they do not exist.
	*/
	public static String getIndexPrefix() {
		String sepchar = File.separator;
		String topDir = PrivServer.getWorkingDirectory();
		
		_server = PrivServer.getPrivServer();
		
		//Two parts:  One is a local/remote directory, 
		//the other is the name of the root.
		String typedir, rootdir = "";
		
		//Get the root.
		Vector folderPath = null;
		try {
			folderPath = _server.getFolderPathToResource(_server.getRootFolderId(), _server.getRootFolderId());
		}catch(ResioXcp xcp) {
			GeneralUtils.log("Exception getting path to root folder "+xcp.getMessage(), "CMIndex:getIndexPrefix");
			rootdir = "NONE";
		}
		
		if(folderPath != null) {
			//The root is the last in the list.
			String fullrootpath = (String)folderPath.get(folderPath.size() - 1);
			// Keeps only the last path component; ':' is then replaced so the name is usable as a
			// directory.
			rootdir = fullrootpath.substring(fullrootpath.lastIndexOf(File.separator)+1);
		   //Strip out invalid characters in the directory (for example windows has the
		   //volume with a colon (:) in it.
			rootdir = rootdir.replace(':', 'a');
		}
		
		//Now get the local or remote.
		if(_isRemote) {
			typedir = sepchar+"remote"+File.separator;
		}else {
			typedir = sepchar+"local"+File.separator;
		}
		
		File top = new File(topDir+typedir);
		
		if(!top.exists()) {
			// mkdir makes only one level, so the working directory itself must already exist.
			if(!top.mkdir()) {
				GeneralUtils.log("Could not make the directory: "+topDir+typedir, "CMIndex:getIndexPrefix");
			}
		}
		
		
		String dir2 = typedir+rootdir+File.separator;
		File dir = new File(topDir+dir2);
		
		if(!dir.exists()) {
			if(!dir.mkdir()) {
				GeneralUtils.log("Could not make the directory: "+topDir+dir2, "CMIndex:getIndexPrefix");
			}
		}
	
		
		return topDir+dir2;
		}
	
	/**
	 * Reads in the version file in the given directory.
	 * If the version file does not exist, assumes index has not been built so rebuilds from scratch.
	 * @return whether or not the version in the version file is the same as the current version number
	 */
	private static boolean isCurrentVersion(String dir) {
		File v = new File(dir+"version");
		System.out.println("CMIndex::Looking for version file at "+v.getAbsolutePath());
		try {
			if(!v.exists()) {
				System.out.println("CMIndex::Version file is not present, so rebuild index");
				// A missing version file is treated as a new index. The current version is written
				// and the old index directory is removed.
				writeVersionFile(v);
				removeIndexDirs();
				return false;
			}
			BufferedReader r = new BufferedReader(new FileReader(v));
			String versionLine = r.readLine();
			r.close();
			if(_version.equals(versionLine)) {
				return true;
			}else {
				System.out.println("Index versions are not equal.  Re-Creating it.");
				System.out.println("  On disk version is "+versionLine+" and code version is "+_version);
				writeVersionFile(v);
				return false;
			}
			
			
		}catch(FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			// A read error on the version file counts as the current version, so an I/O error
			// alone never forces a rebuild.
			return true;
		}catch(IOException ie) {
			ie.printStackTrace();
			return true;
		}
	}
	/**
	 * Checks if index exits.
	 * @return true if the index exists, false otherwise.
	 */
	private static boolean indexExists() {
		System.out.println("CMIndex::IndexExists::Looking for index at "+_indexFileName);
		File f = new File(_indexFileName);
		boolean t = f.exists();
		boolean t2 = IndexReader.indexExists(_indexFileName);
		if(t) {
			System.out.println("Found the testfile at "+_indexFileName);
		}else {
			System.out.println("Could not find the testfile at "+_indexFileName);
		}
		
		if(t2) {
			System.out.println("Found the indexreader file at "+_indexFileName);
		}else {
			System.out.println("Could not find the indexreader file at "+_indexFileName);
		}
		
		// Both the directory and a readable Lucene index at the same path must be present.
		boolean retval = (t && t2) ? true : false;
		
		if(!retval) {
			System.out.println("Index directory is not present.  Resetting index...");
		}else {
			System.out.println("Found the index directory ");
		}
		
		return retval;
		
	}

	/**
	 * Checks if server id has changed since last time we built index.
	 * @return true if the server id is the same as the last time indexing was performed.
	 */
	private static boolean sameSID() {
		String serverid = PrivServer.getPrivServer().getServerIdStr();
		String prev = readSID();
		
		
		// When no previous id can be read, this placeholder makes the comparison fail, which
		// forces a reset.
		if(prev == null) prev = "xxx";
		boolean same = serverid.equals(prev);
		if(!same) {
			System.out.println("!!!!! Server ID has changed, resetting index.");
		}
		
		
		
		return same;
		
	}
	
	/**
	 * Initializes this index. <br>
	 * The index is reset (i.e.; built from scratch) in any of these cases:
	 * <ul>
	 * <li>The clean argument is true.</li>
	 * <li>The version file is missing or holds a different version.</li>
	 * <li>The index directory does not exist.</li>
	 * <li>The notFinished marker from an incomplete indexing run is present.</li>
	 * <li>The server id has changed.</li>
	 * <li>There is a leftover lock on the index.</li>
	 * <li>The existing index cannot be read or opened, or index creation is disabled.</li>
	 * </ul>
	 *
	 *
	 */
	public static void init(boolean clean) {
		System.out.println("\n\n++++++++++ Initializing the Index +++++++++\n\n");
		
		initKeys();
		_thisServerId = _server.getServerId();
		masterAcl = new MasterACL(_thisServerId);
		
		//Now get appropriate index.
		
		String dir = getIndexPrefix();
		_indexFileName = dir+_indexFileDirName;
		_timeDir = dir;
		DocumentBuilder._indexFileName = _indexFileName;
		DocumentBuilder._stopWords = _stopWords;

		//Check if we need to make new index.
		if(clean) System.out.println("Building new index because the removeDirs argument is set to true");
		boolean current = isCurrentVersion(dir);
		if(!current) System.out.println("Building new index because the version file does not exist or is outdated.");
		boolean indexExists = indexExists();
		if(!indexExists) System.out.println("Building new index because the index directory does not exist");
		boolean start = markStartPresent();
		if(start) System.out.println("Building new index because the notFinished file is still present");
		
		// indexExists and markStartPresent are run a second time here, even though their results
		// were already saved above. sameSID is only run here, and short-circuit evaluation skips
		// it when an earlier condition already forces a reset.
		reset = clean || !current || !indexExists() || markStartPresent() || !sameSID();

		if(_isRemote && _ict == null) {
			if(_sendIncrementalUpdates) {
				GeneralUtils.log("Send incremental updates.", "CMIndex::init");
				setICT(new IndexChangeTracker(dir));
				_deltasEnabled = true;
			}else {
				GeneralUtils.log("Send full index.", "CMIndex::init");
			}
		}

	try {
		//Make sure we can open it, or that's another reason to reset it.
		checkIndexLock();
		if(!reset)
			reset = !(checkIndexStatistics() && openIndex() && _createIndex);

		if(reset) { 
			// An existing lastUpdate time is kept across a reset; the current time is used only
			// when none can be read.
			_lastUpdate = readTime();
			
			if(_lastUpdate == null) {
				_lastUpdate = new Date();
			}
			writeTime(_lastUpdate);
			
			//Save the server id for the next start.
			writeSID(PrivServer.getPrivServer().getServerId());
			
			// The writer and searcher are closed before reset(), which recreates the index with
			// the create flag set.
			closeIndexWriter();
			try {
				if(_indexSearcher != null) {
					_indexSearcher.close();
				}
			}catch (Exception e) {
				GeneralUtils.log("Exception closing index on reset"+e.getMessage(), "CMIndex::init");
			}finally {
				_indexSearcher = null;
			}
			
			reset();
			
			if(_createIndex) {
			Vector resourceList = getLocalResourcesAndHTMLJobs(null);
			// One priority for each of the four job lists returned below: other resources, html,
			// pdf and word, in that order.
			int[] indexingPriority = { 4, 1, 1, 1 };
			JobScheduler j = new JobScheduler(resourceList, indexingPriority);

			j.start();


			GeneralUtils.log("Finished adding jobs to queues.", "CMIndex::init");
			}else {
				// When indexing is disabled, only the end job is started.
				new Thread(new MarkEndJob("end", null, null)).start();
			}
		}
	}catch(Exception e) {
		// Any failure here leaves init without printing the finished message; reset may already be
		// set and the start marker written.
		System.out.println("Could not access index file "+_indexFileName+" : "+e.getMessage());
		return;
	}
		System.out.println("Finished with init.");
	}
	
	private static boolean openIndex() {
		try {
			optimize();
			setReady(true);
			IndexChangeService.getIndexChangeService().indexerFinished();
			return true;
		}catch(Exception e) {
			System.out.println("Building new index because there was a problem opening the existing index. ");
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean checkIndexStatistics() {
		IndexStatistics is = new IndexStatistics(_indexFileName);
		try {
			is.gatherStatistics(_removeHiddenBeforeSend);
			GeneralUtils.log(is.report(), "CMIndex::checkIndexStatistics");
			return true;
		}catch(IndexCorruptEvt e) {
			System.out.println("Building new index becuase there was a problem opening the local index at "+_indexFileName+" "+e.getMessage());
			return false;
		}
	}
	
	
	public static boolean poolEmpty() {
		if(_pool == null) return true;
		return _pool.poolEmpty();
	}


	
	/**
	 * Scans a server by recursively going through folder structures and adding resources.
	 * @param destFolderId The id of the folder to scan, or null for the root folder.
	 * @return A Vector of ResourceInfos for the resources in this folder and its projects.
	 */
	public static Vector getLocalResources(ObjectId destFolderId) {
		Vector ret = new Vector();
		try {
			Vector toc;
			if(destFolderId == null) {
				toc = PrivServer.getPrivServer().getRootFolderTOC();
			}else {
				toc = PrivServer.getPrivServer().getFolderTOC(destFolderId);
			}
			
			for(int i=0; i<toc.size(); i++) {
				ResourceInfo ri = (ResourceInfo)toc.get(i);
				ret.add(ri);
				
				MIMEType type = ri.getResourceMIMETypeRef();
				// Projects are entered recursively, and the project is added itself before its
				// contents.
				if (type.getMajorType().equals("x-nlk-project")) {
					Vector fldrResources = getLocalResources(ri.getResourceId());
					ret.addAll(fldrResources);
				} 
			}
		}catch(ResioXcp xcp) {
			System.out.println("Exception getting folder toc from privserver "+xcp.getMessage());
		}
return ret;
}
	
	/**
	 * Returns the DocumentBuilders for the resources that exist in the given PrivServer folder,
	 * as a vector of four vectors: other resources, html, pdf and word documents.
	 * Projects are scanned recursively.
	 *
	 * @param destFolderId The resourceID of the folder to add.  For calling from the intialization process,
	 * this can be null to grab the root directory, which is then added itself as well.
	 */
	private static Vector getLocalResourcesAndHTMLJobs(ObjectId destFolderId) {
		
		Vector ret = new Vector();
		Vector html = new Vector();
		Vector pdf = new Vector();
		Vector word = new Vector();
		
		try {
			
			Vector toc;
			if(destFolderId == null) {
				toc = PrivServer.getPrivServer().getRootFolderTOC();
				// On the root call only, the root folder gets a builder in the first list.
				DocumentBuilder db = new DocumentBuilder(PrivServer.getPrivServer().getRootFolderId().toString(), true, true);
				ret.add(db);
			}else {
				toc = PrivServer.getPrivServer().getFolderTOC(destFolderId);
			}
			for(int i=0; i<toc.size(); i++) {
				ResourceInfo ri = (ResourceInfo)toc.get(i);
				MIMEType type = ri.getResourceMIMETypeRef();
				String MAJOR = type.getMajorType();
				String MINOR = type.getMinorType();
				
				// A project's own contents are merged in, and the project also gets its own
				// builder below.
				if (MAJOR.equals("x-nlk-project")) {
					Vector proj = getLocalResourcesAndHTMLJobs(ri.getResourceId());
					ret.addAll((Vector)proj.get(0));
					html.addAll((Vector)proj.get(1));
					pdf.addAll((Vector)proj.get(2));
					word.addAll((Vector)proj.get(3));
				} 
				
				DocumentBuilder db = new DocumentBuilder(ri.getResourceId().toString(), true, true);
				
				if( MAJOR.equals("text") && (MINOR.equals("html") || MINOR.equals("x-html") || MINOR.equals("x-url")) ) {
					html.add(db);
					numHtmlAdded++;
				}else if(MAJOR.equals("application") && MINOR.equals("pdf")){
					pdf.add(db);
					numPdfAdded++;
				}else if(MAJOR.equals("application") && MINOR.equals("msword")){
					word.add(db);
					numWordAdded++;
				}else {
					ret.add(db);
					numResAdded++;
				}
				
			}
			
		}catch(ResioXcp xcp) {
			System.out.println("Exception getting folder toc from privserver "+xcp.getMessage());
		}
		Vector all = new Vector();
		all.add(ret);
		all.add(html);
		all.add(pdf);
		all.add(word);
		
		return all;
}

	
/**
 * Writes a file containing the version of this indexer for future comparisons 
 * when starting up. If new version doesn't equal current version, this initiates a rebuild of the index.
 */
private static void writeVersionFile(File f) {
		try {
			BufferedWriter w = new BufferedWriter(new FileWriter(f));
			w.write(_version);
			w.close();
		}catch(IOException ie) {
			System.out.println("Could not write version file"+ie.getMessage());
		}
}

/**
 * Writes the last update time using an ObjectOutputStream to lastUpdate.txt in the time directory.
 */
public static void writeTime(Date d) {
		String dir = _timeDir;
		_lastUpdate = d;
		String separator = File.separator;

		// The check only looks for "/", so on a platform whose separator is "\\", a path already
		// ending in "\\" gets a second separator.
		if (!dir.endsWith("/")) {
			dir += separator;
		}

		dir += "lastUpdate.txt";

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dir));
			oos.writeObject(d);
			oos.close();
		}catch(IOException e) {
			System.out.println("Could not write lastUpdate to "+dir+" "+e.getMessage());
		}
}

private static Date readTime() {
	Date d = null;
	Calendar cal = Calendar.getInstance();
	// This calendar value is computed but never used for the returned value.
	cal.add(Calendar.HOUR, -2);
		
		String dir = _timeDir;
		
		try {
		// Returns null if the file is missing or unreadable; init then uses the current time.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(dir+"/lastUpdate.txt"));

		d = (Date)ois.readObject();
		ois.close();
		}catch(IOException e) {
			System.out.println("Could not read lastUpdate from "+dir+"/lastUpdate.txt"+" "+e.getMessage());
		}catch(ClassNotFoundException cnf) {
			System.out.println("Could not read lastUpdate from "+dir+"/lastUpdate.txt"+" "+cnf.getMessage());
		}
		return d;
}

public static void writeSID(ObjectId oid) {
	String dir = _timeDir;
	String separator = File.separator;

	if (!dir.endsWith("/")) {
		dir += separator;
	}

	dir += "previousSID.txt";


	try {
		FileWriter fw = new FileWriter(dir);
		fw.write(oid.toString()+"\n");
		fw.close();
	}catch(IOException e) {
		System.out.println("Could not write previousSID to "+dir+" "+e.getMessage());
	}
}

private static String readSID() {
	String ret = null;
		
		String dir = _timeDir;
		
		try {
			String rfn = dir+"previousSID.txt";
			BufferedReader br = new BufferedReader(new FileReader(rfn));
			// Only the first line is read, which is the id without the newline that writeSID
			// appends.
			ret = br.readLine();
		}catch(IOException e) {
			System.out.println("Could not read readSID from "+dir+"previousSID.txt"+" "+e.getMessage());
		}
		return ret;
		}

/**
 * Returns the location of the directory in which the lucene index is stored
 */
public static String getIndexDir() {
	int diryay =_indexFileName.lastIndexOf(File.separator) < 0 ? 0 : _indexFileName.lastIndexOf(File.separator);
	// Throws if _indexFileName contains no separator; the diryay guard above is not applied.
	return _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator));
}

/**
 * Returns the current index file name.
 * @return the path for the index directory
 */
public static String getIndexFileName() {
	return _indexFileName;
}

private static void removeIndexDirs() {
	File f = new File(_indexFileName);
	if(f.exists()) {
		try {
		File[] l = f.listFiles();
		// Only direct children are deleted; if there is a subdirectory, the directory delete below
		// fails.
		for(int i=0; i<l.length; i++) {
			l[i].delete();
		}
		
		if(!f.delete()) {
			System.out.println("     Could not delete the directory "+f);
		}
		}catch(Exception e) {
			System.out.println("CMIndex::removeIndexDirs had an exception "+e.getMessage());
		}
	}
}

/**
 * Create a file called notFinished in the index dir.
 */
private static void markStart() {
	// The marker goes in the parent of the index directory, keeping the trailing separator, so it
	// survives removeIndexDirs.
	String dir = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator)+1);
	try {
		BufferedWriter w = new BufferedWriter(new FileWriter(dir+"notFinished"));
		w.write("This file is deleted when the indexer finishes.  if you're reading this, the CmapTools program was stopped before indexing was completed."+
		"The next time you start the program, indexing will restart.");
		w.close();
	}catch(IOException ie) {
		System.out.println("Could not write markStart file"+ie.getMessage());
	}
}

/**
 * Checks markstart file
 * @return true if markstart file present, false otherwise.
 */
private static boolean markStartPresent() {
	boolean ret = false;
	String dir = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator)+1);
	try {
		File f = new File(dir+"notFinished");
		ret = f.exists();
	}catch(Exception e) {
		GeneralUtils.log("Could not write markStart file"+e.getMessage(), "CMIndex.markStartPresent");
	}

	if(ret) {
		System.out.println(" Start marker present, must reset index.");
	}
	
	return ret;
}

/**
 * Remove start marker from index directories.
 */
public static void markEnd() {
	String dir = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator)+1);
	try {
		File f = new File(dir+"notFinished");
		if(f.exists())
			f.delete();
	}catch(Exception e) {
		GeneralUtils.log("Could not remove markStart file"+e.getMessage(), "CMIndex::markEnd");
	}
}

//////////////
//End of init and other initialization methods.
 /////////////////////////////////////////
 //Start of index construction and other  utility methods.
 ////////////////////////////////////////////////


private static void reset() {

	System.out.println("\n\n++++++++++ Resetting the Index +++++++++\n\n");
	// The marker is written before the index is recreated, so a crash during indexing forces a
	// reset on the next init.
	markStart();
	closeIndexWriter();
	try {

		_indexWriter = new IndexWriter(_indexFileName, new CMapAnalyzer(), true, IndexWriter.MaxFieldLength.LIMITED);
		_indexWriter.setSimilarity(new CMapSimilarity());
		
	}catch(IOException ie) {
	   GeneralUtils.log("Trying to reset the index and got an error: "+ie.getMessage(), "CMIndex::reset");
	}
	
	// Searches are refused until indexing finishes and the index is set ready again.
	setReady(false);
	
}



/**
 * Synchronized method to get the lucene IndexWriter though a read lock.
 *
 * <p>NOTE: This method acquires the read lock; callers must release it with finishRead.
 * @return IndexWriter A DataAccessException, if one occurs in the locking the index, is thrown.
 */
private static synchronized IndexWriter getIndexWriterAndReadLock() throws DataAccessException {
	// Returns with the read lock still held when a writer exists; every caller must call
	// finishRead exactly once, even when the writer is handed back.
	startRead();
	if(_indexWriter != null) {
		return _indexWriter;
	}else {
		
		// The read lock is dropped before taking the write lock, because upgrading a held read
		// lock to a write lock would wait on itself.
		finishRead();
		
		startWrite();
		GeneralUtils.log("\nIndexWriter is null, going to create it.\n\n", "CMIndex::getIndexWriterAndReadLock");
		try {
			// Opens the existing index (create flag false); if this fails, _indexWriter stays null
			// and the caller still holds the read lock.
			_indexWriter = new IndexWriter(_indexFileName, new CMapAnalyzer(), false, IndexWriter.MaxFieldLength.LIMITED);
			_indexWriter.setSimilarity(new CMapSimilarity());
			CMQuery.setNeedInit(true);
			GeneralUtils.log("Created the IndexWriter: "+_indexWriter, "CMIndex::getIndexWriterAndReadLock");
		}catch(IOException ie) {
			GeneralUtils.log("CMIndex::getIndexWriter error opening index "+ie.getMessage(), "CMIndex::getIndexWriterAndReadLock");
		}
		
		GeneralUtils.log("returning iw "+_indexWriter, "CMIndex::getIndexWriterAndReadLock");
		// The read lock is taken again before the write lock is released, so the caller leaves
		// holding only the read lock, matching the fast path above.
		startRead();
		finishWrite();
	}	
	
	return _indexWriter;
}




/**
 * Returns with the write lock held in every case, including when opening the writer fails; the
 * caller must call finishWrite.
 */
public static IndexWriter getIndexWriterAndWriteLock() throws DataAccessException {
	startWrite();
	if(_indexWriter != null) {
		return _indexWriter;
	}else {
		GeneralUtils.log("\n\n\nIndexWriter is null, going to create it.\n\n\n", "CMIndex::getIndexWriterAndWriteLock");
		try {
			_indexWriter = new IndexWriter(_indexFileName, new CMapAnalyzer(), false, IndexWriter.MaxFieldLength.LIMITED);
			_indexWriter.setSimilarity(new CMapSimilarity());
			CMQuery.setNeedInit(true);
			GeneralUtils.log("Created the IndexWriter: "+_indexWriter, "CMIndex::getIndexWriterAndWriteLock");
			GeneralUtils.log("Memory size for index is "+_indexWriter.ramSizeInBytes(), "CMIndex::getIndexWriterAndWriteLock");
		}catch(IOException ie) {
		   GeneralUtils.log("CMIndex::getIndexWriter error opening index "+ie.getMessage(), "CMIndex::getIndexWriterAndWriteLock");
		}
	}	
	
	GeneralUtils.log("returning iw "+_indexWriter, "CMIndex::getIndexWriterAndWriteLock");
	return _indexWriter;
}



public static void closeIndexWriter() {
	try {
	  
		if(_indexWriter != null) {
			GeneralUtils.log("Closing indexWriter "+_indexWriter, "CMIndex::closeIndexWriter");
			_indexWriter.commit();
			_indexWriter.close();
		}
	}catch(IOException ie) {
		GeneralUtils.log("Error closing indexWriter "+ie.getMessage(), "CMIndex::closeIndexWriter");
	}finally {
		_indexWriter = null;
	}
}

public static void finalizeIndex() {
	 finalizeIndex(true);
}
				
/**
 * Closes the index writer, checks that the index can be opened for reading
 * and marks the queries for reinitialization.
 * @param block Whether to hold the index write lock while doing so.
 */
public static void finalizeIndex(boolean block) {
	try {
 			if(block) startWrite();
 			closeIndexWriter();
 			
			// Opening a reader confirms the committed index can be read after the writer is
			// closed.
			IndexReader r = IndexReader.open(_indexFileName);
			r.close();
			GeneralUtils.log("Updated indexreader, shouldn't search before CMQuery.init()", "CMIndex.finalizeIndex");
			CMQuery.setNeedInit(true);
		}catch(IOException ie) {
			GeneralUtils.log("CMIndex::finalizeIndex::IO exception : "+ie.getMessage(), "CMIndex.finalizeIndex");
		}catch(DataAccessException dae) {
			GeneralUtils.log("CMIndex::finalizeIndex::Error getting write lock"+dae.getMessage(), "CMIndex.finalizeIndex");
		}catch(Throwable t) {
			GeneralUtils.log("Caught a throwable in writeIndex", "CMIndex::finalizeIndex");
		t.printStackTrace();
		}finally {
		// Only released when it was taken, so a caller that passes false must already hold or not
		// need the write lock.
		if(block) finishWrite();
		}
}

public static Vector getFieldEntries(String fieldName) {
try {
 	// The write lock is held and the writer closed so the reader sees every committed term; the
 	// writer reopens lazily on the next write.
 	startWrite();
 	closeIndexWriter();
 	
	IndexReader r = IndexReader.open(_indexFileName);
	String fn = fieldName.intern();
	// The enum starts at the first term of the field. Field names are interned, so the identity
	// check below detects leaving the field.
	TermEnum t = r.terms(new Term(fn, ""));
	Vector ret = new Vector();
	
	// term() is read before next(), so the first positioned term is included.
	do {
		Term te = t.term();
		if(te == null || te.field() != fn) {
			break;
		}else {
			ret.add(te.text());
		}
	 } while(t.next());
	r.close();

	return ret;
	
	}catch(IOException ie) {
		GeneralUtils.log("CMIndex::finalizeIndex::IO exception : "+ie.getMessage(), "CMIndex::getFieldEntries");
		return null;
	}catch(DataAccessException dae) {
		GeneralUtils.log("Error getting locks"+dae.getMessage(), "CMIndex::getFieldEntries");
		return null;
	}catch(Throwable t) {
		GeneralUtils.log("Caught a throwable in writeIndex", "CMIndex::getFieldEntries");
		t.printStackTrace();
		return null;
	}finally {
		finishWrite();
	}
}


//////////////////////Query methods

public static synchronized IndexSearcher getSearcherAndSearchReadLock(boolean reset) throws DataAccessException {
	// The searcher is fetched before the read lock is taken; a concurrent rebuild may replace it
	// in between. The caller must call finishSearchRead.
	IndexSearcher ret = getIndexSearcher(reset);
	
	startSearchRead();
	return ret;
}
/**
 * Gets the IndexSearcher used for performing queries on the Lucene index.
 *
 */
private static IndexSearcher getIndexSearcher(boolean reset) {
	
	if(_indexSearcher == null || reset) {
		return createIndexSearcher();
	}else {
		return _indexSearcher;
	}
	
}

/**
 * Returns a new IndexSearcher, closing the old one if necessary.
 */
private static IndexSearcher createIndexSearcher() {
	//Only allow search if index is ready.  It may not be ready during an index operation.
	if(!isReady()) {
		// While not ready, callers get null and must handle it.
		return null;
	}
	
	try {
		startSearchWrite();
	}catch(Throwable t) {
		GeneralUtils.log("Caught a throwable getting write lock", "CMIndex::createIndexSearcher");
		t.printStackTrace();
		// If the lock cannot be taken, the existing searcher, possibly null, is returned
		// unchanged.
		return _indexSearcher;
	}
	
	try{
		if(_indexSearcher != null) {
			_indexSearcher.close();
		}
		
		_indexSearcher = null;
		
		if(_indexWriter != null) {
			try {
			// Commits pending writer changes so the new searcher sees them.
			_indexWriter.commit();
			}catch(AlreadyClosedException ae) {
				GeneralUtils.log("Trying to do last commit on index, but it's already closed.", "CMIndex::createIndexSearcher");
			}
		}
		
		GeneralUtils.log("Creating IndexSearcher...", "CMIndex::createIndexSearcher");
		if(_indexSearcher == null) {
			try {
				_indexSearcher = new IndexSearcher(_indexFileName);
				_indexSearcher.setSimilarity(new CMapSimilarity());
			}catch(IOException ie) {
				System.out.println("Could not open the indexsearcher "+ie.getMessage());
			}
		}
		GeneralUtils.log("Done.", "CMIndex::createIndexSearcher");
		return _indexSearcher;
			
	}catch(IOException ie) {
		System.out.println("Error closing index searcher "+ie.getMessage());
		return null;
	}catch(Throwable t) {
		GeneralUtils.log("Caught a throwable", "CMIndex::createIndexSearcher");
		t.printStackTrace();
		return null;
	}finally {
		finishSearchWrite();
	}
}
public static void closeSearcher() {
	try {
		startSearchWrite();
	}catch(Throwable t) {
		GeneralUtils.log("Caught a throwable", "CMIndex::closeSearcher");
		t.printStackTrace();
		return;
	}
	
	try {
		if(_indexSearcher != null) {
			_indexSearcher.close();
		}
	_indexSearcher = null;
	}catch(IOException ie) {
		System.out.println("Error closing indexsearcher "+ie.getMessage());
	}catch(Throwable t) {
		GeneralUtils.log("Caught a throwable", "CMIndex::closeSearcher");
		t.printStackTrace();
	}finally {
		finishSearchWrite();
	}
	
}

//////////////////////
//Methods for using lucene index
/////////////////////////////////

/**
 * Adds a single Document to the Lucene index and commits the change.
 * 
 * @param r The lucene Document to put into the index.  An updateDocument operation is performed.
 * It is expected that this object already has an appropriate unique key in it for updates.
 */

public static void writeIndex(Document r) {
	 writeIndex(r, true);
}

public static void writeIndex(Document d, boolean commit) {
	try {
		// The writer itself is read from _indexWriter rather than from the return value; a null
		// writer here ends up in the Throwable catch.
		getIndexWriterAndReadLock();
		if (d != null) {	
			GeneralUtils.log("Writing to iw " + _indexWriter, "CMIndex::writeIndex");
			int before = _indexWriter.numDocs();
			GeneralUtils.log("Number of documents before write is " + before, "CMIndex::writeIndex");
			//Replaces any document with the same unique key.
			_indexWriter.updateDocument(new Term("rid", generateUniqueKey(d)), d, new CMapAnalyzer());
			if(commit) {
				_indexWriter.commit();
			}
			
			GeneralUtils.log("Number of documents after write is " + _indexWriter.numDocs(), "CMIndex::writeIndex");
			CMQuery.setNeedInit(true);
			
			// Changes are only recorded for the index server after the index is ready, so
			// documents written during a rebuild are not sent as deltas.
			if (_deltasEnabled && _isRemote && _ready) {
				addChange(new IndexChangeDocument("add", d, new Date()));
			} else {
				GeneralUtils.log(" isRemote: " + _isRemote + " ready: " + _ready, "CMIndex::writeIndex");
			}
		}else {
			GeneralUtils.log("Document to be added was null. Nothing written.", "CMIndex::writeIndex");
		}
		
	}catch(IOException ie) {
		GeneralUtils.log("Error opening indexwriter file: " + ie.getMessage(), "CMIndex::writeIndex");
	}catch(DataAccessException dae) {
		dae.printStackTrace();
	}catch(Throwable t) {
		GeneralUtils.log("Caught a throwable in writeIndex", "CMIndex::writeIndex");
		t.printStackTrace();
	}finally {
		try {
			finishRead();
		}catch(Exception re) {
			GeneralUtils.log("Exception trying to close index after addition" + re.getMessage(), "CMIndex::writeIndex");
		}
	}

}

/**
 * Adds a vector of Documents to the Lucene index.
 * Only performs a single commit after all Documents are added.
 *
 * @param v A Vector of Documents.
 */
public static void writeIndex(Vector v) {
	GeneralUtils.log(" In writeIndex (Vector)", "CMIndex::writeIndexv");
	try {
		// Holds one read lock for the whole batch; each nested writeIndex call takes and releases
		// its own read lock, which the reentrant lock permits.
		getIndexWriterAndReadLock();
		GeneralUtils.log("Adding " + v.size() + " documents ", "CMIndex::writeIndexv");
		int startNum = _numAdded;
		
		GeneralUtils.log("Writing to iw " + _indexWriter, "CMIndex::writeIndexv");
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			Document doc = (Document) e.nextElement();
			// Commit is deferred per document and done once after the loop.
			writeIndex(doc, false);
		}
		_indexWriter.commit();
		// _numAdded is not changed in this class, so the logged count here is always 0 unless
		// something else updates it.
		GeneralUtils.log("added " + (_numAdded - startNum) + " docs to the index", "CMIndex::writeIndexv");
		CMQuery.setNeedInit(true);
	}catch(IOException ie) {
		GeneralUtils.log("Error adding multiple documents: " + ie.getMessage(), "CMIndex::writeIndexv");
	}catch(DataAccessException dae) {
		dae.printStackTrace();
	}catch(Throwable t) {
		GeneralUtils.log("Caught a throwable in writeIndex", "CMIndex::writeIndex");
		t.printStackTrace();
	}finally {
		try {
			finishRead();
		}catch(Exception re) {
			GeneralUtils.log("Exception trying to close indexwriter in writeIndex " + re.getMessage(), "CMIndex::writeIndexv");
		}
	}
}

/**
 * Optimizes the index under the write lock.
 */
public static void optimize() {
	try {
		getIndexWriterAndWriteLock();
		if(_indexWriter != null) {
			GeneralUtils.log("Starting optimize of index.", "CMIndex::optimize");
			try {
				_indexWriter.optimize();
				GeneralUtils.log("Done optimizing index.", "CMIndex::optimize");
			}catch(IOException ie) {
				GeneralUtils.log("Error optimizing indexwriter file: "+ie.getMessage(), "CMIndex::optimize");
			}
		}
	}catch(DataAccessException tl) {
		GeneralUtils.log("Couldn't access write lock, so skipping optimize"+tl.getMessage(), "CMIndex::optimize");
	}catch(Throwable t) {
		GeneralUtils.log("Caught a throwable t in optimize", "CMIndex::optimize");
		t.printStackTrace();
	}finally {
		// Released unconditionally, because getIndexWriterAndWriteLock returns holding the write
		// lock even when the writer could not be opened.
		finishWrite();
	}
}

/**
 * Removes lock files left over from a previous run, marking the index for reset if any are found.
 */
private static void checkIndexLock() {
	// Lock files in the system temp directory are checked as well as in the index directory.
	clearLockFromDirectory(System.getProperty("java.io.tmpdir", "tmp"));
	clearLockFromDirectory(_indexFileName);
}

private static void clearLockFromDirectory(String dir) {
	System.out.println("Checking index lock in directory "+dir);
	if(dir != null) {
		File[] files = new File(dir).listFiles();
		if(files != null) {
			for(int i=0; i<files.length; i++) {
				// && binds tighter than ||, so this matches names like "luc…lock" or "write…lock".
				if(files[i].getName().startsWith("luc") && files[i].getName().endsWith("lock")
						|| files[i].getName().startsWith("write") && files[i].getName().endsWith("lock")) {
					try {
						System.out.println("Found lock leftover from previous run. Assuming index corruption. Resetting index.");
						System.out.println("Deleting an extraneous lock file "+files[i].getName());
						if(!files[i].delete()) {
							System.out.println("Cannot delete lock "+files[i].getName());
						}
						reset = true;
					}catch(SecurityException se) {
						System.out.println("Had a security exception removing lucene index lock "+se.getMessage());
					}
				}
			}
		}
	}
}


//////////////////////Delete methods
	/**
	 * Deletes the unique object specified by the first 3 parameters from lucene.
	 */
	public static void delete(ObjectId rid, ObjectId sid, ObjectId pid, boolean block) {
		// The block argument is not used; this overload always goes through delete(Term).
		delete(new Term("rid", CMIndex.generateUniqueKey(rid, sid, pid)));
		if (_indexProps) // the map's proposition Documents (callers pass the resource id last)
			delete(new Term("origrid", pid.toString()));
	}
	
	public static void delete(ObjectId rid, ObjectId sid, ObjectId pid) {
		delete(rid, sid, pid, true);
	}
	
	/**
	 * Deletes the documents matching the term through an IndexReader,
	 * if any documents are found for it.
	 * @param id Term object that will delete matching index terms
	 */
	public static void deleteOLD(Term id){
		Vector results = CMQuery.findDocuments(id);
		if(results == null) return;
		
		// The read lock is released before the write lock is taken; the write lock is released in
		// finally.
		try {
			getIndexWriterAndReadLock();
			try {
				_indexWriter.deleteDocuments(id);
			} finally {
				finishRead();
			}
			startWrite();
			closeIndexWriter();
			IndexReader r = IndexReader.open(_indexFileName);
			int numDeleted = r.deleteDocuments(id);
			GeneralUtils.log("CMIndex::delete term "+id.toString()+" deleted "+numDeleted+" elements.", "old");
				
			if(_deltasEnabled && _isRemote && _ready) {
				addChange(new IndexChangeDocument("del", id, new Date(), numDeleted));
			}else {
				System.out.println(" isRemote: "+_isRemote+" ready: "+_ready);
			}
			r.close();
			GeneralUtils.log("Updated indexreader, shouldn't search before CMQuery.init()", "old");
			CMQuery.setNeedInit(true);
			
		}catch(IOException ie) {
			System.out.println("CMIndex::delete::IO exception : "+ie);
			ie.printStackTrace();
		}catch(DataAccessException dae) {
			dae.printStackTrace();
		}
		finally {
			finishWrite();
		}
	} 
	
	/**
	 * Deletes the documents matching the term from the index. If nothing was deleted,
	 * the term text is parsed as a query on the "words" field and the matches are deleted.
	 * @param id Term object that will delete matching index terms
	 */
	public static void delete(Term id) {
		try {
			getIndexWriterAndReadLock();

				GeneralUtils.log("Deleting from iw "+_indexWriter +" term "+ id.toString(), "CMIndex::delete");
				int before = _indexWriter.numDocs();
				System.out.println("Number of docs before delete is "+before);
				_indexWriter.deleteDocuments(id);
				System.out.println("Number of docs after delete is "+_indexWriter.numDocs());
				_indexWriter.commit();
				System.out.println("Number of docs after commit is "+_indexWriter.numDocs());

				int after = _indexWriter.numDocs();
				
				// The document count did not drop, so the term matched nothing directly; the term
				// text is then retried as a query on the "words" field.
				if(after >= before) {
					System.out.println("\t\tDid not delete any documents with term "+id.toString());
					QueryParser qp = new QueryParser("words", new CMapAnalyzer());
					try {
						// Term.toString yields "field:text"; substring(1) drops only the first
						// character, so the parsed string still contains the rest of the field
						// name and the colon.
						Query q = qp.parse(id.toString().substring(1));
						_indexWriter.deleteDocuments(q);
						_indexWriter.commit();
						System.out.println("Number of docs after commit is "+_indexWriter.numDocs());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}
				
				CMQuery.setNeedInit(true);
				
				if(_deltasEnabled && _isRemote && _ready) {
					// The count of -1 is passed because the number of deleted documents is not
					// known on this path.
					addChange(new IndexChangeDocument("del", id, new Date(), -1));
				}else {
					System.out.println(" isRemote: "+_isRemote+" ready: "+_ready);
				}
			
			
		}catch(IOException ie) {
			GeneralUtils.log("Error opening indexwriter file: " + ie.getMessage(), "CMIndex::delete");
		}catch(DataAccessException dae) {
			dae.printStackTrace();
		}catch(Throwable t) {
			GeneralUtils.log("Caught a throwable in writeIndex", "CMIndex::delete");
			t.printStackTrace();
		}finally {
			try {
				finishRead();
			}catch(Exception re) {
				GeneralUtils.log("Exception trying to close index after addition" + re.getMessage(), "CMIndex::delete");
			}
		}
		
	}
	/////////////////////////
	//Key methods
	////////////////////////////////

	/**
	 * Generates an Index key for the given ids.
	 * @return String the unique identifier for a lucene document
	 */
	public static String generateUniqueKey(ObjectId rid, ObjectId sid, ObjectId pid) {
		return generateUniqueKey(rid.toString(), sid.toString(), pid.toString());
	}
		
	
	
	/**
	 * Generates a unique Lucene key from the given strings.
	 * The key is the first id with each ':' changed to an 'a', followed by "_" and the third id.
	 * The second id is not used.
	 * @return String that can be used for the lucene key term
	 */
	public static String generateUniqueKey(String rid, String sid, String pid) {
		//A volume separator (:) does bad things when used in IndexSearcher.
		return rid.replace(':', 'a')+"_"+pid;
	}	

	/**
	 * Returns the unique key of a Lucene Document, which is its stored "rid" field.
	 *
	 * @param d Document to be converted into a unique key
	 * @return String the unique key
	 */
	public static String generateUniqueKey(Document d) {
		// Returns null when the document has no stored "rid" field.
		return d.get("rid");
	}


	/**
	 * Prints out the entire lucene index.
	 */
	public static void dumpIndex() {
		IndexReader r = null;
		try{
			
			 r = IndexReader.open(_indexFileName);
			
			for(int i=0; i<r.maxDoc(); i++) {
				if(r.isDeleted(i)) continue;
				Document d = r.document(i);
				
			System.out.println();
				String name = d.get("title");
			GeneralUtils.log("\n*********************************\nDocument "+i+" title "+name, "dump");
				String raw = d.toString();
				//Add a little formatting in here for readability.
				StringBuffer sb = new StringBuffer(raw);
				int index = raw.indexOf("<");
				int newi = 0;
				// The loop starts only when "<" appears after position 0. Offsets add newi to
				// account for newlines already inserted into sb.
				while( index > 0) {
					sb.insert(index+newi, "\n");
					newi++;
					index = raw.indexOf("<", index+newi+1);
				}
			GeneralUtils.log(sb.toString(), "dump");
			
			
			}
		}catch(Exception e) {
			System.out.println("Had an exception dumping index "+e);
		}finally {
			try {
				// If the open failed, r is null and this throws, which is caught and logged.
				r.close();
			}catch(Exception e) {
				System.out.println("Had an exception dumping index "+e);
			}
		}
	}
	
	
	
	/**
	 * Acquires a write lock on the index. This should always
	 * be called prior to an attempt to access the index for write. This allows
	 * multiple read accesses at the same time, and precludes multiple write
	 * accesses. The call should always be:
	 * 
	 * <pre>
	 *  
	 * startWrite();
	 * ...
	 * ...
	 * finsishWrite();
	 *  
	 * </pre>
	 * 
	 */
	public static void startWrite() throws DataAccessException {
		try {
			GeneralUtils.log("Trying to acquire index write lock...", "CMIndex::startWrite");
			fReadWriteLock.writeLock().acquire();
			GeneralUtils.log("Acquired index write lock for iw "+_indexWriter, "CMIndex::startWrite");
		} catch (InterruptedException e) {
			throw new DataAccessException("Custom cache cannot acquire write lock.", e);
		}
	}

	/**
	 * Releases the write lock on the index.
	 *
	 */
	public static void finishWrite() {
		fReadWriteLock.writeLock().release();
		GeneralUtils.log("Released index write lock for iw "+_indexWriter, "CMIndex::startWrite");
	}

	
	/**
	 * Acquires a read lock on the index. This should always
	 * be called prior to an attempt to access the index for read. This allows
	 * multiple read accesses at the same time, and precludes multiple write
	 * accesses. The call should always be:
	 * 
	 * <pre>
	 *  
	 * startRead();
	 * ...
	 * ...
	 * finishRead();
	 *  
	 * </pre>
	 * 
	 */
	public static void startRead() throws DataAccessException {
		try {
			GeneralUtils.log("Trying to acquire index read lock...", "CMIndex::startRead");
			fReadWriteLock.readLock().acquire();
			GeneralUtils.log("Acquired index read lock.", "CMIndex::startRead");
		} catch (InterruptedException e) {
			throw new DataAccessException("Custom cache cannot acquire read lock.", e);
		}
	}

	/**
	 * Releases the read lock on the index.
	 *
	 */
	public static void finishRead() {
		fReadWriteLock.readLock().release();
		GeneralUtils.log("Released index read lock.", "CMIndex::startRead");
	}

	
	/**
	 * Acquires a read lock on the indexSearcher. This controls read access to the 
	 * indexsearcher.
	 * 
	 * <pre>
	 *  
	 * startSearchRead();
	 * ...
	 * ...
	 * finishSearchRead();
	 *  
	 * </pre>
	 * 
	 */
	public static void startSearchRead() throws DataAccessException {
		try {
			GeneralUtils.log("Trying to acquire search read lock...", "CMIndex::startSearchRead");
			searchLock.readLock().acquire();
			GeneralUtils.log("Acquired search read lock.", "CMIndex::startSearchWrite");
		} catch (InterruptedException e) {
			throw new DataAccessException("Custom cache cannot acquire read lock.", e);
		}
	}

	/**
	 * Releases the read lock on the indexSearcher.
	 *
	 */
	public static void finishSearchRead() {
		searchLock.readLock().release();
		GeneralUtils.log("Search read lock released.", "CMIndex::finishSearchRead");
	}
	
	public static void startSearchWrite() throws DataAccessException {
		try {
			GeneralUtils.log("Trying to acquire search write lock...", "CMIndex::startSearchWrite");
			searchLock.writeLock().acquire();
			GeneralUtils.log("Acquired search write lock.", "CMIndex::startSearchWrite");
		} catch (InterruptedException e) {
			throw new DataAccessException("Custom cache cannot acquire write lock.", e);
		}
	}

	/**
	 * Releases the write lock on the indexSearcher.
	 *
	 */
	public static void finishSearchWrite() {
		searchLock.writeLock().release();
		GeneralUtils.log("Released search write lock.", "CMIndex::finishSearchWrite");
	}
	public static boolean isReady() {
		if(_ready) {
			GeneralUtils.log("Index is ready", "CMIndex::isReady");
		}else {
			GeneralUtils.log("Index is not ready", "CMIndex::isReady");
		}
		return _ready;
	}
	
	public static void setReady(boolean r) {
		_ready = r;
	}
	
	////////////////////
	//Indexserver methods.
	////////////////////////
	

	public static int numIndexServers() {
		return FindIndexServers.getInstance().numIndexServers();
	}
	
	public static ServerInfo getIndexServer(int index) {
		return FindIndexServers.getInstance().getIndexServer(index);
	}
	
	
	///////////////////////
	//Index change methods
	//////////////////////////
	
	/**
	 * Adds an IndexChangeDocument to the current document list
	 * that is kept by the IndexChangeTracker
	 * @param doc The IndexChangeDocument to add
	 */
	public static void addChange(IndexChangeDocument doc) {
		if(_ict != null)
			_ict.add(doc);
	}
	
	/**
	 * Used to initialize the IndexChangeTracker for remote
	 * servers which build their output to the index server
	 * @param ict
	 */
	public static void setICT(IndexChangeTracker ict) {
		_ict = ict;
	}
	
	/**
	 * Gets the IndexChangeTracker.
	 * 
	 * @return IndexChangeTracker perform updates to the indexserver.
	 */
	public static IndexChangeTracker getICT() {
		return _ict;
	}
	
	/**
	 * Checks if the master ACL has changed, adding it to the
	 * change tracker if it has
	 */
	public static void checkAndAddMACL() {
		if(masterAcl.hasChanged()) {
			addChange(new IndexChangeDocument("macl", masterAcl, new Date()));
			// Cleared after queuing, so each ACL change is sent once.
			masterAcl.setHasChanged(false);
		}
	}
	
	/**
	 * Registers an object interested in index events.
	 */
	
	public static void addIndexListener(IndexListener listener) {
		_indexListeners.add(listener);
	}
		
	public static void closeAll() {
		try {
		   GeneralUtils.log("Closing down index....", "CMIndex::closeAll");
			// The index lock is taken before the search lock; other code taking both should use
			// the same order.
			startWrite();
			startSearchWrite();
		}catch(Throwable t) {
		   GeneralUtils.log("Caught a throwable", "CMIndex::closeAll");
			t.printStackTrace();
			return;
		}
		
		try {
			if(_indexWriter != null) {
				// The writer is closed without a commit and is not set to null.
				_indexWriter.close();
			}
			if(_indexSearcher != null) {
			_indexSearcher.close();
			}
			GeneralUtils.log("Done.", "CMIndex::closeAll"); 
		}catch(IOException e) {
			GeneralUtils.log("IOException closing indexWriter, indexSearcher in closeAll"+e.getMessage(), "CMIndex::closeAll");
		}catch(Throwable t) {
			GeneralUtils.log("Caught a throwable", "CMIndex::closeAll");
			t.printStackTrace();
		}finally {
			finishWrite();
			finishSearchWrite();
		}
	}
	
	/**
	 * Commits pending writes without any lock, so the statistics reflect the latest documents.
	 */
	public static String getShortReport() {
		try {
			if(_indexWriter != null) {
				_indexWriter.commit();
			}
		} catch (CorruptIndexException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		IndexStatistics r = new IndexStatistics(CMIndex.getIndexFileName());
		
		try {
			r.gatherStatistics(_removeHiddenBeforeSend);
		}catch(IndexCorruptEvt ice) {
			ice.printStackTrace();
		}
		return r.shortReport();
	}
	
	public static void main(String[] args) {
		try{
			_indexFileName = "testindex";
			reset();
			Document d1 = makeDoc("d1");
			Document d2 = makeDoc("d2");
			
			writeIndex(d1);
			writeIndex(d2);
			_indexWriter.commit();
			
			setReady(true);
			
			IndexSearcher s = getIndexSearcher(CMQuery.getNeedInit());
			String dd1 = "d1-AB234-lskjf-d1";
			String dd2 = "d2-AB234-lskjf-d2";
			TermQuery tq = new TermQuery(new Term("id", dd1));
			Hits h = s.search(tq);
			System.out.println("Found "+h.length()+" documents for d1");
			h = s.search(new TermQuery(new Term("id", dd2)));
			System.out.println("Found "+h.length()+" documents for d2");
			
			delete(new Term("id", dd1));
			
			s.close();
			
			s = getIndexSearcher(CMQuery.getNeedInit());
			h = s.search(tq);
			System.out.println("Found "+h.length()+" documents for delete d1");
			
			writeIndex(d1);
			writeIndex(d1);
			
			s.close();
			s = getIndexSearcher(CMQuery.getNeedInit());
			h = s.search(tq);
			System.out.println("Found "+h.length()+" documents for delete d1");
			
			delete(new Term("id", dd1));
			
			s.close();
			s = getIndexSearcher(CMQuery.getNeedInit());
			h = s.search(tq);
			System.out.println("Found "+h.length()+" documents for delete d1");
			
			s.close();
			closeIndexWriter();
			
		}catch(IOException ie) {
			ie.printStackTrace();
		}
	}
	
	private static Document makeDoc(String term){
		Document d = new Document();
		
		d.add(new Field("f", term, Field.Store.YES,
                Field.Index.TOKENIZED));
		d.add(new Field("id", term+"-AB234-lskjf-"+term, Field.Store.YES,
                Field.Index.UN_TOKENIZED));
		d.add(new Field("rid", term, Field.Store.YES, Field.Index.UN_TOKENIZED)); // writeIndex's key
		return d;
	}
	
}
