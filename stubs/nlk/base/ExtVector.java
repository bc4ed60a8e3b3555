// Stand-in for the host program's nlk.base.ExtVector: plain, only the members the modules call.
package nlk.base;

import java.util.Vector;

/**
 * A Vector kept as a property value (e.g. the "node_type" tags of a node).
 */
public class ExtVector extends Vector {

	/**
	 * The elements as a plain Vector.
	 */
	public Vector getVector() {
		return this;
	}
}
