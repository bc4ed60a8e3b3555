package nlk.IndexServer;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.CommHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import nlk.IndexServer.index.EncodedIndex;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQueryToken;
import nlk.indexer.IndexChangeTracker;
import nlk.indexer.RemoteQueryThread;
import nlk.indexer.ResultListener;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.util.ServerList;

public class ISRHClient
{

	  public String  _isHost = "indexserver.example";

	boolean _indexChanged = true;
	ObjectId _indexServerId = null;
	int _port =0;
	int _webserverPort = 0;
	String _ipAddr = "";
	ServerInfo _serverInfo = null;
	public CommHelper ch = null;



  public ISRHClient()
	{
    System.out.println("ISRHClient::<>: Created default ISClient.");
	}

public ISRHClient(ServerInfo serverInfo)
	{
String methodName = "ISRHClient::<>: ";
		if (serverInfo == null)
			throw new NullPointerException("serverInfo");

		_serverInfo = serverInfo;

		_isHost = serverInfo.getHostName();

		_indexServerId =
			new ObjectId(serverInfo.getServerId());

 		_port = serverInfo.getPortNumber();
		_webserverPort = serverInfo.getWebserverPortNumber();

		_ipAddr = serverInfo.getIPAddress();

		System.out.println(methodName + "Created ISClient with host " + _isHost + ", id: " + _indexServerId);
	}

	public ISRHClient(String host, ObjectId indexServerId)
	{
String methodName = "ISRHClient::<>: ";
	_isHost = host;
	_indexServerId = indexServerId;
		System.out.println(methodName + "Created a specific ISClient with host " + host + ", id: " + indexServerId);
	}

	public boolean indexContains(String indexServerName) throws GenericXcp
	{
		Hashtable m = new Hashtable(2);
		m.put("function.name", "indexContains");
		m.put("server.id", indexServerName);

    return ((Boolean)RequestHandler.sendServerRequest(
        _indexServerId,"IndexServerService", m)).booleanValue();
	}

	/**
	 * Gets a list of index servers contained by the index server.
	 * @return A Vector of ServerInfo objects containing the ServerInfo objects
	 * for each index server being contained.
	 */
	public Vector indexContainsList() throws GenericXcp
	{
		Hashtable m = new Hashtable(1);
		m.put("function.name", "indexContainsList");


    return (Vector)RequestHandler.sendServerRequest(
        _indexServerId,"IndexServerService", m);
	}

	/**
	 * Gets the stats of the index server ID.
	 */
	public String getStats() throws GenericXcp
	{
		Hashtable m = new Hashtable(1);
		m.put("function.name", "indexStats");

    return (String)RequestHandler.sendServerRequest(
        _indexServerId,"IndexServerService", m);
	}

	/**
	 * Gets the stats of the server that asked for them
	 */
	public String getStatsFor() throws GenericXcp
	{
		Hashtable m = new Hashtable(2);
		m.put("function.name", "indexStatsFor");
		m.put("server.id",PrivServer.getPrivServer().getServerIdStr());

		return (String)RequestHandler.sendServerRequest(
				_indexServerId,"IndexServerService", m);
	}

		/**
		 * Gets the status of a particular index
		 */
		public String getServerIndexStatus() throws GenericXcp
		{
			Hashtable m = new Hashtable(2);
			m.put("function.name", "serverIndexStatus");
			// The server id has ':' replaced by 'a', matching the jar name built in sendIndex;
			// getStatsFor sends it unchanged.
			m.put("server.id",PrivServer.getPrivServer().getServerIdStr().replace(':','a'));

			return (String)RequestHandler.sendServerRequest(
					_indexServerId,"IndexServerService", m);
		}

		/**
		 * Sends a heartbeat to the server
		 */
		public String sendHeartbeat() throws GenericXcp
		{
			Hashtable m = new Hashtable(2);
			m.put("function.name", "heartbeat");
			m.put("server.id",PrivServer.getPrivServer().getServerIdStr().replace(':','a'));
			m.put("shortRep", CMIndex.getShortReport());

			return (String)RequestHandler.sendServerRequest(
					_indexServerId,"IndexServerService", m);
		}

	public ServerInfo getServerInfoRef()
	{
		return _serverInfo;
	}


	public void init()
	{
	}

