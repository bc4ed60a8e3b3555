package nlk.code;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import nlk.Program;
import nlk.cmap.CMapWnd;

/**
 * Saving an ontology map keeps its OWL as an extra part.
 */
public class OntologyPartWriterTest
{
	/** File > save of the ontology map Farm writes the part ".Farm.cxl.owl" beside it; the plain map Pets gets none. */
	@Test
	public void saveWritesOwlPart() throws Exception
	{
		CMapWnd farm = Program.openMap("Views/Farm.cxl");
		Program.core().chooseMenuItem(farm, "File/save");
		File views = new File(System.getProperty("cmap.store"), "Views");
		// The part's name is the map's file name with a dot in front and ".owl" after: "Farm.cxl"
		// gives ".Farm.cxl.owl".
		String owl = new String(Files.readAllBytes(new File(views, ".Farm.cxl.owl").toPath()), "UTF-8");
		assertTrue(owl, owl.contains("farm#Cow") && owl.contains("subClassOf"));
		Program.core().chooseMenuItem(Program.openMap("Views/Pets.cxl"), "File/save");
		// A plain map must leave no part, so the check is for the file's absence after its save.
		assertFalse(new File(views, ".Pets.cxl.owl").exists());
	}
}
