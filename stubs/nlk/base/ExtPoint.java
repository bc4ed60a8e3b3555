// Stand-in for the host program's nlk.base.ExtPoint: plain, only the members the modules call.
package nlk.base;

import java.awt.Point;

/**
 * A point of a map (e.g. a control point of a connection).
 */
public class ExtPoint extends Point {

	public ExtPoint(int x, int y) {
		super(x, y);
	}
}
