// Stand-in for the host program's nlk.base.StyleSheetGroup: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;

/**
 * A named group of named style sheets of a map.
 */
public class StyleSheetGroup implements Serializable {

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * Adds ss to the group as a sheet of the given type.
	 */
	public void addStyleSheet(String type, StyleSheet ss) throws DuplicateElementXcp {
		if (_sheets.contains(ss))
			throw new DuplicateElementXcp("Style sheet already in group: " + ss.getName());
		ss.setType(type);
		ss.setStyleGroup(this);
		_sheets.addElement(ss);
	}

	/**
	 * Takes ss out of the group.
	 */
	public void removeStyleSheet(StyleSheet ss) {
		_sheets.removeElement(ss);
	}

	public Enumeration getAllStyleSheets() {
		return ((Vector) _sheets.clone()).elements();
	}

	protected String _name;
	protected Vector _sheets = new Vector();
}
