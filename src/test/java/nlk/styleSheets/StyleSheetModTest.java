package nlk.styleSheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import core.base.Core;
import nlk.Program;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The named style palette of StyleSheetMod, run from the program's start.
 */
public class StyleSheetModTest
{
	/**
	 * Searches the whole palette tree breadth first and returns the first leaf with the label, or
	 * null.
	 */
	static SSLeaf node(SSPanel panel, String label)
	{
		for (Enumeration e = panel._top.breadthFirstEnumeration(); e.hasMoreElements();) {
			SSLeaf leaf = (SSLeaf) e.nextElement();
			if (label.equals(leaf.getLabel()))
				return leaf;
		}
		return null;
	}

	static GraphicalConcept select(CMapComponent cmc, String label)
	{
		cmc.unSelectAllGraphicalEntities();
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalConcept && label.equals(((GraphicalConcept) ge).getConceptRef().getLabel()))
				cmc.selectGraphicalEntity(ge);
		}
		// Throws NoSuchElementException when no concept has the label.
		return (GraphicalConcept) cmc.getSelectedGraphicalEntitys().nextElement();
	}

	/** Selects the tree node and left clicks it, as the user does. */
	static void click(final SSPanel panel, SSLeaf leaf) throws Exception
	{
		// The path is selected and a left press is dispatched inside the row (2 px past its
		// corner); no release follows.
		final TreePath path = new TreePath(leaf.getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				panel._tree.setSelectionPath(path);
				Rectangle r = panel._tree.getPathBounds(path);
				panel._tree.dispatchEvent(new MouseEvent(panel._tree, MouseEvent.MOUSE_PRESSED, 0,
					InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** The palette shows the map's named styles; a click applies one; New Style adds one. */
	@Test
	public void namedStylePalette() throws Exception
	{
		CMapWnd wnd = Program.openMap("StyleSheets/Styled.cxl");
		SSPanel panel = palette(wnd);
		// Warm belongs to the Colours group; Plain is in no group.
		assertEquals("Colours", ((SSLeaf) node(panel, "Warm").getParent()).getLabel());
		assertNotNull(node(panel, "Plain"));

		CMapComponent cmc = wnd.getCMapComponentInFocus();
		GraphicalConcept sun = select(cmc, "Sun");
		click(panel, node(panel, "Warm"));
		// Applying Warm copies its background colour onto the selected Sun.
		assertEquals(node(panel, "Warm")._ss.get("nlk.base.graphicalconcept.background.color"),
			sun.getStyleSheet().get("nlk.base.graphicalconcept.background.color"));

		select(cmc, "Moon");
		choose(wnd, "New Style");
		java.awt.Dialog dlg = Program.dialog("Name of the style");
		Program.find(dlg, JTextField.class, null).setText("Cool");
		Program.press(dlg, "OK");
		for (int i = 0; i < 100 && node(panel, "Cool") == null; i++)
			Thread.sleep(50);
		SSLeaf cool = node(panel, "Cool"); // added before the selected Warm, in its group
		assertEquals("Colours", ((SSLeaf) cool.getParent()).getLabel());
		assertTrue(Collections.list(cmc.getGraphicalConceptMapRef().getStyleSheetGroupByName("Colours")
			.getAllStyleSheets()).contains(cool._ss));
	}

	/**
	 * Opens the palette for this window and returns its panel once the palette shows this map.
	 */
	static SSPanel palette(CMapWnd wnd) throws Exception
	{
		// the map windows of earlier tests are closed, so that focus handed back as a dialog closes
		// cannot move the palette to another map
		for (Object other : Program.windows("CMapWnd"))
			if (other != wnd)
				Program.core().destroyWnd((CMapWnd) other);
		Program.core().chooseMenuItem(wnd, StyleSheetMod.MENU_PATH);
		StyleSheetMod mod = (StyleSheetMod) Program.core().getModule("nlk.styleSheets.StyleSheetMod");
		// the palette follows the focused map window, which the window system activates a moment later
		for (int i = 0; i < 100 && mod.getCurrentGraphicalConceptMap() != wnd.getCMapComponentInFocus().getGraphicalConceptMapRef(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> { }); // the tree is refilled on the event thread after the switch
		return mod._ssPanel;
	}

	/** Chooses an item of the tree's popup, on a thread of its own since some open modal dialogs. */
	static void choose(final CMapWnd wnd, final String item) throws Exception
	{
		// join(500) waits at most half a second, so a modal dialog the item opens is left for the
		// test to answer.
		Program.async(() -> {
			Core core = Program.core();
			StyleSheetMod mod = (StyleSheetMod) core.getModule("nlk.styleSheets.StyleSheetMod");
			core.chooseMenuItem(core.createPopup(StyleSheetMod.POPUP_TYPE, mod._ssPanel._tree, wnd), item);
		}).join(500);
	}

	static int sheets(SSPanel panel, String group)
	{
		// Counts the sheets of the named group in the map the palette currently shows.
		return Collections.list(panel._styleMod.getCurrentGraphicalConceptMap().getStyleSheetGroupByName(group)
			.getAllStyleSheets()).size();
	}

	/** An empty name and a name a sibling has (in any case) are refused with their messages. */
	@Test
	public void styleNamesAreChecked() throws Exception
	{
		CMapWnd wnd = Program.openMap("StyleSheets/Styled.cxl");
		final SSPanel panel = palette(wnd);
		// With nothing selected, New Style adds at the level with no group.
		SwingUtilities.invokeAndWait(() -> panel._tree.setSelectionPath(null));
		choose(wnd, "New Style");
		// Names and refusals pair by index; "plain" clashes with the existing Plain despite the
		// case.
		String[] names = { "", "plain" };
		String[] refusals = { "Please enter a name.", "There is already a style of this name here." };
		for (int i = 0; i < names.length; i++) {
			java.awt.Dialog dlg = Program.dialog("Name of the style");
			Program.find(dlg, JTextField.class, null).setText(names[i]);
			Program.press(dlg, "OK");
			Program.press(Program.dialog(refusals[i]), "OK");
		}
		Program.press(Program.dialog("Name of the style"), "Cancel");
		// Both refusals and the cancel leave the single ungrouped sheet.
		assertEquals(1, sheets(panel, StyleSheetMod.NO_GROUP));
	}

	/**
	 * Copy and paste add a copy of a style; Save keeps a style in the map's folder; Delete takes it
	 * out of the map once confirmed (a prompt closed unanswered keeps it); Open brings the saved
	 * style back, and dropping it from the folder browser on a group adds it to that group.
	 */
	@Test
	public void copySaveDeleteOpenAndDrop() throws Exception
	{
		CMapWnd wnd = Program.openMap("StyleSheets/Styled.cxl");
		final SSPanel panel = palette(wnd);
		click(panel, node(panel, "Warm"));
		choose(wnd, "Copy");
		click(panel, node(panel, "Plain"));
		choose(wnd, "Paste");
		// Pasting onto Plain adds the copy beside it: one ungrouped sheet becomes two.
		assertEquals(2, sheets(panel, StyleSheetMod.NO_GROUP));

		click(panel, node(panel, "Plain"));
		choose(wnd, "Save...");
		Program.press(Program.dialog("Saved Plain"), "OK");
		ResourceInfo saved = Program.resource("StyleSheets/Plain");
		assertEquals("x-cmapstylesheet/x-storable", saved.getResourceMIMETypeRef().toString());

		click(panel, node(panel, "Plain"));
		choose(wnd, "Delete");
		final java.awt.Dialog ask = Program.dialog("Do you want to delete"); // closed unanswered: kept
		// WINDOW_CLOSING acts as closing the prompt from its frame, without answering.
		SwingUtilities.invokeAndWait(() -> ask.dispatchEvent(new WindowEvent(ask, WindowEvent.WINDOW_CLOSING)));
		// Nothing should change here, so there is no event to poll for.
		Thread.sleep(500);
		assertEquals(2, sheets(panel, StyleSheetMod.NO_GROUP));
		choose(wnd, "Delete");
		Program.press(Program.dialog("Do you want to delete"), "Yes");
		for (int i = 0; i < 100 && node(panel, "Plain") != null; i++)
			Thread.sleep(50);
		assertNull(node(panel, "Plain"));
		assertEquals(1, sheets(panel, StyleSheetMod.NO_GROUP));

		Program.select("StyleSheets/Plain"); // the Open chooser starts in the browser's folder
		Program.async(() -> Program.press(panel, "Open"));
		java.awt.Dialog open = Program.dialog("Open Styles");
		final JList list = Program.find(open, JList.class, null);
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (((ResourceIdentity) list.getModel().getElementAt(i))._resourceInfo.getResourceName().equals("Plain"))
				list.setSelectedIndex(i);
		Program.press(open, "Open");
		for (int i = 0; i < 100 && node(panel, "Plain") == null; i++)
			Thread.sleep(50);
		// Open brings Plain back, so there are again two ungrouped sheets.
		assertEquals(2, sheets(panel, StyleSheetMod.NO_GROUP));

		final Vector entries = new Vector();
		entries.add(new ViewEntry(saved));
		// Offers only the folder browser's flavour, holding the saved style, as a drag from the
		// browser does.
		final Transferable tr = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { FolderEntry.FOLDER_ENTRIES_FLAVOR }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return FolderEntry.FOLDER_ENTRIES_FLAVOR.equals(f); }
			public Object getTransferData(DataFlavor f) { return entries; }
		};
		final Rectangle colours = panel._tree.getPathBounds(new TreePath(node(panel, "Colours").getPath()));
		// No real drag session exists, so accept, reject and complete are no-ops, and the drop
		// point lies inside the Colours row.
		SwingUtilities.invokeAndWait(() -> panel._tree.drop(new DropTargetDropEvent(panel._tree.getDropTarget()
			.getDropTargetContext(), new Point(colours.x + 2, colours.y + 2), DnDConstants.ACTION_LINK, DnDConstants.ACTION_LINK) {
			public Transferable getTransferable() { return tr; }
			public void acceptDrop(int action) {}
			public void rejectDrop() {}
			public void dropComplete(boolean ok) {}
		}));
		// The drop is handled asynchronously; this waits until Colours holds two sheets.
		for (int i = 0; i < 100 && sheets(panel, "Colours") < 2; i++)
			Thread.sleep(50);
		assertEquals(2, sheets(panel, "Colours"));
	}
}
