package nlk.indexer;

import java.util.Vector;

/**
 * Receives the results of a search as they come in.
 */
public interface ResultListener {

	/** One result */
	public void addResult(SearchResult result);

	/** A batch of results */
	public void addResult(Vector results);
}
