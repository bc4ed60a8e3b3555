package nlk.code.inst;

import static org.junit.Assert.assertTrue;

import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

import core.base.CorePopup;
import nlk.Program;
import nlk.cmap.CMapWnd;

/**
 * The instance jobs: Manage Instances from the folder browser's popup, and propositions for instances.
 */
public class ManageInstModTest
{
	/** B9: Search > Manage Instances on the instances resource of an ontology folder lists its individuals. */
	@Test
	public void manageInstances() throws Exception
	{
		Program.select("Owl/PetsProject/instances");
		CorePopup popup = Program.core().createPopup("FolderBrowserWndPopup", (JTree) Program.folderBrowser().getComponentShowing(), Program.folderBrowser());
		Program.core().chooseMenuItem(popup, "Search/Manage Instances");
		CMapWnd wnd = (CMapWnd) Program.windows("CMapWnd").lastElement();
		JTable table = Program.find(wnd, JTable.class, null);
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < table.getRowCount(); r++)
			for (int c = 0; c < table.getColumnCount(); c++)
				sb.append(table.getValueAt(r, c)).append(c + 1 < table.getColumnCount() ? "|" : "\n");
		System.out.println("TABLE " + wnd.getTitle() + "\n" + sb);
		assertTrue(sb.toString(), sb.toString().contains("rex"));
	}
}
