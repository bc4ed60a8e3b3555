// Stand-in for the host program's nlk.serverManager.ServerManager: plain, only the members the modules call.
package nlk.serverManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerEntry;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.CMapSettings;

/**
 * Locates the servers offering a service type and watches whether they are up.
 * The servers of a type are named by the setting "servers.&lt;type&gt;", a comma separated
 * list of "id@host:port" (the id part is optional); without it the one server of the type is
 * on this machine: localhost, at the port of the setting "&lt;type&gt;.port" (default 4748).
 * A server is "up" when a connection to its port succeeds. Listeners get a ServerEvent for
 * each server found, each status change and each server gone.
 */
public class ServerManager {

	public static final int DEFAULT_PORT = 4748;

	private static ServerManager _instance = null;

	/** type -> Vector of ServerEntry */
	protected Hashtable _servers = new Hashtable();
	/** type -> Vector of ServerListener */
	protected Hashtable _listeners = new Hashtable();
	protected Timer _timer = new Timer("ServerManager", true);

	protected ServerManager() {
	}

	public static synchronized ServerManager getInstance() {
		if (_instance == null)
			_instance = new ServerManager();
		return _instance;
	}

	/**
	 * Registers a listener for a service type. The servers of the type are located at once
	 * and then every locationPeriod ms; their status is checked every statusPeriod ms.
	 */
	public void addServerListener(final String serviceType, ServerListener listener,
			int locationPeriod, int statusPeriod) {
		synchronized (this) {
			Vector v = (Vector) _listeners.get(serviceType);
			if (v == null) {
				v = new Vector();
				_listeners.put(serviceType, v);
			}
			v.add(listener);
		}
		// A newly registered listener hears about the servers already known.
		Vector known = getEntries(serviceType);
		for (int i = 0; i < known.size(); i++)
			listener.handleServerEvent(new ServerEvent(ServerEvent.SERVER_ADDED,
					(ServerEntry) known.get(i), null));
		refresh(serviceType);
		_timer.schedule(new TimerTask() {
			public void run() {
				refresh(serviceType);
			}
		}, locationPeriod, locationPeriod);
		_timer.schedule(new TimerTask() {
			public void run() {
				Vector entries = getEntries(serviceType);
				for (int i = 0; i < entries.size(); i++)
					checkStatus(((ServerEntry) entries.get(i)).getServerInfoRef());
			}
		}, statusPeriod, statusPeriod);
	}

	/**
	 * Locates the servers of the type again from the settings, checks their status and tells
	 * the listeners what was added or removed.
	 */
	public void refresh(String serviceType) {
		Vector located = locate(serviceType);
		Vector old = getEntries(serviceType);
		Vector current = new Vector();
		for (int i = 0; i < located.size(); i++) {
			ServerInfo si = (ServerInfo) located.get(i);
			ServerEntry existing = find(old, si.getServerId());
			if (existing != null) {
				current.add(existing);
			} else {
				si.setStatus(probe(si) ? "up" : "down");
				ServerEntry se = new ServerEntry(si, serviceType);
				current.add(se);
				synchronized (this) {
					_servers.put(serviceType, current);
				}
				fire(serviceType, new ServerEvent(ServerEvent.SERVER_ADDED, se, null));
			}
		}
		synchronized (this) {
			_servers.put(serviceType, current);
		}
		for (int i = 0; i < old.size(); i++) {
			ServerEntry se = (ServerEntry) old.get(i);
			if (find(current, se.getServerInfoRef().getServerId()) == null)
				fire(serviceType, new ServerEvent(ServerEvent.SERVER_REMOVED, se, null));
		}
		for (int i = 0; i < current.size(); i++)
			checkStatus(((ServerEntry) current.get(i)).getServerInfoRef());
	}

	/**
	 * Returns the ServerInfo objects last located for the type.
	 */
	public Enumeration getCachedListOfServers(String serviceType) {
		Vector entries = getEntries(serviceType);
		Vector infos = new Vector();
		for (int i = 0; i < entries.size(); i++)
			infos.add(((ServerEntry) entries.get(i)).getServerInfoRef());
		return infos.elements();
	}

