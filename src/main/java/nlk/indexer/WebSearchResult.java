package nlk.indexer;

/**
 * A hit found on the web rather than in a cmap server's index.
 */
public class WebSearchResult extends SearchResult {

	/**
	 * It has no indexed data, so ResultTableModel shows only its name.
	 */
	public WebSearchResult(String name, String desc) {
		super(name, desc);
	}
}
