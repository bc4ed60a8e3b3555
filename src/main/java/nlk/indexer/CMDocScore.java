package nlk.indexer;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Scores a hit by its Document: a hit whose concepts or title hold a word of
 * the query ranks above one that has the word only elsewhere (in a
 * description, a linking phrase or a comment). Sent with a request so that
 * another server scores its hits the same way.
 */
public class CMDocScore extends CMScore implements Serializable {

	private static final long serialVersionUID = 1L;

	/** factor for a query word found in the concept labels or the title */
	public static final float CONCEPT_BOOST = 1.5f;

	public float score(float luceneScore) {
		// Without a hit or a query, the Lucene score is kept.
		if (_doc == null || _query == null)
			return luceneScore;
		String concepts = _doc.get("concepts");
		String title = _doc.get("title");
		// Padding with spaces makes only whole words match; the title is lower-cased like the
		// query.
		String text = ((concepts == null) ? "" : concepts) + " "
				+ ((title == null) ? "" : title.toLowerCase());
		StringTokenizer st = new StringTokenizer(_query.toLowerCase(), " \t\"():+-!");
		while (st.hasMoreTokens()) {
			String word = st.nextToken();
			// field:term tokens are skipped, and the first match boosts once, e.g. 2.0 becomes
			// 3.0.
			if (word.indexOf(':') < 0 && word.length() > 0
					&& (" " + text + " ").indexOf(" " + word + " ") >= 0)
				return luceneScore * CONCEPT_BOOST;
		}
		return luceneScore;
	}
}
