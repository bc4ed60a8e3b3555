/*
 * Keeps a local search index in step with resource changes on this server, answers index queries
 * and admin functions, and on remote servers feeds the index to an index server on a timer.
 * Requests enter through requestToService, which routes admin, ServiceRequest and Hashtable
 * requests to handleHashtable or handleServiceRequestEvt. Change events reach
 * IndexChangedListener, which wraps them as ResDelAndAdd or ResDel jobs. Until indexerFinished
 * sets the static _reindexingFinished flag, those jobs wait in _pendingJobs, and
 * reindexingComplete may replay them. Afterwards they go straight to the shared one-thread _pool.
 * indexerFinished and rootDirectoryChanged create the IndexServerFeed and its Timer, and
 * CMIndex._isf shares that feed with the index code.
 */
package nlk.indexer;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;

import java.io.File;
import java.io.Serializable;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import nlk.IndexServer.IndexServerFeed;
import nlk.base.LogicalOperationInfo;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.exception.CMapServerXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ResourceTable;
import nlk.resio.ServiceRequest;
import nlk.serverManager.ServerManager;
import nlk.util.UserInfo;

import org.apache.lucene.index.Term;

import us.ihmc.admintool.common.AdminServiceRequest;
import us.ihmc.admintool.util.AdminUtil;

public class IndexChangeService extends Service {

	public static final String SERVICE_GUI_JAR_FILE = "icsgui.jar";

	/**
	 * Turns off Nagle batching and sets a 2-minute read timeout on the client socket, then hands
	 * the socket to a new ThreadedQuery thread numbered by spawnCount. If setting the socket
	 * options fails, the failure is only logged and the query thread still starts.
	 */
	public void handleRequest(CommHelper commHelper, boolean local) {
			System.out.println("IndexServerService::handleRequest local is "+local);
			
			if(commHelper == null) {
				throw new NullPointerException("commHelper");
			}
			
			try {
				commHelper.getSocket().setTcpNoDelay(true);
				commHelper.getSocket().setSoTimeout(120*1000); // 120000ms = 2 min
			} catch (SocketException socketExc) {
				System.out.println("IndexServerService :: Exception while setting socket's TCP No Delay property.");
				socketExc.printStackTrace();
			}

			new ThreadedQuery(commHelper.getSocket(), spawnCount++).start();

		}

	public Hashtable getAttributes() {
		return null;
	}

	public String getServiceType() {

		return null;
	}

	/**
	 * Set by every change callback in IndexChangedListener. reindexingComplete replays
	 * _pendingJobs only when this is true and the index was not just created.
	 */
	protected boolean _changedOnDisk = false;
	protected PrivServer _privServer;

	
	/**
	 * Static flag that is false until indexerFinished runs. While it is false, listener jobs are
	 * parked in _pendingJobs instead of going to _pool.
	 */
	private  static  boolean _reindexingFinished = false;
	/**
	 * Incremented by a job that gets past its server check and resource lookup.
	 */
	private int _numChanges=0;
	private boolean _isRemote;
	/**
	 * Stays null unless this is a remote server with sending enabled. Every use checks for null
	 * first.
	 */
	private IndexServerFeed _isf = null;
	private Timer _isfTimer = null;
	/**
	 * Set by the constructor, so getIndexChangeService returns the most recently built instance,
	 * or null before any is built.
	 */
	private static IndexChangeService _thisClass=null;

	// used to do adds, deletes with a single thread for all classes to share
	protected static ThreadPool _pool=null;
	
	/**
	 * Holds the jobs created while reindexing is unfinished. reindexingComplete queues them in the
	 * order they were added.
	 */
	private Vector _pendingJobs = new Vector();
	/**
	 * Filled by the background thread started in handleVerifyIndex and read through numNotInIndex
	 * and notInIndex.
	 */
	private Vector _notInIndex = new Vector();
	private int _totalResources = 0;
	private int spawnCount = 0;	
	
	public static final String SERVICE_NAME = "IndexChangeService";

	/**
	 * Values of the "function.name" key that handleHashtable routes to a handler.
	 */
	public static final String ICS_RESET			= "resetIndex";
	public static final String ICS_VERIFY = "verifyIndex";
	public static final String ICS_DUMPTABLE		= "dumpTable";
	public static final String ICS_DUMPINDEX		= "dumpIndex";
	public static final String ICS_STATS			= "showStats";
	public static final String ICS_SEND				= "sendIndex";
	public static final String ICS_SHOWIS			= "showIS";
	public static final String ICS_RESETIS			= "resetIS";
	public static final String ICS_QUERY = "query";


	
	/**
	 * Built by initService. The rule handlers other than handleGetNotifications use it without a
	 * null check, so initService must run first.
	 */
	private RuleSet _ruleSet = null;
	public static final String NS_ADDRULE = "addrule";
	public static final String NS_REMOVERULE = "removerule";
	public static final String NS_SHOWRULES = "showrules";
	public static final String NS_CLEARRULES = "clearrules";
	public static final String NS_GETNOTIFICATIONS = "getnotifications";
	public static final String NS_HANDLECONDITION  = "handlecondition";
	/**
	 * Gates IndexChangedListener.handleCondition. It starts as false and indexerFinished sets it
	 * to false.
	 */
	private boolean _notificationsEnabled;
	
	/**
	 * Raw "sendtoindexserver" setting as read by indexerFinished, which handleShowStats prints.
	 */
	private String _send;
	/**
	 * indexerFinished parses this from the "sendtoindexserver.timeout" setting in minutes and then
	 * stores it in milliseconds. For example, "5" becomes 300000.
	 */
	private int _timeout;
	/**
	 * TWO_MINUTES (120000 ms) is the delay before the feed timer first runs.
	 */
	private static final long TWO_MINUTES = 1000*60*2;
	private static final long TEN_MINUTES = 1000*60*10;
	/**
	 * Stored by reindexingComplete. checkResourceTable does nothing while it is null.
	 */
	private ResourceTable _resTable = null;

	
	/**
	 * Periods passed to ServerManager when FindIndexServers is registered: 300000 ms for location
	 * and 240000 ms for status.
	 */
	public static final int SERVER_LOCATION_PERIOD = 1000 * 60 * 5;
	public static final int SERVER_STATUS_PERIOD = 1000 * 60 * 4;