	public boolean connected()
	{
            java.lang.Object t = null;
		ServerInfo ret = null;

		ServerList list = ServerList.getServerList();

		// With a known server id the lookup is by id; otherwise by address and port, which are only
		// filled in by the ServerInfo constructor.
		if (_indexServerId != null)
		{
			ret = list.getServerInfo(_indexServerId);
		}
		else
		{
			ret = list.getServerInfo(_ipAddr, _port,
									 "indexer");
		}


		// Connected means the server list reports this server's status as exactly "up"; an unknown
		// server counts as not connected.
		if (ret != null)
			return ret.getStatus().equals("up");

		return false;
	}

	public boolean addDocument()
	{
		return true;
	}

	public boolean removeDocument()
	{
		return true;
	}

	public boolean deleteIndex()
	{
		return true;
	}

	public boolean test()
	{
		return true;
	}


	public Vector query(String queryStr) throws Exception
	{
		return query(queryStr, (ResultListener)null, 0, 200, null);
	}

	public Vector query(String queryStr, ResultListener listener, int offset, int maxResults) throws Exception
	{
		return query(queryStr, listener, offset, maxResults, null);
	}

	/**
	 *
	 * @param queryStr java.lang.String
	 */
	public Vector query(String queryStr, ResultListener listener, int offset, int maxResults, CMQueryToken queryToken) throws Exception
	{
		String methodName = "ISRHClient::query: ";

		RemoteQueryThread rqt = new RemoteQueryThread(queryStr, _indexServerId,
						"IndexServerService", listener, offset, maxResults);

System.out.println(methodName + "Starting query thread for: " + queryStr);

		try
		{
			// Registering under the token lets cancelSearch stop this query while it runs; the
			// finally removes it even on failure so the static table does not grow.
			addPending(queryToken, rqt);

			if (ch != null)
					rqt.executeQuery(ch);
			else
				rqt.executeQuery();
		}
		finally
		{
			// try to remove it even if there was a failure
			removePending(queryToken);
		}

System.out.println(methodName + "Done.");

		return rqt.getResults();
	}

	/**
	 *
	 * @param queryStr java.lang.String
	 */
	public int socketQuery(String queryStr, ResultListener listener) throws Exception
	{
		String methodName = "ISRHClient::socketQuery: ";

		RemoteQueryThread rqt = new RemoteQueryThread(queryStr, _indexServerId,
						"IndexServerService", listener);
System.out.println(methodName + "Starting query thread for: " + queryStr);
		rqt.executeQuery();
System.out.println(methodName + "Done.");

		return rqt.getNumResults();
	}

	public int numServers() throws GenericXcp
	{
		Hashtable m = new Hashtable(1);
		m.put("function.name", "numServers");

    return ((Integer)RequestHandler.sendServerRequest(
        _indexServerId,"IndexServerService", m)).intValue();
	}
  /**
   * Sends the name, IP address and port of a server to the IndexServer
   */
  public Integer sendServerInfo(String serverType, String ipAddr, int portNum)
      throws GenericXcp
  {
      Hashtable m = new Hashtable(4);
      m.put("function.name", "sendServerInfo");
      m.put("send.server.name", serverType);
      m.put("send.server.ip", ipAddr);
      m.put("send.server.port", new Integer(portNum));
      return (Integer)RequestHandler.sendServerRequest(
          _indexServerId,"IndexServerService", m);
  }

    /**
     * Create encoded index file for a particular IndexServer and send
     * it to the IndexServer
     */
    public void sendIndex(String sname, String dir, boolean ic, String sid)
    {

	// Encode the file
        String hashedName = sid.replace(':','a');
	EncodedIndex eIndex =
	    new EncodedIndex(dir, sid, hashedName + ".jar");
	_indexChanged = ic;
	sendIndex(sname, eIndex);
    }

    public void sendIndex(String sname, String dir, boolean ic, String sid, IndexChangeTracker ictracker)
    {
        String methodName = "ISRHClient::sendIndex ICT: ";
        try {
            _indexChanged = ic;

	    SendThread sender;
            // Get the encoded index to send
            sender = new SendThread(sname, ictracker.getSendFileAndSwitch(), sid, true);
            sender.start(); // start it so we don't block the client
	} catch (Throwable t) {
            System.out.println(methodName + "Could not send changes to the index server " + t);
            t.printStackTrace();
            CMIndex.setSending(false);
	}
    }

