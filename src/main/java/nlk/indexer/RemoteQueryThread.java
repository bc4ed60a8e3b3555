/*
 * Sends one search to a remote service and collects its answers on a thread of its own. The
 * request is a length-prefixed header followed by five serialized objects. The reply is a stream
 * of serialized objects, either ResourceSearchResult instances or Vectors of XML strings that
 * handleXMLResults turns into results, and it ends at one named "finalResult" or at end of stream.
 * Each result goes to the ResultListener when one was given, otherwise into the results Vector. If
 * the streamed query throws, run falls back to CMQuery.searchServer, and cancelQuery may be called
 * from another thread to close the connection.
 */
package nlk.indexer;

import edu.uwf.io.CommHelper;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.InvalidParameterXcp;
import nlk.resio.RequestHandler;
import nlk.util.ServerList;

import us.ihmc.util.Base64FormatException;
import us.ihmc.util.Base64Transcoders;

public class RemoteQueryThread extends Thread
{
    String _query;
    Vector _accountsList;
    Vector _serverList;
    Vector _results;
    ResultListener _rl = null;
    int _numResults;
    ObjectId _serviceId;
    String _serviceType;
    /**
     * _lastHitNum and _maxHits are sent to the server as the fourth and fifth request objects.
     */
    int _lastHitNum = 0;
    int _maxHits = 200;
    /**
     * Becomes true once the whole request is written, before any reply is read, so it stays true
     * even if reading the reply fails.
     */
    boolean sendSuccess = false;
    
    /**
     * Read timeout in milliseconds (two minutes) used while waiting for replies.
     */
    public static final int REMOTE_QUERY_TIMEOUT = 120000;
    
    /**
     * Set by executeQuery so that cancelQuery can close the same connection.
     */
    private CommHelper _commHelper;
    // Set when the query is canceled; exceptions from reading the
    // closed connection are then ignored.
    private boolean _canceled;
    
    public RemoteQueryThread(String query, ObjectId serviceId, String serviceType, ResultListener rl)
    {
        // Starts at hit 0 and asks for at most 200 hits.
        this(query, serviceId, serviceType, rl, 0, 200);
    }
    
    public RemoteQueryThread(String query, ObjectId serviceId, 
            String serviceType, ResultListener rl,
            int lastHitNum, int maxHits)
    {
        _rl = rl;
        _query = query;
        _accountsList = new Vector();
        _results = new Vector();
        _serverList = new Vector();
        
        // get server info
        Vector servList = ServerList.getServerList().getEntirePlacesList();
        Enumeration en = servList.elements();
        ServerInfo sI;
        ObjectId serverId;
        Vector guestAccount;
        // Gathers the id of every known place and the accounts for each server. An account that
        // appears under several servers is added once, because Vector.contains compares the
        // account Vectors element by element.
        while (en.hasMoreElements())
        {
        	sI = (ServerInfo)en.nextElement();
        	
        	serverId = new ObjectId(sI.getServerId());
            _serverList.add(serverId.toString());
            
            Vector accountsList = RequestHandler.getAccountsList(serverId);
            Enumeration accountsEnum = accountsList.elements();
            
            while (accountsEnum.hasMoreElements())
            {
                guestAccount = (Vector)accountsEnum.nextElement();
                if (!_accountsList.contains(guestAccount))
                    _accountsList.add(guestAccount);
            }
        }
        
        _serviceId = serviceId;
        _serviceType = serviceType;
        _lastHitNum = lastHitNum;
        _maxHits = maxHits;
    }
    
    /**
     * Filled only when no ResultListener was supplied.
     */
    public Vector getResults()
    {
        return _results;
    }
    
    /**
     * Counts results delivered by the streamed query by either route; reset to 0 at each
     * executeQuery call.
     */
    public int getNumResults()
    {
        return this._numResults;
    }
    
    public boolean getSuccess()
    {
        return sendSuccess;
    }
    
    /**
     * Prints the XML with a line break before each '<', so each tag starts its own line.
     */
    public void dumpXML(String xml)
    {
        String toPrint = xml.replaceAll("<","\n<");
        System.out.println(toPrint);
    }
    
