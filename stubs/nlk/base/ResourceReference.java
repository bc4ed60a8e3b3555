// Stand-in for the host program's nlk.base.ResourceReference: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;

/**
 * Where a resource lives: its server, its folder (project) and its own id.
 */
public class ResourceReference implements Serializable {

	public ResourceReference(ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
		_serverId = serverId;
		_projectId = projectId;
		_resourceId = resourceId;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getProjectId() {
		return _projectId;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	/**
	 * The reference written as "cmap://server/folder/resource".
	 */
	public String getAbsoluteURL() {
		return "cmap://" + _serverId + "/" + _projectId + "/" + _resourceId;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ResourceReference))
			return false;
		ResourceReference r = (ResourceReference) o;
		return String.valueOf(_serverId).equals(String.valueOf(r._serverId))
				&& String.valueOf(_projectId).equals(String.valueOf(r._projectId))
				&& String.valueOf(_resourceId).equals(String.valueOf(r._resourceId));
	}

	public int hashCode() {
		return String.valueOf(_resourceId).hashCode();
	}

	public String toString() {
		return getAbsoluteURL();
	}

	protected ObjectId _serverId;
	protected ObjectId _projectId;
	protected ObjectId _resourceId;
}
