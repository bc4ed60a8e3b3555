// Stand-in for the host program's nlk.util.MIMETypeFileInfoMapper: plain, only the members the modules call.
package nlk.util;

import java.util.Hashtable;

import nlk.base.MIMEType;

/**
 * Maps MIME types to the file name extension of their files (e.g. x-cmap/x-storable to
 * ".cmap"). Modules register their own types.
 */
public class MIMETypeFileInfoMapper {

	/** MIME type text "major/minor" -> extension with its dot */
	private static Hashtable _extensions = new Hashtable();

	static {
		_extensions.put("x-cmap/x-storable", ".cmap");
		_extensions.put("text/html", ".html");
		_extensions.put("text/plain", ".txt");
		_extensions.put("text/xml", ".xml");
		_extensions.put("text/x-url", ".url");
		_extensions.put("image/gif", ".gif");
		_extensions.put("image/jpeg", ".jpg");
		_extensions.put("image/png", ".png");
		_extensions.put("application/pdf", ".pdf");
		_extensions.put("application/msword", ".doc");
		_extensions.put("application/rdf+xml", ".owl");
	}

	/**
	 * Registers the extension (with its dot, e.g. ".tpl") of a MIME type's files.
	 */
	public static void addMIMETypeInfo(String mimeType, String extension) {
		_extensions.put(mimeType, extension);
	}

	/**
	 * Returns the extension of the MIME type's files, or "" when none is known.
	 */
	public static String getFileExtension(MIMEType mimeType) {
		if (mimeType == null)
			return "";
		String ext = (String) _extensions.get(mimeType.toString());
		return ext == null ? "" : ext;
	}
}