    /**
     * Builds a result from each non-null XML string, using rid when origrid is absent and
     * x-unknown/x-unknown when no mimetype is given. Returns true as soon as an entry is named
     * "finalResult" and drops any entries after it in the same Vector; false means more objects
     * should follow.
     */
    public boolean handleXMLResults(Vector xmlResults, CMDocScore sc)
    {
        ResourceSearchResult rsr = null;
        
        for (int i = 0; i < xmlResults.size(); i++)
        {
            String xml = (String) xmlResults.elementAt(i);
            if (xml != null)
            {
                String sid = XMLResult.getXML(xml,"sid");
                String pid = XMLResult.getXML(xml,"pid");
                String origrid = XMLResult.getXML(xml,"origrid");
                if (origrid == null)
                    origrid = XMLResult.getXML(xml,"rid");
                String name = "---";
                String description = XMLResult.getXML(xml,"description");
                String title = XMLResult.getXML(xml,"title");
                String mimeType = XMLResult.getXML(xml,"mimetype");
                if (mimeType == null)
                    mimeType = "x-unknown/x-unknown";
                
                MIMEType mT = null;
                try
                {
                    mT = new MIMEType(mimeType);
                }
                catch (InvalidParameterXcp xcp)
                {
                    xcp.printStackTrace();
                }

                ImageIcon returnIcon = null;
                
                // Add thumbnail support

                String tn = XMLResult.getXML(xml, "thumbnail");
                byte[] imgBytes = null;
                
                // The thumbnail is Base64. Decoding yields both the icon and the raw bytes kept on
                // the result, and a decoding failure leaves both null without dropping the result.
                if (tn != null)
                {
                    try
                    {
                        imgBytes = Base64Transcoders.convertB64StringToByteArray(tn);
                        returnIcon = new ImageIcon(imgBytes);
                    }
                    catch (IOException ioe)
                    {
                        System.out.println("Error converting the thumbnail");
                        ioe.printStackTrace();
                        returnIcon = null;
                        imgBytes = null;
                    }
                    catch (Base64FormatException bex)
                    {
                        System.out.println("Error converting the thumbnail");
                        bex.printStackTrace();
                        returnIcon = null;
                        imgBytes = null;
                    }
                }
                
                String scoreStr = XMLResult.getXML(xml, "score");
                // Every non-null entry needs a score that parses as a float. Otherwise the
                // exception leaves this method and executeQuery, and run switches to the fallback
                // search.
                Float flScore = new Float(Float.parseFloat(scoreStr));
                
                rsr = new ResourceSearchResult(title, description, mT, sid, pid,
                        origrid, flScore, returnIcon, XMLResult.getDefaultRSRInfo(xml));
                rsr.setThumbnailBytes(imgBytes);
            }

            // The xml check comes first, so a null entry never touches rsr.
            if (xml != null && rsr.getName() != null)
            {
                if (rsr.getName().equals("finalResult"))
                {
                    return true;
                }
                
                _numResults++;
                if (this._rl != null)
                    _rl.addResult(rsr);
                else
                    _results.add(rsr);
            }
        }   
        
        return false;
    }
    
    /**
     * Any exception from the streamed query triggers the fallback, which is called with only the
     * service id and the query. Fallback results are not counted in getNumResults, and with a
     * listener they are handed over as one Vector.
     */
    public void run()
    {
        try
        {
            executeQuery();
        }
        catch (Exception ex)
        {
            System.out.println("Error sending stream query: " + ex);
            System.out.println("Trying service request method.");
            Vector results = new Vector();
            CMQuery.searchServer(this._serviceId.toString(), this._query, results);
            if (_rl != null)
                _rl.addResult(results);
            else
                _results.addAll(results);
        }
    }
    
    /**
     * Opens the connection through RequestHandler for this service id and type, then runs the
     * query over it.
     */
    public void executeQuery() throws Exception
    {
        CommHelper ch = RequestHandler.talkToService(this._serviceId, this._serviceType);
        
        executeQuery(ch);
    }
    
