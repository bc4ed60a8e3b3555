package nlk.indexer;

/**
 * Identifies one running query, so that it can be canceled. Tokens are equal
 * only to themselves.
 */
public class CMQueryToken {

	private static int _next = 0;
	private int _id;

	public CMQueryToken() {
		synchronized (CMQueryToken.class) {
			// Taken under the class lock, so two tokens made at once never share an id.
			_id = _next++;
		}
	}

	public String toString() {
		return "CMQueryToken-" + _id;
	}
}
