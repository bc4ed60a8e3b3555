package nlk.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import core.base.Core;
import nlk.Program;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;

/**
 * The map of maps of MomMod, run from the program's start.
 */
public class MomModTest
{
	/** C11: File > Map of Maps on a folder creates, saves and opens its map of maps. */
	@Test
	public void createMapOfMaps() throws Exception
	{
		Core core = Program.core();
		Program.select("Mom");
		Vector before = Program.windows("CMapWnd");
		core.chooseMenuItem(Program.folderBrowser(), "File/" + MomMod.FBMTXT);
		CMapWnd mom = null;
		for (int i = 0; i < 200 && mom == null; i++) {
			Vector now = Program.windows("CMapWnd");
			now.removeAll(before);
			if (!now.isEmpty())
				mom = (CMapWnd) now.firstElement();
			Thread.sleep(50);
		}
		assertNotNull(mom);
		ConceptMap cm = mom.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		Vector labels = new Vector();
		for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();)
			labels.add(((Concept) e.nextElement()).getLabel());
		System.out.println("MOM labels " + labels + " phrases " + cm.getNumLinkingPhrases());
		ResourceInfo folder = Program.resource("Mom");
		assertNotNull(folder.get("mapOfMapsRef"));
	}
}
