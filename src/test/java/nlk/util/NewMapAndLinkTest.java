package nlk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import nlk.Program;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;

/**
 * Two joins of the folder browser and the map window: File > New Cmap, and the popup of a
 * concept's resource links.
 */
public class NewMapAndLinkTest
{
	/** File > New Cmap on a folder opens a new map; File > Save puts it into that folder, listed there. */
	@Test
	public void newMapSavedIntoSelectedFolder() throws Exception
	{
		// New Cmap takes its folder from the browser's selection.
		Program.select("Joins/Dest");
		Vector before = Program.windows("CMapWnd");
		Program.core().chooseMenuItem(Program.folderBrowser(), "File/newCmap");
		CMapWnd wnd = Program.newWindow(before);
		final String name = wnd.getResourceInfo().getResourceName();
		assertTrue(name, name.startsWith("Untitled "));
		Program.core().chooseMenuItem(wnd, "File/save");
		// The window is closed before the saved resource is looked up.
		wnd.destroy();
		ResourceInfo saved = Program.resource("Joins/Dest/" + name);
		// The saved map belongs to the Dest folder's project.
		assertEquals(Program.resource("Joins/Dest").getResourceId(), saved.getCachedProjectId());
		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((JTree) Program.folderBrowser().getComponentShowing())
			.getModel().getRoot();
		// A one-element array, since the lambda can only capture effectively final locals.
		final boolean[] listed = new boolean[1];
		// Polls up to 200 × 50 ms = 10 s; the tree model is read on the event thread.
		for (int i = 0; i < 200 && !listed[0]; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();)
					listed[0] |= e.nextElement().toString().equals(name);
			});
		}
		assertTrue(name + " listed", listed[0]);
	}

	/** A click on a concept with a resource link opens the link popup; choosing the link opens its map. */
	@Test
	public void resourceLinkOpensFromPopup() throws Exception
	{
		final CMapWnd wnd = Program.openMap("Joins/Linked.cxl");
		final CMapComponent cmc = wnd.getCMapComponentInFocus();
		Vector before = Program.windows("CMapWnd");
		SwingUtilities.invokeAndWait(() -> {
			// The test relies on map point (100, 60) falling on the linked concept of Linked.cxl;
			// it is converted to component coordinates.
			Point p = cmc.MapToComponent(100, 60);
			cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		});
		CMapRLPopupMenuItem item = null;
		// The popup may be in a window of its own, so every window is searched for the item.
		Window[] all = Window.getWindows();
		for (int i = 0; i < all.length && item == null; i++)
			item = Program.find(all[i], CMapRLPopupMenuItem.class, null);
		assertNotNull(item);
		assertEquals("Target", item.getGraphicalResourceLinkRef().getResourceLinkRef().getResourceName());
		final CMapRLPopupMenuItem chosen = item;
		// A click 3 px inside the item, as the user would make.
		SwingUtilities.invokeAndWait(() -> chosen.dispatchEvent(new MouseEvent(chosen, MouseEvent.MOUSE_CLICKED,
			System.currentTimeMillis(), 0, 3, 3, 1, false, MouseEvent.BUTTON1)));
		CMapWnd target = Program.newWindow(before);
		assertEquals("wt20-target", target.getResourceInfo().getResourceId().toString());
		// Both windows are closed so that later tests start without them.
		target.destroy();
		wnd.destroy();
	}
}
