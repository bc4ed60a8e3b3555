// Stand-in for the host program's nlk.event.audit.GetResourceVersionsEvt: plain, only the members the modules call.
package nlk.event.audit;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import nlk.base.ObjectId;

/**
 * Asks for the list of the earlier versions of a resource. Answered with a
 * GetResourceVersionsRepEvt.
 */
public class GetResourceVersionsEvt extends ModuleEvt
{
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	public String _password;
	public CoreProgressDialog _progressDialog;

	public GetResourceVersionsEvt()
	{
	}

	public GetResourceVersionsEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
		String account, String password, CoreProgressDialog progressDialog)
	{
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_progressDialog = progressDialog;
	}
}
