package nlk.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

import core.base.Core;
import core.base.CoreMenuContainer;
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
	/**
	 * Returns the concept map shown in the window's focused map component.
	 */
	static ConceptMap map(CMapWnd wnd)
	{
		return wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
	}

	/**
	 * Chooses a menu item on the event thread, as a click does (MomMod's handlers are synchronized
	 * and the window events come on that thread).
	 */
	static void click(final CoreMenuContainer c, final String path, boolean wait) throws Exception
	{
		// Runnable cannot throw checked exceptions, so a failure is rethrown unchecked; with
		// invokeAndWait it reaches the test wrapped in an InvocationTargetException.
		Runnable r = () -> {
			try {
				Program.core().chooseMenuItem(c, path);
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		};
		// Pass wait=false when the item opens a modal dialog: invokeAndWait would block until the
		// dialog closed, and the test could never press it.
		if (wait)
			SwingUtilities.invokeAndWait(r);
		else
			SwingUtilities.invokeLater(r);
	}

	/** File > Map of Maps on a folder of three linked maps creates, saves and opens its map of maps. */
	@Test
	public void createMapOfMaps() throws Exception
	{
		Program.select("Mom");
		Vector before = Program.windows("CMapWnd");
		click(Program.folderBrowser(), "File/" + MomMod.FBMTXT, true);
		ConceptMap mom = map(Program.newWindow(before));
		// The TreeSet sorts the labels and drops repeats, so the check below does not depend on
		// enumeration order.
		TreeSet labels = new TreeSet();
		Object goneColour = null;
		for (Enumeration e = mom.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			labels.add(c.getLabel());
			if (c.getLabel().equals("Gone")) // linked twice, but not in the folder
				goneColour = ((GraphicalConcept) c.getSelectedGraphicalRepRef()).getStyleSheet().get("nlk.base.graphicalconcept.line.color");
		}
		assertEquals("[A, B, C, Gone]", labels.toString());
		assertEquals(2, mom.getNumLinkingPhrases()); // "links to" of A (to B, C, Gone) and of B (to C, Gone)
		// Seven connections: A's phrase has one link in and three out (4), and B's has one in and
		// two out (3).
		assertEquals(7, Collections.list(mom.getConnectionRefs()).size());
		assertEquals(CMapWrapper.COLOR_LOCAL_THIS_PRJ_UNRESOLVED, goneColour);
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
		Core core = Program.core();
		CMapWnd x = Program.openMap("MomCheck/X.cxl");
		Vector before = Program.windows("CMapWnd");
		click(x, "File/" + MomMod.CWMTXT, true);
		CMapWnd mom = Program.newWindow(before);
		Enumeration sel = mom.getCMapComponentInFocus().getSelectedGraphicalEntitys();
		// The selection is set after the window appears, so this polls for up to 100 × 50 ms = 5
		// s.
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
		// The rebuilt map of maps is saved in the background, so this waits up to 5 s for its
		// first version.
		for (int i = 0; i < 100 && PrivServer.getPrivServer().getResourceVersions(momInfo.getResourceId()).isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(1, PrivServer.getPrivServer().getResourceVersions(momInfo.getResourceId()).size());

		FolderBrowserWnd fb = Program.folderBrowser();
		Program.select("");
		// The root folder gets no map of maps, but a folder without maps does get the item, which
		// then reports it.
		assertFalse(fb.getMenuItemEnableVote(MomMod.getMomMod(), "File/" + MomMod.FBMTXT));
		Program.select("MomNoMaps");
		assertTrue(fb.getMenuItemEnableVote(MomMod.getMomMod(), "File/" + MomMod.FBMTXT));
		click(fb, "File/" + MomMod.FBMTXT, false);
		Program.press(Program.dialog("no concept maps"), " Ok ");
	}
}
