// Stand-in for the host program's nlk.annotate.AnnotateGraphicalEntity: plain, only the members the modules call.
package nlk.annotate;

import nlk.base.GraphicalEntity;

/**
 * The graphical form of an annotation on a map; getEntityRef() is its AnnotateEntity.
 */
public class AnnotateGraphicalEntity extends GraphicalEntity {
	public AnnotateGraphicalEntity(AnnotateEntity annotation) {
		super();
		setEntityRef(annotation);
	}
}
