// Stand-in for the host program's nlk.base.StyleSheet: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Style values under lower-case keys such as "nlk.base.graphicalconcept.text.font.size". A
 * sheet may have a parent: a key the sheet lacks is looked up in the parent chain. A named
 * sheet (with a type and a group) is one of the named styles of a map.
 */
public class StyleSheet implements Serializable {

	/**
	 * The value under key in this sheet or, failing that, in its parent chain; or null.
	 */
	public Object get(String key) {
		for (StyleSheet s = this; s != null; s = s._parent) {
			Object o = s._styles.get(key);
			if (o != null)
				return o;
		}
		return null;
	}

	/**
	 * Stores a value in this sheet; a null value removes the key.
	 */
	public Object put(String key, Object value) {
		if (value == null)
			return _styles.remove(key);
		return _styles.put(key, value);
	}

	public Object remove(String key) {
		return _styles.remove(key);
	}

	/**
	 * The keys of this sheet alone.
	 */
	public Enumeration getKeys() {
		return ((Hashtable) _styles.clone()).keys();
	}

	/**
	 * The keys of this sheet and of its parent chain, each once.
	 */
	public Enumeration getAllKeys() {
		Vector v = new Vector();
		for (StyleSheet s = this; s != null; s = s._parent) {
			for (Enumeration e = s._styles.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				if (!v.contains(k))
					v.addElement(k);
			}
		}
		return v.elements();
	}

	/**
	 * The keys of getAllKeys that start with prefix.
	 */
	public Enumeration getAllKeysStartingWith(String prefix) {
		Vector v = new Vector();
		for (Enumeration e = getAllKeys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			if (k.startsWith(prefix))
				v.addElement(k);
		}
		return v.elements();
	}

	public StyleSheet getParent() {
		return _parent;
	}

	public void setParent(StyleSheet parent) {
		_parent = parent;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * Makes the sheet unnamed again.
	 */
	public void clearName() {
		_name = null;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public void setStyleGroup(StyleSheetGroup group) {
		_group = group;
	}

	protected Hashtable _styles = new Hashtable();
	protected StyleSheet _parent;
	protected String _name;
	protected String _type;
	protected StyleSheetGroup _group;
}
