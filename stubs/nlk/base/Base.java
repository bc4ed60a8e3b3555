// Stand-in for the host program's nlk.base.Base: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The common root of maps, entities, graphical entities and resource infos: a table of
 * properties that is kept (saved with the object) and a table of transient values that is not.
 */
public class Base implements Serializable {

	/**
	 * Returns the property stored under key, or null.
	 */
	public Object get(Object key) {
		return _hashtable.get(key);
	}

	/**
	 * Stores a property; a null value removes the key. Returns the previous value.
	 */
	public Object put(Object key, Object value) {
		if (value == null)
			return _hashtable.remove(key);
		return _hashtable.put(key, value);
	}

	public Object remove(Object key) {
		return _hashtable.remove(key);
	}

	/**
	 * The keys of the stored properties.
	 */
	public Enumeration getKeys() {
		return ((Hashtable) _hashtable.clone()).keys();
	}

	/**
	 * Returns the transient value stored under key, or null.
	 */
	public Object getTrans(Object key) {
		return transients().get(key);
	}

	/**
	 * Stores a transient value (not saved); a null value removes the key.
	 */
	public Object putTrans(Object key, Object value) {
		if (value == null)
			return transients().remove(key);
		return transients().put(key, value);
	}

	public Object removeTrans(Object key) {
		return transients().remove(key);
	}

	/**
	 * Brings the stored properties up to date before the object is saved. The stand-in keeps
	 * its properties in the table at all times, so there is nothing to copy.
	 */
	public void updateHashtable() {
	}

	/**
	 * Rebuilds the transient values after the object was read back (they are not saved).
	 */
	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
		transients();
	}

	protected Hashtable transients() {
		if (_transients == null)
			_transients = new Hashtable();
		return _transients;
	}

	protected Hashtable _hashtable = new Hashtable();
	protected transient Hashtable _transients = new Hashtable();
}
