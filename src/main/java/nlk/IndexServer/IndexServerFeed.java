package nlk.IndexServer;

import edu.uwf.exception.GenericXcp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.TimerTask;

import nlk.indexer.CMIndex;
import nlk.indexer.DataAccessException;

import org.apache.lucene.index.IndexReader;

/**
   Timer task that feeds the index to the IndexServer.
*/
public class IndexServerFeed extends TimerTask
{

	private String _name; // informal name of the server
	private String _dir; // index directory
	private String _sid; // server ID
	private boolean _indexChanged = true; // did the index change?
	private ISRHClient _isc; // the client that relays encoded files
	// because we're gonna send it first by default
	private boolean _sendFullIndex = true;

	private boolean _finished = false; // are we there yet?
	private boolean _reindexing = false;
	private Date _lastUpdateTime = null;
	private boolean _sendFailed = false; // did the last sendIndex call fail?

	private String prevStats = "none";

	private final static int ONE_MINUTE = 1000 * 60; // one minute

	private int numConsistent = 0;
	private int numInconsistent = 0;
	private int consistentRun = 0;
	private int longestConsistentRun = -1;
	private int sendChanges = 0;
	private int sendFull = 0;

	public IndexServerFeed(String sname, String dir, String sid,
												 ISRHClient client, int interval)
	{
		_name = sname;
		_dir = dir;
		_sid = sid;
		_isc = client;

		if (client != null)
		System.out.println("IndexServerFeed::<>: Created a new IndexServerFeed: " +
						   "\n\tName: " + _name + "\n\tDir: " + _dir +
						   "\n\tServer ID: " + _sid +
						   "\n\tIndexServer ID: " + client._indexServerId.toString());
		else
			System.out.println("IndexServerFeed::<>: "
				+ "Created a new IndexServerFeed: " +
						   "\n\tName: " + _name + "\n\tDir: " + _dir +
						   "\n\tServer ID: " + _sid +
						   "\n\tIndexServerID: none");
		_indexChanged = true;

	}

