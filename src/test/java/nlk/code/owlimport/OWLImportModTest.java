package nlk.code.owlimport;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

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
			if (ge instanceof GraphicalConcept)
				sb.append(((GraphicalConcept) ge).getConceptRef().getLabel()).append('\n');
		}
		return sb.toString();
	}

	/** @return the map window that opens after the given ones, waiting up to twenty seconds */
	static CMapWnd newWindow(Vector before) throws Exception
	{
		for (int i = 0; i < 400; i++) {
			Vector now = Program.windows("CMapWnd");
			now.removeAll(before);
			if (!now.isEmpty())
				return (CMapWnd) now.firstElement();
			Thread.sleep(50);
		}
		throw new IllegalStateException("no map window opened");
	}

	/** B1: File > Import > Ontology Cmap from XML File builds one ontology map of the file. */
	@Test
	public void importFile() throws Exception
	{
		Program.core();
		Vector before = Program.windows("CMapWnd");
		Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "File/Import/Ontology Cmap from XML File..."));
		Program.chooseFile("Ontology Import", storeFile("Owl/Pets.owl"));
		Program.press(Program.dialog("OWL Import Options"), "Ok");
		CMapWnd wnd = newWindow(before);
		Thread.sleep(2000);
		String labels = labels(wnd.getCMapComponentInFocus());
		System.out.println("LABELS\n" + labels);
		assertTrue(labels, labels.contains("Dog") && labels.contains("Animal") && labels.contains("rex"));
	}
}
