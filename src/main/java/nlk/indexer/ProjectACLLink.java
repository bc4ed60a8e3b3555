package nlk.indexer;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;

/**
 * A folder's place in the ACL tree: the folder's ProjectACL, as it was when
 * the link was made, and the id of its parent folder (null for the root).
 * Kept in the MasterACL, which is serialized with the index, so that
 * permissions can be checked where the store itself is not at hand.
 */
public class ProjectACLLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private ObjectId _folderId;
	private ObjectId _parentFolderId = null;
	private ProjectACL _projectACL = null;

	public ProjectACLLink(ObjectId folderId) {
		_folderId = folderId;
		try {
			// Any failure here leaves the ACL, and possibly the parent id, null; the link is still
			// made.
			_projectACL = ProjectManager.getProject(folderId).getProjectACL();
			PrivServer ps = PrivServer.getPrivServer();
			// The root folder has no parent, so its parent id stays null.
			if (!folderId.equals(ps.getRootFolderId()))
				_parentFolderId = ps.getResourceInfo(folderId).getCachedProjectId();
		} catch (Exception e) {
			System.out.println("ProjectACLLink: cannot read the ACL of folder " + folderId + ": " + e);
		}
	}

	public ProjectACL getProjectACL() {
		return _projectACL;
	}

	public ObjectId getParentFolderId() {
		return _parentFolderId;
	}
}