	/**
	 * Set by handleResetIndex and cleared by indexerFinished, so a second reset request during a
	 * rebuild is ignored.
	 */
	private boolean _resettingIndexInProgress = false;

	private String _rulefile = "";
	private IndexChangedListener _icl;

	/**
	 * Builds the static job pool with min and max threads both set to 1, so index add and delete
	 * jobs are handed to a single worker. Because _pool is static, each new instance replaces it
	 * for every user.
	 */
	public IndexChangeService() {

		System.out.println("IndexChangeService Constructor");
		_thisClass = this;
		Properties p = new Properties();
		p.setProperty("maxThreads","1");
		p.setProperty("minThreads","1");
		p.setProperty("name","IndexChange");
		_pool = new ThreadPoolImpl(p);
	}
	
	public static IndexChangeService getIndexChangeService() {
		return _thisClass;
	}
	/**
	 * Dispatches the function named in the given Hashtable
	 * to the matching handler.
	 * 
	 * @param h the request parameters
	 *
	 */

	public Serializable handleHashtable(Hashtable h, boolean local) {

		String myName = "IndexChangeService::handleHashtable: ";
		String functionName = (String) h.get("function.name");

		if(functionName == null) {
			throw new NullPointerException("serviceFunction");
		}

		System.out.println(myName 
							+": function == " 
							+functionName);


		// A ResioXcp thrown by a handler is returned as the reply value rather than propagated. An
		// unrecognised function name also gets a ResioXcp, with code 49.
		try {
			if(functionName.equals(ICS_RESET)) {
				return handleResetIndex();
			} else if(functionName.equals(ICS_VERIFY)) {
				return handleVerifyIndex();
			} else if(functionName.equals(ICS_DUMPTABLE)) {
				return handleDumpTable();
			} else if(functionName.equals(ICS_DUMPINDEX)) {
				return handleDumpIndex();
			} else if(functionName.equals(ICS_STATS)) {
				return handleShowStats();
			} else if(functionName.equals(ICS_SEND)) {
				// "isdate" is the date of the index server's copy. If it is null, handleSendIndex
				// does nothing.
				Date isdate = (Date)h.get("isdate");
				return handleSendIndex (isdate);
			} else if(functionName.equals(ICS_SHOWIS)) {
				return handleShowIS();
			} else if(functionName.equals(ICS_RESETIS)) {
				return handleResetIS();
			} else if(functionName.equals(ICS_QUERY)) {
				return query(h);
			} else if(functionName.equals(NS_ADDRULE)){
				Rule newRule = (Rule)h.get("rule");
				return handleAddRule(newRule);
			} else if (functionName.equals(NS_REMOVERULE)){
				Rule theRule = (Rule)h.get("rule");
				return handleRemoveRule(theRule);	
			} else if (functionName.equals(NS_HANDLECONDITION)) {
				
				// The condition arguments come from the "condition", "rid", "pid" and "rj"
				// entries. The entry "pid" is passed as the server id.
				String condition = (String) h.get("condition");
				ObjectId rid = (ObjectId)h.get("rid");
				ObjectId pid = (ObjectId)h.get("pid");
				RuleJustification rj = (RuleJustification)h.get("rj");
				return handleRemoteConditions(condition,rid,pid,rj);
			} else if (functionName.equals(NS_GETNOTIFICATIONS)) {
				UserInfo ui = (UserInfo)h.get("userinfo");
				return handleGetNotifications(ui);
			} else if(functionName.equals(NS_SHOWRULES)) {
				return handleShowRules();
			} else if (functionName.equals(NS_CLEARRULES)){
				return handleClearRules();
			} else {
				System.out.println("In IndexChangeService:: "+myName
									+": function '" 
									+functionName 
									+"' not recognized.");
				return new ResioXcp(
								49,
								getServiceName()+":"+functionName);
			}
		} catch (ResioXcp resXcp) {
			return resXcp;
		}
	}
	
	/**
	 * Reads "query" and "accountlist" from the request and runs doQuery, so the result holds at
	 * most 200 hits, or is null if the query fails.
	 */
	private Vector query(Hashtable h) throws ResioXcp{
		//params for search aka h args
		String q = (String)h.get("query");
		Vector acct = (Vector)h.get("accountlist");
		Vector servers = (Vector)h.get("serverlist");
		System.out.println("IndexServerService::Performing query ....");
		return doQuery(q, acct);
	}
	
	private Boolean handleClearRules(){
		return new Boolean(true);
	}
	
	private Boolean handleShowRules(){
		return new Boolean(true);
		
	}
	/**
	 * Runs the query carried by an IndexServiceReqEvt against the local index.
	 */

