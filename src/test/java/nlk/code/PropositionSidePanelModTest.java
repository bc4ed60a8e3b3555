package nlk.code;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import nlk.Program;
import nlk.cmap.CMapWnd;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQuery;
import nlk.indexer.PropSidePanel;

/**
 * A22: the "Matching Propositions" side panel lists the maps whose propositions hold the words typed.
 */
public class PropositionSidePanelModTest
{
	/** With propositions indexed (setting index.propositions), "chases" finds the proposition Rex chases Cat of Pets. */
	@Test
	public void searchMatchingPropositions() throws Exception
	{
		Program.core();
		for (int i = 0; i < 300 && !CMIndex.isReady(); i++)
			Thread.sleep(100);
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		CMIndex._indexProps = true;
		try {
			Program.core().chooseMenuItem(wnd, "File/save");
			for (int i = 0; i < 300 && CMQuery.submitLocal("cmProp:x AND field2:(chases)").isEmpty(); i++)
				Thread.sleep(100);
		}
		finally {
			CMIndex._indexProps = false;
		}
		SwingUtilities.invokeAndWait(() -> wnd.getSidePanel().getSidePanelButton(PropositionSidePanelMod.BUTTON_TYPE).doClick());
		PropSidePanel panel = Program.find(wnd, PropSidePanel.class, null);
		Program.find(panel, JTextField.class, null).setText("chases");
		Program.press(panel, "Search");
		PropositionDNDList list = Program.find(panel, PropositionDNDList.class, null);
		for (int i = 0; i < 100 && list.getRowCount() == 0; i++)
			Thread.sleep(100);
		assertEquals(1, list.getRowCount());
		assertEquals("Pets", list.getValueAt(0, 0));
	}
}
