// Stand-in for the host program's nlk.util.ACLXcpHelper: plain, only the members the modules call.
package nlk.util;

/**
 * Travels with a server request and tells how a refusal for lack of permission is handled:
 * by asking the user for another account and trying again, or by passing the refusal on to
 * the caller.
 */
public class ACLXcpHelper {

	protected boolean _askUser;

	/**
	 * @param askUser true to ask the user for another account when the server refuses
	 */
	public ACLXcpHelper(boolean askUser) {
		_askUser = askUser;
	}
}
