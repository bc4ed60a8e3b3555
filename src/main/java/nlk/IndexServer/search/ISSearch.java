package nlk.IndexServer.search;

/**
 * A search run by the index server on its own thread.
 */
public abstract class ISSearch extends Thread {

	/**
	 * Subclasses put the search in run(), and start() runs it on its own thread.
	 */
	public ISSearch() {
		super();
	}

	public ISSearch(String name) {
		super(name);
	}
}
