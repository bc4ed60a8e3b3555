package nlk.code.dme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import nlk.Program;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * Tools > Call DME on the experiment maps of Refactor/, over src/test/resources/nlk/code/dme/chat.csv.
 */
public class DMEModTest
{
	/** Chooses Tools > Call DME on the map and returns the result map shown. */
	static CMapComponent callDME(String map) throws Exception
	{
		// Expects the menu action to have opened exactly one new window by the time it returns,
		// since nothing waits for it.
		CMapWnd wnd = Program.openMap(map);
		Vector before = Program.windows("CMapWnd");
		Program.core().chooseMenuItem(wnd, "Tools/Call DME");
		Vector now = Program.windows("CMapWnd");
		now.removeAll(before);
		assertEquals(1, now.size());
		return ((CMapWnd) now.firstElement()).getCMapComponentInFocus();
	}

	static String concepts(CMapComponent cmc)
	{
		// Collects the labels of all nodes and sorts them, so the comparison does not depend on
		// the order the entities were added.
		Vector v = new Vector();
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof GraphicalNode)
				v.add(((GraphicalNode) o).getNodeLabel());
		}
		Collections.sort(v);
		return v.toString();
	}

	/** The WDL experiment over the whole data set links the actors who talk in the same windows. */
	@Test
	public void callDME() throws Exception
	{
		CMapComponent result = callDME("Refactor/Experiment.cxl");
		assertEquals("*ResultsMap", ((CMapWnd) result.getContainingCoreWnd()).getTitle());
		assertEquals("[alice, bob, carol, dave]", concepts(result));
		// each edge of the experiment's graph is written as a connection from one actor's concept to another's
		assertFalse(result.getGraphicalConnections().isEmpty());
		for (Enumeration e = result.getGraphicalConnections().elements(); e.hasMoreElements();) {
			GraphicalConnection c = (GraphicalConnection) e.nextElement();
			assertTrue(c.getFirstGraphicalNodeRef() instanceof GraphicalConcept && c.getSecondGraphicalNodeRef() instanceof GraphicalConcept);
		}
	}

	/** A data set with select and exclude resources is filtered by the DataSetManager before the run. */
	@Test
	public void filterDataSet() throws Exception
	{
		CMapComponent result = callDME("Refactor/Filtered.cxl");
		assertEquals("[alice, bob]", concepts(result));
		// Reads the output file of the run. The first three lines are skipped and the rest are
		// compared as data rows.
		Vector rows = new Vector(Files.readAllLines(Paths.get("src/test/resources/nlk/code/dme/chatOut.csv")));
		assertEquals("[alice,bob,1,water supply, bob,alice,2,water pump, alice,bob,3,water supply, alice,carol,21,water power]", rows.subList(3, rows.size()).toString());
	}

	/** A map that describes no experiment ends with a message and no result map. */
	@Test
	public void noExperiment() throws Exception
	{
		final CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		Vector before = Program.windows("CMapWnd");
		// The message dialog blocks the menu action, so the action runs on another thread while
		// this thread presses OK. The join is bounded at ten seconds.
		Thread t = Program.async(() -> Program.core().chooseMenuItem(wnd, "Tools/Call DME"));
		Program.press(Program.dialog("No experiments"), "OK");
		t.join(10000);
		// An unchanged window list means no result map was opened.
		assertEquals(before, Program.windows("CMapWnd"));
	}
}
