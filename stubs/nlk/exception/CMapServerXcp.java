// Stand-in for the host program's nlk.exception.CMapServerXcp: plain, only the members the modules call.
package nlk.exception;

/**
 * A failure on the server side, with a numeric code.
 */
public class CMapServerXcp extends Exception {

	public CMapServerXcp(int code, String msg) {
		super(msg);
		_code = code;
	}

	public int getCode() {
		return _code;
	}

	protected int _code;
}
