package nlk.indexer;

import org.apache.lucene.queryParser.QueryParser;

/**
 * A CMQueryParser that also expands wildcards at the start of a word
 * ("*cat"), which the plain parser refuses.
 */
public class CMQueryWildcardParser extends CMQueryParser {

	protected QueryParser createParser() {
		QueryParser qp = super.createParser();
		// A leading wildcard makes Lucene go through every term of the field, so such queries can
		// be slow.
		qp.setAllowLeadingWildcard(true);
		return qp;
	}
}
