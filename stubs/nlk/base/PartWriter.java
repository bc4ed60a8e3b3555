// Stand-in for the host program's nlk.base.PartWriter: plain, only the members the modules call.
package nlk.base;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes extra parts of a resource when it is saved.
 */
public interface PartWriter {

	/**
	 * Returns the extra parts (PartWriterData) to store with obj, or null for none.
	 */
	public Vector getData(Object obj, Hashtable options);
}
