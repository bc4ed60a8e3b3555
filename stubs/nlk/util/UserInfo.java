// Stand-in for the host program's nlk.util.UserInfo: plain, only the members the modules call.
package nlk.util;

import java.io.Serializable;

/**
 * The user of the program as set in the settings: "user.fullname" (default the name the
 * user logged in to the system with), "user.email", "user.organization", and the account
 * and password used with servers, "user.account" and "user.password" (default guest/guest).
 */
public class UserInfo implements Serializable {

	protected String _name;
	protected String _email;
	protected String _organization;
	protected String _account;
	protected String _password;

	public UserInfo(String name, String email, String organization, String account, String password) {
		_name = name;
		_email = email;
		_organization = organization;
		_account = account;
		_password = password;
	}

	/**
	 * Returns the user given in the settings, or null without settings.
	 */
	public static UserInfo getUserInfo(CMapSettings settings) {
		if (settings == null)
			return null;
		String name = (String) settings.get("user.fullname");
		if (name == null)
			name = System.getProperty("user.name");
		String account = (String) settings.get("user.account");
		String password = (String) settings.get("user.password");
		return new UserInfo(name, orEmpty((String) settings.get("user.email")),
				orEmpty((String) settings.get("user.organization")),
				account == null ? "guest" : account, password == null ? "guest" : password);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public String getName() {
		return _name;
	}

	public String getEmail() {
		return _email;
	}

	public String getOrganization() {
		return _organization;
	}

	public String getAccount() {
		return _account;
	}

	public String getPassword() {
		return _password;
	}
}
