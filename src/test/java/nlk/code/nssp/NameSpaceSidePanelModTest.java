package nlk.code.nssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import core.base.CoreJWindow;
import nlk.Program;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.cmap.CMapWnd;
import nlk.code.CodeModTest;
import nlk.util.CMapComponent;

/**
 * The "This Semantic Space" side panel and the reasoner's Show Parents / Show Instances.
 */
public class NameSpaceSidePanelModTest
{
	public static <T> Vector<T> all(Component c, Class<T> type, Vector<T> into)
	{
		if (type.isInstance(c))
			into.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				all(k, type, into);
		return into;
	}

	/** Opens Views/Pets.cxl and adds the name space "pets", served on this machine, with the panel's Add button. */
	static NameSpaceSidePanel addPets(CMapWnd wnd) throws Exception
	{
		ConceptMap cm = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		NameSpaceSidePanel nssp = (NameSpaceSidePanel) cm.getTrans("nssp");
		Vector<JTextField> fields = all(nssp.getMainPanel(), JTextField.class, new Vector<JTextField>());
		fields.get(0).setText("pets");
		fields.get(1).setText(Program.serve() + "nlk/code/pets.owl");
		Program.press(nssp.getMainPanel(), "Add");
		return nssp;
	}

	/** @return the row of "pets" in the name-space table (the last rows are searched first) */
	static int petsRow(JTable table)
	{
		int row = table.getRowCount() - 1;
		while (row > 0 && !"pets".equals(table.getValueAt(row, 0)))
			row--;
		return row;
	}

	/** Add puts the name space in the table and the map; a double click on its row shows its ontology tree. */
	@Test
	public void addNameSpaceAndShowItsOntology() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		NameSpaceSidePanel nssp = addPets(wnd);
		final JTable table = Program.find(nssp.getMainPanel(), JTable.class, null);
		final int petsRow = petsRow(table);
		assertEquals("pets", table.getValueAt(petsRow, 0));
		ConceptMap cm = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		assertTrue(String.valueOf(cm.get("<namespace>")).contains("pets.owl#"));
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(petsRow, petsRow);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		JTree tree = null;
		for (int i = 0; i < 200 && tree == null; i++, Thread.sleep(50))
			tree = Program.find(nssp.getMainPanel(), JTree.class, null);
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		for (int i = 0; i < tree.getRowCount(); i++)
			rows.append(tree.getPathForRow(i).getLastPathComponent()).append('\n');
		assertTrue(rows.toString(), rows.toString().contains("Puppy") && rows.toString().contains("Rex"));
	}

	/** With the row of "pets" chosen, Import to COE Map opens the map of the ontology the name space serves. */
	@Test
	public void importNameSpaceToMap() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		NameSpaceSidePanel nssp = addPets(wnd);
		final JTable table = Program.find(nssp.getMainPanel(), JTable.class, null);
		final int petsRow = petsRow(table);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(petsRow, petsRow));
		Vector before = Program.windows("CMapWnd");
		Program.press(nssp.getMainPanel(), "Import to COE Map");
		CMapWnd map = Program.newWindow(before);
		CodeModTest.concept(map.getCMapComponentInFocus(), "Puppy");
		// closed once the search of its terms has run
		for (int i = 0; i < 200 && !map.getCMapComponentInFocus().getSelectedGraphicalEntitys().hasMoreElements(); i++)
			Thread.sleep(50);
		Program.core().destroyWnd(map);
	}

	static JList box() throws Exception
	{
		return nlk.code.LPSuggesterModTest.box();
	}

	/** The reasoner infers Rex as an instance of Dog and Dog as the parent of Puppy; a concept without URI gets no box. */
	@Test
	public void showParentsAndInstances() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		addPets(wnd);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof CoreJWindow)
					w.setVisible(false);
		});
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		String ns = Program.serve() + "nlk/code/pets.owl#";
		GraphicalConcept dog = CodeModTest.concept(cmc, "Dog");
		dog.getConceptRef().put("COMMENT_DISPLAY", ns + "Dog");
		cmc.unSelectAllGraphicalEntities();
		cmc.selectGraphicalEntity(CodeModTest.concept(cmc, "Cat"));
		Program.core().chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "Show Parents");
		assertNull(box());
		cmc.unSelectAllGraphicalEntities();
		cmc.selectGraphicalEntity(dog);
		Program.core().chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "Show Parents");
		final JList parents = box();
		assertEquals("pets:Pet", parents.getModel().getElementAt(0));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(parents).setVisible(false));
		Program.core().chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "Show Instances");
		final JList list = box();
		assertEquals("pets:Rex", list.getModel().getElementAt(0));
		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedIndex(0);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		assertEquals("pets:Rex", dog.getConceptRef().getLabel());
	}
	/** Accept Changes after a new prefix is typed for a chosen row renames that prefix on the node labels and in the map; the URIs stay, and no row or no change remaps none. */
	@Test
	public void acceptChangedPrefix() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		NameSpaceSidePanel nssp = addPets(wnd);
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		GraphicalConcept dog = CodeModTest.concept(cmc, "Dog");
		dog.getConceptRef().setLabel("pets:Dog");
		String uri = Program.serve() + "nlk/code/pets.owl#Dog";
		dog.getConceptRef().put("COMMENT_DISPLAY", uri);
		Vector<JTextField> fields = all(nssp.getMainPanel(), JTextField.class, new Vector<JTextField>());
		// with no row chosen there is no URI to remap
		fields.get(0).setText("");
		fields.get(1).setText("http://other.example/x#");
		Program.press(nssp.getMainPanel(), "Accept Changes");
		assertEquals(uri, dog.getConceptRef().get("COMMENT_DISPLAY"));
		final JTable table = Program.find(nssp.getMainPanel(), JTable.class, null);
		final int petsRow = petsRow(table);
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(petsRow, petsRow);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
		assertEquals("pets", fields.get(0).getText());
		fields.get(0).setText("pt");
		Program.press(nssp.getMainPanel(), "Accept Changes");
		assertEquals("pt:Dog", dog.getConceptRef().getLabel());
		assertEquals(uri, dog.getConceptRef().get("COMMENT_DISPLAY"));
		ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
		assertTrue(String.valueOf(cm.get("<namespace>")), ((java.util.Map) cm.get("<namespace>")).containsKey("pt"));
		// with nothing changed nothing is remapped
		Program.press(nssp.getMainPanel(), "Accept Changes");
		assertNull(CodeModTest.concept(cmc, "Cat").getConceptRef().get("COMMENT_DISPLAY"));
	}
}
