// Stand-in for the host program's nlk.base.Authentication: plain, only the members the modules call.
package nlk.base;

import java.security.Principal;

import nlk.exception.resio.ResioXcp;

/**
 * The ways accounts can be checked. This machine has the standard way (accounts and passwords
 * kept in the folders' ACLs) and no LDAP directory.
 */
public class Authentication {

	public static final int AUTHENTICATION_STANDARD = 1;
	public static final int AUTHENTICATION_LDAP = 2;

	public static boolean modeSupported(int mode) {
		return mode == AUTHENTICATION_STANDARD;
	}

	/**
	 * Checks an account with the LDAP directory. There is none here, so this always fails with
	 * code 55 (no such account).
	 */
	public static Principal authenticateUser(String account, String password) throws ResioXcp {
		throw new ResioXcp(55, "No LDAP directory to authenticate " + account);
	}
}
