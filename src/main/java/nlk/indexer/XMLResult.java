package nlk.indexer;

import java.util.Iterator;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;

/**
 * Search results as XML strings, the form in which they travel between
 * servers. A result is
 * <pre>
 * &lt;result&gt;&lt;title&gt;...&lt;/title&gt;&lt;description&gt;...&lt;/description&gt;&lt;mimetype&gt;...&lt;/mimetype&gt;
 *   &lt;score&gt;...&lt;/score&gt; ... one element for each stored field ... &lt;/result&gt;
 * </pre>
 */
public class XMLResult {

	/**
	 * The XML of a hit: every stored field of the Document, plus its score, its
	 * position among the hits, the number of hits, the number denied so far and
	 * the query.
	 */
	public static String toXML(Document doc, float score, String query, int pos,
			int total, int denied) {
		StringBuffer sb = new StringBuffer("<result>");
		// No title element is written here; a title appears only if the Document has a stored
		// title field.
		append(sb, "description", doc.get("desc"));
		append(sb, "mimetype", doc.get("mimeType"));
		append(sb, "score", Float.toString(score));
		append(sb, "position", Integer.toString(pos));
		append(sb, "total", Integer.toString(total));
		append(sb, "denied", Integer.toString(denied));
		append(sb, "query", query);
		for (Iterator it = doc.getFields().iterator(); it.hasNext();) {
			Fieldable f = (Fieldable) it.next();
			// Every stored string field becomes an element named after it, so desc and mimeType
			// appear again under their own names. Fields with no string value are left out.
			if (f.isStored() && f.stringValue() != null)
				append(sb, f.name(), f.stringValue());
		}
		sb.append("</result>");
		return sb.toString();
	}

	/** The XML of an error result named by the error key */
	public static String createErrorResult(String error, String desc) {
		StringBuffer sb = new StringBuffer("<result>");
		append(sb, "title", error);
		append(sb, "description", desc);
		append(sb, "mimetype", ResourceSearchResult.ERROR_MIMETYPE);
		append(sb, "score", "0.0");
		sb.append("</result>");
		return sb.toString();
	}

	/** The text of the first element named tag, or null */
	public static String getXML(String xml, String tag) {
		String open = "<" + tag + ">";
		int start = xml.indexOf(open);
		if (start < 0)
			return null;
		start += open.length();
		// A missing close tag gives null, as a missing open tag does.
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0)
			return null;
		return unescape(xml.substring(start, end));
	}

	/** The indexed data of a result as "&lt;field:value&gt;" entries */
	public static String getDefaultRSRInfo(String xml) {
		StringBuffer sb = new StringBuffer();
		int pos = xml.indexOf("<result>");
		// Without a <result> element, the scan starts at the beginning of the string.
		pos = (pos < 0) ? 0 : pos + "<result>".length();
		while (true) {
			int start = xml.indexOf('<', pos);
			// The scan stops at the result's end tag, at the last element, or at a tag with no
			// close; entries read so far are kept.
			if (start < 0 || xml.startsWith("</result>", start))
				break;
			int close = xml.indexOf('>', start);
			if (close < 0)
				break;
			String tag = xml.substring(start + 1, close);
			int end = xml.indexOf("</" + tag + ">", close);
			if (end < 0)
				break;
			// The thumbnail element never enters the info string.
			if (!tag.equals("thumbnail"))
				sb.append("<").append(tag).append(":")
						.append(unescape(xml.substring(close + 1, end))).append("> ");
			// Moves past "</" + tag + ">", the tag's length plus 3, e.g. 8 characters for
			// "</score>".
			pos = end + tag.length() + 3;
		}
		return sb.toString();
	}

	/** The indexed data of a Document as "&lt;field:value&gt;" entries */
	public static String getDefaultRSRInfo(Document doc) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = doc.getFields().iterator(); it.hasNext();) {
			Fieldable f = (Fieldable) it.next();
			// Values go in as stored; the XML variant unescapes them, so both give the same
			// entries.
			if (f.isStored() && f.stringValue() != null && !f.name().equals("thumbnail"))
				sb.append("<").append(f.name()).append(":").append(f.stringValue()).append("> ");
		}
		return sb.toString();
	}

	private static void append(StringBuffer sb, String tag, String value) {
		// A null value writes no element at all, so getXML returns null for that tag.
		if (value == null)
			return;
		sb.append("<").append(tag).append(">").append(escape(value))
				.append("</").append(tag).append(">");
	}

	private static String escape(String s) {
		// & is escaped first so the & of &lt; and &gt; is not escaped again; unescape turns &amp;
		// back last, e.g. "a<b&c" becomes "a&lt;b&amp;c" and back.
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	private static String unescape(String s) {
		return s.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
	}
}
