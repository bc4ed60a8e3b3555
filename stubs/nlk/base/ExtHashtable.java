// Stand-in for the host program's nlk.base.ExtHashtable: plain, only the members the modules call.
package nlk.base;

import java.util.Hashtable;

/**
 * A Hashtable kept as a property value (e.g. a map's prefix to name-space table).
 */
public class ExtHashtable extends Hashtable {
}
