// Stand-in for Jena's former DAML+OIL type com.hp.hpl.jena.ontology.daml.DAMLOntology (not in the served Jena): plain, only what the modules use.
package com.hp.hpl.jena.ontology.daml;

import com.hp.hpl.jena.ontology.Ontology;

/**
 * The ontology header of a DAML+OIL document. Jena 2.6 has no DAML profile registered, so no resource can be viewed as this type and
 * canAs(DAMLOntology.class) answers false.
 */
public interface DAMLOntology extends DAMLCommon, Ontology {
}
