package nlk.indexer;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.exception.InvalidParameterXcp;

/**
 * A hit that is a resource of a cmap server: its title, description, type,
 * ids, score and thumbnail, plus the indexed data of its Document as
 * "&lt;field:value&gt;" entries (see XMLResult.getDefaultRSRInfo).
 * A result named "finalResult" ends a stream of results.
 */
public class ResourceSearchResult extends SearchResult {

	private static final long serialVersionUID = 1L;

	public static final String ERROR_MIMETYPE = "x-error/x-error";

	private MIMEType _mimeType;
	private String _sid;
	private String _pid;
	private String _rid;
	private Float _score;
	private ImageIcon _icon;
	private String _info;
	private byte[] _thumbnailBytes = null;

	public ResourceSearchResult(String title, String desc, MIMEType mimeType,
			String sid, String pid, String rid, Float score, ImageIcon icon, String info) {
		super(title, desc);
		_mimeType = mimeType;
		_sid = sid;
		_pid = pid;
		_rid = rid;
		_score = score;
		_icon = icon;
		_info = info;
	}

	/**
	 * An error result: its name is the error key and its description the key
	 * of the explanation.
	 */
	public static ResourceSearchResult createErrorResult(String error, String desc)
			throws InvalidParameterXcp {
		// Empty ids, a zero score and an empty info string, so getIndexedData returns null for
		// every field of an error result.
		return new ResourceSearchResult(error, desc, new MIMEType(ERROR_MIMETYPE),
				"", "", "", new Float(0.0), null, "");
	}

	public String getSid() {
		return _sid;
	}

	public String getPid() {
		return _pid;
	}

	public String getRid() {
		return _rid;
	}

	public void setThumbnailBytes(byte[] bytes) {
		_thumbnailBytes = bytes;
	}

	/**
	 * Returns the first indexed value of the field, or null.
	 */
	public String getIndexedData(String field) {
		if (_info == null)
			return null;
		// The colon ends the key, so "field1" does not match "<field10:". With info "<field1:dog>
		// <field2:eats> ", field1 gives "dog".
		String key = "<" + field + ":";
		int start = _info.indexOf(key);
		if (start < 0)
			return null;
		start += key.length();
		// The value runs to the next '>'; with no '>' it runs to the end of the info.
		int end = _info.indexOf(">", start);
		if (end < 0)
			end = _info.length();
		return _info.substring(start, end);
	}
}
