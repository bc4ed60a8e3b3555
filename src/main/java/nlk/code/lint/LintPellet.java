package nlk.code.lint;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.reasoner.ValidityReport;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;

/**
 * An ontology with a reasoner over it, for the lint window and the ontology
 * contents views: it checks the consistency of an exported ontology, answers
 * SPARQL queries, and gives the inferred super classes, instances and
 * properties of a class. The reasoning is done by Jena's OWL rule reasoner.
 */
public class LintPellet
{
	/** The ontology as read or given, without inferences. */
	public Model model;

	/** The ontology with the reasoner's inferences. */
	private OntModel _pelletModel;

	public LintPellet()
	{
	}

	/**
	 * Takes the given ontology and puts the reasoner over it. The ontology's
	 * imports are used as they are already loaded, not fetched again.
	 */
	public void loadModel(Model m)
	{
		model = m;
		OntDocumentManager dm = new OntDocumentManager();
		// The ontology's owl:imports are not fetched, so only the statements already in m are
		// reasoned over.
		dm.setProcessImports(false);
		// The spec is copied first, so setting a document manager leaves the shared
		// OWL_MEM_MICRO_RULE_INF spec unchanged.
		OntModelSpec spec = new OntModelSpec(OntModelSpec.OWL_MEM_MICRO_RULE_INF);
		spec.setDocumentManager(dm);
		_pelletModel = ModelFactory.createOntologyModel(spec, m);
	}

	/**
	 * Returns the ontology with the inferences.
	 */
	public OntModel getPelletModel()
	{
		return _pelletModel;
	}

	/**
	 * Runs the reasoner on the whole ontology now, so that later questions
	 * about the class hierarchy are answered at once.
	 */
	public void classifyModel()
	{
		// prepare runs the rule engine now rather than on the first query, which then answers
		// without that delay.
		_pelletModel.prepare();
	}

	/**
	 * Reads the ontology file (its imports are not fetched), checks it and
	 * returns the result as HTML: whether it is consistent, the reasoner's
	 * reports, and the classes that can have no instance.
	 * @param fileUri the file's URI, e.g. file:/tmp/tmpSav.owl
	 */
	public String checkOntology(String fileUri)
	{
		OntDocumentManager dm = new OntDocumentManager();
		dm.setProcessImports(false);
		// The file is read without a reasoner; loadModel then puts the rule reasoner over it.
		OntModelSpec spec = new OntModelSpec(OntModelSpec.OWL_MEM);
		spec.setDocumentManager(dm);
		OntModel om = ModelFactory.createOntologyModel(spec, null);
		om.read(fileUri);
		// This replaces model and _pelletModel, so any ontology loaded before is dropped.
		loadModel(om);

		StringBuffer html = new StringBuffer("<html><body>");
		// A set, because a class can be named both by a report and by the owl:Nothing hierarchy
		// and must be listed once.
		Set unsat = new HashSet();
		ValidityReport report = _pelletModel.validate();
		if (report.isValid())
			html.append("<b>The ontology is consistent.</b><br>");
		else
			html.append("<b><font color=\"red\">The ontology is inconsistent.</font></b><br>");
		for (Iterator it = report.getReports(); it.hasNext();)
		{
			ValidityReport.Report r = (ValidityReport.Report) it.next();
			html.append(r.isError() ? "Error: " : "Warning: ");
			// Escaping comes before the newlines become <br>, or the inserted tags would be
			// escaped too.
			html.append(escape(r.getType() + " " + r.getDescription()).replaceAll("\n", "<br>")).append("<br>");
			// the reasoner names the class that can have no instance
			if (r.getType().indexOf("Inconsistent class") >= 0 && r.getExtension() instanceof Resource
					&& ((Resource) r.getExtension()).isURIResource())
				unsat.add(((Resource) r.getExtension()).getURI());
		}

		// so can a named class below owl:Nothing
		OntClass nothing = _pelletModel.getOntClass(OWL.Nothing.getURI());
		// getOntClass returns null when the ontology does not mention owl:Nothing.
		if (nothing != null)
		{
			for (ExtendedIterator it = nothing.listEquivalentClasses(); it.hasNext();)
			{
				OntClass c = (OntClass) it.next();
				// Under the reasoner owl:Nothing is its own equivalent and subclass, so it is
				// skipped; anonymous classes have no URI to list.
				if (!c.isAnon() && !c.equals(nothing))
					unsat.add(c.getURI());
			}
			for (ExtendedIterator it = nothing.listSubClasses(); it.hasNext();)
			{
				OntClass c = (OntClass) it.next();
				if (!c.isAnon() && !c.equals(nothing))
					unsat.add(c.getURI());
			}
		}
		if (unsat.isEmpty())
			html.append("No unsatisfiable classes.<br>");
		else
		{
			html.append("<b>Unsatisfiable classes:</b><ul>");
			for (Iterator it = unsat.iterator(); it.hasNext();)
				html.append("<li>").append(escape(shortForm((String) it.next()))).append("</li>");
			html.append("</ul>");
		}
		html.append("</body></html>");
		return html.toString();
	}

