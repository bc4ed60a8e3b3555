/*
 * Fetches a stored style resource's bytes from the private server through a read token,
 * deserializes the single object they hold, and wraps it in an SSLeaf. The node is then handed to
 * SSTree.addStyle on the Swing event thread. On any read or parse failure the user gets an error
 * message naming the resource, and the tree is left unchanged.
 */
package nlk.styleSheets;

import core.base.Core;
import core.util.CoreOptionPane;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.resio.PrivServer;

/**
 * Reads a saved named style sheet or style sheet group (as written by StyleSheetMod.saveStyle)
 * on its own thread and adds it to the named style tree at the given place (null: at the top).
 */
public class LoadResource extends Thread {
	protected Core _core;
	protected ResourceInfo _resourceInfo;
	protected StyleSheetMod _styleMod;
	protected TreePath _path;
	protected JTree _tree;

	public LoadResource(Core core, ResourceInfo resourceInfo, StyleSheetMod styleMod, TreePath path, JTree tree) {
		super("LoadResource " + resourceInfo.getResourceName());
		_core = core;
		_resourceInfo = resourceInfo;
		_styleMod = styleMod;
		_path = path;
		_tree = tree;
	}

	public void run() {
		Object style;
		try {
			PrivServer server = PrivServer.getPrivServer();
			ResourceReader reader = server.getResourceReader(_resourceInfo.getCachedProjectId(),
					_resourceInfo.getResourceId());
			byte[] bytes = server.readResourceBytes(reader.getTokenId());
			// The token is released as soon as the bytes are in memory, before deserialization
			// starts.
			server.releaseResourceToken(reader.getTokenId());
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			style = in.readObject();
			in.close();
		}
		catch (Exception xcp) {
			xcp.printStackTrace();
			CoreOptionPane.showMessage(_styleMod._i18nNamedSS.getString("errorMsgOpenTittle"),
					_styleMod._i18nNamedSS.getString("errorMsgLoad", new String[] { _resourceInfo.getResourceName() }),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		final Vector leaves = new Vector();
		// A StyleSheet becomes a node that allows no children; any other object is cast to
		// StyleSheetGroup.
		if (style instanceof StyleSheet)
			leaves.add(new SSLeaf((StyleSheet) style));
		else
			leaves.add(new SSLeaf((StyleSheetGroup) style));
		// run executes on this worker thread, so the tree change is queued onto the event dispatch
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((SSTree) _tree).addStyle(_path, leaves);
			}
		});
	}
}
