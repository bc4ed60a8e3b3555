package nlk.indexer.search;

import java.util.Hashtable;

/**
 * The paging state of a search on private servers, kept per site: the last
 * hit received, the hits the site refused for lack of permission, the total
 * number of hits it reported and the number of hits received so far
 * (see CMQuery.searchServerXML).
 */
public class PrivateServerSearchWorker {

	/**
	 * The tables are keyed by site name, so one worker tracks several sites.
	 */
	private String _siteName;
	private Hashtable _lastHit = new Hashtable();
	private Hashtable _noPerm = new Hashtable();
	private Hashtable _totalHits = new Hashtable();
	private Hashtable _numHits = new Hashtable();

	public PrivateServerSearchWorker(String siteName) {
		_siteName = siteName;
	}

	public String getSiteName() {
		return _siteName;
	}

	public synchronized int getLastHitNumber(String site) {
		return get(_lastHit, site);
	}

	public synchronized void setLastHitNumber(String site, int n) {
		_lastHit.put(site, new Integer(n));
	}

	public synchronized int getNoPermNumber(String site) {
		return get(_noPerm, site);
	}

	public synchronized void setNoPermNumber(String site, int n) {
		_noPerm.put(site, new Integer(n));
	}

	public synchronized int getTotalHitNumber(String site) {
		return get(_totalHits, site);
	}

	public synchronized void setTotalHitNumber(String site, int n) {
		_totalHits.put(site, new Integer(n));
	}

	/** true once the site has reported its total number of hits */
	public synchronized boolean getTotalSet(String site) {
		// Tells a reported total of 0 from no total, which getTotalHitNumber cannot do, as both
		// give 0.
		return _totalHits.get(site) != null;
	}

	public synchronized int getNumHits(String site) {
		return get(_numHits, site);
	}

	public synchronized void incNumHits(String site, int n) {
		// Adds to the running count under the lock, so concurrent increments are not lost, e.g.
		// batches of 30 and 15 make 45.
		_numHits.put(site, new Integer(get(_numHits, site) + n));
	}

	private static int get(Hashtable h, String site) {
		Integer i = (Integer) h.get(site);
		// A site never set counts as 0.
		return (i == null) ? 0 : i.intValue();
	}
}
