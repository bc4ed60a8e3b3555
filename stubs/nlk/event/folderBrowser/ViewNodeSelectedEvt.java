// Stand-in for the host program's nlk.event.folderBrowser.ViewNodeSelectedEvt: plain, only the members the modules call.
package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Posted by the folder browser when an entry of its tree is selected.
 */
public class ViewNodeSelectedEvt extends ModuleEvt
{
	/** The window of the folder browser */
	public CoreWnd _folderBrowserWnd;
	/** The info of the selected resource or folder */
	public ResourceInfo _resourceInfo;
	/** The server of a remote place; null for the local store */
	public ServerInfo _serverInfo;
	public boolean _isLocal;
	public boolean _isFolder;
	public boolean _isRootFolder;

	public ViewNodeSelectedEvt()
	{
	}

	public ViewNodeSelectedEvt(Module module)
	{
		super(module);
	}
}
