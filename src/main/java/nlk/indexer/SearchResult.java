package nlk.indexer;

import java.io.Serializable;

/**
 * A hit of a search: a name and a description. The kinds of hits are
 * ResourceSearchResult, WebSearchResult and CBRSearchResult.
 */
public abstract class SearchResult implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String _name;
	protected String _desc;

	protected SearchResult(String name, String desc) {
		_name = name;
		_desc = desc;
	}

	public String getName() {
		return _name;
	}

	public String getDesc() {
		return _desc;
	}

	/**
	 * Only the description has a setter; the name, which is also toString, is fixed at
	 * construction.
	 */
	public void setDesc(String desc) {
		_desc = desc;
	}

	public String toString() {
		return _name;
	}
}
