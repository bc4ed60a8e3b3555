// Stand-in for the host program's nlk.folderBrowser.ResourceNode: plain, only the members the modules call.
package nlk.folderBrowser;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.ResourceInfo;

/**
 * A resource of the folder browser's tree.
 */
public class ResourceNode extends DefaultMutableTreeNode
{
	protected ResourceInfo _resourceInfo;

	public ResourceNode(ResourceInfo resourceInfo)
	{
		super(resourceInfo.getResourceName());
		_resourceInfo = resourceInfo;
		setAllowsChildren(false);
	}

	public ResourceInfo getResourceInfo()
	{
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo resourceInfo)
	{
		_resourceInfo = resourceInfo;
		setUserObject(resourceInfo.getResourceName());
	}
}
