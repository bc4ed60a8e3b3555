package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import edu.uwf.server.Service;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;

/**
 * The module that keeps the index of the local store. When the program has
 * started it registers the IndexChangeService, whose listener follows the
 * store's changes, and hands the listener the store: the index is then built
 * or reopened, and local searches (CMQuery) are answered from it.
 */
public class IndexerMod implements Module {

	public static IndexerMod _this = null;

	/** The strings of the indexer and its searches */
	public I18N _i18n = null;

	private Core _core = null;
	private IndexChangeService _ics = null;

	/** the listeners of the local store's index (IndexChangedListeners) */
	private Vector _listeners = new Vector();

	public IndexerMod() {
		// Each new instance replaces the one getIndexerMod returns; it is null until the first is
		// built.
		_this = this;
	}

	public static IndexerMod getIndexerMod() {
		return _this;
	}

	/**
	 * Adds a listener that is told when the local store can be indexed.
	 */
	public void addListener(IndexChangeService.IndexChangedListener listener) {
		// Only listeners added before initCompleted are told that the store is ready.
		_listeners.add(listener);
	}

	/**
	 * Returns a reader of a resource that the index found. Only resources of
	 * this program's own store can be read; the server id may be in the
	 * index's form (':' written as 'a').
	 * @return the reader, or null when the resource is on another server
	 */
	public ResourceReader getResourceReader(ObjectId sid, ObjectId pid, ObjectId rid,
			String user, String password) throws ResioXcp {
		PrivServer ps = PrivServer.getPrivServer();
		String mySid = ps.getServerId().toString();
		// Both forms are matched, since the index may hold the id with every ':' written as 'a'.
		if (sid.toString().equals(mySid) || sid.toString().equals(mySid.replace(':', 'a')))
			return ps.getResourceReader(pid, rid);
		System.out.println("IndexerMod::getResourceReader: resource " + rid + " is on server "
				+ sid + ", which cannot be read from here");
		// Callers get null for another server's resource and must check for it.
		return null;
	}

	// -- part of Module interface --

	public void initialize(Core core) throws Exception {
		_core = core;
		// _i18n stays null until initialize has run.
		_i18n = new I18N("nlk.indexer.encodings.IndexerMod");
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	public void addEvtHandlers() throws Exception {
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	/**
	 * Starts the IndexChangeService for the local store and tells its
	 * listener that the store is ready (a server's store tells it itself),
	 * which builds or reopens the index.
	 */
	public void initCompleted() {
		_ics = new IndexChangeService();
		// The service is registered before any listener is told the store is ready.
		Service.registerService(IndexChangeService.SERVICE_NAME, _ics);
		for (Enumeration e = _listeners.elements(); e.hasMoreElements();) {
			IndexChangeService.IndexChangedListener l =
				(IndexChangeService.IndexChangedListener) e.nextElement();
			// Every listener gets the local store's resource table, whether or not the store is
			// remote.
			l.reindexingComplete(PrivServer.getPrivServer().getResourceTable());
		}
		// A server's store tells its own listeners, the service's among them.
		if (PrivServer.getPrivServer().isRemote())
			PrivServer.getPrivServer().reindexingComplete();
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
		// An index that was never made ready is not closed.
		if (CMIndex.isReady())
			CMIndex.closeAll();
	}

	public String getName() {
		return "IndexerMod";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Indexes the local store and answers searches on it";
	}

	public String getAuthorAddress() {
		return "maintainer@mail.example";
	}
}
