// Stand-in for the host program's nlk.acl.NewCmapACLManager: plain, only the members the modules call.
package nlk.acl;

import java.security.Permission;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectACL;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;

/**
 * Checks the access lists of the folders of the local store.
 */
public class NewCmapACLManager
{
	/** ResioXcp code of a refused permission */
	public static final int NO_PERMISSION = 55;

	/**
	 * Finds an account that holds the permission on the folder. The folder's own access list is
	 * asked first; a folder whose list names none of the accounts inherits from its parent,
	 * unless it blocks inheritance, in which case only "admin" is taken from above.
	 * @param accounts Vector of [account, password] Vectors
	 * @return the principal of the account that has the permission
	 * @throws ResioXcp code 55 when no account has it
	 */
	public static Principal checkPermission(Vector accounts, String permission, ObjectId folderId)
		throws ResioXcp
	{
		PermissionImpl admin = new PermissionImpl("admin");
		PermissionImpl wanted = new PermissionImpl(permission);
		boolean inheritBlocked = false;
		ObjectId cur = folderId;
		PrivServer ps = PrivServer.getPrivServer();
		while (cur != null) {
			Project project = ProjectManager.getProject(cur);
			ProjectACL acl = project.getProjectACL();
			boolean found = false;
			Enumeration principals = project.getProjectAuthenticator().getValidPrincipals(accounts).elements();
			while (principals.hasMoreElements()) {
				Principal p = (Principal)principals.nextElement();
				Enumeration perms = acl.getPermissions(p);
				while (perms.hasMoreElements()) {
					found = true;
					Permission perm = (Permission)perms.nextElement();
					if (perm.equals(admin) || (!inheritBlocked && perm.equals(wanted)))
						return p;
				}
			}
			if (found)
				break;
			if (!acl.getInheritFromParentACL())
				inheritBlocked = true;
			cur = cur.equals(ps.getRootFolderId()) ? null : ps.getResourceInfo(cur).getCachedProjectId();
		}
		throw new ResioXcp(NO_PERMISSION, "No " + permission + " permission on folder " + folderId);
	}
}
