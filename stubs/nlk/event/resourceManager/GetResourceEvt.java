// Stand-in for the host program's nlk.event.resourceManager.GetResourceEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import nlk.base.ObjectId;

/**
 * Asks for a resource of a server, read into memory (a map is read into a ConceptMap). Answered
 * with a GetResourceRepEvt.
 */
public class GetResourceEvt extends ModuleEvt
{
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	public String _password;
	public CoreProgressDialog _progressDialog;

	public GetResourceEvt()
	{
	}

	public GetResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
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
