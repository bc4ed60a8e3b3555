// Stand-in for the host program's edu.uwf.exception.GenericXcp: plain, only the members the modules call.
package edu.uwf.exception;

/**
 * The general exception of the host program. Other exceptions are wrapped in it so that
 * callers and server replies only need to handle one type.
 */
public class GenericXcp extends Exception {

	public GenericXcp() {
		super();
	}

	public GenericXcp(String msg) {
		super(msg);
	}

	public GenericXcp(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}

	/**
	 * Returns the throwable itself when it already is a GenericXcp, otherwise a GenericXcp
	 * wrapping it.
	 */
	public static GenericXcp convertToGeneric(Throwable t) {
		if (t instanceof GenericXcp)
			return (GenericXcp) t;
		return new GenericXcp(t);
	}
}
