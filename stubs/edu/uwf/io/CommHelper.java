// Stand-in for the host program's edu.uwf.io.CommHelper: plain, only the members the modules call.
package edu.uwf.io;

import java.io.IOException;
import java.net.Socket;

/**
 * Holds one socket connection to a service, either opened by a client towards a service or
 * accepted by a service host and handed to edu.uwf.server.Service.handleRequest.
 */
public class CommHelper {

	protected Socket _socket;

	/**
	 * Wraps a connection that is already open.
	 */
	public CommHelper(Socket socket) {
		_socket = socket;
	}

	public Socket getSocket() {
		return _socket;
	}

	/**
	 * Closes the connection; closing one that is already closed does nothing.
	 */
	public void closeConnection() {
		try {
			if (_socket != null)
				_socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
