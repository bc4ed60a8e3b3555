// Stand-in for the host program's us.ihmc.util.Base64Transcoders: plain, only the members the modules call.
package us.ihmc.util;

import java.util.Base64;

/**
 * Converts bytes to Base64 text and back.
 */
public class Base64Transcoders {

	public static String convertByteArrayToB64String(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes Base64 text; line breaks and other white space are skipped.
	 * @throws Base64FormatException if the text is not valid Base64
	 */
	public static byte[] convertB64StringToByteArray(String text) throws java.io.IOException, Base64FormatException {
		try {
			return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new Base64FormatException(e.getMessage());
		}
	}
}
