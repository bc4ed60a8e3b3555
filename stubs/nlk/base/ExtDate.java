// Stand-in for the host program's nlk.base.ExtDate: plain, only the members the modules call.
package nlk.base;

import java.util.Date;

/**
 * A point in time (now, when made with no argument).
 */
public class ExtDate extends Date {

	public ExtDate() {
		super();
	}

	public ExtDate(long time) {
		super(time);
	}
}
