// Stand-in for the host program's edu.uwf.server.Service: plain, only the members the modules call.
package edu.uwf.server;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import edu.uwf.io.CommHelper;

/**
 * A service run by the server. Requests reach it either as objects
 * (requestToService) or as socket connections (handleRequest). Services are
 * registered by name; a registered service can listen on a port of this machine
 * (localhost) so that clients connect to it with a socket.
 */
public abstract class Service {

	private static Hashtable _services = new Hashtable();

	private ServerSocket _serverSocket = null;

	/**
	 * Called once when the service is registered.
	 * @return false if the service could not start
	 */
	public abstract boolean initService();

	public abstract boolean okToStopService();

	/**
	 * Answers one request object.
	 * @param local true when the request comes from this machine
	 */
	public abstract Serializable requestToService(Serializable request, boolean local);

	/**
	 * Serves one socket connection; the service owns the connection from then on.
	 */
	public abstract void handleRequest(CommHelper commHelper, boolean local);

	public abstract Hashtable getAttributes();

	public abstract String getServiceType();

	/**
	 * Registers a service under a name and initialises it.
	 */
	public static void registerService(String name, Service service) {
		_services.put(name, service);
		service.initService();
	}

	/**
	 * Returns the service registered under the name, or null.
	 */
	public static Service getService(String name) {
		return (Service) _services.get(name);
	}

	/**
	 * Starts accepting socket connections on this machine (localhost). Each one is passed to
	 * handleRequest on its own thread.
	 * @param port the port, or 0 for any free port
	 * @return the port listened on
	 */
	public synchronized int startListening(int port) throws IOException {
		if (_serverSocket != null)
			return _serverSocket.getLocalPort();
		final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		_serverSocket = serverSocket;
		Thread t = new Thread("Service listener " + getClass().getName()) {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket s = serverSocket.accept();
						new Thread("Service request " + Service.this.getClass().getName()) {
							public void run() {
								handleRequest(new CommHelper(s), s.getInetAddress().isLoopbackAddress());
							}
						}.start();
					} catch (IOException e) {
						if (!serverSocket.isClosed())
							e.printStackTrace();
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return serverSocket.getLocalPort();
	}

	/**
	 * Stops accepting socket connections (the server goes down for its clients).
	 */
	public synchronized void stopListening() throws IOException {
		if (_serverSocket != null)
			_serverSocket.close();
		_serverSocket = null;
	}
}
