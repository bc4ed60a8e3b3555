package nlk.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

import core.base.Core;
import nlk.Program;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.resio.PrivServer;

/**
 * The map of maps of MomMod, run from the program's start.
 */
public class MomModTest
{
	static ConceptMap map(CMapWnd wnd)
	{
		return wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
	}

	/** C11: File > Map of Maps on a folder of three linked maps creates, saves and opens its map of maps. */
	@Test
	public void createMapOfMaps() throws Exception
	{
		Core core = Program.core();
		Program.select("Mom");
		Vector before = Program.windows("CMapWnd");
		core.chooseMenuItem(Program.folderBrowser(), "File/" + MomMod.FBMTXT);
		ConceptMap mom = map(Program.newWindow(before));
		TreeSet labels = new TreeSet();
		for (Enumeration e = mom.getConceptRefs(); e.hasMoreElements();)
			labels.add(((Concept) e.nextElement()).getLabel());
		assertEquals("[A, B, C]", labels.toString());
		assertEquals(2, mom.getNumLinkingPhrases()); // "links to" of A (to B and C) and of B (to C)
		assertEquals(5, Collections.list(mom.getConnectionRefs()).size());
		ResourceReference ref = (ResourceReference) Program.resource("Mom").get("mapOfMapsRef");
		assertEquals(Program.resource("Mom/" + Mom.MOM_RNAME + " Mom").getResourceId(), ref.getResourceId());
	}

	/**
	 * From a map window the map of maps is created and centred on that map; a map of maps is checked
	 * each time it opens, and a change offers its rebuilding. The root folder and a folder without
	 * maps get none.
	 */
	@Test
	public void mapOfMapsIsCheckedAndRebuilt() throws Exception
	{
		final Core core = Program.core();
		CMapWnd x = Program.openMap("MomCheck/X.cxl");
		Vector before = Program.windows("CMapWnd");
		core.chooseMenuItem(x, "File/" + MomMod.CWMTXT);
		CMapWnd mom = Program.newWindow(before);
		Enumeration sel = mom.getCMapComponentInFocus().getSelectedGraphicalEntitys();
		for (int i = 0; i < 100 && !sel.hasMoreElements(); i++, Thread.sleep(50))
			sel = mom.getCMapComponentInFocus().getSelectedGraphicalEntitys();
		assertEquals("X", ((GraphicalConcept) sel.nextElement()).getConceptRef().getLabel());
		core.chooseMenuItem(mom, "File/close");
		String momPath = "MomCheck/" + Mom.MOM_RNAME + " MomCheck";
		Program.openMap(momPath); // checked, unchanged: no question
		core.chooseMenuItem(Program.openMap("MomCheck/Y.cxl"), "File/save");
		Program.openMap(momPath);
		Dialog changes = Program.dialog("Latest changes");
		assertTrue(Program.text(changes), Program.text(changes).contains("Y"));
		Program.press(changes, "  Yes  ");
		ResourceInfo momInfo = Program.resource(momPath);
		for (int i = 0; i < 100 && PrivServer.getPrivServer().getResourceVersions(momInfo.getResourceId()).isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(1, PrivServer.getPrivServer().getResourceVersions(momInfo.getResourceId()).size());

		FolderBrowserWnd fb = Program.folderBrowser();
		Program.select("");
		assertFalse(fb.getMenuItemEnableVote(MomMod.getMomMod(), "File/" + MomMod.FBMTXT));
		Program.select("MomNoMaps");
		assertTrue(fb.getMenuItemEnableVote(MomMod.getMomMod(), "File/" + MomMod.FBMTXT));
		Program.async(new Program.Callable() {
			public void call() throws Exception
			{
				core.chooseMenuItem(Program.folderBrowser(), "File/" + MomMod.FBMTXT);
			}
		});
		Program.press(Program.dialog("no concept maps"), " Ok ");
	}
}
