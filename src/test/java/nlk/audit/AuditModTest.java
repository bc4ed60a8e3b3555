/*
 * Runs version history as a user would: the map is saved twice, Show Version History is chosen
 * from the folder browser's popup, the dialog's table must list two rows, and a double click on
 * the second row must open a new map window.
 */
package nlk.audit;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import core.base.Core;
import core.base.CorePopup;
import nlk.Program;
import nlk.cmap.CMapWnd;
import nlk.folderBrowser.FolderBrowserWnd;

/**
 * The version history of AuditMod, run from the program's start.
 */
public class AuditModTest
{
	/** A map saved twice shows two versions in Show Version History; a double click opens one. */
	@Test
	public void showVersionHistory() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Versions/V.cxl");
		core.chooseMenuItem(wnd, "File/save");
		core.chooseMenuItem(wnd, "File/save");
		Program.select("Versions/V.cxl");
		FolderBrowserWnd fb = Program.folderBrowser();
		CorePopup popup = core.createPopup("FolderBrowserWndPopup", fb.getComponentShowing(), fb);
		core.chooseMenuItem(popup, "Show Version History...");
		final JTable table = Program.find(Program.dialog("Versions of"), JTable.class, null);
		assertEquals(2, table.getRowCount());
		// Records the map windows open now, so newWindow can tell the version's window from the
		// one opened above.
		java.util.Vector before = Program.windows("CMapWnd");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				table.setRowSelectionInterval(1, 1);
				// Row 1 is selected first; this MOUSE_CLICKED event with a click count of 2 is
				// what stands for the double click.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			}
		});
		CMapWnd version = Program.newWindow(before);
		assertEquals(1, version.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getNumConcepts());
	}
}
