// Stand-in for the Pellet reasoner's org.mindswap.pellet.jena.OWLReasoner: plain, only the members the modules call; the work is handed to Jena's own OWL rule reasoner.
package org.mindswap.pellet.jena;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.mindswap.pellet.KnowledgeBase;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

/**
 * OWL reasoning over a loaded model through Jena's OWL micro rule reasoner.
 */
public class OWLReasoner {
	protected OntModel _infModel;
	protected KnowledgeBase _kb = new KnowledgeBase();

	public void load(Model model) {
		// Jena's OWL Micro rule set is incomplete, so this stub infers fewer classes and instances
		// than Pellet's complete OWL DL reasoner.
		_infModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM_MICRO_RULE_INF, model);
		_kb.setModel(_infModel);
	}

	public KnowledgeBase getKB() {
		return _kb;
	}

	/**
	 * The named classes of the loaded model, with the inferred ones, the types of its individuals,
	 * owl:Thing and owl:Nothing; without the classes of the RDF, RDFS and OWL vocabularies that the rule reasoner adds.
	 */
	public Set getClasses() {
		Set classes = new HashSet();
		for (Iterator i = _infModel.listNamedClasses(); i.hasNext();) {
			Resource c = (Resource) i.next();
			String ns = c.getNameSpace();
			if (c.equals(OWL.Thing) || c.equals(OWL.Nothing)
					|| !(ns.equals(RDF.getURI()) || ns.equals(RDFS.getURI()) || ns.equals(OWL.getURI())))
				classes.add(c);
		}
		// as Pellet does, a resource used as the type of an individual counts as a class
		for (Iterator i = _infModel.listObjectsOfProperty(RDF.type); i.hasNext();) {
			RDFNode c = (RDFNode) i.next();
			String ns = c.isURIResource() ? ((Resource) c).getNameSpace() : null;
			if (ns != null && !(ns.equals(RDF.getURI()) || ns.equals(RDFS.getURI()) || ns.equals(OWL.getURI())))
				classes.add(c);
		}
		return classes;
	}

	/** The resources that are (directly or by inference) of the given class. */
	public Set getInstances(Resource c) {
		return _infModel.listSubjectsWithProperty(RDF.type, c).toSet();
	}
}
