package nlk.indexer;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * The analyzer of the concept-map index: the standard tokenizer, lower-cased,
 * without the standard English stop words, so that linking phrases such as
 * "is a" or "has" stay searchable. Only the indexer's own stop words are
 * removed.
 */
public class CMapAnalyzer extends Analyzer {

	private static final String[] STOP_WORDS = {"apofls", "fjjfsl", "9ewfls"};

	public TokenStream tokenStream(String fieldName, Reader reader) {
		// CMQueryParser parses queries with this analyzer, so changing it changes what queries
		// match.
		TokenStream result = new StandardTokenizer(reader);
		result = new StandardFilter(result);
		result = new LowerCaseFilter(result);
		// Stop words are removed after lower-casing, so they are matched against lower-case
		// tokens.
		result = new StopFilter(result, STOP_WORDS);
		return result;
	}
}
