package nlk.indexer;

/**
 * Plain Lucene scoring: the hit keeps its Lucene score.
 */
public class CMLuceneScore extends CMScore {

	/**
	 * Ignores the Document and query set by reset; the score never changes.
	 */
	public float score(float luceneScore) {
		return luceneScore;
	}
}
