// Stand-in for the host program's nlk.base.GraphicalConcept: plain, only the members the modules call.
package nlk.base;

import java.awt.Color;

/**
 * The drawn form of a concept.
 */
public class GraphicalConcept extends GraphicalNode {

	public GraphicalConcept(Concept concept) {
		super(concept);
	}

	public GraphicalConcept(ObjectId id) {
		super(id);
	}

	public Concept getConceptRef() {
		return (Concept) _entity;
	}

	public void setConceptRef(Concept concept) {
		_entity = concept;
	}

	/**
	 * Puts the default concept styles into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		String p = "nlk.base.graphicalconcept.";
		ss.put(p + "text.font.name", "Verdana");
		ss.put(p + "text.font.size", new Integer(12));
		ss.put(p + "text.font.style", new Integer(0));
		ss.put(p + "text.color", new ExtColor(Color.black));
		ss.put(p + "background.color", new ExtColor(237, 244, 246));
		ss.put(p + "line.color", new ExtColor(Color.black));
		ss.put(p + "line.thickness", new Integer(1));
		ss.put(p + "line.type", new Integer(1));
		ss.put(p + "border.shape", new Integer(2));
		ss.put(p + "border.has.shadow", Boolean.FALSE);
		ss.put(p + "insets", new ExtInsets(4, 4, 4, 4));
	}
}
