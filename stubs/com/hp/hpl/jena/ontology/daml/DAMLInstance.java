// Stand-in for Jena's former DAML+OIL type com.hp.hpl.jena.ontology.daml.DAMLInstance (not in the served Jena): plain, only what the modules use.
package com.hp.hpl.jena.ontology.daml;

import com.hp.hpl.jena.ontology.Individual;

/**
 * An instance of a DAML+OIL class. Jena 2.6 has no DAML profile registered, so no resource can be viewed as this type and
 * canAs(DAMLInstance.class) answers false.
 */
public interface DAMLInstance extends DAMLCommon, Individual {
}
