// Stand-in for the host program's nlk.base.LinkingPhrase: plain, only the members the modules call.
package nlk.base;

/**
 * A linking phrase of a map: the middle of a proposition concept - phrase - concept.
 */
public class LinkingPhrase extends Node {

	public LinkingPhrase() {
		super();
	}

	public LinkingPhrase(ObjectId id) {
		super(id);
	}

	public LinkingPhrase(String label) {
		super(label);
	}

	public LinkingPhrase(ConceptMap cmap, String label) {
		super(label);
		_conceptMap = cmap;
	}
}
