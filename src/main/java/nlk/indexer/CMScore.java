package nlk.indexer;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;

/**
 * Scores the hits of a query: reset with each hit's Document, then asked for
 * the final score of the hit's Lucene score.
 */
public abstract class CMScore {

	protected Document _doc = null;
	protected String _query = null;
	/**
	 * transient: the searcher is never written when a score is serialized.
	 */
	protected transient IndexSearcher _searcher = null;

	/** Takes the next hit */
	public void reset(Document doc, String query) {
		// Must be called for each hit before score, which reads these fields.
		_doc = doc;
		_query = query;
	}

	/** The searcher that produced the hits */
	public void setIndexSearcher(IndexSearcher searcher) {
		_searcher = searcher;
	}

	/** The final score of the current hit */
	public abstract float score(float luceneScore);
}
