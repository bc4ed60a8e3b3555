package nlk.indexer;

import java.util.Vector;

import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * The reply of the IndexChangeService to an IndexServiceReqEvt: the hits of
 * the query, or the exception that stopped it.
 */
public class IndexServiceReqRepEvt extends ServiceRequestRepEvt {

	/** the hits (ResourceSearchResults, or XML strings for the XML requests) */
	public Vector _hits = null;

	/** the name of the function answered */
	public String _function = null;

	/**
	 * Leaves _function and _hits null, so readers must allow for null.
	 */
	public IndexServiceReqRepEvt() {
	}

	public IndexServiceReqRepEvt(String function) {
		_function = function;
	}
}
