// Stand-in for the host program's nlk.base.ProjectAclInfo: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Who may do what in a folder (project): for each account (or principal name) its password and
 * its Vector of permission names ("read", "annotate", "add_modify_delete_resources",
 * "add_folder", "modify_delete_folder", "admin"); whether the folder inherits its parent's
 * permissions; and the defaults for new child folders (1) and other resources (2).
 */
public class ProjectAclInfo implements Serializable, Cloneable {

	public ProjectAclInfo() {
	}

	/**
	 * The ACL of a new folder: its owner ("dummy_owner", to be replaced by the account of the
	 * user) administers it, guests may read it, and it inherits its parent's permissions.
	 */
	public static ProjectAclInfo createDefaultProjectAclInfo() {
		ProjectAclInfo info = new ProjectAclInfo();
		Vector admin = new Vector();
		admin.addElement("admin");
		info.addEntry("dummy_owner", "", admin);
		Vector read = new Vector();
		read.addElement("read");
		info.addEntry("guest", "guest", read);
		info.setInherit(true);
		return info;
	}

	/**
	 * The ACL of a new root folder: no entries, nothing to inherit.
	 */
	public static ProjectAclInfo createEmptyRootProjectAclInfo() {
		ProjectAclInfo info = new ProjectAclInfo();
		info.setInherit(false);
		return info;
	}

	/**
	 * Whether the permission names perms include "admin".
	 */
	public static boolean hasAdmin(Vector perms) {
		return perms != null && perms.contains("admin");
	}

	public void addEntry(String account, String password, Vector perms) {
		_permissions.put(account, perms);
		_passwords.put(account, password == null ? "" : password);
	}

	/**
	 * Adds an entry for an authenticated principal (no password kept).
	 */
	public void addEntry(Principal p, Vector perms) {
		_permissions.put(p.getName(), perms);
	}

	public void removeEntry(String account) {
		_permissions.remove(account);
		_passwords.remove(account);
	}

	public void removeEntry(Principal p) {
		removeEntry(p.getName());
	}

	/**
	 * Gives the entry of oldAccount to account, with the given password.
	 */
	public void replaceEntry(String oldAccount, String account, String password) {
		Vector perms = (Vector) _permissions.remove(oldAccount);
		_passwords.remove(oldAccount);
		if (perms != null)
			addEntry(account, password, perms);
	}

	/**
	 * The permission names of account, or null when it has no entry.
	 */
	public Vector getPermissionsForEntry(String account) {
		return (Vector) _permissions.get(account);
	}

	public Vector getPermissionsForEntry(Principal p) {
		return getPermissionsForEntry(p.getName());
	}

	public void setPermissionsForEntry(String account, Vector perms) {
		_permissions.put(account, perms);
	}

	public String getPasswordForEntry(String account) {
		return (String) _passwords.get(account);
	}

	public void setPasswordForEntry(String account, String password) {
		_passwords.put(account, password);
	}

	/**
	 * All entries: account to Vector of permission names.
	 */
	public Hashtable getPermissions() {
		return _permissions;
	}

	public int getNumberOfAdminPrincipals() {
		int n = 0;
		for (Enumeration e = _permissions.elements(); e.hasMoreElements();)
			if (hasAdmin((Vector) e.nextElement()))
				n++;
		return n;
	}

	public boolean getInherit() {
		return _bInherit;
	}

	public void setInherit(boolean inherit) {
		_bInherit = inherit;
	}

	/**
	 * The default ACL for new child folders (1) or other resources (2); null when the parent
	 * folder's defaults are used.
	 */
	public ProjectAclInfo getDefaultProjectAclInfo(int which) {
		return (ProjectAclInfo) _defaults.get(new Integer(which));
	}

	/** Sets a default ACL (see getDefaultProjectAclInfo); null goes back to the parent's defaults. */
	public void setDefaultProjectAclInfo(int which, ProjectAclInfo info) {
		if (info == null)
			_defaults.remove(new Integer(which));
		else
			_defaults.put(new Integer(which), info);
	}

	/**
	 * A copy whose entries can be changed without changing this one.
	 */
	public Object clone() {
		ProjectAclInfo c = new ProjectAclInfo();
		for (Enumeration e = _permissions.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			c._permissions.put(k, ((Vector) _permissions.get(k)).clone());
		}
		c._passwords = (Hashtable) _passwords.clone();
		c._bInherit = _bInherit;
		for (Enumeration e = _defaults.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			c._defaults.put(k, ((ProjectAclInfo) _defaults.get(k)).clone());
		}
		return c;
	}

	protected Hashtable _permissions = new Hashtable();
	protected Hashtable _passwords = new Hashtable();
	protected boolean _bInherit = true;
	protected Hashtable _defaults = new Hashtable();
}
