/*
 * Shows every ontology entry of one kind as a combo box sorted by local name. The constructor gets
 * the LintPellet from the manager, runs classifyModel on it, and looks up owl:Thing and
 * owl:Nothing in its model. getOntologyContents builds the box once, choosing the manager query by
 * _type, and caches it. Every other interface method ignores its arguments and returns that same
 * box. Entries are the toString forms of the items the manager returns.
 */
package nlk.code.oc;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import nlk.code.lint.LintPellet;

public class JComboOntologyContents implements OntologyContents {

	protected String _qn;
	protected JComboBox _box;
	protected String _type;
	protected OntModel myPelletModel;
	protected LintPellet myLintPellet;
	protected Set unsetConcepts;
	protected OntologyContentsManager _myOntologyContentsManager;

	OntClass owlThing;
	OntClass owlNothing;

	
	public JComboOntologyContents(String qn, String type, OntologyContentsManager manager)
	{
		_myOntologyContentsManager = manager;
		_qn=qn;
		_type=type;
		myLintPellet = manager.getLintPellet();
		myPelletModel = myLintPellet.getPelletModel();
		// Classification runs on every construction, before any box exists.
		myLintPellet.classifyModel();
		owlThing = myPelletModel.getOntClass(OWL.Thing.getURI());
		owlNothing = myPelletModel.getOntClass(OWL.Nothing.getURI());
	}

	
	public JComponent getOntologyContents() {
		// Once built, the box is reused, so later changes to the model do not show up in it.
		if (_box!=null)
		{
			return _box;
		}

		// Accepted types are "class", "individual", "dataproperty" and "objectproperty". Any other
		// value leaves _box null and returns null, and the next call tries again.
		if (_type.equals("class"))
		{
			_box=new JComboBox(sortExtendedIterator(_myOntologyContentsManager.getAllClasses()));
		}
		else
		// if _type is "individual"
		//then use getAllInstances
		if (_type.equals("individual"))
		{
			_box=new JComboBox(sortExtendedIterator(_myOntologyContentsManager.getAllInstances()));
		}
		else
		//if it is a datatype property, get all the datatype properties
		//if _type is objectproperty, get all the objectproperties.
		if (_type.equals("dataproperty"))
		{
			_box=new JComboBox(sortExtendedIterator(_myOntologyContentsManager.getDatatypeProperties()));
		}
		else
		if (_type.equals("objectproperty"))
		{
			_box=new JComboBox(sortExtendedIterator(_myOntologyContentsManager.getObjectProperties()));
		}

		return _box;
	}


	public JComponent getExistingOntologyInformationForClass(String qn, Set unsatisfiableSet) {
		return getOntologyContents();
	}

	public JComponent getExistingOntologyInformationForInstance(String qn, Set unsatisfiableInstances, HashMap brokenInstances) {
		return getOntologyContents();
	}

	public JComponent getExistingOntologyInformationForProperty(String qn, Set unsatisfiableSet, String issuperclass, String issubclass, String selected) {
		return getOntologyContents();
	}


	public JComponent getPossibleOntologyContentsForClass(String text,
			Set nonboxboxNarrowerSuper) {
		return getOntologyContents();
	}


	public JComponent getPossibleOntologyContentsForInstance(String text,
			Set nonboxunsatisfiableInstances, HashMap nonboxbrokenInstances) {
		return getOntologyContents();
	}


	public JComponent getPossibleOntologyContentsForProperty(String text,
			Set unsatisfiableSet, String issuperclass, String issubclass,
			String selected) {
		return getOntologyContents();
	}

	private void makeComponent()
	{

	}


	/**
	 * Turns each item into its string form so that StripPrefixComparator can cast it, then sorts
	 * the strings. A null iterator gives null rather than an empty Vector.
	 */
	private Vector sortExtendedIterator(ExtendedIterator extIt)
	{
		if (extIt!=null)
		{
			Vector ret = new Vector();
			while (extIt.hasNext())
			{
				Object temp =extIt.next();
				ret.add(temp.toString());
			}

			Collections.sort(ret, new StripPrefixComparator());

			return ret;
		}
		return null;
	}

	public class StripPrefixComparator
		implements Comparator
	{
		public String removePrefix(String instr)
		{
			if (instr.indexOf("#")>=0)
				return instr.substring(instr.indexOf("#")+1);
			return instr;
		}
		public int compare(Object o1, Object o2)
		{

			String first = removePrefix((String)o1);
			String second = removePrefix((String)o2);

			// Compares local names without regard to case, so "b#Apple" sorts before "a#zebra".
			// Equal local names from different namespaces compare as 0, and because
			// Collections.sort is stable they keep their iterator order.
			return first.toLowerCase().compareTo(second.toLowerCase());


		}
	}

}
