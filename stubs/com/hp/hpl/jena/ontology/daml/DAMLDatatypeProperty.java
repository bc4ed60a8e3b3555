// Stand-in for Jena's former DAML+OIL type com.hp.hpl.jena.ontology.daml.DAMLDatatypeProperty (not in the served Jena): plain, only what the modules use.
package com.hp.hpl.jena.ontology.daml;

import com.hp.hpl.jena.ontology.DatatypeProperty;

/**
 * A DAML+OIL datatype property. Jena 2.6 has no DAML profile registered, so no resource can be viewed as this type and
 * canAs(DAMLDatatypeProperty.class) answers false.
 */
public interface DAMLDatatypeProperty extends DAMLProperty, DatatypeProperty {
}
