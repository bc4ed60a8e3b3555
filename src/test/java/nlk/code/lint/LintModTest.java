package nlk.code.lint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.Test;

import nlk.Program;
import nlk.base.GraphicalConcept;
import nlk.cmap.CMapWnd;

/**
 * The lint job: Tools > checkExport on a map window.
 */
public class LintModTest
{
	/** The lint window tells the ontology is consistent, lists the literal with an outgoing link, and answers a SPARQL query. */
	@Test
	public void checkExport() throws Exception
	{
		CMapWnd wnd = Program.openMap("Owl/Lint.cxl");
		Program.core().chooseMenuItem(wnd, "Tools/checkExport");
		new File("tmpSav.owl").delete();
		LintWindow lint = null;
		Window[] all = Window.getWindows();
		// Takes the last showing LintWindow in getWindows order. If none is showing, lint stays
		// null and find below fails.
		for (int i = 0; i < all.length; i++)
			if (all[i] instanceof LintWindow && all[i].isShowing())
				lint = (LintWindow) all[i];
		JEditorPane check = Program.find(lint, JEditorPane.class, null);
		assertTrue(check.getText(), check.getText().contains("The ontology is consistent"));
		JList errors = Program.find(lint, JList.class, null);
		// Exactly one construction error is expected on Lint.cxl.
		assertEquals(1, errors.getModel().getSize());
		assertEquals("Literal 7 cannot have outgoing links", ((ConstructionError) errors.getModel().getElementAt(0)).getError());
		// a double click on the error selects the literal
		final JList list = errors;
		final java.awt.Rectangle row = errors.getCellBounds(0, 0);
		// Click count 2, 2 px inside the first list cell.
		SwingUtilities.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, row.x + 2, row.y + 2, 2, false)));
		GraphicalConcept sel = (GraphicalConcept) wnd.getCMapComponentInFocus().getSelectedGraphicalEntitys().nextElement();
		assertEquals("7", sel.getConceptRef().getLabel());
		// the query's prefixes come from the ontology, the answer is a table
		Program.find(lint, JTextArea.class, null).setText("select ?c where { ?c rdfs:subClassOf :Animal }");
		Program.press(lint, "Go");
		// The query's answer is in the tab at index 2.
		String answer = Program.find(Program.find(lint, JTabbedPane.class, null).getComponentAt(2), JEditorPane.class, null).getText();
		assertTrue(answer, answer.contains(":Dog") && answer.contains("result(s)"));
	}
}
