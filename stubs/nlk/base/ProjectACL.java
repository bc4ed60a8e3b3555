// Stand-in for the host program's nlk.base.ProjectACL: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.PermissionImpl;

/**
 * A folder's permissions as an access control list.
 */
public class ProjectACL implements Serializable {

	public ProjectACL(ProjectAclInfo info) {
		_info = info;
	}

	/**
	 * The permissions (PermissionImpl) the folder grants to p; empty when none.
	 */
	public Enumeration getPermissions(Principal p) {
		Vector perms = new Vector();
		Vector names = _info == null ? null : _info.getPermissionsForEntry(p.getName());
		if (names != null)
			for (Enumeration e = names.elements(); e.hasMoreElements();)
				perms.addElement(new PermissionImpl((String) e.nextElement()));
		return perms.elements();
	}

	/**
	 * Whether the folder also grants what its parent grants.
	 */
	public boolean getInheritFromParentACL() {
		return _info == null || _info.getInherit();
	}

	protected ProjectAclInfo _info;
}
