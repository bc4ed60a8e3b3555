package nlk.code.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.JTree;

import org.junit.Test;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import core.base.CorePopup;
import nlk.Program;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The instance jobs: Manage Instances from the folder browser's popup, and propositions for instances.
 */
public class ManageInstModTest
{
	/** Chooses Search > Manage Instances in the folder browser's popup on the instances resource of the Pets ontology folder. */
	static CMapWnd openInstances() throws Exception
	{
		Program.select("Owl/PetsProject/instances");
		CorePopup popup = Program.core().createPopup("FolderBrowserWndPopup", (JTree) Program.folderBrowser().getComponentShowing(), Program.folderBrowser());
		Program.core().chooseMenuItem(popup, "Search/Manage Instances");
		return (CMapWnd) Program.windows("CMapWnd").lastElement();
	}

	/** The table row of the instance whose URI ends with the given text, or the row count when none does. */
	static int row(JTable table, String end)
	{
		int row = 0;
		while (row < table.getRowCount() && !String.valueOf(table.getValueAt(row, 0)).endsWith(end))
			row++;
		return row;
	}

	/** The instances resource of the Pets ontology folder as the store holds it. */
	static Model saved()
	{
		Model m = ModelFactory.createDefaultModel();
		m.read(new java.io.File(System.getProperty("cmap.store"), "Owl/PetsProject/instances").toURI().toString());
		return m;
	}

	/** Edits rex's name in the table to the given text, saves, and gives the name the store then holds. */
	static RDFNode savedName(String text) throws Exception
	{
		CMapWnd wnd = openInstances();
		final JTable table = Program.find(wnd, JTable.class, null);
		final int rex = row(table, "#rex");
		final int name = table.getColumnModel().getColumnIndex("name");
		SwingUtilities.invokeAndWait(() -> table.setValueAt(text, rex, name));
		Program.press(wnd, "Save");
		Model m = saved();
		return m.getResource("http://localhost/owl/pets#rex").getProperty(m.getProperty("http://localhost/owl/pets#name")).getObject();
	}

	/** Search > Manage Instances on the instances resource of an ontology folder lists its individuals. */
	@Test
	public void manageInstances() throws Exception
	{
		CMapWnd wnd = openInstances();
		final JTable table = Program.find(wnd, JTable.class, null);
		assertTrue(String.valueOf(table.getValueAt(1, 0)).endsWith("#rex"));
		int age = table.getColumnModel().getColumnIndex("age");
		SwingUtilities.invokeAndWait(() -> table.setValueAt("4^^http://www.w3.org/2001/XMLSchema#int", 1, age));
		Program.press(wnd, "Add");
		Program.press(wnd, "Save");
		Model m = saved();
		Resource rex = m.getResource("http://localhost/owl/pets#rex");
		assertEquals(4, rex.getProperty(m.getProperty("http://localhost/owl/pets#age")).getInt());
		// the new instance takes the type of the first row
		assertTrue(m.contains(null, RDF.type, m.getResource("http://localhost/owl/pets#Food")));
		assertEquals(2, m.listSubjectsWithProperty(RDF.type, m.getResource("http://localhost/owl/pets#Food")).toList().size());
	}

	/** Remove on an instance's row, then Save: the saved resource and the window opened again no longer hold it. */
	@Test
	public void removeInstance() throws Exception
	{
		CMapWnd wnd = openInstances();
		final JTable table = Program.find(wnd, JTable.class, null);
		final int tom = row(table, "#tom");
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(tom, tom));
		Program.press(wnd, "Remove");
		// an instance added twice is listed twice, and one Remove takes out both rows
		Program.press(wnd, "Add");
		Program.press(wnd, "Add");
		final int added = row(table, "#new");
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(added, added));
		Program.press(wnd, "Remove");
		assertEquals(table.getRowCount(), row(table, "#new"));
		Program.press(wnd, "Save");
		Model m = saved();
		assertFalse(m.listStatements(m.getResource("http://localhost/owl/pets#tom"), null, (RDFNode) null).hasNext());
		assertTrue(m.contains(m.getResource("http://localhost/owl/pets#rex"), RDF.type));
		JTable again = Program.find(openInstances(), JTable.class, null);
		assertEquals(again.getRowCount(), row(again, "#tom"));
	}

	/** A plain text value edited in the table is saved as the same plain text. */
	@Test
	public void editPlainText() throws Exception
	{
		assertEquals(ModelFactory.createDefaultModel().createLiteral("Sir Rex"), savedName("Sir Rex"));
	}

	/** A text value edited in the table with a language tag is saved as text in that language. */
	@Test
	public void editTaggedText() throws Exception
	{
		assertEquals(ModelFactory.createDefaultModel().createLiteral("Rex", "en"), savedName("Rex@en"));
	}

	/** A meta double click on an instance's row draws its propositions in the instances map. */
	@Test
	public void drawInstancePropositions() throws Exception
	{
		CMapWnd wnd = openInstances();
		final JTable table = Program.find(wnd, JTable.class, null);
		int rex = 0;
		while (!String.valueOf(table.getValueAt(rex, 0)).endsWith("#rex"))
			rex++;
		final java.awt.Rectangle cell = table.getCellRect(rex, 0, true);
		SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0,
			InputEvent.META_DOWN_MASK, cell.x + 2, cell.y + 2, 2, false)));
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = wnd.getCMapComponentInFocus().getGraphicalEntities(); e.hasMoreElements();) {
			Object ge = e.nextElement();
			if (ge instanceof GraphicalNode)
				sb.append(((GraphicalNode) ge).getNodeLabel()).append('\n');
		}
		// rex -type-> Dog, rex -eats-> bone, rex -age-> its value
		String drawn = sb.toString();
		assertTrue(drawn, drawn.contains("pets#rex\n") && drawn.contains("pets#Dog\n") && drawn.contains("pets#bone\n") && drawn.contains("pets#eats\n"));
	}

	/** Editing the text of a linking phrase in the instances map to a label the table lacks adds a column of that title. */
	@Test
	public void renamePhraseAddsColumn() throws Exception
	{
		CMapWnd wnd = openInstances();
		JTable table = Program.find(wnd, JTable.class, null);
		// Add draws the propositions of an instance's row, among them one of rdf:type
		Program.press(wnd, "Add");
		final CMapComponent cmc = wnd.getCMapComponentInFocus();
		GraphicalNode type = null;
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			Object ge = e.nextElement();
			if (ge instanceof GraphicalLinkingPhrase && ((GraphicalNode) ge).getNodeLabel().endsWith("#type"))
				type = (GraphicalNode) ge;
		}
		final GraphicalNode lp = type;
		SwingUtilities.invokeAndWait(() -> cmc.startTextEdit(lp));
		final JTextArea editor = Program.find(cmc, JTextArea.class, null);
		SwingUtilities.invokeAndWait(() -> { editor.setText("likes"); cmc.stopTextEdit(true); });
		assertEquals("likes", table.getColumnName(table.getColumnCount() - 1));
	}
}
