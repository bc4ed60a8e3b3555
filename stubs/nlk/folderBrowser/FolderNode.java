// Stand-in for the host program's nlk.folderBrowser.FolderNode: plain, only the members the modules call.
package nlk.folderBrowser;

import nlk.base.ResourceInfo;

/**
 * A folder of the folder browser's tree; its children are its folders and resources.
 */
public class FolderNode extends ResourceNode
{
	public FolderNode(ResourceInfo resourceInfo)
	{
		super(resourceInfo);
		setAllowsChildren(true);
	}

	public boolean isLeaf()
	{
		return false;
	}
}
