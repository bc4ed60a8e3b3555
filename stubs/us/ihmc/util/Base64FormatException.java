// Stand-in for the host program's us.ihmc.util.Base64FormatException: plain, only the members the modules call.
package us.ihmc.util;

/**
 * Thrown when a string is not valid Base64 text.
 */
public class Base64FormatException extends Exception {

	public Base64FormatException(String msg) {
		super(msg);
	}
}
