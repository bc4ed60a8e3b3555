package nlk.code.cloning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

import nlk.Program;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The Tools menu items of CloningMod.
 */
public class CloningModTest
{
	/** @return how many concepts of the map carry the label */
	static int count(CMapComponent cmc, String label)
	{
		// Counts concepts only; a linking phrase with the same label does not count.
		int n = 0;
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalConcept && label.equals(((GraphicalConcept) ge).getConceptRef().getLabel()))
				n++;
		}
		return n;
	}

	/** Tools > Declone opens a new map in which the three clones of Food are one node with all their links. */
	@Test
	public void declone() throws Exception
	{
		CMapWnd wnd = Program.openMap("Owl/PetsProject/Properties.cxl");
		// Precondition: the map starts with three clones of Food.
		assertEquals(3, count(wnd.getCMapComponentInFocus(), "Food"));
		Vector before = Program.windows("CMapWnd");
		Program.core().chooseMenuItem(wnd, "Tools/Declone");
		CMapWnd decloned = null;
		// The decloned window may appear later, so the check polls up to 200 times at 50 ms (about
		// ten seconds). New windows are the current list minus the earlier one; if none appears,
		// decloned stays null and the next line throws.
		for (int i = 0; i < 200 && decloned == null; i++) {
			Vector now = Program.windows("CMapWnd");
			now.removeAll(before);
			decloned = now.isEmpty() ? null : (CMapWnd) now.firstElement();
			Thread.sleep(50);
		}
		CMapComponent cmc = decloned.getCMapComponentInFocus();
		// The clones are merged into one node, and Animal and rex also stay single.
		assertEquals(1, count(cmc, "Food"));
		assertEquals(1, count(cmc, "Animal"));
		assertEquals(1, count(cmc, "rex"));
	}

	/** Tools > Clone is offered disabled, as CloningMod votes (its handler only logs); Declone is enabled. */
	@Test
	public void cloneIsDisabled() throws Exception
	{
		CMapWnd wnd = Program.openMap("Owl/Faulty.cxl");
		JMenuItem clone = null, declone = null;
		JMenu tools = null;
		for (int i = 0; i < wnd.getJMenuBar().getMenuCount(); i++)
			if ("Tools".equals(wnd.getJMenuBar().getMenu(i).getText()))
				tools = wnd.getJMenuBar().getMenu(i);
		// JMenu.getItem returns null for separators, hence the null checks.
		for (int i = 0; i < tools.getItemCount(); i++) {
			JMenuItem item = tools.getItem(i);
			if (item != null && "Clone".equals(item.getText()))
				clone = item;
			if (item != null && "Declone".equals(item.getText()))
				declone = item;
		}
		assertFalse(clone.isEnabled());
		assertTrue(declone.isEnabled());
	}
}
