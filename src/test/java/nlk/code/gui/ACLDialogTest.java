/*
 * Creates an ontology folder through the New Ontology dialog, adds an account with Read permission
 * in its Access Control dialog, then reads the folder's permissions back. Each dialog is opened
 * through Program.async so the test thread stays free to find it and press its buttons, while
 * field edits run on the event thread.
 */
package nlk.code.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import nlk.Program;
import nlk.base.ResourceInfo;
import nlk.code.nssp.NameSpaceSidePanelModTest;
import nlk.util.FolderFetcher;

/**
 * The ACL dialog of a new ontology's folder shows and changes its permissions.
 */
public class ACLDialogTest
{
	/** New Ontology > Access Control... adds account "ann" with Read; the folder made keeps it. */
	@Test
	public void addPermissionToNewFolder() throws Exception
	{
		Program.async(() -> Program.core().chooseMenuItem(Program.folderBrowser(), "File/newOntology"));
		final Dialog dlg = Program.dialog("New Ontology");
		SwingUtilities.invokeAndWait(() -> {
			Program.find(dlg, JTextField.class, null).setText("Barn");
			JTable ns = Program.find(dlg, JTable.class, null);
			ns.setValueAt("barn", 0, 0);
			ns.setValueAt("http://example.org/barn#", 0, 1);
		});
		Program.async(() -> Program.press(dlg, "Access Control..."));
		final Dialog acl = Program.dialog("Permissions of Barn");
		JTable entries = Program.find(acl, JTable.class, null);
		// Counted before Add so the wait below can tell when the new entry's row appears.
		int rows = entries.getRowCount();
		Program.async(() -> Program.press(acl, "Add..."));
		final Dialog entry = Program.dialog("Add Permissions");
		SwingUtilities.invokeAndWait(() -> {
			Program.find(entry, javax.swing.JRadioButton.class, "Account").doClick();
			// Fills every text field the entry dialog holds, found by walking its components, with
			// password fields getting the password.
			for (JTextField f : NameSpaceSidePanelModTest.all(entry, JTextField.class, new Vector<JTextField>()))
				f.setText(f instanceof JPasswordField ? "pw1" : "ann");
			Program.find(entry, JCheckBox.class, "Read").setSelected(true);
		});
		Program.press(entry, "OK");
		// Waits up to 50 times 100 ms for the table to gain a row.
		for (int i = 0; i < 50 && entries.getRowCount() == rows; i++)
			Thread.sleep(100);
		assertEquals(rows + 1, entries.getRowCount());
		Program.press(acl, "OK");
		Program.press(dlg, "OK");
		ResourceInfo barn = null;
		// The folder may not be listed at once; lookups that throw are retried up to 100 times,
		// 100 ms apart.
		for (int i = 0; i < 100 && barn == null; i++, Thread.sleep(100))
			try {
				barn = Program.resource("Barn");
			}
			catch (IllegalArgumentException notYet) {
			}
		// Permissions are fetched anew by the folder's server and resource ids, not taken from the
		// dialog.
		Vector perms = new FolderFetcher(Program.core(), null).getProjectAclInfo(barn.getCachedServerId(), barn.getResourceId(), null).getPermissionsForEntry("ann");
		assertTrue(String.valueOf(perms), perms.contains("read"));
	}
}
