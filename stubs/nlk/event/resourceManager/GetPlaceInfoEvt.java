// Stand-in for the host program's nlk.event.resourceManager.GetPlaceInfoEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Asks for the place (the root folder) a server offers. Answered with a GetPlaceInfoRepEvt.
 */
public class GetPlaceInfoEvt extends ModuleEvt
{
	public ServerInfo _serverInfo;
	public String _account;
	public String _password;
	public CoreProgressDialog _progressDialog;

	public GetPlaceInfoEvt()
	{
	}

	public GetPlaceInfoEvt(Module module, ServerInfo serverInfo, String account, String password,
		CoreProgressDialog progressDialog)
	{
		super(module);
		_serverInfo = serverInfo;
		_account = account;
		_password = password;
		_progressDialog = progressDialog;
	}
}
