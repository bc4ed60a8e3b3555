// Stand-in for the host program's edu.uwf.utils.AppSettings: plain, only the members the modules call.
package edu.uwf.utils;

import java.util.Hashtable;

/**
 * Application settings: named values (strings and other objects). Values given at start as
 * system properties of the same name are read when a key is not set.
 */
public class AppSettings extends Hashtable {

	/**
	 * Returns the value of a key; a key not set falls back to the system property of that name.
	 */
	public synchronized Object get(Object key) {
		Object value = super.get(key);
		if (value == null && key instanceof String)
			value = System.getProperty((String) key);
		return value;
	}

	/**
	 * Tells whether the value of the key was stored already encrypted, so it must not be
	 * encrypted again. This stand-in keeps every value as it was given, so none is.
	 */
	public boolean wasAlreadyEncrypted(String key) {
		return false;
	}
}
