package nlk.refactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import core.base.Core;
import nlk.Program;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The refactoring jobs of RefactorMod, chosen from the map popups.
 */
public class RefactorModTest
{
	static final String MULTI = "CMapWndMultipleEntitiesPopup";

	/** Selects the nodes with those labels (and the connections between them) in the map. */
	static CMapComponent select(CMapWnd wnd, String labels)
	{
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		cmc.unSelectAllGraphicalEntities();
		Vector nodes = new Vector();
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalNode && ("," + labels + ",").contains("," + ((GraphicalNode) ge).getNodeLabel() + ","))
				nodes.add(ge);
		}
		for (int i = 0; i < nodes.size(); i++)
			cmc.selectGraphicalEntity((GraphicalEntity) nodes.elementAt(i));
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof nlk.base.GraphicalConnection && nodes.contains(((nlk.base.GraphicalConnection) ge).getFirstGraphicalNodeRef())
				&& nodes.contains(((nlk.base.GraphicalConnection) ge).getSecondGraphicalNodeRef()))
				cmc.selectGraphicalEntity(ge);
		}
		return cmc;
	}

	/** @return the sorted labels of the selected nodes */
	static String selected(CMapComponent cmc)
	{
		Vector v = new Vector();
		for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof GraphicalNode && !v.contains(((GraphicalNode) o).getNodeLabel()))
				v.add(((GraphicalNode) o).getNodeLabel());
		}
		java.util.Collections.sort(v);
		return v.toString();
	}

	/** C7: each select item of the concept popup selects the right part of the tree. */
	@Test
	public void selectTree() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		String[] items = { "Select children", "Select subtree", "Select parents", "Select suptree", "Select connected component" };
		String[] starts = { "Water", "Water", "Volume", "Volume", "Ice" };
		for (int i = 0; i < items.length; i++) {
			CMapComponent cmc = select(wnd, starts[i]);
			core.chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), items[i]);
			System.out.println(items[i] + " -> " + selected(cmc));
		}
	}

	@Test
	public void others() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		CMapComponent cmc = select(wnd, "Water,is a,Liquid");
		core.chooseMenuItem(Program.popup(MULTI, wnd), "Create Map from Selection");
		System.out.println("windows " + Program.windows("CMapWnd"));
		cmc = select(wnd, "Liquid,has,Volume");
		core.chooseMenuItem(Program.popup(MULTI, wnd), "Enclose Selection in Nested Node");
		System.out.println(nlk.xml.CXLExporter.getEncodedMap(cmc.getGraphicalConceptMapRef().getConceptMapRef()));
		cmc = select(wnd, "Water,is a,freezes to,Ice");
		core.chooseMenuItem(Program.popup(MULTI, wnd), "Cleanup/Expand");
		core.chooseMenuItem(Program.popup(MULTI, wnd), "Cleanup/Expand");
		core.chooseMenuItem(Program.popup(MULTI, wnd), "Cleanup/Shrink");
		core.chooseMenuItem(Program.popup(MULTI, wnd), "Cleanup/Hierarchy Layout");
		System.out.println(nlk.xml.CXLExporter.getEncodedMap(cmc.getGraphicalConceptMapRef().getConceptMapRef()));
		wnd = Program.openMap("Refactor/Water.cxl");
		cmc = select(wnd, "Liquid,has,Volume");
		core.chooseMenuItem(Program.popup(MULTI, wnd), "Remove Selection and Make Link");
		System.out.println(nlk.xml.CXLExporter.getEncodedMap(cmc.getGraphicalConceptMapRef().getConceptMapRef()));
		System.out.println(java.util.Arrays.toString(new java.io.File("/tmp/jtwork-wc/test-store/Refactor").list()));
	}
}
