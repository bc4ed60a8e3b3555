// Stand-in for Jena's former DAML+OIL type com.hp.hpl.jena.ontology.daml.DAMLCommon (not in the served Jena): plain, only what the modules use.
package com.hp.hpl.jena.ontology.daml;

import com.hp.hpl.jena.ontology.OntResource;

/**
 * A resource of a DAML+OIL ontology. Jena 2.6 has no DAML profile registered, so no resource can be viewed as this type and
 * canAs(DAMLCommon.class) answers false.
 */
public interface DAMLCommon extends OntResource {
}
