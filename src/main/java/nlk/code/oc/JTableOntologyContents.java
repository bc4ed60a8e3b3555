/*
 * Implements OntologyContents with every method returning null, so callers must cope with a null
 * component. The constructor only stores the name and the manager.
 */
package nlk.code.oc;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;

public class JTableOntologyContents implements OntologyContents {

	String _qn;

	private OntologyContentsManager _myOntologyContentsManager;

	public JTableOntologyContents(String qn, OntologyContentsManager manager)
	{
		_qn=qn;
		_myOntologyContentsManager=manager;
	}

	/**
	 * No component is built, whatever the stored name or manager holds.
	 */
	public JComponent getOntologyContents() {

		return null;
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
