// Stand-in for the Grappa graph library's att.grappa.Node: plain, only the members the modules call.
package att.grappa;

/**
 * A graph node; its centre and size come from the dot attributes pos, width and height.
 */
public class Node extends Element {
	Node(String name) {
		super(name);
	}

	public int getType() {
		return Grappa.NODE;
	}
}
