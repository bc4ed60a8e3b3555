package nlk.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import nlk.Program;
import nlk.base.Concept;
import nlk.base.GraphicalConcept;
import nlk.base.ObjectId;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.indexer.CMQuery;
import nlk.util.CMapComponent;

/**
 * A17 to A20: templates, batch import, All Different / Same As, Domain and Range / SubProperty.
 */
public class TemplateModTest
{
	/** Selects a folder of the store in the folder browser, as a click does. */
	static void selectFolder(final String name) throws Exception
	{
		final JTree tree = (JTree) Program.folderBrowser().getComponentShowing();
		SwingUtilities.invokeAndWait(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				if (n.toString().equals(name))
					tree.setSelectionPath(new TreePath(n.getPath()));
			}
		});
	}

	static void addConcept(CMapComponent cmc, String label, int x, int y) throws Exception
	{
		GraphicalConcept gc = new GraphicalConcept(new Concept(label));
		CMapViewerMod.setLocation(gc, x, y);
		CMapAddConceptEvt evt = new CMapAddConceptEvt(CMapViewerMod.getCMapViewerMod());
		evt._cmapComp = cmc;
		evt._ge = gc;
		evt._actionId = new ObjectId();
		Program.core().postModuleEvt(evt);
	}

	/** A17: File > New Template in a folder, a concept added, File > Save Template stores it there. */
	@Test
	public void newSaveOpenApplyTemplate() throws Exception
	{
		FolderBrowserWnd fb = Program.folderBrowser();
		selectFolder("Views");
		int before = Program.windows("CMapWnd").size();
		Program.core().chooseMenuItem(fb, "File/NewTemplate");
		CMapWnd tpl = (CMapWnd) Program.windows("CMapWnd").lastElement();
		assertEquals(before + 1, Program.windows("CMapWnd").size());
		addConcept(tpl.getCMapComponentInFocus(), "Owner", 100, 100);
		Program.core().chooseMenuItem(tpl, "File/SaveTemplate");
		assertTrue(new File(System.getProperty("cmap.store"), "Views/New_Template").exists());
		CMQuery.init();
		Vector found = null;
		for (int i = 0; i < 200 && (found == null || found.isEmpty()); i++, Thread.sleep(100))
			found = CMQuery.submitLocal("template:x");
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		cmc.unSelectAllGraphicalEntities();
		Program.core().chooseMenuItem(Program.popup("CMapWndNoSelectionNoBackgroundPopup", wnd), "Apply Template");
		final JList box = LPSuggesterModTest.box();
		assertEquals("New_Template", box.getModel().getElementAt(0));
		SwingUtilities.invokeAndWait(() -> {
			box.setSelectedIndex(0);
			box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		CodeModTest.concept(cmc, "Owner");
	}
}