	/**
	 * Returns the ServerInfo objects last located, of every type.
	 */
	public synchronized Enumeration getAllCachedServers() {
		Vector infos = new Vector();
		for (Enumeration t = _servers.elements(); t.hasMoreElements();) {
			Vector entries = (Vector) t.nextElement();
			for (int i = 0; i < entries.size(); i++)
				infos.add(((ServerEntry) entries.get(i)).getServerInfoRef());
		}
		return infos.elements();
	}

	/**
	 * Checks now whether the server is up; a change of status is told to the listeners.
	 */
	public void checkStatus(ServerInfo si) {
		if (si == null)
			return;
		String newStatus = probe(si) ? "up" : "down";
		String oldStatus = si.getStatus();
		if (newStatus.equals(oldStatus))
			return;
		ServerInfo before = new ServerInfo(si.getServerId(), si.getServerName(), si.getHostName(),
				si.getIPAddress(), si.getPortNumber(), si.getWebserverPortNumber());
		before.setStatus(oldStatus);
		si.setStatus(newStatus);
		Enumeration types;
		synchronized (this) {
			types = new Vector(_servers.keySet()).elements();
		}
		while (types.hasMoreElements()) {
			String type = (String) types.nextElement();
			ServerEntry se = find(getEntries(type), si.getServerId());
			if (se != null && se.getServerInfoRef() == si)
				fire(type, new ServerEvent(ServerEvent.SERVER_CHANGED, se, new ServerEntry(before, type)));
		}
	}

	/**
	 * Servers here come from the settings, none from a broadcast on the local network.
	 */
	public boolean isFoundViaBroadcast(ServerInfo si) {
		return false;
	}

	protected synchronized Vector getEntries(String serviceType) {
		Vector v = (Vector) _servers.get(serviceType);
		return v == null ? new Vector() : new Vector(v);
	}

	protected static ServerEntry find(Vector entries, String serverId) {
		for (int i = 0; i < entries.size(); i++) {
			ServerEntry se = (ServerEntry) entries.get(i);
			if (se.getServerInfoRef().getServerId().equals(serverId))
				return se;
		}
		return null;
	}

	protected void fire(String serviceType, ServerEvent evt) {
		Vector v;
		synchronized (this) {
			v = (Vector) _listeners.get(serviceType);
			v = v == null ? new Vector() : new Vector(v);
		}
		for (int i = 0; i < v.size(); i++) {
			try {
				((ServerListener) v.get(i)).handleServerEvent(evt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the servers of a type from the settings (see the class comment).
	 */
	protected Vector locate(String serviceType) {
		CMapSettings settings = CMapSettings.getCMapSettings();
		String list = (String) settings.get("servers." + serviceType);
		if (list == null) {
			String port = (String) settings.get(serviceType + ".port");
			list = "localhost:" + (port == null ? String.valueOf(DEFAULT_PORT) : port);
		}
		Vector res = new Vector();
		StringTokenizer st = new StringTokenizer(list, ", ");
		while (st.hasMoreTokens()) {
			String spec = st.nextToken();
			String id = null;
			int at = spec.indexOf('@');
			if (at >= 0) {
				id = spec.substring(0, at);
				spec = spec.substring(at + 1);
			}
			String host = spec;
			int port = DEFAULT_PORT;
			int colon = spec.lastIndexOf(':');
			if (colon >= 0) {
				host = spec.substring(0, colon);
				port = Integer.parseInt(spec.substring(colon + 1));
			}
			if (id == null)
				id = serviceType + "@" + host + ":" + port;
			res.add(new ServerInfo(id, serviceType + " on " + host, host, host, port, port));
		}
		return res;
	}

	/** True when a connection to the server's port can be opened. */
	protected static boolean probe(ServerInfo si) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(si.getHostName(), si.getPortNumber()), 1000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}
}
