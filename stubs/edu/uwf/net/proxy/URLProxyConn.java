// Stand-in for the host program's edu.uwf.net.proxy.URLProxyConn: plain, only the members the modules call.
package edu.uwf.net.proxy;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens connections to URLs. The host may route them through a proxy; this stand-in connects
 * directly.
 */
public class URLProxyConn {

	public static URLConnection openConnection(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		conn.connect();
		return conn;
	}
}
