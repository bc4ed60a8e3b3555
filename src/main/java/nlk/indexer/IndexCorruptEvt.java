package nlk.indexer;

/**
 * Thrown when the Lucene index at a path cannot be opened or read.
 */
public class IndexCorruptEvt extends Exception {

	private String _indexPath;

	public IndexCorruptEvt(String indexPath) {
		// The path is kept apart, so handlers need not parse the message.
		super("The index at " + indexPath + " is corrupted");
		_indexPath = indexPath;
	}

	/** Returns the path of the corrupted index */
	public String getIndexPath() {
		return _indexPath;
	}
}
