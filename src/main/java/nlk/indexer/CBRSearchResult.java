package nlk.indexer;

/**
 * A hit of a case-based-reasoning search.
 */
public class CBRSearchResult extends SearchResult {

	/**
	 * The name and description are kept by SearchResult; nothing is added here.
	 */
	public CBRSearchResult(String name, String desc) {
		super(name, desc);
	}
}
