// Stand-in for the host program's nlk.cmapSrvLoc.ServerInfo: plain, only the members the modules call.
package nlk.cmapSrvLoc;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * What is known about one server: its id, name, host, address, ports, status ("up",
 * "down" or "unknown") and free attributes (get/put). Two ServerInfo objects are the same
 * server only if they are the same object; compare getServerId() to match servers.
 */
public class ServerInfo implements Serializable {

	protected String _serverId;
	protected String _serverName;
	protected String _serverOrg = null;
	protected String _hostName;
	protected String _ipAddress;
	protected int _portNumber;
	protected int _webserverPortNumber;
	protected int _developerVersion = 6;
	protected String _status = "unknown";
	protected Hashtable _attributes = new Hashtable();

	public ServerInfo(String serverId, String serverName, String hostName, String ipAddress,
			int portNumber, int webserverPortNumber) {
		_serverId = serverId;
		_serverName = serverName;
		_hostName = hostName;
		_ipAddress = ipAddress;
		_portNumber = portNumber;
		_webserverPortNumber = webserverPortNumber;
	}

	public String getServerId() {
		return _serverId;
	}

	public String getServerName() {
		return _serverName;
	}

	/** The organisation running the server, or null when not known. */
	public String getServerOrg() {
		return _serverOrg;
	}

	public String getHostName() {
		return _hostName;
	}

	public String getIPAddress() {
		return _ipAddress;
	}

	public int getPortNumber() {
		return _portNumber;
	}

	public int getWebserverPortNumber() {
		return _webserverPortNumber;
	}

	/** The version of the server program, which decides the form of its resource URLs. */
	public int getDeveloperVersion() {
		return _developerVersion;
	}

	/** The base URL of the server's web side, e.g. http://localhost:8080 */
	public String getServerURL() {
		return "http://" + _hostName + ":" + _webserverPortNumber;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}

	public Object get(Object key) {
		return _attributes.get(key);
	}

	public Object put(Object key, Object value) {
		return _attributes.put(key, value);
	}

	public String toString() {
		return _serverName + " (" + _serverId + ") " + _hostName + ":" + _portNumber + " " + _status;
	}
}