	public Serializable handleServiceRequestEvt(ServiceRequest serviceRequest,
									 	 ServiceRequestEvt serviceRequestEvt, boolean local) {

		String myName = "IndexChangeService::requestService: ";
		String functionName = serviceRequestEvt.getServiceFunction();

		if(serviceRequestEvt instanceof IndexServiceReqEvt) {
			IndexServiceReqEvt nessEvt = (IndexServiceReqEvt) serviceRequestEvt;

			functionName = nessEvt.getServiceFunction();
			IndexServiceReqRepEvt repServicesEvt = new IndexServiceReqRepEvt(functionName);
			
			// The function name is matched without regard to case. Req runs doQuery with a limit
			// of 200, Req2 runs doQueryXML with a limit of 100, and Req3 uses the scored
			// doQueryXML overload when the event carries a CMScore.
			if(functionName.equalsIgnoreCase ("QueryLocalIndexServerReq")) {
				String queryString = nessEvt.getQueryStr();
				System.out.println("REQUEST SERVICE::QueryLocalIndexServerReq:: "
						+queryString);
				// The account list comes from the outer ServiceRequest's "accounts.list" entry,
				// not from the event.
				Vector accList = (Vector)serviceRequest.get("accounts.list");
				Vector result = doQuery(queryString, accList);
				repServicesEvt._hits=result;				
			} else if(functionName.equalsIgnoreCase ("QueryLocalIndexServerReq2")) { // return XML
				String queryString = nessEvt.getQueryStr();
				System.out.println("REQUEST SERVICE::QueryLocalIndexServerReq2:: "
						+queryString);
				Vector accList = (Vector)serviceRequest.get("accounts.list");
				Vector result = doQueryXML(queryString, accList);
				repServicesEvt._hits=result;				
				// For bounded events, the reply is replaced by a paged one built from the full
				// result. The _hits set on the previous line are then discarded along with that
				// reply object.
				if (nessEvt instanceof IndexServiceBoundedReqEvt) repServicesEvt = IndexServiceBoundedReqRepEvt.page(functionName, result, (IndexServiceBoundedReqEvt)nessEvt);
			} else if(functionName.equalsIgnoreCase ("QueryLocalIndexServerReq3")) { // return XML to client
				String queryString = nessEvt.getQueryStr();
				CMScore cms = nessEvt.getCms();
				System.out.println("REQUEST SERVICE::QueryLocalIndexServerReq3:: "
						+queryString);
				Vector accList = (Vector)serviceRequest.get("accounts.list");
				Vector result =null;
				if(cms==null) {
					 result = doQueryXML(queryString, accList);
				}
				else {
					 result = doQueryXML(queryString, accList, cms);
				}
					
				
				repServicesEvt._hits=result;				
			} else {
				// An unknown function still returns a reply object, with the error in _exception.
				repServicesEvt._exception= new GenericXcp("Function Not Found");
			}
			return repServicesEvt;
		} else {
			System.out.println(myName 
							+": function '" 
							+functionName 
							+"' not recognized.");
			IndexServiceReqRepEvt repServicesEvt = new IndexServiceReqRepEvt();
			repServicesEvt._exception = new CMapServerXcp(
					1, getServiceName()+":"+functionName);
			return repServicesEvt;
		}
	}
	
	public RuleSet getRuleSet(){
		return _ruleSet;
	}
	
	// Apply the rules and save them if any of them fired
	public void handleCondition(ObjectId resourceId,String condition,RuleJustification rj){
		if (_ruleSet.applyRules(resourceId,condition,rj))
			_ruleSet.writeRules();
	}
	
	// This handles conditions on some server from some user
	public Boolean handleRemoteConditions(final String condition,final ObjectId resourceId,final ObjectId serverId,final RuleJustification rj){
		
		try {
			// Applies the condition and then "modified" to each entry on the path returned for the
			// server and resource. A lookup failure is only logged, and the method returns true
			// either way.
			Vector box = PrivServer.getPrivServer().getResourceInfoPathToResource(serverId,resourceId);
			ResourceInfo iter = null;
			for (int i = 0; i < box.size(); i++){
				iter = (ResourceInfo)box.elementAt(i);
				handleCondition(iter.getResourceId(), condition,rj);
				handleCondition(iter.getResourceId(), "modified",rj);
			}
		} catch (ResioXcp rsio){
			rsio.printStackTrace();
		}
		
		return new Boolean(true);
	}
	
	/**
	 * Returns null until initService has built the rule set.
	 */
	public Vector handleGetNotifications(UserInfo ui){
		if (_ruleSet != null)
			return _ruleSet.getNotifications(ui);
		else
			return null;
	}
	
	/**
	 * Adds the rule only when it names this server. A rule for another server is refused with
	 * false and nothing changes. handleRemoveRule follows the same check.
	 */
	public Boolean handleAddRule(Rule r){
		ObjectId myid = _privServer.getServerId();
		Boolean ret = new Boolean(true);
		if (r.getServerId().equals(myid)){
			_ruleSet.addRule(r);
		} else {
			ret = new Boolean(false);
		}
		return ret;
	}
	
	public Boolean handleRemoveRule(Rule r){
		ObjectId myid = _privServer.getServerId();
		Boolean ret = new Boolean(true);
		if (r.getServerId().equals(myid)){
			_ruleSet.removeRule(r);
		} else {
			ret = new Boolean(false);
		}
		
		return ret; 
	}
	
	/**
	 * Show the name of the index server
	 *
	 */

	public String handleShowIS() {

		if(_isf != null) {
			if(_isf.getISClient() != null) {
				System.out.println("Index Server name is "+_isf.getISClient()._isHost);
			} else {
				System.out.println("Index Server Client is null");
			}
		} else {
			System.out.println("The ISF is null");
		}
		String ret = "handleShowIS:done";
		return ret;
		
	}

	/**
	 * Reset the name of the index server
	 *
	 */

	public String handleResetIS() {

		if(_isf != null) {
			_isf.setISClient(CMIndex.getISForServer());
			System.out.println("New Index Server name is "+_isf.getISClient()._isHost);
		}

		String ret = "handleResetIS:done";
		return ret;
	}

	/**
	 * Flags the feed, if there is one, so it sends the index again. It also records the current
	 * time through CMIndex.writeTime even when no feed exists.
	 */
	public void setIndexChanged() {
		if(_isf != null) {
			_isf.setIndexChanged(true);
		}
		CMIndex.writeTime(new Date());
	}