    public void sendIndex(String sname, EncodedIndex encIndex)
    {
	String methodName = "ISRHClient::sendIndex: ";
        try {
            // Get the encoded index to send
            if (_indexChanged) {
                // If changed, need to recreate the encoded index
                encIndex.encode();
            } // if

	    System.out.println(methodName +
                "Starting SendThread with encoded index server ID: " + encIndex.getSid());
	    SendThread sender;
            sender = new SendThread(sname, encIndex.getJarName(), encIndex.getSid());
            sender.start(); // start it so we don't block the client
	} catch (Throwable t) {
            System.out.println(methodName + "Could not create the encoded index to send to the index server " + t);
            t.printStackTrace();
            CMIndex.setSending(false);
	}
    }

    /**
     * Uses an internal thread to send the encoded index file to the
     * current IndexServer
     */
    public class SendThread extends Thread
    {
        String _serverName;
	String _filename = "";
	String _id;
	boolean _changes = false;
	boolean sendSuccess = false;

	public SendThread(String sname, String filename, String id)
	{
		this(sname, filename, id, false);
	}

	public SendThread(String sname, String filename, String id, boolean changes)
	{
	    _serverName = sname;
	    _filename = filename;
	    _id = id;
	    _changes = changes;
	}

	public boolean getSuccess()
	{
	    return sendSuccess;
	}

