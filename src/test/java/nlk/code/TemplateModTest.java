/*
 * Drives templates, batch URL import, All Different / Same As and the Domain and Range /
 * SubProperty changes through the same menus, popups and folder browser a user would use, then
 * checks the maps or files that result. The helpers wrap the shared steps: selectFolder picks the
 * target folder, addConcept posts a concept add, indexed polls the local index until a template
 * appears, choose double-clicks an entry of the suggestion box, and count tallies an enumeration.
 * Each test opens its maps itself and writes into the store named by the system property
 * cmap.store.
 */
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
import nlk.base.Connection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalConcept;
import nlk.base.ObjectId;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQuery;
import nlk.indexer.SearchResult;
import nlk.util.CMapComponent;

/**
 * Templates, batch import, All Different / Same As, Domain and Range / SubProperty.
 */
public class TemplateModTest
{
	/** Selects a folder of the store in the folder browser, as a click does. */
	static void selectFolder(final String name) throws Exception
	{
		final JTree tree = (JTree) Program.folderBrowser().getComponentShowing();
		// invokeAndWait runs the search on the event thread and returns only after the selection
		// is set, so a menu action chosen next sees the folder.
		SwingUtilities.invokeAndWait(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				// The walk does not stop at a match, so if several nodes share the name, the last
				// one in breadth-first order stays selected.
				if (n.toString().equals(name))
					tree.setSelectionPath(new TreePath(n.getPath()));
			}
		});
	}

	static void addConcept(CMapComponent cmc, String label, int x, int y) throws Exception
	{
		GraphicalConcept gc = new GraphicalConcept(new Concept(label));
		CMapViewerMod.setLocation(gc, x, y);
		// The concept goes in through a module event posted to the core instead of a direct change
		// to the map; the fresh ObjectId gives this add its own action id.
		CMapAddConceptEvt evt = new CMapAddConceptEvt(CMapViewerMod.getCMapViewerMod());
		evt._cmapComp = cmc;
		evt._ge = gc;
		evt._actionId = new ObjectId();
		Program.core().postModuleEvt(evt);
	}

	/** Double-clicks that entry of the suggestion box showing. */
	static void choose(String entry) throws Exception
	{
		final JList box = LPSuggesterModTest.box();
		// indexOf returns -1 for a missing entry, so the assertion fails with the box's whole
		// model as its message.
		final int i = ((javax.swing.DefaultListModel) box.getModel()).indexOf(entry);
		assertTrue(box.getModel().toString(), i >= 0);
		SwingUtilities.invokeAndWait(() -> {
			box.setSelectedIndex(i);
			// Selection comes first so the double click, a clickCount of 2 at (5, 5), acts on
			// entry i.
			box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
	}

	/** Waits until the local index is ready and finds that template. */
	static void indexed(String template) throws Exception
	{
		Program.core();
		CMQuery.init();
		String found = "";
		// At most 300 rounds with 100 ms sleeps, about 30 seconds; found is rebuilt each round as
		// comma-joined names and tested as a substring. A timeout fails nothing here, only the
		// assertions that follow.
		for (int i = 0; i < 300 && !found.contains(template); i++, Thread.sleep(100)) {
			found = "";
			for (Object r : CMQuery.submitLocal("template:x"))
				found += ((SearchResult) r).getName() + ",";
		}
	}

	/**
	 * File > New Template in a folder, a concept added, File > Save Template stores it there;
	 * Apply Template pastes it into a map, File > Open Template into a new template window.
	 */
	@Test
	public void newSaveOpenApplyTemplate() throws Exception
	{
		FolderBrowserWnd fb = Program.folderBrowser();
		// The same 30-second bound applies; if the index is still not ready, the test goes on
		// anyway.
		for (int i = 0; i < 300 && !CMIndex.isReady(); i++)
			Thread.sleep(100);
		selectFolder("Views");
		int before = Program.windows("CMapWnd").size();
		Program.core().chooseMenuItem(fb, "File/NewTemplate");
		CMapWnd tpl = (CMapWnd) Program.windows("CMapWnd").lastElement();
		// The count taken before New Template shows exactly one window was added, and that window
		// is taken to be the last one listed.
		assertEquals(before + 1, Program.windows("CMapWnd").size());
		addConcept(tpl.getCMapComponentInFocus(), "Owner", 100, 100);
		Program.core().chooseMenuItem(tpl, "File/SaveTemplate");
		assertTrue(new File(System.getProperty("cmap.store"), "Views/New_Template").exists());
		// Apply Template can offer the saved template only after the index lists it.
		indexed("New_Template");
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		// With nothing selected, the no-selection popup is the one that holds Apply Template.
		cmc.unSelectAllGraphicalEntities();
		Program.core().chooseMenuItem(Program.popup("CMapWndNoSelectionNoBackgroundPopup", wnd), "Apply Template");
		choose("New_Template");
		CodeModTest.concept(cmc, "Owner");
		Program.core().chooseMenuItem(fb, "File/OpenTemplate");
		CMapWnd opened = (CMapWnd) Program.windows("CMapWnd").lastElement();
		choose("New_Template");
		CodeModTest.concept(opened.getCMapComponentInFocus(), "Owner");
	}

	/** File > Import > Import Batch URLs imports each "name TAB url" line of the chosen file into the selected folder. */
	@Test
	public void importBatchURLs() throws Exception
	{
		File list = File.createTempFile("urls", ".txt");
		list.deleteOnExit();
		String url = Program.serve() + "nlk/code/pets.owl";
		// The list has one good line, one line without a tab, and one line pointing at a resource
		// the server lacks; the last should raise the FileNotFoundException dialog and leave no
		// Missing.cxl.
		java.nio.file.Files.write(list.toPath(), ("PetsOnt\t" + url + "\nno tab here\nMissing\t" + Program.serve() + "none.owl\n").getBytes());
		selectFolder("Pets");
		// The import blocks on its own dialogs, so it runs on another thread while this one
		// answers them; join waits at most 20 seconds.
		Thread batch = Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "File/Import/ImportBatchURLS"));
		java.awt.Dialog d = Program.dialog("Open");
		Program.find(d, javax.swing.JTextField.class, null).setText(list.getPath());
		Program.press(d, "Open");
		Program.press(Program.dialog("FileNotFoundException"), "OK");
		batch.join(20000);
		File map = new File(System.getProperty("cmap.store"), "Views/PetsOnt.cxl");
		String cxl = new String(java.nio.file.Files.readAllBytes(map.toPath()), "UTF-8");
		assertTrue(cxl, cxl.contains("Puppy"));
		assertTrue(new File(map.getParentFile(), "Missing.cxl").exists() == false);
	}

	/** Edit > All Different and the popup's Same As link the selected classes to one node of that name. */
	@Test
	public void allDifferentAndSameAs() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		// Each class change applies to a single selected concept, so the selection is cleared
		// before each name.
		for (String name : new String[] {"Dog", "Cat"}) {
			cmc.unSelectAllGraphicalEntities();
			cmc.selectGraphicalEntity(CodeModTest.concept(cmc, name));
			Program.core().chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "Change/changeToClass");
		}
		// Cat stays selected from the loop, so adding Dog leaves both classes selected.
		cmc.selectGraphicalEntity(CodeModTest.concept(cmc, "Dog"));
		Program.core().chooseMenuItem(wnd, "Edit/AllDifferent");
		Concept all = CodeModTest.concept(cmc, "All Different").getConceptRef();
		// Two connections in all means the node is linked once to each selected class.
		assertEquals(2, count(all.getIncomingConnectionRefs()) + count(all.getOutgoingConnectionRefs()));
		Program.core().chooseMenuItem(Program.popup("CMapWndMultipleEntitiesPopup", wnd), "Same As");
		Concept same = CodeModTest.concept(cmc, "Same As").getConceptRef();
		assertEquals(2, count(same.getIncomingConnectionRefs()) + count(same.getOutgoingConnectionRefs()));
	}

	static int count(Enumeration e)
	{
		int n = 0;
		for (; e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}

	/** The phrase popup's Change to Domain and Range, the connection popup's Change to SubProperty. */
	@Test
	public void domainRangeAndSubProperty() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		GraphicalLinkingPhrase chases = LPSuggesterModTest.phrase(cmc, "chases");
		cmc.unSelectAllGraphicalEntities();
		cmc.selectGraphicalEntity(chases);
		Program.core().chooseMenuItem(Program.popup("CMapWndLinkingPhrasePopup", wnd), "Change to Domain and Range");
		assertEquals("<property>\n(<type>)", chases.getNodeLabel());
		Connection in = (Connection) chases.getLinkingPhraseRef().getIncomingConnectionRefs().nextElement();
		cmc.unSelectAllGraphicalEntities();
		// The popup's SubProperty change applies to the connection's drawn form, so that is what
		// gets selected.
		cmc.selectGraphicalEntity((GraphicalEntity) in.getGraphicalRepRefs().nextElement());
		Program.core().chooseMenuItem(Program.popup("CMapWndConnectionPopup", wnd), "Change to SubProperty");
		GraphicalLinkingPhrase sub = LPSuggesterModTest.phrase(cmc, "subproperty");
		// This holds only when chases is left with exactly one incoming connection.
		assertEquals(0, count(chases.getLinkingPhraseRef().getIncomingConnectionRefs()) - 1);
		Connection first = (Connection) sub.getLinkingPhraseRef().getIncomingConnectionRefs().nextElement();
		assertEquals("Rex", first.getFirstNodeRef().getLabel());
	}
}
