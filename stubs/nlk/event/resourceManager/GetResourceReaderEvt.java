// Stand-in for the host program's nlk.event.resourceManager.GetResourceReaderEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import nlk.base.ObjectId;

/**
 * Asks for a reader of a resource of a server. Answered with a GetResourceReaderRepEvt.
 */
public class GetResourceReaderEvt extends ModuleEvt
{
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _viewHints;
	public String _account;
	public String _password;
	public CoreProgressDialog _progressDialog;

	public GetResourceReaderEvt()
	{
	}

	public GetResourceReaderEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
		String account, String password, CoreProgressDialog progressDialog)
	{
		this(module, serverId, folderId, resourceId, "", account, password, progressDialog);
	}

	public GetResourceReaderEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
		String viewHints, String account, String password, CoreProgressDialog progressDialog)
	{
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_viewHints = viewHints;
		_account = account;
		_password = password;
		_progressDialog = progressDialog;
	}
}
