// Stand-in for the host program's nlk.util.GeneralUtils: plain, only the members the modules call.
package nlk.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Small helpers shared by the modules: logging, text clean-up and the common font and
 * button size of dialogs.
 */
public class GeneralUtils {

	public static final Font FONT_TAHOMA_11 = new Font("Tahoma", Font.PLAIN, 11);

	public static final Dimension BUTTON_SIZE = new Dimension(90, 25);

	public static final String EOL = System.getProperty("line.separator");

	/**
	 * Writes a log line, naming the place it comes from.
	 */
	public static void log(String message, String where) {
		System.out.println(where + ": " + message);
	}

	/**
	 * The same as normalizeString(s, false).
	 */
	public static String normalizeString(String s) {
		return normalizeString(s, false);
	}

	/**
	 * Trims the text and reduces every run of spaces and tabs to one space. Line breaks are
	 * kept (each line cleaned alike) when keepLineBreaks is true, otherwise they become
	 * spaces too. A null text gives null.
	 */
	public static String normalizeString(String s, boolean keepLineBreaks) {
		if (s == null)
			return null;
		s = s.replace("\r\n", "\n").replace('\r', '\n');
		if (!keepLineBreaks)
			return s.replaceAll("\\s+", " ").trim();
		String[] lines = s.split("\n", -1);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].replaceAll("[ \\t\\f]+", " ").trim();
			if (line.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Returns the text cut to at most max characters, the cut marked with "...".
	 */
	public static String noLongerThan(String s, int max) {
		if (s == null || s.length() <= max)
			return s;
		if (max <= 3)
			return s.substring(0, max);
		return s.substring(0, max - 3) + "...";
	}

	/**
	 * Breaks the text into lines of at most width characters, at spaces where possible.
	 * Existing line breaks are kept.
	 */
	public static String wrapText(String s, int width) {
		if (s == null)
			return null;
		StringBuffer out = new StringBuffer();
		String[] lines = s.split("\n", -1);
		for (int l = 0; l < lines.length; l++) {
			if (l > 0)
				out.append('\n');
			String rest = lines[l];
			while (rest.length() > width) {
				int cut = rest.lastIndexOf(' ', width);
				if (cut <= 0) {
					out.append(rest.substring(0, width)).append('\n');
					rest = rest.substring(width);
				} else {
					out.append(rest.substring(0, cut)).append('\n');
					rest = rest.substring(cut + 1);
				}
			}
			out.append(rest);
		}
		return out.toString();
	}

	public static void setFontTahoma11(Component c) {
		c.setFont(FONT_TAHOMA_11);
	}

	/**
	 * Returns "{key1=value1, key2=value2}" with the keys in sorted order.
	 */
	public static String HashtableToString_keysSorted(Hashtable h) {
		if (h == null)
			return "null";
		Object[] keys = h.keySet().toArray();
		String[] names = new String[keys.length];
		Hashtable byName = new Hashtable();
		for (int i = 0; i < keys.length; i++) {
			names[i] = String.valueOf(keys[i]);
			byName.put(names[i], keys[i]);
		}
		Arrays.sort(names);
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(names[i]).append('=').append(h.get(byName.get(names[i])));
		}
		return sb.append('}').toString();
	}
}