	/**
	 * Mark the index to be sent again if the index server's copy
	 * is older than the last update
	 *
	 */

	public String handleSendIndex(Date date) {

		if(_isf != null && date != null) {
			if(date.before(CMIndex._lastUpdate)) {
				System.out.println("The date on the server is before the last update of the index, so send it again");
				setIndexChanged();
			} else {
				System.out.println("The date on the server is after the last update of the index, so no problems");
			}
		}
		String ret = "handleSendIndex:done";
		return(ret);
	}
	
	/**
	 * Reset the index
	 *
	 */
	public Integer handleResetIndex() {
		if (!_resettingIndexInProgress) {
			_resettingIndexInProgress = true;
			if (_isf != null)
				_isf.stopISF();
			CMIndex.init(true);
		}
		return(new Integer(1));
	}

	/**
	 * Dump the index
	 *
	 */
	public String handleDumpIndex() {
		System.out.println("IndexChangeService::handleDumpIndex: Current state of index is :");
		CMIndex.dumpIndex();
		return("Done.");
	}
	
	/**
	 * Report the index usage table
	 *
	 */
	public String handleDumpTable() {
		System.out.println("IndexChangeService::handleDumpTable: Current state of index usage is :");
		return "Done";
	}
	
	/**
	 * Verify the index
	 *
	 */
	public String handleVerifyIndex() {
		System.out.println("IndexChangeService::handleVerifyIndex: Verifing Index :");
		
		final Vector localResources = CMIndex.getLocalResources(null);
		
		// The size is kept so the count of missing resources can be compared with the total.
		_totalResources = localResources.size();
		// The previous run's results are cleared before the new thread starts. With zero local
		// resources, no thread is started and the list stays empty.
		_notInIndex.clear();
		if (_totalResources > 0)
			new Thread("IndexChangeService-Progress") {
				public void run() {
					int i = 0;
					// a resource is in the index when its own Document is there, as the consistency check finds
					for (Iterator re = localResources.iterator(); re.hasNext(); ) {
						ResourceInfo ri = (ResourceInfo) re.next();
						if (CMQuery.findDocuments(new Term("rid", CMIndex.generateUniqueKey(ri.getCachedServerId().toString(), null, ri.getResourceId().toString()))) == null)
							_notInIndex.add(ri);
					}
				}
			}.start();
		return "Started";
	}

	/**
	 * Show the stats of the index
	 *
	 */

	public String handleShowStats() {

		System.out.println("IndexChangeService::ShowStats: ");
		System.out.println("Send to indexserver is "+_send);
		System.out.println("Timeout to send is "+_timeout+" Minutes");
		nlk.IndexServer.ISRHClient isc = CMIndex.getISForServer();
		System.out.println("Indexserver is "+(isc == null ? "none" : isc._isHost));
		System.out.println("Last update was "+(_isf == null ? "never sent" : _isf.getLastUpdateTime()));
		_pool.getStats();
		String ret = "";
		IndexStatistics istats = new IndexStatistics(CMIndex._indexFileName);
		
		try {
			istats.gatherStatistics(CMIndex._removeHiddenBeforeSend);

			ret = istats.report();
		} catch (IndexCorruptEvt ice) {
			ice.printStackTrace();
			ret = "Error:: The index at "+ice.getIndexPath()+" is corrupted";
		}

		System.out.println(ret);

		return(ret);
	}


	public int numNotInIndex(){
		return _notInIndex.size();
	}
	/**
	 * The enumeration is over the live Vector, which the verify thread may still be filling.
	 */
	public Enumeration notInIndex(){
		return _notInIndex.elements();
	}
	
	

	public String getServiceName() {
		return SERVICE_NAME;
	}

	
	
	public void restartService() {

	}
	

	
	/**
	 * Brackets each query with CMQuery.init and CMQuery.close. close is in finally, so it runs
	 * even when the query throws, and a RuntimeException from close is dropped. Any query
	 * exception is logged and null is returned. Results are capped at 200.
	 */
	private Vector doQuery(String query, Vector accounts) {
		Vector _x=null;

		try {
			//Query
			CMQuery.init();
			 _x = CMQuery.submitLocal(query,
										null,
										200,
										accounts,
										null,
										false);

		} catch (Exception ex) {
			System.out.println("caught a " + ex.getClass() + 
							   "\n with message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				CMQuery.close();
				
			} catch (RuntimeException ex) {
			}
		}
	
		return _x;
	}
	
	/**
	 * Same pattern as doQuery, but it calls submitLocalXML with a cap of 100 and the final flag
	 * set to true.
	 */
	private Vector doQueryXML(String query, Vector accounts) {
		Vector _x=null;

		try {
			//Query
			CMQuery.init();
			 _x = CMQuery.submitLocalXML(query,
										null,
										100,
										accounts,
										null,
										true);

		} catch (Exception ex) {
			System.out.println("caught a " + ex.getClass() + 
							   "\n with message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				CMQuery.close();
				
			} catch (RuntimeException ex) {
			}
		}
	
		return _x;
	}
	
	/**
	 * Calls submitLocal, not submitLocalXML, passing the CMScore, with a cap of 100. Errors give
	 * null, as in doQuery.
	 */
	private Vector doQueryXML(String query, Vector accounts, CMScore cms) {
		Vector _x=null;

		try {
			//Query
			CMQuery.init();
			 _x = CMQuery.submitLocal(query,
										null,
										100,
										accounts,
										cms
										);
			

		} catch (Exception ex) {
			System.out.println("caught a " + ex.getClass() + 
							   "\n with message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				CMQuery.close();
				
			} catch (RuntimeException ex) {
			}
		}
	
		return _x;
	}
	
	

