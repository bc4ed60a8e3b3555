// Stand-in for the host program's nlk.event.resourceManager.GetFolderPathToResourceEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Asks for the folder path (the names of the folders from the root down) of a resource. Answered
 * with a GetFolderPathToResourceRepEvt.
 */
public class GetFolderPathToResourceEvt extends ModuleEvt
{
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	public String _password;

	public GetFolderPathToResourceEvt()
	{
	}

	public GetFolderPathToResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
		String account, String password)
	{
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
	}
}
