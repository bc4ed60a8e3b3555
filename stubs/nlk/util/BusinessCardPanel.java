// Stand-in for the host program's nlk.util.BusinessCardPanel: plain, only the members the modules call.
package nlk.util;

import javax.swing.JPanel;

/**
 * The panel where the user enters the account details; the modules use its rules for valid
 * accounts and passwords.
 */
public class BusinessCardPanel extends JPanel {

	/**
	 * An account is valid when it is not empty and holds only letters, digits and the
	 * characters . _ - @
	 */
	public static boolean isAccountValid(String account) {
		if (account == null || account.length() == 0)
			return false;
		for (int i = 0; i < account.length(); i++) {
			char c = account.charAt(i);
			if (!Character.isLetterOrDigit(c) && ".-_@".indexOf(c) < 0)
				return false;
		}
		return true;
	}

	/**
	 * A password is valid when it is not empty and holds no white space or control characters.
	 */
	public static boolean isPasswordValid(String password) {
		if (password == null || password.length() == 0)
			return false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isWhitespace(c) || Character.isISOControl(c))
				return false;
		}
		return true;
	}
}
