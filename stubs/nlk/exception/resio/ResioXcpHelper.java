// Stand-in for the host program's nlk.exception.resio.ResioXcpHelper: plain, only the members the modules call.
package nlk.exception.resio;

/**
 * Turns a ResioXcp into a message for the user.
 */
public class ResioXcpHelper {

	/**
	 * Returns the message of the exception with its code, e.g. "(55) no permission".
	 */
	public static String getErrorMsg(ResioXcp xcp) {
		String msg = xcp.getMessage();
		if (msg == null && xcp.getCause() != null)
			msg = xcp.getCause().toString();
		return "(" + xcp.getCode() + ") " + (msg == null ? "" : msg);
	}
}