    public void executeQuery(CommHelper ch) throws Exception
    {
    	String logMsg = "RemoteQueryThread::executeQuery: ";
    	_commHelper = ch;
        ObjectInputStream ois = null;
        ObjectOutputStream oos = null;
        OutputStream socketOut = null;
        
        System.out.println(logMsg + "Setting up connection to: " + this._serviceId);
        _numResults = 0;
        try
        {
            Socket s = ch.getSocket();
            // This 30-second limit governs the ObjectInputStream constructor below, which blocks
            // until the server's stream header arrives; the longer reply timeout applies only
            // after that.
            s.setSoTimeout(30000);
            socketOut = s.getOutputStream();
        
            // write header
            String stringToWrite = "queryThread2";
            byte bodyBytesPre[] = stringToWrite.getBytes();
            // The length goes out as a single byte, since write(int) keeps only the low 8 bits;
            // the 12-byte marker fits.
            socketOut.write(new Integer(bodyBytesPre.length).byteValue());
            socketOut.write(bodyBytesPre);
            socketOut.flush();
            
            oos = new ObjectOutputStream(socketOut);
            // Flushing sends the serialization stream header at once, so the server can build its
            // ObjectInputStream before the objects follow.
            oos.flush();
            // The server must read these five objects in this order: query, accounts, server ids,
            // last hit number, maximum hits.
            oos.writeObject(this._query);
            oos.writeObject(this._accountsList);
            oos.writeObject(this._serverList); 
            oos.writeObject(new Integer(_lastHitNum));
            oos.writeObject(new Integer(_maxHits));
            oos.flush();

            System.out.println(logMsg + "Done sending query.");
    
            sendSuccess = true;
            
            ois = new ObjectInputStream(s.getInputStream());

            // Allow a longer timeout while waiting for the reply.
    		s.setSoTimeout(REMOTE_QUERY_TIMEOUT);

            boolean finished = false;
            Object found = null;
            Vector xmlObjects = null;
            ResourceSearchResult rsr = null;
            CMDocScore sc = new CMDocScore();
           
            while (!finished)
            {
                // Each object is either a Vector of XML strings or a ResourceSearchResult. A null
                // is skipped, and any other type fails the cast with a ClassCastException that
                // escapes to run's fallback.
                found = ois.readObject();
                
    	    	if (found instanceof Vector)
                {
                    xmlObjects = (Vector)found;
                    
                    finished = handleXMLResults(xmlObjects, sc);
                    // Clearing rsr stops the single-object handling below from repeating a result
                    // from an earlier pass.
                    rsr = null;
                }
                else
                    rsr = (ResourceSearchResult)found;
                
                if (rsr != null)
                {                            
                    System.out.println(logMsg + "Received object " + rsr.getName());
                    if (rsr.getName() != null)
                    {    
                        // "finalResult" marks the end of the stream and is not itself delivered or
                        // counted.
                        if (rsr.getName().equals("finalResult"))
                        {
                            finished = true;
                            continue;
                        }
                
                        _numResults++;
                        if (this._rl != null)
                            _rl.addResult(rsr);
                        else
                            _results.add(rsr);
                    }
                }
            }
        }
        catch (EOFException eofe)
        {
        	// When we encounter EOF and we are still allowed to process results,
        	// we can assume that no items were found.
        	// If this is canceled, don't print anything in the System.out
        	if (_canceled == false && _numResults == 0)
        	{
        		System.out.println(logMsg + "Server did not find any matches (EOF).");
        	}
        }
        catch (MalformedURLException muex)
        {
            // MalformedURLException is an IOException, so this clause rethrows it even after a
            // cancel, before the general case below can ignore it.
            throw muex;
        }
        catch (IOException ioex)
        {
        	// If we have canceled the query, ignore exceptions thrown because we are killing it.
        	if (_canceled == false)
        	{
        		throw ioex; // Pass the exception up the chain
        	}
        	else
        	{
        		// Ignore, it was already shut down, obviously.
        	}
        }
        finally
        {
            // The connection is closed on every exit, including after a cancel.
            if (ch != null)
            {
                ch.closeConnection();
            }
        }
    }
    
    /**
     * Has effect only after executeQuery has stored its CommHelper, and only once. _canceled is
     * set before closing, so the IOException or EOF the reading thread then meets is ignored:
     * nothing is rethrown, and the fallback does not run.
     */
    public void cancelQuery()
    {
    	if (_canceled == false)
    	{
    		if (_commHelper != null)
    		{
    			System.out.println("Canceling query for: " + _commHelper.getSocket().getRemoteSocketAddress());
    			_canceled = true;
    			_commHelper.closeConnection();
    		}
    	}
    }
}
