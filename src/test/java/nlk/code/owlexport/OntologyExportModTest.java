package nlk.code.owlexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import nlk.Program;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.cmap.CMapWnd;
import nlk.code.CodeModTest;
import nlk.util.CMapCreationHelper;

/**
 * The OWL export jobs of OntologyExportMod, run from the File > Export menus.
 */
public class OntologyExportModTest
{
	static final String[] FORMATS = {"OWL", "N-TRIPLE", "N3-PP", "N3-PLAIN", "N3-TRIPLE", "TURTLE"};
	static final String[] LANGS = {"RDF/XML", "N-TRIPLE", "N3", "N3", "N3", "TURTLE"};

	static Model read(File f, String lang) throws Exception
	{
		Model m = ModelFactory.createDefaultModel();
		FileInputStream in = new FileInputStream(f);
		m.read(in, "http://localhost/owl/pets", lang);
		in.close();
		return m;
	}

	/** The map window's File > Export > Ontology File writes the map in each format, all with the same triples. */
	@Test
	public void exportMapInEachFormat() throws Exception
	{
		File dir = new File(System.getProperty("test.work", "target"), "export");
		dir.mkdirs();
		Model owl = null;
		for (int i = 0; i < FORMATS.length; i++) {
			// a fresh window each time, as the export retags the nodes of the open map
			final CMapWnd wnd = Program.openMap("Owl/PetsProject/Properties.cxl");
			final String path = "File/Export/Ontology_File/" + FORMATS[i];
			Program.async(() -> Program.core().chooseMenuItem(wnd, path));
			File f = new File(dir, "Pets." + FORMATS[i]);
			f.delete(); // no overwrite question from an earlier run
			Program.chooseFile(f);
			Program.press(Program.dialog("finished successfully"), "OK");
			Model m = read(f, LANGS[i]);
			if (owl == null)
				owl = m;
			assertTrue(FORMATS[i], m.size() > 10 && m.isIsomorphicWith(owl));
		}
		assertTrue(owl.contains(null, owl.createProperty("http://localhost/owl/pets#age"), owl.createTypedLiteral(3)));
	}

	/** Export of a property typed ObjectProperty whose label adds (TransitiveProperty), linked from Animal and Dog: the file gives it both kinds and both domains. */
	@Test
	public void exportPropertyOfTwoKinds() throws Exception
	{
		final CMapWnd wnd = Program.openMap("Owl/PetsProject/Properties.cxl");
		for (Enumeration e = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getLinkingPhraseRefs(); e.hasMoreElements();) {
			LinkingPhrase lp = (LinkingPhrase) e.nextElement();
			if (lp.getLabel().equals("eats\n(ObjectProperty)")) {
				lp.setLabel("eats\n(TransitiveProperty)");
				CMapCreationHelper.addConnection(CodeModTest.concept(wnd.getCMapComponentInFocus(), "Dog"), (GraphicalNode) lp.getGraphicalRepRefs().nextElement(), false);
			}
		}
		Program.async(() -> Program.core().chooseMenuItem(wnd, "File/Export/Ontology_File/OWL"));
		File f = new File(System.getProperty("test.work", "target"), "Transitive.owl");
		f.delete();
		Program.chooseFile(f);
		Program.press(Program.dialog("finished successfully"), "OK");
		Model m = read(f, "RDF/XML");
		Resource eats = m.createResource("http://localhost/owl/pets#eats");
		assertTrue(m.contains(eats, RDF.type, OWL.ObjectProperty) && m.contains(eats, RDF.type, OWL.TransitiveProperty));
		assertTrue(m.contains(eats, RDFS.domain, m.createResource("http://localhost/owl/pets#Animal")) && m.contains(eats, RDFS.domain, m.createResource("http://localhost/owl/pets#Dog")));
	}

	/** The folder browser's File > Export > Export Ontology into > TURTLE writes one file of the selected ontology folder. */
	@Test
	public void exportFolder() throws Exception
	{
		File f = new File(System.getProperty("test.work", "target"), "PetsProject.ttl");
		f.delete();
		Program.select("Owl/PetsProject");
		Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "File/Export/Export_Ontology_into/TURTLE"));
		Program.chooseFile(f);
		Program.press(Program.dialog("Folder Export finished successfully"), "OK");
		Model m = read(f, "TURTLE");
		String pets = "http://localhost/owl/pets#";
		// the classes of one map, the properties of the other and the individuals of the instances resource
		assertTrue(m.contains(m.createResource(pets + "Dog"), RDFS.subClassOf, m.createResource(pets + "Animal")));
		assertTrue(m.contains(m.createResource(pets + "rex"), m.createProperty(pets + "eats"), m.createResource(pets + "bone")));
	}

	/** A click on a row of the export error list selects the node the error is about. */
	@Test
	public void jumpToErrorNode() throws Exception
	{
		final CMapWnd wnd = Program.openMap("Owl/Faulty.cxl");
		Program.async(() -> Program.core().chooseMenuItem(wnd, "File/Export/Ontology_File/OWL"));
		File f = new File(System.getProperty("test.work", "target"), "Faulty.owl");
		f.delete();
		Program.chooseFile(f);
		final JList list = Program.find(Program.dialog("Export Exceptions"), JList.class, null);
		// an unknown type is listed (once, not handled again without end)
		assertEquals(1, list.getModel().getSize());
		assertTrue(String.valueOf(list.getModel().getElementAt(0)).endsWith("This case ([Gadget]) not yet exported"));
		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedIndex(0);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
		});
		Enumeration sel = wnd.getCMapComponentInFocus().getSelectedGraphicalEntitys();
		GraphicalEntity ge = (GraphicalEntity) sel.nextElement();
		assertEquals("Kennel", ((GraphicalConcept) ge).getConceptRef().getLabel());
		assertFalse(sel.hasMoreElements());
	}
}
