// Stand-in for the host program's nlk.annotate.Annotations: plain, only the members the modules call.
package nlk.annotate;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Resource;

/**
 * The annotations kept with a map: the graphical annotations (AnnotateGraphicalEntity) placed on it.
 */
public class Annotations extends Resource {
	protected Vector _annotationRefs = new Vector();

	public Annotations() {
		super();
	}

	public Enumeration getAnnotationRefs() {
		return ((Vector) _annotationRefs.clone()).elements();
	}
}
