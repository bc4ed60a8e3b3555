// Stand-in for the host program's nlk.base.ExtInsets: plain, only the members the modules call.
package nlk.base;

import java.awt.Insets;

/**
 * The inner margins of a node: top, left, bottom, right.
 */
public class ExtInsets extends Insets {

	public ExtInsets(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
	}
}
