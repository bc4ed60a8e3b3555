// Stand-in for Jena's former DAML+OIL type com.hp.hpl.jena.ontology.daml.DAMLRestriction (not in the served Jena): plain, only what the modules use.
package com.hp.hpl.jena.ontology.daml;

import com.hp.hpl.jena.ontology.Restriction;

/**
 * A DAML+OIL property restriction. Jena 2.6 has no DAML profile registered, so no resource can be viewed as this type and
 * canAs(DAMLRestriction.class) answers false.
 */
public interface DAMLRestriction extends DAMLClass, Restriction {
}
