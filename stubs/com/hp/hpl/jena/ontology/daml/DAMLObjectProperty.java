// Stand-in for Jena's former DAML+OIL type com.hp.hpl.jena.ontology.daml.DAMLObjectProperty (not in the served Jena): plain, only what the modules use.
package com.hp.hpl.jena.ontology.daml;

import com.hp.hpl.jena.ontology.ObjectProperty;

/**
 * A DAML+OIL object property. Jena 2.6 has no DAML profile registered, so no resource can be viewed as this type and
 * canAs(DAMLObjectProperty.class) answers false.
 */
public interface DAMLObjectProperty extends DAMLProperty, ObjectProperty {
}
