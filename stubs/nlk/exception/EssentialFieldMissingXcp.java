// Stand-in for the host program's nlk.exception.EssentialFieldMissingXcp: plain, only the members the modules call.
package nlk.exception;

public class EssentialFieldMissingXcp extends Exception {

	public EssentialFieldMissingXcp() {
		super();
	}

	public EssentialFieldMissingXcp(String msg) {
		super(msg);
	}
}
