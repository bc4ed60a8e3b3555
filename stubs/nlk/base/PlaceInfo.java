// Stand-in for the host program's nlk.base.PlaceInfo: plain, only the members the modules call.
package nlk.base;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (a server) and the info of its root folder.
 */
public class PlaceInfo extends Base {

	public PlaceInfo(ServerInfo serverInfo, ResourceInfo rootFolderInfo) {
		_serverInfo = serverInfo;
		_rootFolderInfo = rootFolderInfo;
	}

	public ServerInfo getServerInfoRef() {
		return _serverInfo;
	}

	public ResourceInfo getRootFolderInfo() {
		return _rootFolderInfo;
	}

	protected ServerInfo _serverInfo;
	protected ResourceInfo _rootFolderInfo;
}
