// Stand-in for the host program's nlk.util.URLUTF8Encoder: plain, only the members the modules call.
package nlk.util;

import java.nio.charset.StandardCharsets;

/**
 * Encodes text for use in a URL: letters, digits and "-_.!~*'()" stay, every other
 * character is written as %XX of its UTF-8 bytes.
 */
public class URLUTF8Encoder {

	/**
	 * @param spaceAsPlus write a space as "+" (query form) instead of "%20"
	 * @param encodeSlash encode "/" too (for one path segment, such as a file name)
	 * @return the encoded text, or null for null
	 */
	public static String encode(String s, boolean spaceAsPlus, boolean encodeSlash) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer();
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			char c = (char) b;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "-_.!~*'()".indexOf(c) >= 0 || (c == '/' && !encodeSlash)) {
				sb.append(c);
			} else if (c == ' ' && spaceAsPlus) {
				sb.append('+');
			} else {
				sb.append('%');
				sb.append("0123456789ABCDEF".charAt(b >> 4));
				sb.append("0123456789ABCDEF".charAt(b & 0xf));
			}
		}
		return sb.toString();
	}
}
