// Stand-in for the host program's nlk.event.resourceManager.CreateFolderEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import java.util.Vector;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
 * Asks to create a folder inside a folder of a server. The keywords (e.g. the name spaces and
 * imports of an ontology folder) are stored in the new folder's info; the ProjectAclInfo, when
 * given, becomes its access list. Answered with a CreateFolderRepEvt.
 */
public class CreateFolderEvt extends ModuleEvt
{
	public ObjectId _serverId;
	public ObjectId _parentFolderId;
	public String _folderName;
	public String _folderDescription;
	public Vector _keywords;
	public String _creator;
	public String _owner;
	public ProjectAclInfo _projectAclInfo;
	public String _account;
	public String _password;
	public CoreProgressDialog _progressDialog;
	/** passed on by the callers (true for a new ontology's folder); the stand-in does not use it */
	public boolean _flag;

	public CreateFolderEvt()
	{
	}

	public CreateFolderEvt(Module module, ObjectId serverId, ObjectId parentFolderId, String folderName,
		String folderDescription, String creator, String owner, ProjectAclInfo projectAclInfo,
		String account, String password, CoreProgressDialog progressDialog)
	{
		this(module, serverId, parentFolderId, folderName, folderDescription, new Vector(), creator, owner,
			projectAclInfo, account, password, progressDialog, false);
	}

	public CreateFolderEvt(Module module, ObjectId serverId, ObjectId parentFolderId, String folderName,
		String folderDescription, Vector keywords, String creator, String owner, ProjectAclInfo projectAclInfo,
		String account, String password, CoreProgressDialog progressDialog, boolean flag)
	{
		super(module);
		_serverId = serverId;
		_parentFolderId = parentFolderId;
		_folderName = folderName;
		_folderDescription = folderDescription;
		_keywords = keywords;
		_creator = creator;
		_owner = owner;
		_projectAclInfo = projectAclInfo;
		_account = account;
		_password = password;
		_progressDialog = progressDialog;
		_flag = flag;
	}
}
