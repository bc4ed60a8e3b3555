package nlk.indexer;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * A notification rule: the user with the given account wants to be told when
 * the condition (e.g. "added", "modified") is raised on a resource of a
 * server. A folder's rule also fires for the resources under it.
 */
public class Rule implements Serializable {

	private static final long serialVersionUID = 1L;

	private ObjectId _serverId;
	private ObjectId _resourceId;
	private String _condition;
	private String _account;

	public Rule(ObjectId serverId, ObjectId resourceId, String condition, String account) {
		_serverId = serverId;
		_resourceId = resourceId;
		_condition = condition;
		_account = account;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	/** true when the rule asks for this condition on this resource */
	public boolean matches(ObjectId resourceId, String condition) {
		// Exact match on resource id and condition only; the server and account are not compared
		// here.
		return _resourceId.equals(resourceId) && _condition.equals(condition);
	}

	public String getAccount() {
		return _account;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Rule))
			return false;
		Rule r = (Rule) o;
		return _serverId.equals(r._serverId) && _resourceId.equals(r._resourceId)
				&& _condition.equals(r._condition) && _account.equals(r._account);
	}

	public int hashCode() {
		// Built from fields that equals also compares, so equal rules always hash alike.
		return _resourceId.hashCode() ^ _condition.hashCode() ^ _account.hashCode();
	}

	public String toString() {
		return _condition + " on " + _resourceId + " for " + _account;
	}
}
