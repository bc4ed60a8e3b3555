// Stand-in for Jena's former DAML+OIL type com.hp.hpl.jena.ontology.daml.DAMLClass (not in the served Jena): plain, only what the modules use.
package com.hp.hpl.jena.ontology.daml;

import com.hp.hpl.jena.ontology.OntClass;

/**
 * A DAML+OIL class. Jena 2.6 has no DAML profile registered, so no resource can be viewed as this type and
 * canAs(DAMLClass.class) answers false.
 */
public interface DAMLClass extends DAMLCommon, OntClass {
}
