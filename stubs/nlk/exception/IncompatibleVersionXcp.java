// Stand-in for the host program's nlk.exception.IncompatibleVersionXcp: plain, only the members the modules call.
package nlk.exception;

public class IncompatibleVersionXcp extends Exception {

	public IncompatibleVersionXcp() {
		super();
	}

	public IncompatibleVersionXcp(String msg) {
		super(msg);
	}
}
