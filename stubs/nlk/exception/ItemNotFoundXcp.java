// Stand-in for the host program's nlk.exception.ItemNotFoundXcp: plain, only the members the modules call.
package nlk.exception;

public class ItemNotFoundXcp extends Exception {

	public ItemNotFoundXcp() {
		super();
	}

	public ItemNotFoundXcp(String msg) {
		super(msg);
	}
}
