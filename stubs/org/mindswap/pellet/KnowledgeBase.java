// Stand-in for the Pellet reasoner's org.mindswap.pellet.KnowledgeBase: plain, only the members the modules call; the work is done by Jena's own OWL rule reasoner.
package org.mindswap.pellet;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.reasoner.ValidityReport;

/**
 * The loaded knowledge base: consistency and its explanation, from the validity report of the
 * Jena inference model.
 */
public class KnowledgeBase {
	protected OntModel _model;
	protected ValidityReport _report;

	public void setModel(OntModel model) {
		_model = model;
		_report = null;
	}

	protected ValidityReport report() {
		if (_report == null && _model != null)
			_report = _model.validate();
		return _report;
	}

	/**
	 * Consistency here is Jena's validity report, which fails only on errors, not warnings; Pellet
	 * decides it with its own complete OWL DL reasoner.
	 */
	public boolean isConsistent() {
		return report() == null || report().isValid();
	}

	/**
	 * @throws RuntimeException with the explanation when the knowledge base is not consistent
	 */
	public void ensureConsistency() {
		if (!isConsistent())
			throw new RuntimeException("Inconsistent ontology: " + getExplanation());
	}

	/** The reasons of the inconsistency, one a line; empty when consistent. */
	public String getExplanation() {
		StringBuffer sb = new StringBuffer();
		for (Iterator i = getExplanationSet().iterator(); i.hasNext();)
			sb.append(i.next()).append('\n');
		return sb.toString();
	}

	/** The reports (errors and warnings) of the validation. */
	public Set getExplanationSet() {
		Set set = new LinkedHashSet();
		if (report() != null)
			for (Iterator i = report().getReports(); i.hasNext();)
				set.add(i.next().toString());
		return set;
	}
}
