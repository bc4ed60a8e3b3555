// Stand-in for the host program's nlk.event.resourceManager.GetDefaultProjectAclInfoEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import nlk.base.ObjectId;

/**
 * Asks for the access list a new folder inside the given folder gets by default. Answered with a
 * GetDefaultProjectAclInfoRepEvt.
 */
public class GetDefaultProjectAclInfoEvt extends ModuleEvt
{
	public ObjectId _serverId;
	public ObjectId _parentFolderId;
	public String _account;
	public String _password;
	public CoreProgressDialog _progressDialog;

	public GetDefaultProjectAclInfoEvt()
	{
	}

	public GetDefaultProjectAclInfoEvt(Module module, ObjectId serverId, ObjectId parentFolderId,
		String account, String password, CoreProgressDialog progressDialog)
	{
		super(module);
		_serverId = serverId;
		_parentFolderId = parentFolderId;
		_account = account;
		_password = password;
		_progressDialog = progressDialog;
	}
}
