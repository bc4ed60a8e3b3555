package nlk.indexer;

/**
 * Told by a BaseIndex of every document added to or deleted from it, and when
 * the index is ready.
 */
public interface BaseIndexListener {

	/**
	 * indexName names the index; the document holds the change and its time.
	 */
	public void documentAdded(String indexName, IndexChangeDocument document);

	public void documentDeleted(String indexName, IndexChangeDocument document);

	public void indexReady(String indexName);
}
