// Stand-in for the host program's nlk.exception.DuplicateElementXcp: plain, only the members the modules call.
package nlk.exception;

public class DuplicateElementXcp extends Exception {

	public DuplicateElementXcp() {
		super();
	}

	public DuplicateElementXcp(String msg) {
		super(msg);
	}
}
