// Stand-in for the host program's nlk.base.ProjectAuthenticator: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.PrincipalImpl;

/**
 * Checks accounts against the entries of a folder's ACL.
 */
public class ProjectAuthenticator implements Serializable {

	public ProjectAuthenticator(ProjectAclInfo info) {
		_info = info;
	}

	/**
	 * Of accountsList (each element a Vector [account, password]), the principals whose
	 * account has an entry with that password.
	 */
	public Vector getValidPrincipals(Vector accountsList) {
		Vector valid = new Vector();
		if (_info == null || accountsList == null)
			return valid;
		for (Enumeration e = accountsList.elements(); e.hasMoreElements();) {
			Vector acct = (Vector) e.nextElement();
			String account = (String) acct.elementAt(0);
			String password = acct.size() > 1 ? (String) acct.elementAt(1) : null;
			if (_info.getPermissionsForEntry(account) == null)
				continue;
			String stored = _info.getPasswordForEntry(account);
			if (stored == null || stored.equals(password == null ? "" : password))
				valid.addElement(new PrincipalImpl(account));
		}
		return valid;
	}

	protected ProjectAclInfo _info;
}
