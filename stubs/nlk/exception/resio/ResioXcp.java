// Stand-in for the host program's nlk.exception.resio.ResioXcp: plain, only the members the modules call.
package nlk.exception.resio;

import edu.uwf.exception.GenericXcp;

/**
 * A failure while reading or writing resources. The code tells what went wrong
 * (e.g. 37 = cancelled, 38 = could not read a resource, 39 = a resource of that name exists,
 * 55 = no permission).
 */
public class ResioXcp extends GenericXcp {

	public static final int EXISTS = 39;

	public ResioXcp(int code, String msg) {
		super(msg);
		_code = code;
	}

	public ResioXcp(int code, Throwable cause) {
		super(cause);
		_code = code;
	}

	public ResioXcp(Throwable cause) {
		super(cause);
		if (cause instanceof ResioXcp)
			_code = ((ResioXcp) cause).getCode();
	}

	public int getCode() {
		return _code;
	}

	protected int _code = 0;
}
