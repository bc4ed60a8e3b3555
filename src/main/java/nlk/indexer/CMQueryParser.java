package nlk.indexer;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Parses a query string for the concept-map index. Words without a field
 * search the "words" field, which holds the name, description, keywords and,
 * for a map, its concept and linking-phrase labels. The id fields, which are
 * indexed without analysis, are searched with their text as it is.
 */
public class CMQueryParser {

	public static final String DEFAULT_FIELD = "words";

	/** fields indexed NOT_ANALYZED by DocumentBuilder */
	private static final String[] EXACT_FIELDS = {
		"sid", "pid", "rid", "origrid", "parents", "url", "shorturl", "folderPath",
		"created", "modified", "addtime", "hasThumbnail"
	};

	public CMQueryParser() {
	}

	/**
	 * Returns the Query, or null when the string cannot be parsed.
	 */
	public Query parse(String query) {
		try {
			// A new parser for each call, so calls never share parser state.
			return createParser().parse(query);
		} catch (ParseException pe) {
			System.out.println("CMQueryParser::parse: cannot parse " + query);
			// Callers get null instead of an exception and must check for it.
			return null;
		}
	}

	protected QueryParser createParser() {
		return new QueryParser(DEFAULT_FIELD, new CMapAnalyzer()) {
			// The text of an id field is one term as typed, not split or lower-cased by the
			// analyzer.
			protected Query getFieldQuery(String field, String queryText) throws ParseException {
				if (isExactField(field))
					return new TermQuery(new Term(field, queryText));
				return super.getFieldQuery(field, queryText);
			}
		};
	}

	/**
	 * The field name must match exactly, with its case.
	 */
	protected static boolean isExactField(String field) {
		for (int i = 0; i < EXACT_FIELDS.length; i++)
			if (EXACT_FIELDS[i].equals(field))
				return true;
		return false;
	}
}
