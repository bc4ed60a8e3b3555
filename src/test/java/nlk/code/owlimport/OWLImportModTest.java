package nlk.code.owlimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import nlk.Program;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The OWL import jobs of OWLImportMod, run from the folder browser's File > Import menu.
 */
public class OWLImportModTest
{
	/**
	 * Resolves a path inside the store folder named by the system property cmap.store.
	 */
	static File storeFile(String path)
	{
		return new File(System.getProperty("cmap.store"), path);
	}

	/** @return the concept labels of the map, one a line */
	static String labels(CMapComponent cmc)
	{
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			// Only concepts are listed; linking phrases and other entities are skipped.
			if (ge instanceof GraphicalConcept)
				sb.append(((GraphicalConcept) ge).getConceptRef().getLabel()).append('\n');
		}
		return sb.toString();
	}

	/** @return the labels of a map window opened after the given ones that shows the concept, waiting up to twenty seconds */
	static String newMap(Vector before, String concept) throws Exception
	{
		// 400 rounds of 50 ms give the twenty seconds.
		for (int i = 0; i < 400; i++) {
			Vector now = Program.windows("CMapWnd");
			// Windows open before the call are dropped, so a map already showing the concept
			// cannot satisfy the wait.
			now.removeAll(before);
			for (int j = 0; j < now.size(); j++) {
				String labels = labels(((CMapWnd) now.elementAt(j)).getCMapComponentInFocus());
				// The trailing newline makes the label end there, so "Dog" does not match a
				// concept labelled "Dogs".
				if (labels.contains(concept + "\n"))
					return labels;
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no map window with " + concept);
	}

	/** Answers the options dialog with Ok, split or not, with type tags shown or not. */
	static void options(boolean split, boolean showTypes) throws Exception
	{
		Dialog options = Program.dialog("OWL Import Options");
		Program.find(options, JCheckBox.class, "Split into separate maps ").setSelected(split);
		// The checkbox hides the tags, so it is set to the opposite of showTypes.
		Program.find(options, JCheckBox.class, "Hide resource typetags").setSelected(!showTypes);
		Program.press(options, "Ok");
	}

	/** File > Import > Ontology Cmap from XML File builds one ontology map of the file. */
	@Test
	public void importFile() throws Exception
	{
		// Called before the window snapshot so the snapshot already holds what the program opens
		// at start.
		Program.core();
		Vector before = Program.windows("CMapWnd");
		// Run off the test thread because the chooser and options dialogs that follow must be
		// answered from here.
		Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "File/Import/Ontology Cmap from XML File..."));
		Program.chooseFile(storeFile("Owl/Pets.owl"));
		options(false, true);
		try {
			// With type tags shown, a label is the name, a newline and the tag in parentheses.
			String labels = newMap(before, "Dog\n(Class)");
			// the chosen option shows the type tags
			assertTrue(labels, labels.contains("Animal\n(Class)") && labels.contains("rex\n(individual)"));
		}
		finally {
			// the options stay for later imports of the session: back to the default for the other tests
			ImportOptionsDlg._hideResourceTypes = true;
			// Both static options are put back, since either would otherwise change how later
			// tests label their maps.
			RDFTransformedGraphWrapper.showNodeTypeInLabel = false;
		}
	}

	/**
	 * The file import's error path, clicked in the window: a file that is not RDF shows the import error while
	 * the event thread stays free (the handler runs off it), and the import then ends.
	 */
	@Test
	public void clickedImportOfNoRDF() throws Exception
	{
		File text = File.createTempFile("notes", ".owl");
		text.deleteOnExit();
		// Plain text under an .owl name, so the import gets as far as parsing before it fails.
		Files.write(text.toPath(), "no RDF here\n".getBytes());
		Program.click(Program.folderBrowser(), "File", "Import", "Ontology Cmap From XML File...");
		Program.chooseFile(text);
		options(false, false);
		Dialog error = Program.dialog("Ontology Import Exception");
		// The task runs only when the event thread reaches it, so a timeout in get means the
		// thread is blocked.
		FutureTask<Boolean> alive = new FutureTask<Boolean>(() -> true);
		SwingUtilities.invokeLater(alive);
		assertTrue(alive.get(10, TimeUnit.SECONDS));
		Program.press(error, "OK");
		// Up to 200 rounds of 50 ms, ten seconds, for every dialog titled "Ontology Import" to
		// close.
		for (int i = 0; i < 200 && hasImportDialog(); i++)
			Thread.sleep(50);
		assertFalse(hasImportDialog());
	}

	static boolean hasImportDialog()
	{
		// String.valueOf turns a null title into "null" so startsWith cannot throw.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && String.valueOf(((Dialog) w).getTitle()).startsWith("Ontology Import"))
				return true;
		return false;
	}

	/** Import from a file whose appearance data holds the map twice: the import ends and puts Dog where the data says. */
	@Test
	public void importFileWithAppearanceTwice() throws Exception
	{
		File owl = File.createTempFile("twice", ".owl");
		owl.deleteOnExit();
		// The appearance data sits in an XML comment after rdf:RDF and lists the map twice, both
		// Dogs at 321,123.
		Files.write(owl.toPath(), ("<?xml version=\"1.0\"?>\n"
				+ "<rdf:RDF xmlns=\"http://localhost/owl/twice#\" xml:base=\"http://localhost/owl/twice\" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" xmlns:owl=\"http://www.w3.org/2002/07/owl#\">\n"
				+ "<owl:Class rdf:ID=\"Animal\"/>\n<owl:Class rdf:ID=\"Dog\"><rdfs:subClassOf rdf:resource=\"#Animal\"/></owl:Class>\n"
				+ "</rdf:RDF>\n<!-- Cmap Appearance Data\n<cmap><map>\n"
				+ "<concept-list><concept id=\"d1\" label=\"Dog\"/><concept id=\"a1\" label=\"Animal\"/><concept id=\"d2\" label=\"Dog\"/><concept id=\"a2\" label=\"Animal\"/></concept-list>\n"
				+ "<linking-phrase-list><linking-phrase id=\"p1\" label=\"are\"/><linking-phrase id=\"p2\" label=\"are\"/></linking-phrase-list>\n"
				+ "<connection-list><connection id=\"k1\" from-id=\"a1\" to-id=\"p1\"/><connection id=\"j1\" from-id=\"p1\" to-id=\"d1\"/>"
				+ "<connection id=\"k2\" from-id=\"a2\" to-id=\"p2\"/><connection id=\"j2\" from-id=\"p2\" to-id=\"d2\"/></connection-list>\n"
				+ "<concept-appearance-list><concept-appearance id=\"d1\" x=\"321\" y=\"123\"/><concept-appearance id=\"d2\" x=\"321\" y=\"123\"/></concept-appearance-list>\n"
				+ "</map></cmap>\n-->\n").getBytes());
		Vector before = Program.windows("CMapWnd");
		Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "File/Import/Ontology Cmap from XML File..."));
		Program.chooseFile(owl);
		options(false, false);
		// Type tags are hidden here, so the label is the bare name.
		newMap(before, "Dog");
		Vector now = Program.windows("CMapWnd");
		now.removeAll(before);
		GraphicalConcept dog = null;
		for (Enumeration e = ((CMapWnd) now.firstElement()).getCMapComponentInFocus().getGraphicalEntities(); e.hasMoreElements();) {
			Object ge = e.nextElement();
			if (ge instanceof GraphicalConcept && ((GraphicalConcept) ge).getConceptRef().getLabel().equals("Dog"))
				dog = (GraphicalConcept) ge;
		}
		// The position can be applied after the window shows, so wait up to twenty seconds for y
		// to reach 123.
		for (int i = 0; i < 400 && dog.getY() != 123; i++)
			Thread.sleep(50);
		// x and y are compared as one string so a failure shows both.
		assertEquals("321,123", dog.getX() + "," + dog.getY());
	}

	/** Import with Split chosen: a new folder named after the file holds one map per kind of definition. */
	@Test
	public void importFileSplit() throws Exception
	{
		Program.core();
		Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "File/Import/Ontology Cmap from XML File..."));
		Program.chooseFile(storeFile("Owl/Pets.owl"));
		options(true, false);
		// The folder is named after Pets.owl; this file's appearance marks that the split output
		// has been written.
		for (int i = 0; i < 400 && !new File(storeFile("Pets"), "Properties_Definitions.cxl").exists(); i++)
			Thread.sleep(50);
		String props = new String(Files.readAllBytes(new File(storeFile("Pets"), "Properties_Definitions.cxl").toPath()));
		assertTrue(new File(storeFile("Pets"), "Class_Hierarchies.cxl").exists() && new File(storeFile("Pets"), "instances").exists());
		// the individual's component, with its "is a" link, is kept
		assertTrue(props, props.contains("label=\"rex\"") && props.contains("label=\"is a\""));
	}

	/** File > Import > Ontology Cmap from URL reads the file from a web server on this machine. */
	@Test
	public void importURL() throws Exception
	{
		Program.core();
		// Port 0 lets the system choose a free port; getAddress().getPort() gives the one chosen.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/owl/pets.owl", ex -> {
			byte[] b = Files.readAllBytes(storeFile("Owl/Pets.owl").toPath());
			// The length is sent in the headers, so the body is exactly the file's bytes.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		try {
			Vector before = Program.windows("CMapWnd");
			Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "File/Import/Ontology Cmap from URL..."));
			Dialog d = Program.dialog("Web Ontology URL");
			Program.find(d, JTextField.class, null).setText("http://localhost:" + server.getAddress().getPort() + "/owl/pets.owl");
			Program.press(d, "Ok");
			options(false, false);
			String labels = newMap(before, "rex");
			assertTrue(labels, labels.contains("Dog") && labels.contains("rex"));
		}
		finally {
			// Stopped with no wait so a failed import cannot hold the test.
			server.stop(0);
		}
	}

	/** The import API as TemplateMod's getCmapForURL calls it, and the format sniffing OntologyContentsManager calls. */
	@Test
	public void importAPI() throws Exception
	{
		OWLImportMod om = (OWLImportMod) Program.core().getModule("nlk.code.owlimport.OWLImportMod");
		String url = storeFile("Owl/Pets.owl").toURI().toString();
		// The call returns the built components; the first one is the ontology map.
		CMapComponent cmc = (CMapComponent) om.createOntologyCmap(url, false).firstElement();
		assertTrue(labels(cmc).contains("Dog\n"));
		// Ontology maps are flagged by this property holding the string "TRUE".
		assertEquals("TRUE", cmc.getGraphicalConceptMapRef().getConceptMapRef().get("IS_ONTOLOGY_CMAP"));
		assertEquals("RDF/XML-ABBREV", OWLImportMod.determineOntologyFormat(url));
		File n3 = File.createTempFile("pets", ".n3");
		n3.deleteOnExit();
		// N3 syntax under an .n3 name, for comparison with the RDF/XML file above.
		Files.write(n3.toPath(), "@prefix : <http://localhost/owl/pets#> .\n:rex a :Dog .\n".getBytes());
		assertEquals("N3", OWLImportMod.determineOntologyFormat(n3.toURI().toString()));
	}

	/** The URL import's check: emptying the URL field disables Ok; Cancel imports nothing. */
	@Test
	public void emptyURL() throws Exception
	{
		Vector before = Program.windows("CMapWnd");
		Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "File/Import/Ontology Cmap from URL..."));
		Dialog d = Program.dialog("Web Ontology URL");
		final JTextField url = Program.find(d, JTextField.class, null);
		// On the event thread, and finished before the check below reads the button.
		SwingUtilities.invokeAndWait(() -> {
			url.setText("");
			// setText alone fires no key event; the released backspace makes the dialog's key
			// check run on the empty field.
			url.dispatchEvent(new KeyEvent(url, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED));
		});
		assertFalse(Program.find(d, JButton.class, "Ok").isEnabled());
		Program.press(d, "Cancel");
		// Time for a wrongly started import to open a window before the lists are compared.
		Thread.sleep(500);
		assertEquals(before, Program.windows("CMapWnd"));
	}
}