	public void writePrevStats()
	{
		try {
		FileWriter fWriter = new FileWriter(
			CMIndex.getIndexPrefix() + File.separator + "prevStats.txt");
		fWriter.write(prevStats+"\n");
		fWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	public String readPrevStats()
	{
		try {

    	BufferedReader freader = new BufferedReader( new FileReader(
				CMIndex.getIndexPrefix() + File.separator + "prevStats.txt"));

	// Read the first line of the file
	String line = freader.readLine();

	freader.close();
	return line;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// A missing or unreadable file gives "none", the same value the field starts with.
		return "none";
	}



	/**
	   SendFullIndex means the next time we send an index, we send a copy of the
	   whole index, not encoded deltas
	*/
	public void sendFullIndex()
	{
		_sendFullIndex = true;
	}


	public void stopISF()
	{
		_finished = true;
	} // end stopISF()

	public boolean isReindexing()
	{
		return _reindexing;
	}

	public void setReindexing(boolean val)
	{
		_reindexing = val;
	}

	public Date getLastUpdateTime()
	{
		return _lastUpdateTime;
	}

	/**
	   Sets the indicator that the index has changed, i.e., has been updated,
	   or there is a difference between the version being fed to the IndexServer
	   and the index that this particular IndexServer feed contains.
	*/
	public synchronized void setIndexChanged(boolean isChanged)
	{
		System.out.println("IndexServerFeed::setIndexChanged: " +
						   "Setting _indexChanged to " + isChanged);
		_indexChanged = isChanged;
	}

	/**
	   Sets the informal name of the server
	*/
	public void setISFName(String isc)
	{
		_name = isc;
	} // end setISFName()

	/**
	   Gets the name of the server
	*/
	public String getISFName()
	{
		return _name;
	} // end getISFName()


	/**
	   Sets the directory of the Lucene index associated with
	   the IndexServer.
	*/
	public void setDir(String idir)
	{
		_dir = idir;
	} // end setDir()

	/**
	   Gets the directory of the Lucene index associated with
	   the IndexServer.
	*/
	public String getDir()
	{
		return _dir;
	} // end getDir()

        /**
	   Sets the server ID of this feed.
	*/
	public void setISFId(String sid)
	{
		_sid = sid;
	} // end setISFId()

	/**
	   Gets the server ID of this feed.
	*/
	public String getISFId()
	{
		return _sid;
	} // end getISFId()


	/**
	   Sets the IndexServer which is being talked to.
	*/
	public void setISClient(ISRHClient isClient)
	{
		_isc = isClient;
	} // end setISClient()

	/**
	   Gets the IndexServer which is being talked to.
	*/
	public ISRHClient getISClient()
	{
		return _isc;
	} // end getISClient()


	/**
	   SendIndex sends the jar file to the Index server specified when
	   the feeder was started.
	   <P>
	   <OL>
	   <LI>Initializes the IndexServerClient</LI>
	   <LI>sends the jar file in an encoded string</LI>
	   </OL>
	*/
	public void sendIndex(boolean indexChanged, boolean sendDeltas)
	{

		String methodName = "IndexServerFeed::sendIndex: ";
		try
		{
			_sendFailed = false;
			// Get a client to talk to the server
			_isc.init();
			if(!sendDeltas)
			{
				//Encode the file and Send it to the index server
				_isc.sendIndex(_name, _dir, indexChanged, _sid);
				CMIndex.masterAcl.setHasChanged(false);
			}
			else
			{


			CMIndex.checkAndAddMACL();
			CMIndex.getICT().showQueue();
				_isc.sendIndex( _name, _dir, true, _sid, CMIndex.getICT());

			}



		}catch (Exception e)
		{
			System.out.println(methodName +
							   "Had a problem sending index to IndexServer: " + e);
			e.printStackTrace();
			_sendFailed = true;
			CMIndex.setSending(false);
		}

	} // end sendIndex()

	/**
	   Called by the timertask.
	*/
	public void run()
	{

		// If the index has changed, send it to the index server,
		// first checking to make sure we aren't already sending it.

		String methodName = "IndexServerFeed::run: ";
		System.out.println(methodName + " Checking Send");

	    if (_isc != null && _isc.connected())
	    {

			if (safeToSend()) // make sure we're not indexing
			{
				if (CMIndex.getSendDeltas())
				{
				    // Check last entry here
				    String thisStats = getServerIndexStatus();
				    System.out.println("Status is      " + thisStats +
						       "\nPrev Status is "+ prevStats);
				    // Status null or neither "Good" nor containing the report saved after the last
				    // send means the server missed an update, so a full index is forced.
				    if (thisStats == null ||
					!thisStats.equals("Good") &&
					!thisStats.contains(prevStats))
				    {
					_sendFullIndex = true;
					System.out.println("\n\n\t\t\t\t\t\t\t\t\tLast IS update is NOT CONSISTENT");
					numInconsistent++;
					consistentRun = 0;
				    }
				    else
				    {
					System.out.println("\n\n\t\t\t\t\t\t\t\t\tLast IS update is consistent");
				    numConsistent++;
				    consistentRun++;
				    }
				    if (consistentRun > longestConsistentRun)
					longestConsistentRun = consistentRun;
				    System.out.println(numConsistent + " / " +
						       (numConsistent +
							numInconsistent) + " consistent. Longest run is " + longestConsistentRun);


				}
			// The flag is set before sending and cleared by the send thread or the catch blocks;
			// safeToSend refuses while it is set.
			CMIndex.setSending(true);


		    	if (_indexChanged || _sendFullIndex)
			{
			    boolean locked = false;
			    try
			    {


				// The write lock is held while the index is finalized and the send starts;
				// finishWrite in finally releases it on every path that took it.
				CMIndex.startWrite();
				locked = true;
				CMIndex.finalizeIndex(false);
				System.out.println(methodName +
						   "The index has changed. Send it.");
				if (_sendFullIndex)
				{
						System.out.println("Sending Full Index");
						sendFull++;
				    sendIndex(true, false);
				    if (_sendFailed)
					throw new Exception("Full index was not sent");
				    // After a full send the delta queues are emptied, since the full index already
				    // holds those changes.
				    _sendFullIndex = false;
								  if (CMIndex.getSendDeltas())
								  {
										  CMIndex.getICT().clear();
										  // we set the "send" indexes to empty
										  CMIndex.getICT().clearSentQueue();
								  }
				}
				else {
						 System.out.println("Sending index changes");
						// Passing the delta setting means changes go as a queue file only when
						// deltas are on; otherwise a full encoded index is sent.
						sendIndex(true, CMIndex.getSendDeltas());
						if (_sendFailed)
							throw new Exception("Index changes were not sent");
							sendChanges++;


				}
				_indexChanged = false;
				_lastUpdateTime = new Date();

						System.out.println(sendChanges+"/"+(sendChanges+sendFull)+" were sending changes.");
			    }  catch (DataAccessException dae) {
					System.out.println(methodName + "Could not get lock for index: " + dae);
					dae.printStackTrace();
					CMIndex.setSending(false);
			    }
				catch (Throwable t)
				{
					System.out.println("ISF::run Caught a throwable");
					t.printStackTrace();
					CMIndex.setSending(false);
				}
				finally
				{
				    // The local short report is saved on every attempt, even a failed one, and
				    // becomes the baseline for the next consistency check.
				    prevStats = CMIndex.getShortReport();
                    writePrevStats();
				    if (locked)
					CMIndex.finishWrite();
				}
			} // end if
			else
			{
try
{System.out.println(methodName+"The index has not changed."); 



// Nothing changed, so the client only sends a heartbeat from its send thread.
sendIndex(false, false);
 _indexChanged = false;
}
catch (Throwable t)
{
    System.out.println("ISF::run Caught a throwable");
    t.printStackTrace();
    CMIndex.setSending(false);
}
			}
			System.out.println("ISF::Run::ISF is finished.");
		} // end if
		else
		{
			System.out.println("ISF::Run::Not safe to send...");

		}//end else
	    }else // it was null or it wasn't connected
		{

			if (_isc != null)
		    System.out.println(methodName +
						   "IndexServerClient is not connected.");

			else
		    System.out.println(methodName +
						   "IndexServerClient is null.");
			// When not connected, the client is looked up again so a later run can pick up a
			// server that has come back.
			_isc = CMIndex.getISForServer();
		}


	} // end run()

	private String getISStats()
	{
		try
		{
			return _isc.getStatsFor();
		}
		catch(GenericXcp e)
		{
			System.out.println("Error gettings stats from IndexServer");
			return null;
		}
	}

	private String getServerIndexStatus()
	{
		try
		{
			return _isc.getServerIndexStatus();
		}
		catch(GenericXcp e)
		{
			System.out.println("Error gettings server index status from IndexServer");
			return null;
		}
	}

	// Returns true if the IS's stats match our current stats.
	// Returns false otherwise
	private boolean sameStats()
	{
		String stats = getISStats();
		String localStats = CMIndex.getShortReport();

		// getISStats returns null on a request error, which makes this call throw.
		boolean result = stats.equals(localStats);
		if(result)
			System.out.println("They are equal!!!");
		else
		{
			System.out.println("ISStats   : \n"+stats);
			System.out.println("LocalStats: \n"+localStats);
		}
		return result;
	}


	// returns true if it is safe to send the index to the index server
	private boolean safeToSend()
	{
		String methodName = "IndexServerFeed::safeToSend: ";
		boolean safeToSend = true;
		int iteration = 0;
		try
		{
		   	// Can't send if we're already sending
			if (CMIndex.isSending())
			{
				safeToSend = false;
				System.out.println(methodName +
						   "Currently sending index, " +
						   "safe to send is false. ");
			}
			else
			{
				{
					boolean locked = IndexReader.isLocked(_dir);
					boolean poolempty = CMIndex.poolEmpty();

					// Sending waits only while the directory is locked and the pool still has
					// work; during a reindex the lock is ignored.
					if (!_reindexing && locked && !poolempty)
					{
					    System.out.println("Reindexing: " +
						_reindexing + " locked: " + locked + " poolempty: " + poolempty);
					    safeToSend = false;
					    System.out.println(methodName + "Index directory is locked, so we still may be " +
							       "indexing.  Iteration: ");
					}
					else
						safeToSend = true;
				}
			}
		}
		catch (IOException ioe)
		{
			System.out.println(methodName +
			 "IO error accessing the index directory " + _dir + ": " + ioe);
			ioe.printStackTrace();

			// don't know if it's safe at this point
			safeToSend = false;
		}

		System.out.println(methodName + "safeToSend is " + safeToSend);

		return safeToSend;
	}


} // end class
