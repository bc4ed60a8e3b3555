// Stand-in for the host program's nlk.serverManager.ServerEvent: plain, only the members the modules call.
package nlk.serverManager;

import nlk.cmapSrvLoc.ServerEntry;

/**
 * Tells a ServerListener that a server was found (_type 1), changed (2, e.g. its status;
 * _oldServerEntry holds the state before) or was removed (3).
 */
public class ServerEvent {

	public static final int SERVER_ADDED = 1;
	public static final int SERVER_CHANGED = 2;
	public static final int SERVER_REMOVED = 3;

	public int _type;
	public ServerEntry _serverEntry;
	public ServerEntry _oldServerEntry;

	public ServerEvent(int type, ServerEntry serverEntry, ServerEntry oldServerEntry) {
		_type = type;
		_serverEntry = serverEntry;
		_oldServerEntry = oldServerEntry;
	}
}
