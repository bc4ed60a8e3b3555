package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.lucene.document.Document;
import org.junit.Test;

import core.base.Core;
import nlk.Program;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.resio.PrivServer;

/**
 * The store's changes as the index sees them: thumbnails of saved maps, and the folder browser's
 * Delete and Move to... on the store's folder Joins.
 */
public class StoreChangesTest
{
	static File file(String path)
	{
		return new File(System.getProperty("cmap.store"), path);
	}

	/** Waits (at most 20 s) until the index entry of the resource has the field with the value (any, for null). */
	static Document awaitField(String rid, String field, String value) throws Exception
	{
		Document d = IndexerTest.doc(rid);
		// Waits until the field is present and, when a value is given, equal; the last Document is
		// returned either way, and the caller checks it.
		for (int i = 0; i < 200 && (d == null || d.get(field) == null || (value != null && !value.equals(d.get(field)))); i++) {
			Thread.sleep(100);
			d = IndexerTest.doc(rid);
		}
		return d;
	}

	/** Chooses the folder browser's Edit > Move to... on a resource and picks the folder in the chooser. */
	static Thread moveTo(String path, final String folder) throws Exception
	{
		Program.select(path);
		// Run off the test thread because the Move to dialog must be answered from here; the
		// caller joins the returned thread.
		Thread t = Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "Edit/moveTo"));
		final JComboBox box = Program.find(Program.dialog("Move to"), JComboBox.class, null);
		// The selection is set on the event thread.
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem(folder));
		Program.press(Program.dialog("Move to"), "OK");
		return t;
	}

	/** A map saved in its window gets a small thumbnail beside it, and its index entry carries it. */
	@Test
	public void savedMapGetsThumbnail() throws Exception
	{
		IndexerTest.ready();
		String rid = Program.resource("Joins/Thumb.cxl").getResourceId().toString();
		assertFalse(file("Joins/Thumb.cxl.thumb.png").exists());
		CMapWnd wnd = Program.openMap("Joins/Thumb.cxl");
		Program.core().chooseMenuItem(wnd, "File/save");
		wnd.destroy();
		// The index carries the thumbnail as Base64 PNG bytes.
		byte[] png = Base64.getDecoder().decode(awaitField(rid, "thumbnail", null).get("thumbnail"));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertTrue(image.getWidth() <= 160 && image.getHeight() <= 160);
		// The indexed bytes match the file beside the map in length.
		assertEquals(file("Joins/Thumb.cxl.thumb.png").length(), png.length);
	}

	/** A map deleted in the folder browser is gone from the store and from search. */
	@Test
	public void deletedMapLeavesSearch() throws Exception
	{
		IndexerTest.ready();
		IndexerTest.await("quokka", "Gone;");
		Program.select("Joins/Gone.cxl");
		Program.core().chooseMenuItem(Program.folderBrowser(), "Edit/delete");
		assertFalse(file("Joins/Gone.cxl").exists());
		assertFalse(file("Joins/Gone.cxl.info").exists());
		IndexerTest.await("quokka", "");
	}

	/** A map moved to another folder is found there, with its index entry under the new folder. */
	@Test
	public void movedMapFoundInNewFolder() throws Exception
	{
		IndexerTest.ready();
		IndexerTest.await("wombat", "Moving;");
		String rid = Program.resource("Joins/Moving.cxl").getResourceId().toString();
		moveTo("Joins/Moving.cxl", "/Joins/Dest").join(10000);
		assertTrue(file("Joins/Dest/Moving.cxl").exists());
		String dest = Program.resource("Joins/Dest").getResourceId().toString();
		// The index entry's pid changes to the destination folder.
		assertEquals(dest, awaitField(rid, "pid", dest).get("pid"));
		IndexerTest.await("wombat", "Moving;");
	}

	/** A move onto a name the folder holds is refused with a message; the map stays and the program goes on. */
	@Test
	public void moveOntoSameNameRefused() throws Exception
	{
		ResourceInfo clash = Program.resource("Joins/Clash.cxl");
		Thread t = moveTo("Joins/Clash.cxl", "/Joins/Dest");
		// The refusal dialog must be answered before the menu call can return.
		Program.press(Program.dialog("already holds Clash.cxl"), "OK");
		t.join(10000);
		// The thread ending shows the program went on past the refusal.
		assertFalse(t.isAlive());
		assertEquals(clash.getResourceId(), Program.resource("Joins/Clash.cxl").getResourceId());
		// Both the original map and the one already in Dest remain.
		assertNotNull(PrivServer.getPrivServer().getEntry(Program.resource("Joins/Dest/Clash.cxl").getResourceId()));
	}
}
