// Stand-in for the host program's nlk.serverManager.ServerListener: plain, only the members the modules call.
package nlk.serverManager;

/**
 * Receives the ServerEvents of the server types it was registered for with the ServerManager.
 */
public interface ServerListener {

	public void handleServerEvent(ServerEvent event);
}
