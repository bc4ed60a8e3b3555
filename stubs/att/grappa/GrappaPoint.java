// Stand-in for the Grappa graph library's att.grappa.GrappaPoint: plain, only the members the modules call.
package att.grappa;

import java.awt.geom.Point2D;

/**
 * A point in graph coordinates (dot points, y growing downward as drawn).
 */
public class GrappaPoint extends Point2D.Double {
	public GrappaPoint(double x, double y) {
		super(x, y);
	}
}