        /**
         * Send the index file, or a heartbeat if the index has not changed
         */
        public void run()
        {
	    String methodName = "ISRHClient.SendThread::run: ";
	    // A changes-only send with an empty or missing queue file is abandoned here, before any
	    // socket is opened; this early return skips the finally block's reset, so the sending flag
	    // set by the feed is cleared here before returning.
	    if (_indexChanged && _changes && isQueueEmpty())
	    {
	    		System.out.println(methodName +
	    				"ERROR: Index has changed, but queue does not contain any changes!");
	    		CMIndex.setSending(false);
	    		return;
	    	}

		String FULL = "T";
		String DELTA = "C";
		String FAKEDELTA = "F";
		String HEARTBEAT = "N";
		int total  = 0;
		int len = 8192;
   	    	int n = 0;
   	    	int numSent=0;
                byte[] buf = new byte[len];
		InputStream in = null;
		OutputStream out = null;
		// The send's own connection; the field ch is left to query(), so a send never closes a
		// query's connection.
		CommHelper ch = null;

		try
		{

		    //if the index hasn't changed, just send a heartbeat to the server
		    if(!_indexChanged)
		    {
		    	String response = sendHeartbeat();

			System.out.println("\n"
				    +"Status is "+ response
				    +"\n");


		    	System.out.println(methodName + "Done.");
		    	sendSuccess = true;
		    	CMIndex.setSending(false);
		    	return;
		    }

		    System.out.println(methodName +
				    "Creating socket connection to " + _isHost);

		    if (ch == null)
			    ch = RequestHandler.talkToService(
			      _indexServerId, "IndexServerService");

			Socket sock = ch.getSocket();
			// Two minute read timeout, so a silent server surfaces as an exception and reaches the
			// recovery path instead of hanging this thread.
			sock.setSoTimeout(120000);
		    	out = new BufferedOutputStream(sock.getOutputStream());
			in =
			    new BufferedInputStream(sock.getInputStream());

		    	// Write the server name and id to the output stream


			// NOTE!  byteValue() between 1 and 127 only!!
				byte[] b1 = _serverName.getBytes();
			// Each length is written as a single byte, so a name or id longer than 127 bytes turns
			// negative as a signed byte and longer than 255 wraps; the receiver then reads the
			// wrong number of bytes.
			out.write(new Integer(b1.length).byteValue());
			out.write(b1);

			// The id is written as given; sendIndex has already replaced ':' with 'a' only for the
			// jar file name, not for this id.
			String b64ID =_id;

			System.out.println(methodName + "ID: " + b64ID);
			byte[] b2 = b64ID.getBytes();
			out.write(new Integer(b2.length).byteValue());
			out.write(b2);

			System.out.println(methodName + "Sent server ID: " + b64ID);

			// When deltas are on, a heartbeat block goes out before the mode byte: "N", the short
			// report, then "X" as the end delimiter, so the short report must never contain 'X'.
			if (CMIndex.getSendDeltas()) {
                            // Always send heartbeat delta info for encoded index
                            out.write(HEARTBEAT.getBytes());
                            String shortStats = CMIndex.getShortReport();
                            out.write(shortStats.getBytes());

                            // delimiter after the stats
                            out.write("X".getBytes());

                        	System.out.println("Send 'NC' + " + shortStats);
			} //end if

			// The mode byte tells the server how to treat the bytes that follow: "C" for the
			// change queue file, "T" for a full encoded index.
			if (_changes)
			{
			// Write the changes-only indicator
			// Next byte indicates whether to send whole index
			// or just changes
			// C indicates send only changes
			out.write(DELTA.getBytes());
			System.out.println(methodName + "Sent 'C'.");
			}
			else
			{
			// Write the all changes indicator
			// Next byte indicates whether to send whole index
			// or just changes
			// T indicates send all changes
			out.write(FULL.getBytes());
			System.out.println(methodName + "Sent 'T'.");
			}

		    	System.out.println(methodName +
                            "Starting transfer of encoded index file: " + _filename);

		    	// Create a fixed size buffer that will send x number of bytes
		    	// at a time

		    	String f = _filename;
		    	File indFile = new File(f);
			long size = indFile.length();

			// Integer division, so a partial last block is not counted: a 20000 byte file with
			// 8192 byte blocks reports 2 loops but is sent in 3 reads.
			int numLoops = (int)(size / len);
			System.out.println("Sending will require " + numLoops +
			" loops.");
				in = new BufferedInputStream(new FileInputStream(f));

				n = 0;

				// Read the file from disk and send bytes over the
				// communication to the Web Server
				while ((n = in.read(buf)) > 0)
				{
				    total += n;
		 		    out.write(buf, 0, n);
				    out.flush();

				    if (++numSent % 1000 == 0)
					System.out.println(methodName +
									   "Bytes transfered so far: " + total);
				}


			System.out.println(methodName +
							   "Transfer finished. Total bytes transfered: " + total + " of encoded jar length " + size);

			System.out.println(methodName + "Done.");
			sendSuccess = true;
			// If we get this far, we successfully sent the index
			CMIndex.setSending(false);
			// The sent queue is cleared only after the whole file has gone out; on any failure it
			// is kept and a full index is requested instead.
			out.close();
			// Clear the sent info queue that's used for remove after each send
			if (CMIndex.getICT() != null)
                            CMIndex.getICT().clearSentQueue();
		    } catch (MalformedURLException ex) {
			System.out.println(methodName +
							   "Malformed URL in servlet call: " + ex);
			ex.printStackTrace();

			// Every failure path asks the feed for a full index next time, because the server may
			// now hold a partial delta.
			CMIndex._isf.sendFullIndex();
			System.out.println(methodName + "Recovery done.");
		    } catch (EOFException ex) {
			System.out.println(methodName + "End of file exception sending index : " + ex);

			CMIndex._isf.sendFullIndex();
			System.out.println(methodName + "Recovery done.");

		    }
		    catch (Throwable t)
		    {
			System.out.println("Could not send encoded index: " + t);
			t.printStackTrace();

			CMIndex._isf.sendFullIndex();
			System.out.println(methodName + "Recovery done.");
		    }
		    finally
		    {
			    // close all the streams & connection
			    try {
				    if (in != null) in.close();
				    if (out != null) out.close();
				    if (ch != null) ch.closeConnection();
			    }
			    catch(IOException ioe)
			    {
					System.out.println
						(methodName + "Could not close streams: " + ioe);
					ioe.printStackTrace();
			    }

			    // The helper is dropped once closed.
			    ch = null;

			    CMIndex.setSending(false);
		    }
        }

        private boolean isQueueEmpty() {
            File queFile = new File(_filename);
            if(!queFile.exists() || !queFile.isFile() || queFile.length() == 0)
                return true;
            return false;
        }

    }

	// for cancelQuery(CMQueryToken token)
	public void cancelSearch(CMQueryToken queryToken)
	{
		if (queryToken != null)
		{
			RemoteQueryThread rqt = (RemoteQueryThread)_pendingQueries.remove(queryToken);

			if (rqt != null)
				rqt.cancelQuery();
		}
	}

	/**
	 * A null token means the query cannot be cancelled, so it is not tracked.
	 */
	private void addPending(CMQueryToken queryToken, RemoteQueryThread rqt)
	{
		if (queryToken != null)
			_pendingQueries.put(queryToken, rqt);
	}

	private void removePending(CMQueryToken queryToken)
	{
		if (queryToken != null)
			_pendingQueries.remove(queryToken);
	}

	/**
	 * Static, so pending queries are shared by every client instance and a token cancels whichever
	 * client started it.
	 */
	private static Hashtable _pendingQueries = new Hashtable();

}
