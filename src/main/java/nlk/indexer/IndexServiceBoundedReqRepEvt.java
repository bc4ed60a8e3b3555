package nlk.indexer;

import java.util.Vector;

/**
 * The reply to an IndexServiceBoundedReqEvt: one page of hits, with the
 * number of the last hit taken, the hits refused for lack of permission and
 * the total number of hits, so that the next page can be asked for.
 */
public class IndexServiceBoundedReqRepEvt extends IndexServiceReqRepEvt {

	public int _lastHitNum = 0;
	public int _noPermHits = 0;
	public int _totalHitNum = 0;

	public IndexServiceBoundedReqRepEvt() {
	}

	public IndexServiceBoundedReqRepEvt(String function) {
		super(function);
	}

	public int getLastHitNum() {
		return _lastHitNum;
	}

	public int getNoPermHits() {
		return _noPermHits;
	}

	public int getTotalHitNum() {
		return _totalHitNum;
	}

	/**
	 * The page of XML hits a bounded request asks for: numHits hits from
	 * lastHit on (all the rest when numHits is -1), counted in the hits the
	 * accounts may read. The total and the number refused are read from the
	 * XML of the last hit.
	 */
	public static IndexServiceBoundedReqRepEvt page(String function, Vector xmlHits,
			IndexServiceBoundedReqEvt req) {
		IndexServiceBoundedReqRepEvt rep = new IndexServiceBoundedReqRepEvt(function);
		rep._hits = new Vector();
		rep._lastHitNum = req.getLastHit();
		// No hits: an empty page, totals at zero, last hit unchanged.
		if (xmlHits == null)
			return rep;
		// e.g. 25 hits, lastHit 10, numHits 10: hits 10 to 19 and end 20; numHits -1 takes hits 10
		// to 24.
		int end = (req.getNumHits() < 0) ? xmlHits.size()
				: Math.min(xmlHits.size(), req.getLastHit() + req.getNumHits());
		// A lastHit at or past the end adds no hit.
		for (int i = req.getLastHit(); i < end; i++)
			rep._hits.add(xmlHits.elementAt(i));
		rep._totalHitNum = xmlHits.size();
		if (xmlHits.size() > 0) {
			String last = (String) xmlHits.lastElement();
			// The last XML hit carries total and denied; without them the hit count and 0 are
			// used.
			rep._totalHitNum = number(last, "total", xmlHits.size());
			rep._noPermHits = number(last, "denied", 0);
		}
		// The last hit number moves on only when a hit was taken, so an empty page leaves it at
		// lastHit.
		if (end > req.getLastHit())
			rep._lastHitNum = end;
		return rep;
	}

	private static int number(String xml, String tag, int dflt) {
		String s = XMLResult.getXML(xml, tag);
		// A value that is not a number throws NumberFormatException.
		return (s == null) ? dflt : Integer.parseInt(s);
	}
}