	/**
	 * A failure to register FindIndexServers is logged and setup continues. The listener is always
	 * registered with PrivServer. Local servers also register it with IndexerMod and use
	 * "rules.ser" in the working directory. Remote servers prefix that file name with the server
	 * id string.
	 */
	public boolean initService() {
		_privServer = PrivServer.getPrivServer();

		try {

			ServerManager.getInstance().addServerListener("indexer",
							FindIndexServers.getInstance(),
							SERVER_LOCATION_PERIOD, SERVER_STATUS_PERIOD);
			
		} catch(Exception e) { 
			e.printStackTrace(); 
		}
		
		
		IndexChangedListener icl = new IndexChangedListener();
		_privServer.addListener(icl);
		// _icl is used later by reindexFolderResources and by the consistency checks, so it must
		// be set here.
		_icl = icl;
		_isRemote = _privServer.isRemote();
		if (!_isRemote){
			IndexerMod in = IndexerMod.getIndexerMod();
			in.addListener(icl);
			_rulefile = PrivServer.getWorkingDirectory() + File.separator + "rules.ser";
			_ruleSet = new RuleSet(_rulefile);
		} else {
			_rulefile = PrivServer.getWorkingDirectory() + File.separator + PrivServer.getPrivServer().getServerIdStr() + "rules.ser";
			_ruleSet = new RuleSet(_rulefile);
		}
		
		// Returns true on every path.
		return true;
	}

	public boolean okToStopService() {
		return false;
	}
	
