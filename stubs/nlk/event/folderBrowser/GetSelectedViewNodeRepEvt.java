// Stand-in for the host program's nlk.event.folderBrowser.GetSelectedViewNodeRepEvt: plain, only the members the modules call.
package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * The selected entry of the folder browser: its server, its folder and its own id (for a folder,
 * the folder itself), or none.
 */
public class GetSelectedViewNodeRepEvt extends ModuleEvt
{
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public boolean _isFolder;

	public GetSelectedViewNodeRepEvt()
	{
	}

	public GetSelectedViewNodeRepEvt(Module module)
	{
		super(module);
	}
}
