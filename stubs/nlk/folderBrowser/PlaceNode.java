// Stand-in for the host program's nlk.folderBrowser.PlaceNode: plain, only the members the modules call.
package nlk.folderBrowser;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.PlaceInfo;

/**
 * A place of the folder browser's tree (the root folder of a server); its children are the
 * folders and resources of that root folder.
 */
public class PlaceNode extends DefaultMutableTreeNode
{
	protected PlaceInfo _placeInfo;
	protected String _label;

	public PlaceNode(PlaceInfo placeInfo, String label)
	{
		super(label);
		_placeInfo = placeInfo;
		_label = label;
	}

	public PlaceInfo getPlaceInfo()
	{
		return _placeInfo;
	}

	public String getLabel()
	{
		return _label;
	}
}
