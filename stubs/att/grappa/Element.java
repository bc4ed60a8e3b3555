// Stand-in for the Grappa graph library's att.grappa.Element: plain, only the members the modules call.
package att.grappa;

import java.util.Hashtable;

/**
 * A named node, edge or subgraph with its dot attributes.
 */
public abstract class Element {
	protected String _name;
	protected Hashtable _attributes = new Hashtable();
	protected Subgraph _subgraph;

	protected Element(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * @return Grappa.NODE, Grappa.EDGE or Grappa.SUBGRAPH
	 */
	public abstract int getType();

	String getAttr(String key) {
		return (String) _attributes.get(key);
	}
}
