package nlk.indexer;

/**
 * Thrown when a lock on the index or on its searcher cannot be acquired.
 */
public class DataAccessException extends Exception {

	/**
	 * cause is the failure of the lock attempt, kept for getCause.
	 */
	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
