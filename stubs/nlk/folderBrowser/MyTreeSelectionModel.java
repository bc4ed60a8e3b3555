// Stand-in for the host program's nlk.folderBrowser.MyTreeSelectionModel: plain, only the members the modules call.
package nlk.folderBrowser;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The selection model of the folder trees: several entries can be selected, anywhere in the
 * tree.
 */
public class MyTreeSelectionModel extends DefaultTreeSelectionModel
{
	public MyTreeSelectionModel()
	{
		setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}
}
