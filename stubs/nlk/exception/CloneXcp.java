// Stand-in for the host program's nlk.exception.CloneXcp: plain, only the members the modules call.
package nlk.exception;

public class CloneXcp extends Exception {

	public CloneXcp() {
		super();
	}

	public CloneXcp(String msg) {
		super(msg);
	}
}
