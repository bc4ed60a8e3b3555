// Stand-in for the host program's nlk.exception.VersionMismatchXcp: plain, only the members the modules call.
package nlk.exception;

public class VersionMismatchXcp extends Exception {

	public VersionMismatchXcp() {
		super();
	}

	public VersionMismatchXcp(String msg) {
		super(msg);
	}
}
