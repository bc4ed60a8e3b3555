// Stand-in for the host program's nlk.event.resourceManager.SaveResourceEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import java.net.URL;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
 * Asks to save a resource into a folder of a server: either a Resource in memory (a map is written
 * as CXL) or the contents found at a URL. The ResourceInfo names the resource; a resource of that
 * id already there is replaced (its earlier contents are kept as a version). Answered with a
 * SaveResourceRepEvt.
 */
public class SaveResourceEvt extends ModuleEvt
{
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ResourceInfo _resourceInfo;
	public String _account;
	public String _password;
	public Resource _resource;
	public URL _url;
	public CoreProgressDialog _progressDialog;
	public boolean _overwrite = true;

	public SaveResourceEvt()
	{
	}

	public SaveResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo,
		String account, String password, Resource resource, CoreProgressDialog progressDialog, boolean overwrite)
	{
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		_resource = resource;
		_progressDialog = progressDialog;
		_overwrite = overwrite;
	}

	public SaveResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo,
		String account, String password, URL url, CoreProgressDialog progressDialog)
	{
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		_url = url;
		_progressDialog = progressDialog;
	}
}
