// Stand-in for the host program's nlk.folderBrowser.FBTree: plain, only the members the modules call.
package nlk.folderBrowser;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree of the folder browser: a ViewNode root, the places under it, their folders
 * (FolderNode) and resources (ResourceNode).
 */
public class FBTree extends JTree
{
	public FBTree(ViewNode root)
	{
		super(new DefaultTreeModel(root, true));
		setSelectionModel(new MyTreeSelectionModel());
		setRootVisible(false);
		setShowsRootHandles(true);
	}
}
