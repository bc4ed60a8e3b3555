/*
 * Holds the server, project and resource ObjectIds that together locate one resource, given
 * directly or read from a ResourceInfo or ResourceReference. Each constructor ends by calling
 * checkIds, so a built instance never holds a null id.
 */
package nlk.mom;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;

/**
 * This class contains serverId, projectId, and resourceId objects for a given
 * resource.
 */
public class ResIdCombo {
	
	private ObjectId _sid;
	private ObjectId _fid;
	private ObjectId _rid;

	
	public ResIdCombo(ObjectId sid, ObjectId fid, ObjectId rid) {
		_sid = sid;
		_fid = fid;
		_rid = rid;
		checkIds();
	}

	protected ResIdCombo(ResourceInfo r) {
		if (r == null) {
			throw new IllegalArgumentException("Null ResourceInfo constructing ResIdCombo");
		}
		// A ResourceInfo supplies its server and project ids from its cached values, while the
		// resource id is its own.
		_sid = r.getCachedServerId();
		_fid = r.getCachedProjectId();
		_rid = r.getResourceId();
		checkIds();
	}

	protected ResIdCombo(ResourceReference r) {
		if (r == null) {
			throw new IllegalArgumentException("Null ResourceReference constructing ResIdCombo");
		}
		_sid = r.getServerId();
		_fid = r.getProjectId();
		_rid = r.getResourceId();
		checkIds();
	}

	/**
	 * Rejects any null id and reports all three values, which lets toString dereference each field
	 * without a check.
	 */
	private void checkIds() {
		if ((_sid == null) || (_fid == null) || (_rid == null)) {
			throw new IllegalArgumentException("Null argument(s) constructing ResIdCombo:" +
				"\n\tsid=" + _sid + "\n\tfid=" + _fid + "\n\trid=" + _rid);
		}
	}

	
	public ObjectId sid() { return _sid; }
	public ObjectId fid() { return _fid; }
	public ObjectId rid() { return _rid; }

	@Override
	public String toString() {
		return "\tsid: " + _sid.toString() + "\n" +
				"\tfid: " + _fid.toString() + "\n" +
				"\trid: " + _rid.toString();
	}
	
	
}
