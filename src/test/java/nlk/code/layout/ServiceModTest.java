package nlk.code.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import nlk.Program;
import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.xml.CXLImporter;

/**
 * The Graphviz layout of the layout module, on Refactor/Water.cxl (Water -is a-> Liquid -has-> Volume,
 * Water -freezes to-> Ice); needs Graphviz's dot.
 */
public class ServiceModTest
{
	/** @return the y of each node of the map by label */
	static Hashtable ys(Enumeration entities)
	{
		// Keys are node labels, so a label shown twice keeps the y of the last node. A plain Node
		// uses the y of its first graphical representation.
		Hashtable ys = new Hashtable();
		while (entities.hasMoreElements()) {
			Object o = entities.nextElement();
			if (o instanceof GraphicalNode)
				ys.put(((GraphicalNode) o).getNodeLabel(), ((GraphicalNode) o).getY());
			else if (o instanceof Node)
				ys.put(((Node) o).getLabel(), ((GraphicalNode) ((Node) o).getGraphicalRepRefs().nextElement()).getY());
		}
		return ys;
	}

	/** Tools > Graphviz Layout asks for the options and shows the map laid out by dot, root on top. */
	@Test
	public void graphvizLayout() throws Exception
	{
		final CMapWnd wnd = Program.openMap("Refactor/Water.cxl");
		Vector before = Program.windows("CMapWnd");
		// Runs on another thread, so this one can press OK in the Layout Options dialog.
		Thread t = Program.async(new Program.Callable() {
			public void call() throws Exception
			{
				Program.core().chooseMenuItem(wnd, "Tools/Graphviz Layout");
			}
		});
		Program.press(Program.dialog("Layout Options"), "OK");
		// Waits at most 30 s; a timeout does not fail by itself.
		t.join(30000);
		Vector now = Program.windows("CMapWnd");
		// The laid-out map is the one CMapWnd that was not there before.
		now.removeAll(before);
		CMapWnd laid = (CMapWnd) now.firstElement();
		assertEquals("Water layout", laid.getTitle());
		Hashtable y = ys(laid.getCMapComponentInFocus().getGraphicalEntities());
		// Screen y grows downward, so Water above Liquid above Volume means increasing y.
		assertTrue(y.toString(), (Integer) y.get("Water") < (Integer) y.get("Liquid") && (Integer) y.get("Liquid") < (Integer) y.get("Volume"));
		// Liquid and Ice are both one link from Water, so dot puts them on the same rank.
		assertEquals(y.get("Liquid"), y.get("Ice"));
	}

	/** Layout.layout answers the laid out CXL, labels with quotes too. */
	@Test
	public void layoutCall() throws Exception
	{
		// a starts below b (y 300 against 20), so the assertion passes only if the layout moves a
		// above b. &quot; decodes to the label say "hi".
		String cxl = "<cmap><map><concept-list><concept id=\"a\" label=\"say &quot;hi&quot;\"/><concept id=\"b\" label=\"B\"/></concept-list>"
			+ "<linking-phrase-list><linking-phrase id=\"l\" label=\"to\"/></linking-phrase-list><connection-list>"
			+ "<connection id=\"k1\" from-id=\"a\" to-id=\"l\"/><connection id=\"k2\" from-id=\"l\" to-id=\"b\"/></connection-list>"
			+ "<concept-appearance-list><concept-appearance id=\"a\" x=\"50\" y=\"300\"/><concept-appearance id=\"b\" x=\"50\" y=\"20\"/></concept-appearance-list>"
			+ "<linking-phrase-appearance-list><linking-phrase-appearance id=\"l\" x=\"50\" y=\"150\"/></linking-phrase-appearance-list></map></cmap>";
		Program.core();
		String out = new Layout().layout(CXLImporter.getDecodedMap(new ByteArrayInputStream(cxl.getBytes("UTF-8"))));
		// getConceptRefs gives Nodes, which ys maps through their first graphical representation.
		Hashtable y = ys(CXLImporter.getDecodedMap(new ByteArrayInputStream(out.getBytes("UTF-8"))).getConceptRefs());
		assertTrue(y.toString(), (Integer) y.get("say \"hi\"") < (Integer) y.get("B"));
	}
}
