package nlk.refactor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import core.base.Core;
import nlk.Program;
import nlk.base.Connection;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The refactoring jobs of RefactorMod, chosen from the map popups on Refactor/Water.cxl
 * (Water -is a-> Liquid -has-> Volume, Water -freezes to-> Ice).
 */
public class RefactorModTest
{
	/**
	 * Popup type used when several entities are selected.
	 */
	static final String MULTI = "CMapWndMultipleEntitiesPopup";

	/** Selects the nodes with those labels and the connections between them. */
	static CMapComponent select(CMapWnd wnd, String labels)
	{
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		// Earlier selections are cleared so that only the listed labels end up selected.
		cmc.unSelectAllGraphicalEntities();
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			// Wrapping both sides in commas matches whole labels only: "a" does not match inside
			// ",is a,". Linking phrases are nodes too.
			if (ge instanceof GraphicalNode && ("," + labels + ",").contains("," + ((GraphicalNode) ge).getNodeLabel() + ","))
				cmc.selectGraphicalEntity(ge);
		}
		// This is a second pass because a connection counts only once both of its end nodes are
		// selected. A single pass could reach a connection before its nodes.
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalConnection && cmc.isSelected(((GraphicalConnection) ge).getFirstGraphicalNodeRef())
				&& cmc.isSelected(((GraphicalConnection) ge).getSecondGraphicalNodeRef()))
				cmc.selectGraphicalEntity(ge);
		}
		return cmc;
	}

	/** @return the sorted labels of the map's nodes (the selected ones only when sel) */
	static String labels(CMapComponent cmc, boolean sel)
	{
		// A label shared by two nodes is listed once.
		Vector v = new Vector();
		for (Enumeration e = sel ? cmc.getSelectedGraphicalEntitys() : cmc.getGraphicalEntities(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof GraphicalNode && !v.contains(((GraphicalNode) o).getNodeLabel()))
				v.add(((GraphicalNode) o).getNodeLabel());
		}
		Collections.sort(v);
		return v.toString();
	}

	static GraphicalNode node(CMapComponent cmc, String label)
	{
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof GraphicalNode && label.equals(((GraphicalNode) o).getNodeLabel()))
				return (GraphicalNode) o;
		}
		// Returns null when no node has the label; the callers dereference the result directly.
		return null;
	}

	/** Create Map from Selection opens a new map of the selection, named after its root. */
	@Test
	public void createMapFromSelection() throws Exception
	{
		CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		select(wnd, "Water,is a,Liquid");
		Vector before = Program.windows("CMapWnd");
		Program.core().chooseMenuItem(Program.popup(MULTI, wnd), "Create Map from Selection");
		Vector now = Program.windows("CMapWnd");
		now.removeAll(before);
		assertEquals(1, now.size());
		CMapComponent made = ((CMapWnd) now.firstElement()).getCMapComponentInFocus();
		assertEquals("Water", made.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceName());
		assertEquals("[Liquid, Water, is a]", labels(made, false));
		// The two connections are Water to "is a" and "is a" to Liquid.
		assertEquals(2, made.getGraphicalConnections().size());
	}

	/** Remove Selection and Make Link saves the new map, removes all but the root and links the root to it. */
	@Test
	public void removeSelectionAndMakeLink() throws Exception
	{
		CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		CMapComponent cmc = select(wnd, "Liquid,has,Volume");
		Program.core().chooseMenuItem(Program.popup(MULTI, wnd), "Remove Selection and Make Link");
		// Liquid stays as the root of the removed part; "has" and Volume are gone.
		assertEquals("[Ice, Liquid, Water, freezes to, is a]", labels(cmc, false));
		Node liquid = node(cmc, "Liquid").getNodeRef();
		nlk.base.ResourceGroup rg = (nlk.base.ResourceGroup) liquid.getResourceGroupRefs().nextElement();
		nlk.base.ResourceLink rl = (nlk.base.ResourceLink) rg.getResourceLinkRefs().nextElement();
		assertEquals(Program.resource("Refactor/Liquid").getResourceId(), rl.getResourceReferenceRef().getResourceId());
	}

	/** Remove Selection and Make Link with a name in use: the new map is saved as "Trunk-1" and linked; the stored "Trunk" stays as it was. */
	@Test
	public void removeSelectionNameInUse() throws Exception
	{
		// The stored Trunk is read first to prove the job writes elsewhere instead of overwriting
		// it.
		File trunk = new File(System.getProperty("cmap.store"), "Names/Trunk.cxl");
		byte[] stored = Files.readAllBytes(trunk.toPath());
		Vector before = Program.windows("CMapWnd");
		CMapWnd wnd = Program.openMap("Names/Tree.cxl");
		CMapComponent cmc = select(wnd, "Trunk,is covered by,Bark");
		Program.core().chooseMenuItem(Program.popup(MULTI, wnd), "Remove Selection and Make Link");
		nlk.base.ResourceGroup rg = (nlk.base.ResourceGroup) node(cmc, "Trunk").getNodeRef().getResourceGroupRefs().nextElement();
		nlk.base.ResourceLink rl = (nlk.base.ResourceLink) rg.getResourceLinkRefs().nextElement();
		assertEquals(Program.resource("Names/Trunk-1").getResourceId(), rl.getResourceReferenceRef().getResourceId());
		assertArrayEquals(stored, Files.readAllBytes(trunk.toPath()));
		// Closes every window this test opened, including the map the job saved.
		Vector opened = Program.windows("CMapWnd");
		opened.removeAll(before);
		for (int i = 0; i < opened.size(); i++)
			Program.core().destroyWnd((CMapWnd) opened.elementAt(i));
	}

	/** Enclose Selection in Nested Node nests the selection in a new node named after its root. */
	@Test
	public void encloseSelectionInNestedNode() throws Exception
	{
		CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		CMapComponent cmc = select(wnd, "Liquid,has,Volume");
		GraphicalNode volume = node(cmc, "Volume");
		Program.core().chooseMenuItem(Program.popup(MULTI, wnd), "Enclose Selection in Nested Node");
		Node big = volume.getNodeRef().getParentBigNodeRef();
		assertEquals("Liquid", big.getLabel());
		// The enclosing node only shares Liquid's label; it is a different node.
		assertTrue(big != node(cmc, "Liquid").getNodeRef());
		Vector nested = new Vector();
		for (Enumeration e = big.getNodeWithinBigNodeRefs(); e.hasMoreElements();)
			nested.add(((Node) e.nextElement()).getLabel());
		Collections.sort(nested);
		assertEquals("[Liquid, Volume, has]", nested.toString());
	}

	/** Each select item of the concept popup selects the right part of the tree. */
	@Test
	public void selectTree() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		// Each row holds the menu item, the label to select first, and the expected selected
		// labels (phrases included).
		String[][] cases = { { "Select children", "Water", "[Ice, Liquid, Water, freezes to, is a]" },
			{ "Select subtree", "Liquid", "[Liquid, Volume, has]" },
			{ "Select parents", "Volume", "[Liquid, Volume, has]" },
			{ "Select suptree", "Volume", "[Liquid, Volume, Water, has, is a]" },
			{ "Select connected component", "Liquid", "[Liquid, Volume, Water, has, is a]" } };
		for (int i = 0; i < cases.length; i++) {
			CMapComponent cmc = select(wnd, cases[i][1]);
			core.chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), cases[i][0]);
			assertEquals(cases[i][0], cases[i][2], labels(cmc, true));
		}
	}

	/** Expand and Shrink scale the selection about its centre; Shrink after Expand goes back. */
	@Test
	public void shrinkAndExpand() throws Exception
	{
		CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		CMapComponent cmc = select(wnd, "Water,is a,Liquid,has,Volume");
		GraphicalNode water = node(cmc, "Water"), volume = node(cmc, "Volume");
		int dy = volume.getY() - water.getY();
		Program.core().chooseMenuItem(Program.popup(MULTI, wnd), "Cleanup/Expand");
		// Expand scales distances by 1.1, with a 2 px tolerance for rounding: 320 becomes about
		// 352. Shrink then returns to 40 and 360.
		assertEquals(dy * 1.1, volume.getY() - water.getY(), 2);
		Program.core().chooseMenuItem(Program.popup(MULTI, wnd), "Cleanup/Shrink");
		assertEquals(40, water.getY());
		assertEquals(360, volume.getY());
	}

	/** Hierarchy Layout lays the selection out with "is a" read upward; Graph Layout moves it too. */
	@Test
	public void graphAndHierarchyLayout() throws Exception
	{
		CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		CMapComponent cmc = select(wnd, "Water,is a,Liquid,freezes to,Ice");
		Program.core().chooseMenuItem(Program.popup(MULTI, wnd), "Cleanup/Hierarchy Layout");
		GraphicalNode water = node(cmc, "Water"), liquid = node(cmc, "Liquid"), ice = node(cmc, "Ice");
		// With "is a" read upward, Liquid sits above Water and Ice below it.
		assertTrue(liquid.getY() < water.getY() && water.getY() < ice.getY());
		// The layout moves nodes only; Water still has no incoming connection.
		assertTrue(!water.getNodeRef().hasIncomingConnections());
		int y = ice.getY();
		Program.core().chooseMenuItem(Program.popup(MULTI, wnd), "Cleanup/Graph Layout");
		assertTrue(y != ice.getY());
		assertEquals(40, liquid.getY());
	}

	/** With nothing selected the items that need a selection make no map and move nothing. */
	@Test
	public void nothingSelected() throws Exception
	{
		CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		CMapComponent cmc = select(wnd, "");
		Vector before = Program.windows("CMapWnd");
		String[] items = { "Create Map from Selection", "Remove Selection and Make Link", "Enclose Selection in Nested Node",
			"Cleanup/Shrink", "Cleanup/Expand" };
		for (int i = 0; i < items.length; i++)
			Program.core().chooseMenuItem(Program.popup(MULTI, wnd), items[i]);
		assertEquals(before, Program.windows("CMapWnd"));
		assertEquals("[Ice, Liquid, Volume, Water, freezes to, has, is a]", labels(cmc, false));
		// Volume is still at its stored height, so Shrink and Expand moved nothing.
		assertEquals(360, node(cmc, "Volume").getY());
	}
}
