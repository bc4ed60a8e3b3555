// Stand-in for the host program's nlk.exception.InvalidParameterXcp: plain, only the members the modules call.
package nlk.exception;

public class InvalidParameterXcp extends Exception {

	public InvalidParameterXcp() {
		super();
	}

	public InvalidParameterXcp(String msg) {
		super(msg);
	}
}
