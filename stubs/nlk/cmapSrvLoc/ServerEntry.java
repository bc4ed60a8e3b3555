// Stand-in for the host program's nlk.cmapSrvLoc.ServerEntry: plain, only the members the modules call.
package nlk.cmapSrvLoc;

/**
 * One located server offering one kind of service (e.g. "indexer").
 */
public class ServerEntry {

	protected ServerInfo _serverInfo;
	protected String _serviceType;

	public ServerEntry(ServerInfo serverInfo, String serviceType) {
		_serverInfo = serverInfo;
		_serviceType = serviceType;
	}

	public ServerInfo getServerInfoRef() {
		return _serverInfo;
	}

	public String getServiceType() {
		return _serviceType;
	}
}
