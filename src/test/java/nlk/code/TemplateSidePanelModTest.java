package nlk.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

import nlk.Program;
import nlk.cmap.CMapWnd;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableTemplate;
import nlk.util.CMapComponent;

/**
 * The "Semantic Web Templates" side panel lists the indexed templates; a drag puts one on the map.
 */
public class TemplateSidePanelModTest
{
	/** Drops the transferable on the map component at p, as the end of a drag does. */
	static void drop(final CMapComponent cmc, Point p, final Transferable t) throws Exception
	{
		// getTransferable is overridden so the drop target gets t without a real drag session. The
		// source and drop actions are both COPY.
		final DropTargetDropEvent dtde = new DropTargetDropEvent(cmc.getDropTarget().getDropTargetContext(), p,
			DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() { return t; }
		};
		// The drop runs on the event thread, as the end of a real drag would.
		SwingUtilities.invokeAndWait(() -> cmc.getDropTarget().drop(dtde));
	}

	/** The panel of a new map window lists template Kennel; dropping it on empty space adds its concepts there. */
	@Test
	public void listAndDropTemplate() throws Exception
	{
		TemplateModTest.indexed("Kennel");
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		TemplateSidePanelMod mod = (TemplateSidePanelMod) Program.core().getModule("nlk.code.TemplateSidePanelMod");
		// _panelsControlTable maps each window to its list. Opening the map must have created the
		// entry for wnd.
		TemplateDNDList list = (TemplateDNDList) mod._panelsControlTable.get(wnd);
		int row = -1;
		// The last matching row is kept; row stays -1 when Kennel is not listed.
		for (int i = 0; i < list.getModel().getSize(); i++)
			if ("Kennel".equals(list.getModel().getElementAt(i)))
				row = i;
		assertTrue(row >= 0);
		// the drag data as the list's drag gesture makes it
		Method nodes = TemplateDNDList.class.getDeclaredMethod("getNodesToDrag", String.class);
		nodes.setAccessible(true);
		Vector v = (Vector) nodes.invoke(list, "Kennel");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		// The SearchResult from _templateHt is paired with the drag nodes, as the list's own drag
		// would pair them.
		drop(cmc, cmc.MapToComponent(500, 400), new TransferableTemplate((SearchResult) list._templateHt.get("Kennel"), v));
		// The map point (500, 400) is converted on the way in, so the template lands at map X 500.
		assertEquals(500, CodeModTest.concept(cmc, "Kennel").getX());
		CodeModTest.concept(cmc, "Bowl");
	}
}