	/**
	 * Returns errors as values. An unknown request type or admin function gets an
	 * InvalidParameterException. Any exception thrown while handling, including a null request, is
	 * logged and null is returned.
	 */
	public Serializable requestToService(Serializable request, boolean local) {
		String myName = "IndexChangeService::requestToService: ";
	
		try {
		    	if (request instanceof AdminServiceRequest) {
				AdminServiceRequest adminRequest =
					(AdminServiceRequest)request;
				String fname = adminRequest.getServiceFunction();
				
				// Any admin function name ending in "getVersion" matches, while "getGui" must
				// match exactly.
				if (fname.endsWith("getVersion")) {
					return AdminUtil.getVersion(SERVICE_GUI_JAR_FILE);
				} else if (fname.equals("getGui")) {
					String className = "nlk.indexer.IndexChangeServiceGui";
					return AdminUtil.getGui(SERVICE_GUI_JAR_FILE, className);
			    	}
			    else {
				System.out.println(myName
						+ " is an unknown adminservice function " );
				return new InvalidParameterException(myName);
			    }

		    } else if (request instanceof ServiceRequest) {
		    	Object param = ((ServiceRequest)request).getServiceParam();
				System.out.println(myName + "calling handleServiceRequest");
				// A ServiceRequest whose parameter is neither an event nor a Hashtable gets null.
				if (param instanceof ServiceRequestEvt) {
					return handleServiceRequestEvt((ServiceRequest)request, (ServiceRequestEvt)param, local);
				} else if (param instanceof Hashtable) {
					return handleHashtable((Hashtable)param, local);
				} else {
					return null;
				}
		    } else if (request instanceof Hashtable) {
		    	System.out.println(myName + "calling handleHashtable");
				return handleHashtable((Hashtable)request, local);
		    } else {
		    	System.out.println(myName + "returning InvalidParameterException (" + request.getClass().getName() + ")");   
				return new InvalidParameterException(request.getClass().getName());
		    }

		} catch (Exception ex) {
		    ex.printStackTrace();
		   
		}

		return null;
	}
	
	
	
	
	/**
	 * Skips entries whose MIME major type is "x-nlk-project". Each other entry is passed through
	 * _icl.resourceAdded with a made-up "add" operation whose source and target are the same
	 * reference. Each entry therefore becomes a ResDelAndAdd job, queued or parked according to
	 * _reindexingFinished. A TOC lookup failure is logged and nothing is indexed.
	 */
	public void reindexFolderResources(String folderId) {

		Vector results = new Vector();
		try {
			Vector toc = PrivServer.getPrivServer().getFolderTOC(new ObjectId(folderId));
			// projects themselves are skipped
			for (Iterator resitr = toc.iterator(); resitr.hasNext(); ) {
				ResourceInfo res = (ResourceInfo)resitr.next();
				if (!res.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
					results.add(res);
				}
			}
		for(int i=0;i<results.size();i++) {
			ResourceInfo ri = (ResourceInfo) results.elementAt(i);
			
			LogicalOperationInfo loi = new LogicalOperationInfo("add", "local", 
																new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()), 
																new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()));
			Hashtable h = new Hashtable();
			h.put("logical.operation.info", loi);
			_icl.resourceAdded(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), h);
		}
		} catch (ResioXcp r) {
			r.printStackTrace();
		}
	}
	
	/**
	 * Queues a DocumentBuilder for one resource, ignoring events for other servers. If the
	 * resource lookup fails, it returns before counting the change or flagging the feed.
	 */
	public class ResAdd implements Runnable {
		
		ObjectId serverId;
		ObjectId projectId;
		ObjectId resourceId;
		boolean recurse;
		Runnable _notificationHandler;
		
		
		public ResAdd(ObjectId serverId, ObjectId projectId, ObjectId resourceId, boolean recurse,Runnable notificationHandler) {
			this.serverId = serverId;
			this.projectId = projectId;
			this.resourceId = resourceId;
			this.recurse = recurse;
			_notificationHandler = notificationHandler;
		}
		public void run() {
			ResourceInfo ri;
			ObjectId pid = _privServer.getServerId();
			if(!pid.equals(serverId)) {
				return;
			}
			
			try {
				ri = _privServer.getResourceInfo(projectId, resourceId);
				_pool.addJob(new DocumentBuilder(ri.getResourceId().toString(),_notificationHandler));
				
			}
			catch(ResioXcp rioxcp) {
				System.out.println("Error getting resource info "+rioxcp);
				return;
			}
			_numChanges++;
			if(_isf != null) {
				setIndexChanged();
			}
			
		}	
	}
	
	/**
	 * Re-indexes a resource after it changes or moves. The MIME type is read under the old
	 * project, while the new ResourceInfo is read under the new project.
	 */
	public class ResDelAndAdd implements Runnable {
		
		ObjectId serverId;
		ObjectId projectId;
		ObjectId oldProjectId;
		ObjectId resourceId;
		Runnable _notificationHandler;
		
		
		public ResDelAndAdd(ObjectId serverId, ObjectId oldProjectId, ObjectId projectId, ObjectId resourceId,Runnable notificationHandler) {
			this.serverId = serverId;
			this.oldProjectId = oldProjectId;
			this.projectId = projectId;
			this.resourceId = resourceId;
			_notificationHandler = notificationHandler;
		}
		public void run() {
			ResourceInfo ri;
			ObjectId pid = _privServer.getServerId();
			int id2 = 0;
			if(!pid.equals(serverId)) {
				return;
			}
			
			try {
				MIMEType rMime = _privServer.getResourceInfo(oldProjectId,resourceId).getResourceMIMETypeRef();
				String resourceMajorType = rMime.getMajorType();
				String resourceMinorType = rMime.getMinorType();
				
				boolean isProject = false;
				
				if (resourceMajorType.equals("x-nlk-project")) {
						isProject = true;
				} 
				// For a project, members are found by the "parents" term before those documents
				// are deleted. Doing the delete first would lose the list of members to rebuild.
				Vector results = null;
				if (isProject) {
					results = CMQuery.findDocuments(new Term("parents", resourceId.toString()));
					CMIndex.delete(new Term("parents", resourceId.toString()));
				}
				
				ri = _privServer.getResourceInfo(projectId, resourceId);
				_pool.addJob(new DocumentBuilder(ri.getResourceId().toString(),_notificationHandler));
				
			
				// re-index the members of a project
				if (results != null) {
						for (Enumeration e = results.elements(); e.hasMoreElements(); ) {
							ResourceSearchResult res =(ResourceSearchResult) e.nextElement();
							// The project may appear among its own members. It is skipped here
							// because it was already queued above.
							if (!(res.getRid().equals(resourceId))) {
								_pool.addJob(new DocumentBuilder(res.getRid(),_notificationHandler));
							}
							else
								System.out.println("RID = resourceId "+res.getRid());
						}
					}
			}
			catch(ResioXcp rioxcp) {
				System.out.println("Error getting resource info "+rioxcp);
				return;
			} catch (Exception ex){
				System.out.println("Exception adding index job "+ex);
				ex.printStackTrace();
			}
			_numChanges++;
			if(_isf != null) {
				setIndexChanged();
			}
		}
	}
	
	
	
	/**
	 * Removes a resource's document. For a folder, it also removes every document whose "parents"
	 * term holds the folder's id.
	 */
	public class ResDel implements Runnable {
		
		ObjectId serverId;
		ObjectId projectId;
		ObjectId resourceId;
		boolean folder;
		Runnable _notificationHandler;
		
		public ResDel(ObjectId serverId, ObjectId projectId, ObjectId resourceId, boolean folder,Runnable notificationHandler) {
			this.serverId = serverId;
			this.projectId = projectId;
			this.resourceId = resourceId;
			this.folder = folder;
			_notificationHandler = notificationHandler;
		}
		public void run() {
			// The handler runs before the server check, so it runs even for events from other
			// servers.
			if (_notificationHandler != null)
				_notificationHandler.run();
			
			
			ObjectId pid = _privServer.getServerId();
			if(!pid.equals(serverId)) {
				return;
			}
			CMIndex.delete(serverId, projectId, resourceId);
			if (folder) {
				CMIndex.delete(new Term("parents", resourceId.toString()));
			}
			
			_numChanges++;
			
			if(_isf != null) {
				setIndexChanged();
			}
		}
	}
	
	/**
	 * Example: server id "h:7" gives feed name "ha7". The feed starts unless "sendtoindexserver"
	 * is set to something other than "true" in any case, so a missing setting means send. A
	 * missing or unparsable timeout falls back to 10 minutes. The timer first fires after two
	 * minutes and then once per timeout.
	 */
	public void indexerFinished() {
		_notificationsEnabled = false;
		if (_isRemote) {
			String hostname;
			hostname = _privServer.getServerId().toString();
			_ruleSet.setServerName(_privServer.getServerName());
			hostname = hostname.replace(':','a');
			System.out.println("Index directory is "+CMIndex.getIndexFileName());
			System.out.println("Setting server id to " + hostname);
			System.out.println("IndexChangeService::run: Starting IndexServerFeed");
			_send = _privServer.getSetting("sendtoindexserver");
		
			if((_send != null) && (_send == null || !_send.toLowerCase().equals("true"))) {
				CMIndex._isf = null;
				System.out.println("Send to indexserver set to false, so we're not starting the index server feed");
				System.out.println("The index will still be available as a private server");

			} else {
				String timeout =  _privServer.getSetting("sendtoindexserver.timeout");
				try {
		   	 		if(timeout != null) {
		   	 			_timeout = Integer.parseInt(timeout);
		   	 		} else {
		   	 			_timeout = 10;
		   	 		}
				} catch (NumberFormatException nfe) {
		   	 		_timeout = 10;
				}
		   	 	_timeout = _timeout * 60 * 1000;
				
				_isf = new IndexServerFeed(hostname,CMIndex.getIndexFileName(),hostname, CMIndex.getISForServer(),_timeout );
				setIndexChanged();
				_isfTimer = new Timer();
				_isfTimer.scheduleAtFixedRate(_isf,TWO_MINUTES,_timeout);
				CMIndex._isf = _isf;
			}
		} 
		// From here on, listener jobs go straight to _pool, and a new index reset may start.
		_reindexingFinished = true;
		_resettingIndexInProgress  = false;
	}
	
	public static boolean isIndexingFinished(){
		return _reindexingFinished;
	}
	
	/**
	 * Does nothing until reindexingComplete has stored the resource table.
	 */
	public void checkResourceTable() throws DataAccessException{
		if (_resTable != null) {
			CheckConsistency cc = new CheckConsistency(_icl,_resTable,_isRemote);
			cc.checkResourceTable();
		}
	}
	
	/**
	 * Turns server change events into index jobs. Each change callback sets _changedOnDisk and
	 * either queues its job or parks it in _pendingJobs.
	 */
	public class IndexChangedListener implements CMapServerListener {
		public void handleCondition(ObjectId rid,String condition,RuleJustification rj){
			if (_notificationsEnabled){
				if(_ruleSet.applyRules(rid,condition,rj)){
					_ruleSet.writeRules();	
				}
			}
		}
		
		/**
		 * Only remote servers react, on a background thread. Entries are re-indexed only when
		 * everyone-can-read flips. Example: true before and false after means each TOC entry's
		 * document is deleted and a new DocumentBuilder is queued. True before and true after
		 * returns straight away.
		 */
		public void projectAclModified(ObjectId serverId,ObjectId projectId) {
			if (_privServer.isRemote()){
			new Thread("ACLMOD") {
				public void run() {
				boolean beforeACLIsServerWide = CMIndex.masterAcl.everyoneCanRead(projectId);
				CMIndex.masterAcl.update(projectId);
				// The feed is flagged after every ACL update, even when no documents change.
				if (CMIndex._isf != null)
					CMIndex._isf.setIndexChanged(true);
				boolean afterACLIsServerWide = CMIndex.masterAcl.everyoneCanRead(projectId);

				if (((beforeACLIsServerWide) && (afterACLIsServerWide))
							|| ((!beforeACLIsServerWide) && 
								(!afterACLIsServerWide))) {  // nothing to do.
						return;
				}
				try { //this is a little heavyhanded...
				Vector toc = _privServer.getFolderTOC(projectId);
				for (Enumeration resitr = toc.elements(); resitr.hasMoreElements(); ) {
					ResourceInfo res = (ResourceInfo)resitr.nextElement();
					
					ObjectId resid = res.getResourceId();
					CMIndex.delete(serverId, projectId, resid, false);
					System.out.println("Adding job "+res.getResourceName());
					// add this thing back in...
					_pool.addJob(new DocumentBuilder(resid.toString()));
				}
				} catch (ResioXcp ex) {
					ex.printStackTrace();
				}
				
				}
			}.start();
			}
		}
		public void resourceRead(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable) {
		}

		public void resourceReaderRequested(ObjectId resourceServerId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable) {
		}

    public void resourceTokenReleased(ObjectId resourceServerId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable) {
    }
    
		public void resourceAdded(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable) {
			System.out.println("IndexChangeService::IndexChangedListener::resourceAdded *************** ");
			// The hashtable must carry "logical.operation.info", or this throws
			// NullPointerException.
			String logOp = ((LogicalOperationInfo)hashtable.get("logical.operation.info"))._operation;
			String logAction = "added"; 
			if (logOp.equals("add") || logOp.equals("save"))
				logAction="added";
			else if (logOp.equals("copy"))
				logAction="copied";
			else {
				System.out.println("Logical operation is "+logOp);
			}
				
		
			// Old and new project are the same, so the job simply rebuilds the resource's entry.
			ResDelAndAdd rda = new ResDelAndAdd(serverId,projectId,projectId,resourceId,null);
			if (_reindexingFinished)
				_pool.addJob(rda);
			else
				_pendingJobs.add(rda);
			_changedOnDisk = true;
		}
		public void resourceMoved(ObjectId resourceServerId,ObjectId fromProjId,ObjectId toProjId,ObjectId resourceId, Hashtable hashtable) {
			System.out.println("IndexChangeService::IndexChangedListener::resourceMoved");
			LogicalOperationInfo loi = (LogicalOperationInfo)hashtable.get("logical.operation.info");
			System.out.println(loi.toXML());
			
			// fromProjId is used for the MIME lookup and toProjId for the new resource info.
			ResDelAndAdd rda = new ResDelAndAdd(resourceServerId,fromProjId,toProjId,resourceId,null);
			if (_reindexingFinished)
				_pool.addJob(rda);
			else
				_pendingJobs.add(rda);
			_changedOnDisk = true;
			
		}
		/**
		 * Treats the resource as a non-folder, so member documents are not removed.
		 */
		public void resourceDeleted(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable) {
			resourceDeleted(serverId,projectId,resourceId, false,hashtable);
		}

		/**
		 * Runs on its own thread because it first queries the index for the resource's current
		 * entry. The ResDel job is made only after that query and close complete.
		 */
		public void resourceDeleted(ObjectId serverId, ObjectId projectId, ObjectId resourceId, final boolean folder,Hashtable hashtable) {
			new Thread("RESDEL") {
				public void run() {
					System.out.println("IndexChangeService::IndexChangedListener::resourceDeleted:");
					String resOldName = "<resource deleted>"; 
					String resKind = "";
					CMQuery.init();
					
					Vector rsarray = CMQuery.submitLocal("rid:"+resourceId.toString());
					
					if ((rsarray != null) && (rsarray.size() > 0)) {
							ResourceSearchResult rs = (ResourceSearchResult)rsarray.elementAt(0);
							resOldName = rs.getName();
							resKind = (rs.getIndexedData("parents"));
					}
					CMQuery.close();
					ResDel rd = new ResDel(serverId,projectId,resourceId,folder,null);
					if (_reindexingFinished)
						_pool.addJob(rd);
					else 
						_pendingJobs.add(rd);
					_changedOnDisk = true;
	
				}
			}.start();
		}

		/**
		 * Same queue-or-park pattern as resourceAdded, with a ResDelAndAdd in the same project.
		 */
		public void resourceModified(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable) {
				
			System.out.println("IndexChangeService::IndexChangedListener::resourceInfoModified:");
			ResDelAndAdd rda = new ResDelAndAdd(serverId,projectId,projectId,resourceId,null);
			if (_reindexingFinished)
				_pool.addJob(rda);
			else
				_pendingJobs.add(rda);
			_changedOnDisk = true;
			
		}

		/**
		 * This will do a delete and add
		 */
		public void resourceReplaced(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable) {
			System.out.println("IndexChangeService::IndexChangedListener::resourceReplaced:");
			
			ResDelAndAdd rda = new ResDelAndAdd(serverId,projectId,projectId,resourceId,null);
			if (_reindexingFinished)
				_pool.addJob(rda);
			else
				_pendingJobs.add(rda);
			_changedOnDisk = true;
		}

		/**
		 * Queues a ResDelAndAdd in the same project.
		 */
		public void resourceInfoChanged(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable) {
			System.out.println("IndexChangeService::IndexChangedListener::resourceInfoChanged****************************:");

			
			ResDelAndAdd rda = new ResDelAndAdd(serverId,projectId,projectId,resourceId,null);
			if (_reindexingFinished)
				_pool.addJob(rda);
			else
				_pendingJobs.add(rda);
			_changedOnDisk = true;
		}

		public void clientCollaborationChanged(boolean projectCreated, ObjectId projectId, Hashtable hashtable) {
		}

		public void clientCollaborationChatSent(ObjectId userId, Hashtable hashtable) {
		}		
		
		 /**
		  * Runs on a background thread. It reopens the index, keeps the resource table and runs
		  * the consistency check unless the index was just created. Parked jobs are replayed only
		  * if changes arrived during reindexing. It ends by taking and finishing a write.
		  * _reindexingFinished is not set here, so new events keep parking until indexerFinished.
		  */
		 public void reindexingComplete(ResourceTable rt) {
			 new Thread("INDXCOM") {
				 public void run() {
							System.out.println("++++++++++++++++++++++++++++++++++++++++++++++Reindexing is now complete++++++++++++++++++++++++++++++++++++++");
							System.out.println("++++++++++++++++++++++++++++++++++++++++++++++" + new Date().toString() + " \n");
							
						CMIndex.init(false);
						_resTable = rt;

						if(!CMIndex.reset) {
							System.out.println("IndexChangeService::reindexingComplete: Do integrity check.");
							CheckConsistency cc = new CheckConsistency(_icl,_resTable,_isRemote);
							try {
								cc.checkResourceTable();
							} catch (DataAccessException dae){
								System.out.println("Error checking consistency table "+dae);
								dae.printStackTrace();
							}
						} else {
							System.out.println("IndexChangeService::reindexingComplete: Integrity check is not needed. Index was just created.");
						}


						if(!CMIndex.reset && _changedOnDisk) {
							System.out.println("IndexChangeService::reindexingComplete: Working on OS file changes.");
							Enumeration e = _pendingJobs.elements();
							while (e.hasMoreElements()) {
								Runnable r = (Runnable)e.nextElement();								
								_pool.addJob(r);
							}
						} else {
							System.out.println("IndexChangeService::reindexingComplete: Resetting index, so ignoring file changes.");
						}

						try {
							CMIndex.getIndexWriterAndWriteLock();
							CMIndex.finishWrite();
						} catch (DataAccessException dae) {
							dae.printStackTrace();
						}
						
				 }
			 }.start();
			 
				
		 }
		 
		 /**
		  * Drops any queued CMIndex jobs and reopens the index for the new root. On remote
		  * servers, a feed is created with the same send and timeout rules as indexerFinished if
		  * none exists. An existing feed is pointed at the new index directory and name instead.
		  */
		 public void rootDirectoryChanged() {
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++++Root Directory Changed ++++++++++++++++++++++++++++++++++++++");
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++++" + new Date().toString() + " \n");

				if (CMIndex._pool != null)
					CMIndex._pool.clearJobs();
				
				CMIndex.init(false);
				
				if (_isRemote) {
					String hostname;
					hostname = _privServer.getServerId().toString();
					hostname = hostname.replace(':','a');
					System.out.println("Hostname is " + hostname);
					System.out.println("Index directory is "+CMIndex.getIndexFileName());
					System.out.println("Setting server id to " + hostname);
					if( _isf == null) {
						String send =  _privServer.getSetting("sendtoindexserver");
						// A missing setting or "true" in any case enables sending. Any other value
						// leaves the feed uncreated.
						if((send == null) || (send != null && send.toLowerCase().equals("true")) ) {
							String timeout =  _privServer.getSetting("sendtoindexserver.timeout");
							int iTimeout = 10;
							try {
							   if(timeout != null) {
									iTimeout = Integer.parseInt(timeout);
								} else {
									iTimeout = 10;
								}
							} catch (NumberFormatException nfe) {
								iTimeout = 10;
							}							
							System.out.println("The timeout is set to "+iTimeout+" minutes.");
							iTimeout = iTimeout * 60 * 1000;
							_isf = new IndexServerFeed(hostname,CMIndex.getIndexFileName(),hostname, CMIndex.getISForServer(),iTimeout );
							setIndexChanged();
							_isfTimer = new Timer();
							_isfTimer.scheduleAtFixedRate(_isf,TWO_MINUTES,iTimeout);
							CMIndex._isf = _isf;
						}
					} else {
						_isf.setISFName(hostname);
						_isf.setDir(CMIndex.getIndexFileName());
						_isf.setISFId(hostname);
						setIndexChanged();
					}					
				}
				
		 }

	}
}
