package nlk.code;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import nlk.Program;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.cmap.CMapWnd;
import nlk.indexer.IndexerTest;
import nlk.indexer.PropSidePanel;
import nlk.indexer.ResultTableModel;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableTemplate;
import nlk.util.CMapComponent;

/**
 * The "Matching Propositions" side panel finds the propositions the index holds beside their map.
 */
public class PropositionSidePanelModTest
{
	/**
	 * The side panel button shows the panel; a search for "wolf" lists each proposition of map Wolves once, named
	 * by its proposition; each row's drag carries its own proposition, which a drop on another map adds there, its
	 * first concept at the drop point.
	 */
	@Test
	public void searchPropositions() throws Exception
	{
		// The search reads the index, so the index has to be ready before the query.
		IndexerTest.ready();
		final CMapWnd wnd = Program.openMap("Props/Wolves.cxl");
		SwingUtilities.invokeAndWait(() -> wnd.getSidePanel().getSidePanelButton(PropositionSidePanelMod.BUTTON_TYPE).doClick());
		PropSidePanel panel = Program.find(wnd.getSidePanel(), PropSidePanel.class, null);
		final JTextField words = Program.find(panel, JTextField.class, null);
		SwingUtilities.invokeAndWait(() -> words.setText("wolf"));
		Program.press(panel, "Search");
		PropositionDNDList list = Program.find(panel, PropositionDNDList.class, null);
		// The table fills in after the search returns. Up to 100 polls of 100 ms give about ten
		// seconds.
		for (int i = 0; i < 100 && list.getRowCount() == 0; i++)
			Thread.sleep(100);
		// Two rows means each proposition of Wolves is listed once, with no duplicates.
		assertEquals(2, list.getRowCount());
		// the drag data as the table's drag gesture makes it, for each row
		Method nodes = PropositionDNDList.class.getDeclaredMethod("getNodesToDrag", String.class);
		// getNodesToDrag is not public, so it is reached by reflection.
		nodes.setAccessible(true);
		Vector hunts = null;
		for (int row = 0; row < 2; row++) {
			String key = (String) list.getValueAt(row, 0);
			Vector v = (Vector) nodes.invoke(list, key);
			// Rows may come back in any order. Each row is identified by whether its drag nodes
			// hold the concept Elk, not by its index.
			boolean elk = v.stream().anyMatch(o -> o instanceof GraphicalConcept && ((GraphicalConcept) o).getConceptRef().getLabel().equals("Elk"));
			assertEquals(elk ? "Wolves: Wolf hunts Elk" : "Wolves: Wolf lives in Forest", key);
			if (elk)
				hunts = v;
		}
		CMapComponent cmc = Program.openMap("Views/Pets.cxl").getCMapComponentInFocus();
		SearchResult sr = (SearchResult) ((ResultTableModel) list.getModel()).getResultsByName().get("Wolves: Wolf hunts Elk");
		// The drop point is given in map coordinates (500, 400) and converted, so the dropped
		// first concept must end at map X 500.
		TemplateSidePanelModTest.drop(cmc, cmc.MapToComponent(500, 400), new TransferableTemplate(sr, hunts));
		assertEquals(500, CodeModTest.concept(cmc, "Wolf").getX());
		Connection in = (Connection) CodeModTest.concept(cmc, "Elk").getConceptRef().getIncomingConnectionRefs().nextElement();
		assertEquals("hunts", in.getFirstNodeRef().getLabel());
		// Only the dragged proposition is added; Forest belongs to the other row and must not
		// appear.
		assertEquals(0, CodeModTest.concepts(cmc, "Forest").size());
	}
}
