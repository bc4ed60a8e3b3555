// Stand-in for the host program's nlk.autolayout.RestoreInfoEdge: plain, only the members the modules call.
package nlk.autolayout;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The object of a graph edge that keeps the bend points of the connection it becomes.
 */
public class RestoreInfoEdge {
	protected Vector _points = new Vector();

	public RestoreInfoEdge() {
	}

	/** The bend points (java.awt.Point), in order. */
	public Enumeration getPoints() {
		return _points.elements();
	}
}
