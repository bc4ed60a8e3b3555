/*
 * Builds a menu titled with the given name that holds three submenus: "Classes", "Individuals" and
 * "Properties". getOntologyContents walks all classes from the manager and prints each one to
 * standard output; it adds no menu items, so the submenus stay empty. Every other interface method
 * returns null.
 */
package nlk.code.oc;

import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;

public class JMenuOntologyContents implements OntologyContents {

	String _qn;

	protected OntologyContentsManager _myOntologyContentsManager;

	public JMenuOntologyContents(String qn, OntologyContentsManager manager)
	{
		_qn=qn;
		_myOntologyContentsManager=manager;
	}

	public JComponent getOntologyContents() {
        // A new menu tree is built on every call; nothing is cached.
        JMenu topMenu = new JMenu(_qn);
        JMenu classMenu = new JMenu("Classes");
        JMenu indivMenu = new JMenu("Individuals");
        JMenu propertyMenu = new JMenu("Properties");
        // Assumes the manager returns a non-null iterator. Each class is only printed, not added
        // to classMenu.
        ExtendedIterator it = this._myOntologyContentsManager.getAllClasses();
        while (it.hasNext())
        {
        	Object o = it.next();
        	System.out.println("Working on object "+ o.toString());


        }
        topMenu.add(classMenu);
        topMenu.add(indivMenu);
        topMenu.add(propertyMenu);

		return topMenu;
	}

	public JComponent getExistingOntologyInformationForClass(String qn, Set unsatisfiableSet) {
		return null;
	}

	public JComponent getExistingOntologyInformationForInstance(String qn, Set unsatisfiableInstances, HashMap brokenInstances) {
		return null;
	}

	public JComponent getExistingOntologyInformationForProperty(String qn, Set unsatisfiableSet, String issuperclass, String issubclass, String selected) {
		return null;
	}

	public JComponent getPossibleOntologyContentsForClass(String qn,
			Set possibleSubClassOf) {
		return null;
	}

	public JComponent getPossibleOntologyContentsForInstance(String qn,
			Set possibleInstanceOf, HashMap possibleProperties) {
		return null;
	}

	public JComponent getPossibleOntologyContentsForProperty(String qn,
			Set possibledomains, String issuperclass, String issubclass,
			String selected) {
		return null;
	}




}
