// Stand-in for the host program's nlk.base.Project: plain, only the members the modules call.
package nlk.base;

/**
 * A folder's own record: label, comment, how it was built, its template, when it was made and
 * its ACL.
 */
public class Project extends Base {

	public Project(String label, String comment, String folderBuilder, String templateUrl, ExtDate created,
			ProjectAclInfo projectAclInfo) {
		_label = label;
		_comment = comment;
		_folderBuilder = folderBuilder;
		_templateUrl = templateUrl;
		_created = created;
		_projectAclInfo = projectAclInfo;
	}

	public ProjectAclInfo getProjectAclInfo() {
		return _projectAclInfo;
	}

	/**
	 * Checks accounts against the folder's ACL.
	 */
	public ProjectAuthenticator getProjectAuthenticator() {
		return new ProjectAuthenticator(_projectAclInfo);
	}

	/**
	 * The folder's permissions as an ACL.
	 */
	public ProjectACL getProjectACL() {
		return new ProjectACL(_projectAclInfo);
	}

	protected String _label;
	protected String _comment;
	protected String _folderBuilder;
	protected String _templateUrl;
	protected ExtDate _created;
	protected ProjectAclInfo _projectAclInfo;
}
