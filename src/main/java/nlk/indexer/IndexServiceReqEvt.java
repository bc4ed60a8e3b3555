package nlk.indexer;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;

/**
 * A query sent to the IndexChangeService of a server, answered with an
 * IndexServiceReqRepEvt. The function names the kind of answer:
 * "QueryLocalIndexServerReq" (ResourceSearchResults), "QueryLocalIndexServerReq2"
 * and "QueryLocalIndexServerReq3" (XML results).
 */
public class IndexServiceReqEvt extends ServiceRequestEvt {

	protected String _queryStr;

	/**
	 * @param reply the reply event to be filled
	 * @param module the module sending the request
	 * @param serverId the server to ask
	 * @param serviceName the name of the service ("SearchService")
	 * @param function the function asked for
	 * @param param a parameter of the service request, or null
	 * @param query the query string
	 */
	public IndexServiceReqEvt(IndexServiceReqRepEvt reply, Module module, ObjectId serverId,
			String serviceName, String function, Object param, String query) {
		super(reply, module, serverId, serviceName, function, param);
		// The query string is kept as given and not parsed here.
		_queryStr = query;
	}

	public String getQueryStr() {
		return _queryStr;
	}

	/** The scoring to use on the server, null for plain Lucene scoring */
	public CMScore getCms() {
		// A plain request never carries a score; IndexServiceBoundedReqEvt overrides this.
		return null;
	}
}
