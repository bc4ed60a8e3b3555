// Stand-in for the host program's core.util.graphics.CoreGraphicsUtils: plain, only the members the modules call.
package core.util.graphics;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Geometry helpers.
 */
public class CoreGraphicsUtils
{
	/**
	 * @return the point halfway between the two points
	 */
	public static Point2D getMidPoint(Point first, Point second)
	{
		return new Point2D.Double((first.getX() + second.getX()) / 2.0,
			(first.getY() + second.getY()) / 2.0);
	}
}
