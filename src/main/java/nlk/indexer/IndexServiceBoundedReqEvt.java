package nlk.indexer;

import core.base.Module;

import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * A query for one page of hits: numHits hits from hit lastHit on (numHits -1
 * for all the rest), optionally scored with a CMDocScore on the server.
 * Extra parameters (e.g. "accountlist") are carried with put.
 */
public class IndexServiceBoundedReqEvt extends IndexServiceReqEvt {

	protected int _lastHit;
	protected int _numHits;
	protected CMDocScore _cms = null;
	/**
	 * A Hashtable, so put throws on a null key or value.
	 */
	protected Hashtable _params = new Hashtable();

	public IndexServiceBoundedReqEvt(IndexServiceBoundedReqRepEvt reply, Module module,
			ObjectId serverId, String serviceName, String function, Object param,
			String query, int lastHit, int numHits) {
		super(reply, module, serverId, serviceName, function, param, query);
		_lastHit = lastHit;
		// lastHit is the zero-based position of the first hit wanted, as page reads it.
		_numHits = numHits;
	}

	public IndexServiceBoundedReqEvt(IndexServiceBoundedReqRepEvt reply, Module module,
			ObjectId serverId, String serviceName, String function, Object param,
			String query, int lastHit, int numHits, CMDocScore cms) {
		this(reply, module, serverId, serviceName, function, param, query, lastHit, numHits);
		_cms = cms;
	}

	public int getLastHit() {
		return _lastHit;
	}

	public int getNumHits() {
		return _numHits;
	}

	/**
	 * Declared as CMScore to override IndexServiceReqEvt.getCms; null when built without a score.
	 */
	public CMScore getCms() {
		return _cms;
	}

	public Object put(String key, Object value) {
		return _params.put(key, value);
	}

	public Object get(String key) {
		return _params.get(key);
	}
}
