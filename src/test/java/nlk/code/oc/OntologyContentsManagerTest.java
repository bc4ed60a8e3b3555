package nlk.code.oc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;

import org.junit.Test;

import nlk.Program;

/**
 * The ontology contents of a semantic space as Swing views, built as the side panel builds it.
 */
public class OntologyContentsManagerTest
{
	/** A space of "prefix:uri" entries gives a list of its classes, a combo of its individuals and a menu. */
	@Test
	public void viewsOfOneOntology() throws Exception
	{
		String ns = Program.serve() + "nlk/code/pets.owl#";
		// Each entry of the space is "prefix:uri"; here "pets:" followed by the ontology URI with
		// its "#".
		OntologyContentsManager ocm = new OntologyContentsManager(new HashSet(Collections.singleton("pets:" + ns)));
		Set urls = Collections.singleton(ns);
		// The view kind is given by a string: "jlist" here, "jcombo" below. The JMenu call takes
		// none.
		JList classes = (JList) ocm.getOntologyContents("jlist", "pets", "class", urls);
		// The ontology gives 3 classes, Dog first.
		assertEquals(3, classes.getModel().getSize());
		assertEquals(ns + "Dog", classes.getModel().getElementAt(0));
		JComboBox individuals = (JComboBox) ocm.getOntologyContents("jcombo", "pets", "individual", urls);
		assertEquals(ns + "Rex", individuals.getItemAt(0));
		assertEquals("pets", ((JMenu) ocm.getOntologyContents("JMenu", "pets", urls)).getText());
		assertTrue(ocm.getCurrentMessages().isEmpty());
	}

	/** A name space no server answers is kept with its message; a known vocabulary is not fetched. */
	@Test
	public void namespacesThatGiveNoOntology() throws Exception
	{
		OntologyContentsManager ocm = new OntologyContentsManager(new HashSet());
		String missing = Program.serve() + "nlk/code/none.owl#";
		// A name space no server answers still returns a message, yet it is kept in the space.
		assertTrue(ocm.addNamespaceToSemanticSpace(missing) != null);
		assertTrue(ocm.namespaceExistsInSemanticSpace(missing));
		assertEquals("Already exists", ocm.addNamespaceToSemanticSpace(missing));
		assertTrue(String.valueOf(ocm.addNamespaceToSemanticSpace("http://www.w3.org/2002/07/owl#")).contains("basic vocabulary"));
		// Two messages: the unanswered name space and the basic vocabulary. "Already exists" adds
		// none.
		assertEquals(2, ocm.getCurrentMessages().size());
		// A removal that works returns null; removing again gives "Does not exist".
		assertNull(ocm.removeNamespaceToSemanticSpace(missing));
		assertEquals("Does not exist", ocm.removeNamespaceToSemanticSpace(missing));
	}
}
