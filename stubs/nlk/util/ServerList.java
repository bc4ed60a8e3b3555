// Stand-in for the host program's nlk.util.ServerList: plain, only the members the modules call.
package nlk.util;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;
import nlk.serverManager.ServerManager;

/**
 * The servers this program knows. The places (servers holding resources) are this machine's
 * own server, reached at the host of the setting "server.hostname" (default localhost); the
 * other servers (e.g. index servers) are the ones the ServerManager located.
 */
public class ServerList {

	private static ServerList _serverList = null;

	protected ServerInfo _localPlace = null;

	protected ServerList() {
	}

	public static synchronized ServerList getServerList() {
		if (_serverList == null)
			_serverList = new ServerList();
		return _serverList;
	}

	/**
	 * Returns this machine's own server as a place.
	 */
	protected synchronized ServerInfo getLocalPlace() {
		if (_localPlace == null) {
			PrivServer ps = PrivServer.getPrivServer();
			CMapSettings settings = CMapSettings.getCMapSettings();
			String host = (String) settings.get("server.hostname");
			if (host == null)
				host = "localhost";
			int port = parsePort((String) settings.get("server.port"));
			int webPort = parsePort((String) settings.get("server.webport"));
			_localPlace = new ServerInfo(ps.getServerId().toString(), ps.getServerName(), host,
					ps.getServerIPAddr(), port, webPort);
			_localPlace.setStatus("up");
		}
		return _localPlace;
	}

	private static int parsePort(String s) {
		return s == null ? -1 : Integer.parseInt(s.trim());
	}

	/**
	 * Returns the places that are up.
	 */
	public Vector getPlacesList() {
		Vector all = getEntirePlacesList();
		Vector up = new Vector();
		for (int i = 0; i < all.size(); i++) {
			ServerInfo si = (ServerInfo) all.get(i);
			if ("up".equals(si.getStatus()))
				up.add(si);
		}
		return up;
	}

	/**
	 * Returns all known places, up or not.
	 */
	public Vector getEntirePlacesList() {
		Vector v = new Vector();
		v.add(getLocalPlace());
		return v;
	}

	/**
	 * Returns the server with the id, or null when it is not known.
	 */
	public ServerInfo getServerInfo(ObjectId serverId) {
		if (serverId == null)
			return null;
		String id = serverId.toString();
		ServerInfo local = getLocalPlace();
		if (local.getServerId().equals(id))
			return local;
		Enumeration e = ServerManager.getInstance().getAllCachedServers();
		while (e.hasMoreElements()) {
			ServerInfo si = (ServerInfo) e.nextElement();
			if (si.getServerId().equals(id))
				return si;
		}
		return null;
	}

	/**
	 * Returns the server of the service type at the address and port, or null.
	 */
	public ServerInfo getServerInfo(String ipAddress, int port, String serviceType) {
		Enumeration e = ServerManager.getInstance().getCachedListOfServers(serviceType);
		while (e.hasMoreElements()) {
			ServerInfo si = (ServerInfo) e.nextElement();
			if (si.getPortNumber() == port
					&& (ipAddress.equals(si.getIPAddress()) || ipAddress.equals(si.getHostName())))
				return si;
		}
		return null;
	}
}
