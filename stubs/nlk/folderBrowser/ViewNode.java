// Stand-in for the host program's nlk.folderBrowser.ViewNode: plain, only the members the modules call.
package nlk.folderBrowser;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The root of the folder browser's tree: its children are the places (PlaceNode) shown.
 */
public class ViewNode extends DefaultMutableTreeNode
{
	public ViewNode(String label)
	{
		super(label);
	}

	public String getLabel()
	{
		return (String)getUserObject();
	}
}
