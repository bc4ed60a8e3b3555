// Stand-in for the host program's nlk.base.Concept: plain, only the members the modules call.
package nlk.base;

/**
 * A concept of a map.
 */
public class Concept extends Node {

	public Concept() {
		super();
	}

	public Concept(ObjectId id) {
		super(id);
	}

	public Concept(String label) {
		super(label);
	}
}
