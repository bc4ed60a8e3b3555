// Stand-in for the host program's nlk.util.URLModifier: plain, only the members the modules call.
package nlk.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Adjusts resource URLs before they are handed to other programs.
 */
public class URLModifier {

	/**
	 * Marks a server URL as opened by an external viewer by adding the query parameter
	 * "external=true", so the server sends the resource itself. Other URLs (e.g. file URLs)
	 * are returned as they are.
	 */
	public static URL addExternalQueryParam(URL url) throws MalformedURLException {
		String protocol = url.getProtocol();
		if (!protocol.equals("http") && !protocol.equals("https"))
			return url;
		String s = url.toString();
		String sep = url.getQuery() == null ? "?" : "&";
		return new URL(s + sep + "external=true");
	}

	/**
	 * Rewrites a file URL into the proper form for the platform (e.g. "file://C:\a b" or
	 * "file:////home/x" become "file:/C:/a%20b" and "file:/home/x"). Other URLs are returned as
	 * they are.
	 */
	public static URL fixResourceURL(URL url) throws MalformedURLException {
		if (!url.getProtocol().equals("file"))
			return url;
		try {
			return new File(url.toURI()).toURI().toURL();
		} catch (Exception notAProperURI) {
			// e.g. back slashes or a drive letter taken as the host: rebuilt from the text below
		}
		String path = url.toString().substring("file:".length());
		path = path.replace('\\', '/');
		while (path.startsWith("//"))
			path = path.substring(1);
		// A Windows drive may have been taken as the host: file://C:/x
		if (path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':')
			path = path.substring(1);
		return new File(path).toURI().toURL();
	}
}