	/**
	 * Runs a SPARQL query on the ontology with its inferences.
	 * @return the answer as HTML: a table for SELECT, yes or no for ASK, the
	 * triples for CONSTRUCT and DESCRIBE, or the error message
	 */
	public String performQuery(String sparql)
	{
		// Stays null when the query fails to parse, so finally closes only an execution that was
		// created.
		QueryExecution qe = null;
		try
		{
			// A syntax error throws here and comes back as the "Query failed" page.
			Query query = QueryFactory.create(sparql);
			qe = QueryExecutionFactory.create(query, _pelletModel);
			StringBuffer html = new StringBuffer("<html><body>");
			if (query.isSelectType())
			{
				ResultSet rs = qe.execSelect();
				List vars = rs.getResultVars();
				html.append("<table border=\"1\"><tr>");
				for (int i = 0; i < vars.size(); i++)
					html.append("<th>").append(escape((String) vars.get(i))).append("</th>");
				html.append("</tr>");
				int rows = 0;
				while (rs.hasNext())
				{
					QuerySolution qs = rs.nextSolution();
					html.append("<tr>");
					for (int i = 0; i < vars.size(); i++)
					{
						// A variable left unbound (e.g. in an OPTIONAL) is null and gives an empty
						// cell.
						RDFNode n = qs.get((String) vars.get(i));
						html.append("<td>").append(n == null ? "" : escape(nodeText(n))).append("</td>");
					}
					html.append("</tr>");
					rows++;
				}
				html.append("</table>").append(rows).append(" result(s)");
			}
			else if (query.isAskType())
			{
				html.append(qe.execAsk() ? "yes" : "no");
			}
			else
			{
				Model m = query.isConstructType() ? qe.execConstruct() : qe.execDescribe();
				// The ontology's prefixes are copied so the N3 output uses short names.
				m.setNsPrefixes(model.getNsPrefixMap());
				java.io.StringWriter sw = new java.io.StringWriter();
				m.write(sw, "N3");
				html.append("<pre>").append(escape(sw.toString())).append("</pre>");
			}
			html.append("</body></html>");
			return html.toString();
		}
		catch (Exception e)
		{
			// getMessage may be null, and escape cannot take null.
			return "<html><body><b>Query failed:</b><br><pre>" + escape(String.valueOf(e.getMessage())) + "</pre></body></html>";
		}
		finally
		{
			if (qe != null)
				qe.close();
		}
	}

	/**
	 * Returns the direct named super classes of a class, as inferred.
	 * @return a Set of OntClass
	 */
	public Set getSuperClasses(OntClass oc)
	{
		Set result = new HashSet();
		// The class is looked up by URI in the inference model, so the answer includes inferred
		// super classes.
		OntClass c = _pelletModel.getOntClass(oc.getURI());
		if (c == null)
			return result;
		// true asks for direct super classes only.
		for (ExtendedIterator it = c.listSuperClasses(true); it.hasNext();)
		{
			OntClass sup = (OntClass) it.next();
			// The reasoner makes a class a super class of itself; that and anonymous restrictions
			// are left out.
			if (!sup.isAnon() && !sup.equals(c))
				result.add(sup);
		}
		return result;
	}

	/**
	 * Returns the named instances of a class, with the inferred ones.
	 * @return a Set of OntResource
	 */
	public Set getInstances(OntClass oc)
	{
		Set result = new HashSet();
		OntClass c = _pelletModel.getOntClass(oc.getURI());
		if (c == null)
			return result;
		for (ExtendedIterator it = c.listInstances(); it.hasNext();)
		{
			OntResource r = (OntResource) it.next();
			if (!r.isAnon())
				result.add(r);
		}
		return result;
	}

	/**
	 * Returns the properties whose domain is the class or one of its super
	 * classes.
	 * @param classUri the class's URI
	 * @return a Set of Property
	 */
	public Set getProperties(String classUri)
	{
		Set result = new HashSet();
		OntClass c = _pelletModel.getOntClass(classUri);
		if (c == null)
			return result;
		// false also takes properties whose domain is a super class of c.
		for (ExtendedIterator it = c.listDeclaredProperties(false); it.hasNext();)
			result.add(it.next());
		return result;
	}

	private String nodeText(RDFNode n)
	{
		if (n.isURIResource())
			return shortForm(n.toString());
		return n.toString();
	}

	private String shortForm(String uri)
	{
		// Before loadModel there are no prefixes, so the full URI is returned.
		return model == null ? uri : model.shortForm(uri);
	}

	private static String escape(String s)
	{
		// & is replaced first; otherwise the & of the later &lt; and &gt; would be escaped again.
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
}
