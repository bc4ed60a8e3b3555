package nlk.indexer;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListener;
import nlk.serverManager.ServerManager;

/**
 * Singleton list of "indexer" servers that ServerManager reports as up. Entries are identified by
 * server id.
 */
public class FindIndexServers implements ServerListener {
	private Vector _allIS;

	private final Object _lock = new Object();

	private static final boolean _debug = true;

	private static FindIndexServers _this = null;

	private FindIndexServers() {
		_allIS = new Vector();

		_this = this;

	}

	public static synchronized FindIndexServers getInstance() {
		if (null == _this) {
			_this = new FindIndexServers();
		}

		System.out.println("Instance of FindIndexServers returned.");
		return _this;
	}

	/**
	 * Asks the ServerManager to re-query the available IndexServers.
	 */
	public void refresh() {
		try {

			ServerManager.getInstance().refresh("indexer");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows all the currently available IndexServers
	 */

	public void show() {
		if (_allIS.isEmpty()) {
			System.out.println("There are not available IndexServers.");
			return;
		}
		System.out.println("Available IndexServers are: ");
		for (int i = 0; i < _allIS.size(); i++) {
			ServerInfo si = getIndexServer(i);
			System.out.println(i + ". " + si.getServerName());
		}
	}

	/**
	 * Get the specific IndexServer from the vector
	 * 
	 * @param i
	 *            position of the IndexServer
	 */

	public ServerInfo getIndexServer(int i) {
		// Returns null for i at or past the end; a negative i throws from elementAt.
		synchronized (_allIS) {
			if (i < _allIS.size())
				return (ServerInfo) _allIS.elementAt(i);
			else
				return null;
		}
	}

	/**
	 * The lock covers only creating the enumeration, not iterating over it, so later additions and
	 * removals can show through.
	 */
	public Enumeration getIndexServers() {
		synchronized (_lock) {
			return _allIS.elements();
		}
	}

	public int numIndexServers() {
		return _allIS.size();
	}

	/**
	 * Returns the IndexServer whose IP address shares the largest prefix with
	 * the given host name.
	 * 
	 * @param serverName
	 * @param hostName
	 * @return the best matching index server
	 */

	public ServerInfo getISForServer(String serverName, String hostName) {
		// A single server is returned without comparing addresses.
		ServerInfo si = null;

		if (_allIS.isEmpty()) {
			return null;
		} else if (numIndexServers() == 1) {
			si = getIndexServer(0);
			return si;
		}

		synchronized (_lock) {
			double maxpercent = 0;
			double percent = 0;
			for (Enumeration e = _allIS.elements(); e.hasMoreElements();) {

				ServerInfo isi = (ServerInfo) e.nextElement();
				percent = percentPrefixMatches(hostName, isi.getIPAddress());
				// The comparison is strict, so a tie keeps the earlier server. If every score is
				// 0, or NaN for an empty host name, the result is null.
				if (percent > maxpercent) {
					maxpercent = percent;
					si = isi;
				}
			}
		}
		return si;
	}

	/**
	 * Handles the ServerEvent thrown by the ServerManager
	 * 
	 * @param event
	 */

	public void handleServerEvent(ServerEvent event) {
		int type = event._type;

		ServerInfo newserv = event._serverEntry.getServerInfoRef();
		String status = event._serverEntry.getServerInfoRef().getStatus();

		if (event._serverEntry.getServiceType().equals("indexer")) {
			if (type == 2) // a server changed
			{

				String oldStat = event._oldServerEntry.getServerInfoRef().getStatus();

				// For a change, only a move into "up" or "down" acts; any other status is ignored.
				if (!status.equals(oldStat)) // the status of the server changed
				{
					if (status.equals("up")) // the server gets added
					{
						System.out.println("FindIndexServers:: IndexServer is now available: " + newserv);
						addIndexServer(newserv);
					} else if (status.equals("down")) // the server is removed
					{
						newserv = event._oldServerEntry.getServerInfoRef();

						System.out.println("FindIndexServers:: IndexServer is not available anymore: " + newserv);
						removeIndexServer(newserv);
					}
				}

			}

			else if (type == 3) // a server was removed
			{
				System.out.println("FindIndexServers:: remove IndexServer: " + newserv);
				removeIndexServer(newserv);
			} else if (type == 1) // a new index server
			{
				if (status.equals("up")) // the server is up
				{
					System.out.println("FindIndexServers:: IndexServer is now available: " + newserv);
					addIndexServer(newserv);
				}

			}

		}
	}

	// related private functions which add/remove based on the ServerInfo objects

	private void addIndexServer(ServerInfo si) {
		synchronized (_lock) {
			// Adding is idempotent per server id.
			if (!containsIndexServer(si))
				_allIS.add(si);
		}
	}

	private boolean containsIndexServer(ServerInfo si) {
		synchronized (_lock) {
			for (Enumeration e = _allIS.elements(); e.hasMoreElements();) {

				ServerInfo isi = (ServerInfo) e.nextElement();
				if (isi.getServerId().equals(si.getServerId()))
					return true;
			}
		}

		return false;
	}

	private void removeIndexServer(ServerInfo si) {
		synchronized (_lock) {
			for (Iterator iter = _allIS.iterator(); iter.hasNext();) {
				ServerInfo isi = (ServerInfo) iter.next();
				// Removes every entry with this id, not just the first.
				if (isi.getServerId().equals(si.getServerId()))
					iter.remove();
			}
		}
	}

	private double percentPrefixMatches(String ip1, String ip2) {
		int denominator;
		StringBuffer ip1Buffer = new StringBuffer(ip1);
		StringBuffer ip2Buffer = new StringBuffer(ip2);

		denominator = ip1Buffer.length();
		double matches = 0;

		for (int i = 0; i < ip1Buffer.length(); i++)
			if ((i < ip2Buffer.length()) && (ip1Buffer.charAt(i) == ip2Buffer.charAt(i))) {
				double x = 1;
				matches += x;
			}
		return matches / denominator;
	}

}
