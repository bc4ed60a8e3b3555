// Stand-in for the host program's nlk.event.resourceManager.SetResourceInfoEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks to replace the stored info of a resource (or folder). Answered with a
 * SetResourceInfoRepEvt.
 */
public class SetResourceInfoEvt extends ModuleEvt
{
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public ResourceInfo _resourceInfo;
	public String _account;
	public String _password;
	public CoreProgressDialog _progressDialog;

	public SetResourceInfoEvt()
	{
	}

	public SetResourceInfoEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
		ResourceInfo resourceInfo, String account, String password, CoreProgressDialog progressDialog)
	{
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		_progressDialog = progressDialog;
	}
}
