// Stand-in for Jena's former DAML+OIL type com.hp.hpl.jena.ontology.daml.DAMLDataInstance (not in the served Jena): plain, only what the modules use.
package com.hp.hpl.jena.ontology.daml;


/**
 * An instance of a DAML+OIL datatype. Jena 2.6 has no DAML profile registered, so no resource can be viewed as this type and
 * canAs(DAMLDataInstance.class) answers false.
 */
public interface DAMLDataInstance extends DAMLInstance {
}
