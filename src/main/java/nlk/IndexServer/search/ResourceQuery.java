package nlk.IndexServer.search;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.IndexServer.index.ISIndex;
import nlk.base.MIMEType;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.CMDocScore;
import nlk.indexer.CMQueryParser;
import nlk.indexer.CMapSimilarity;
import nlk.indexer.MasterACL;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.XMLResult;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Query;

import us.ihmc.util.Base64FormatException;
import us.ihmc.util.Base64Transcoders;

/**
 * When we get a query to run, we respond by sending one of these. When this is
 * started, it goes immediately to query the indexes and return the results.
 */
public class ResourceQuery extends ISSearch
{

	/**
	 * The text we're searching for
	 */
	public String queryString;

	public String cm;

	/**
	 * The list of all of the index servers with which we are to search on this
	 * query
	 */
	public String[] includedServers;

	/**
	 * The directory in which we should search
	 */
	public String indexDir;

	/**
	 * The type of search we're performing
	 */
	public String searchType;

	/**
	 * The list of results
	 */
	public Vector results;

	public ISIndex isi = null;

	public Hits hits = null;

	protected Vector _accountList;

	private Vector _serverList = null;

	private Hashtable _notifyTime = new Hashtable();

	private ObjectOutputStream _oos = null;

	private Date startTime;

	// Date that the query finished
	// Used to calculate Query Time and Transmit Time.
	private Date queryFinishTime;

	/**
	 * <p>
	 * If this is TRUE then create an XMLResult object. If this is FALSE then
	 * create a ResourceSearchResult object.
	 * </p>
	 */
	private boolean _returnXML = false;

	/**
	 * <p>
	 * Flag where the results can start returning from. It is used so that a
	 * certain number of hits can be returned at a time.
	 * </p>
	 */
	private int _lastHitNum = 0;

	/**
	 * <p>
	 * Put maximum number of hits here. Currently 199.
	 * </p>
	 */
	private int _maxHits = 199;

	public ResourceQuery(String name)
	{
		super(name);
	}

	public ResourceQuery()
	{
	}

	public ResourceQuery(String query, String cm, String[] servers,
			String indexDir, String type)
	{
		super();
		queryString = query;
		this.cm = cm;
		includedServers = servers;
		this.indexDir = indexDir;
		searchType = type;
		results = new Vector();
		isi = null;
		_accountList = null;
	}

	public ResourceQuery(ISIndex isi, String query, String cm,
			String[] servers, String indexDir, String type)
	{
		super();
		queryString = query;
		this.cm = cm;
		includedServers = servers;
		this.indexDir = indexDir;
		searchType = type;
		results = new Vector();
		this.isi = isi;
		_accountList = null;
	}

	public ResourceQuery(ISIndex isi, String query, String cm,
			String[] servers, String indexDir, String type, Vector accountList,
			Vector serverList, boolean returnXML)
	{
		super();
		queryString = query;
		this.cm = cm;
		includedServers = servers;
		this.indexDir = indexDir;
		searchType = type;
		results = new Vector();
		this.isi = isi;
		_returnXML = returnXML;
		_accountList = accountList;
		_serverList = serverList;
	}

	/**
	 * @param accountList
	 *            The accounts used to check permissions on hidden documents.
	 * @param serverList
	 *            The list of servers.
	 * @param out
	 *            The output stream the results are written to.
	 * @param returnXML
	 *            Whether XML is to be returned or RSR.
	 * @param lastHitNum
	 *            The last hit of results returned. Used to return a certain
	 *            number of hits per request.
	 * @param maxHits
	 *            The maximum number of hits to be returned in one request.
	 */
	public ResourceQuery(ISIndex isi, String query, String cm,
			String[] servers, String indexDir, String type,
			Vector accountList, Vector serverList, ObjectOutputStream out,
			boolean returnXML, int lastHitNum, int maxHits)
	{
		super();
		queryString = query;
		this.cm = cm;
		includedServers = servers;
		this.indexDir = indexDir;
		searchType = type;
		results = new Vector();
		this.isi = isi;
		_oos = out;
		_returnXML = returnXML;
		_accountList = accountList;
		_serverList = serverList;
		_lastHitNum = lastHitNum;
		_maxHits = maxHits;

	}

	/**
	 * <p>
	 * Check how long the search has been running.
	 * </p>
	 * 
	 * @return true if the search has been running for more than two minutes.
	 */
	public synchronized boolean checkAlive()
	{
		Date now = new Date();
		long queryTime;

		if (startTime == null)
			queryTime = 0;
		else
			queryTime = (now.getTime() - startTime.getTime());
		// Counts whole minutes by integer division, so 179,999 ms gives 2 (false) and 180,000 ms
		// gives 3 (true). Before run sets startTime this is always false.
		queryTime = queryTime / (60 * 1000);

		if (queryTime > 2.0)
		{
			return true;
		}
		return false;
	}

	/**
	 * With an output stream the result is written at once; otherwise it is kept in results. false
	 * means the stream failed and the search should stop.
	 */
	public synchronized boolean saveObject(ResourceSearchResult rsr)
	{

		// Save this result.
		if (_oos != null)
		{
			try
			{
				System.out.println("Writing " + rsr.getName());
				_oos.writeObject(rsr);
			}
			catch (IOException e)
			{
				System.out
						.println("ResourceQuery::IOException writing to output stream "
								+ e);
				e.printStackTrace();
				return false;
			}
		}
		else
			results.add(rsr);

		return true;

	}

	/**
	 * Without an output stream the document is not kept anywhere.
	 */
	public synchronized boolean saveObject(Document doc)
	{

		// Save this result.
		if (_oos != null)
		{
			try
			{
				System.out.println("Writing " + doc.get("title"));
				_oos.writeObject(doc);
			}
			catch (IOException e)
			{
				System.out
						.println("ResourceQuery::IOException writing to output stream "
								+ e);
				e.printStackTrace();
				return false;
			}
		}

		return true;

	}

	/**
	 * <p>
	 * This method should be used only for XMLResult generation. A vector
	 * contains several Strings where each String represents one XMLResult
	 * object.
	 * </p>
	 * 
	 * @param resultString
	 *            The Vector containing several Strings, where each String
	 *            represents one XMLResult object.
	 */
	public synchronized boolean saveObject(Vector resultString)
	{
		// Without an output stream the batch is dropped and true is still returned.
		if (_oos != null)
		{
			try
			{
				_oos.writeObject(resultString);
			}
			catch (IOException e)
			{
				System.out
						.println("ResourceQuery::SaveObject IOException writing to output stream "
								+ e);
				System.out
						.println("ResourceQuery::SaveObject Discontinuing Search");
				return false;
			}
		}
		return true;
	}

	/**
	 * Save the query that we just did so that we can make performance
	 * throughput statements later
	 */
	public synchronized void saveQuery(String query, double elapsed,
			double qElapsed, double tElapsed, int results)
	{
		try
		{
			// Appends one line per query to runQueries.txt in the working directory: time, query,
			// result count, then total, query and transmit seconds.
			FileWriter fw = new FileWriter("runQueries.txt", true);
			fw.write((new Date()) + ",");
			fw.write(query + ",");
			fw.write(results + ",");
			fw.write(elapsed + ",");
			fw.write(qElapsed + ",");
			fw.write(tElapsed + "\n");
			fw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * This method starts the search. When doing the search a count of the docs
	 * that are hidden and the ones that are not are kept; also, the total
	 * number of results are kept.
	 * </p>
	 * <p>
	 * When the search is done, the method saveObject is called, and if the oos
	 * in ResourceQuery is a non-null value, then the stream is flushed.
	 * </p>
	 */
	public void run()
	{
		int numResults = 0;
		String oldSid = "";
		MasterACL macl = null;
		String path = "";
		int visibleDocs = 0, hiddenDocs = 0, deniedDocs = 0;
		Vector xmlResults = null; // Vector that will contain several XMLResult
									// representations. To be used when
									// streaming.
		final int NUM_XML_RESULTS_TO_STREAM = 30; // Number of XMLResults that
													// will be sent in one
													// stream transmission.
		startTime = new Date();
		Date now;
		CMDocScore sc = null; // Object used to adjust the computed score

		sc = new CMDocScore();
		// The index is built from indexDir only when none was passed in.
		if (isi == null)
		{
			if (indexDir == null)
			{
				System.out
						.println("ResourceQuery::The index server index has not been created, and there is not directory, so we will fail");
				return;
			}
			isi = new ISIndex(indexDir);
		}
		now = new Date();

		Query q = (new CMQueryParser()).parse(queryString);
		// The parse and this return come before the try, so no lock is taken, nothing is released
		// and no timing is recorded.
		if (q == null)
		{
			return;
		}
		System.out.println("Searching for: " + q.toString("concepts"));

		try
		{
			// stop index from updating while we are reading it
			isi.getQueryLock();
			// The query lock and the searcher are both released in the finally below, on every
			// early return inside the try as well.
			isi.getUpdater().useSearcher();

			// Creates our MultiSearcher.
			MultiSearcher isearcher = isi.getMS();

			// Returning here still runs the finally, which then records a query time of zero.
			if (isearcher == null)
			{
				// no searcher available
				return;
			}
			// use our own similarity for scoring
			isearcher.setSimilarity(new CMapSimilarity());
			sc = new CMDocScore();

			// call the query specified in the constructor.
			try
			{
				System.out.print("Going to query...");
				hits = isearcher.search(q);
				System.out.println("Done.");
			}
			catch (BooleanQuery.TooManyClauses e)
			{
				// Caught ahead of the general Exception handler. The error goes out in the format
				// the client asked for.
				if (_returnXML)
				{
					// Causes to create an error XMLResult only.
					String error = XMLResult.createErrorResult(
							"tooManyBoolean", "tooManyBooleanDesc");
					xmlResults = new Vector();
					xmlResults.add(error);
					// Stream XMLResults. In this case there is only one
					// XMLResult.
					saveObject(xmlResults);
				}
				else
				{
					this
							.saveObject(ResourceSearchResult
									.createErrorResult("tooManyBoolean",
											"tooManyBooleanDesc"));
				}
				return;
			}
			catch (Exception e)
			{
				if (_returnXML)
				{
					String error = XMLResult.createErrorResult(
							"generalParseError", "generalParseErrorDesc");
					xmlResults = new Vector();
					xmlResults.add(error);
					saveObject(xmlResults);
				}
				else
				{
					this.saveObject(ResourceSearchResult.createErrorResult(
							"generalParseError", "generalParseErrorDesc"));
				}
				return;
			}
			finally
			{
				// Marks the end of the query phase even when the search failed, so query time and
				// transmit time stay separate.
				queryFinishTime = new Date();
			}

			Document thisDoc = null;

			if (hits != null)
			{
				/*
				 * Flag used to start results from the num passed into the CM.
				 */
				int currHitNum = _lastHitNum;
				/*
				 * If the hitnum is greater than the hits list, return.
				 */
				if (currHitNum > hits.length()) return;

				System.out.println(" we got " + hits.length()
						+ " hits before filtering.");
				// Stops after _maxHits passing documents, not after _maxHits hits. Starting at 0
				// with _maxHits 199 and 10 denied documents, the loop reaches hit 208. The hits
				// consumed are therefore not _lastHitNum + numResults.
				for (int i = currHitNum; (i < hits.length())
						&& (numResults < _maxHits); i++)
				{
					if ((thisDoc = hits.doc(i)) == null)
					{
						System.out.println("Document " + i
								+ " in the results list " + hits.length()
								+ "  was null ");
						continue;
						// skip to next element in hit list
					}

					String sid = thisDoc.get("sid");
					String pid = thisDoc.get("pid");
					String rid = thisDoc.get("origrid");
					if (rid == null)
						rid = thisDoc.get("rid");
					String relURL = thisDoc.get("url");
					String absURL = thisDoc.get("shorturl");
					String docPath = "---";
					boolean pass = false;
					String readStatus = thisDoc.get("readStatus");

					// documents that are not marked hidden are always shown;
					// the others must pass the master ACL check
					if ((readStatus != null)
							&& (!readStatus.equals("hidden")))
					{
						visibleDocs++;
						pass = true;
					}
					else
					{
						// A document with no readStatus field lands here too and needs the ACL
						// check.
						hiddenDocs++;
						// The MACL is fetched again only when sid differs from the previous hidden
						// document's. Consecutive hits from one source reuse it.
						if (!oldSid.equals(sid))
						{
							macl = isi.getMACL(sid);
							oldSid = sid;
						}
						// With no MACL for the source, the document is denied.
						if ((macl != null)
								&& macl
										.checkPermissionForQuery(
												_accountList, pid))
						{
							pass = true;
						}
						else
						{
							deniedDocs++;
						}
					}

					if (pass)
					{
						// s will contain the bits that show up under the
						// thumbnail
						String s = "";

						// desc will contain the text that describes the
						// resource.
						String desc = thisDoc.get("desc");

						String title = thisDoc.get("title");
						String mimeType = thisDoc.get("mimeType");
						String targetMimeType = thisDoc
								.get("targetMimeType");
						String thumbnailStr = thisDoc.get("thumbnail");
						sc.reset(thisDoc, queryString);
						// OK. get the score
						Float scoreF = new Float(sc.score(hits.score(i)));
						// This is the string containing where the resource
						// is held, under heading
						String where = thisDoc.get("otherinfo");
						String otherInfo = thisDoc.get("targetotherinfo");
						String taxLevel = thisDoc
								.get("topological.taxonomy.level.value");
						// The following lines checks to see whether we
						// should build a XMLResult or not.
						if (_returnXML)
						{
							String server = thisDoc
									.get("server");
							String folder = thisDoc
									.get("folderPath");
							server += folder;
							if (xmlResults == null)
							{
								xmlResults = new Vector(
										NUM_XML_RESULTS_TO_STREAM);
							}
							// Uses the raw Lucene score rather than scoreF. i is the position
							// among all hits, and deniedDocs is the count so far.
							xmlResults.add(XMLResult.toXML(thisDoc, hits
									.score(i), queryString, i,
									hits.length(), deniedDocs));
							// Checks to see if the size is equal to the
							// constant
							// of number of XMLResults... If so, then sends
							// them.
							if (xmlResults.size() == NUM_XML_RESULTS_TO_STREAM)
							{
								boolean saved = saveObject(xmlResults);
								// Cleared so the next passing document starts a new batch; a
								// partial batch is sent after the loop.
								xmlResults = null;

								// Once the stream fails, no further results are sent.
								if (!saved) return;
							}
						}
						else
						{
							// Otherwise, create the ResourceSearchResult
							s = XMLResult.getDefaultRSRInfo(thisDoc);

							// Read in the thumbnail
							javax.swing.ImageIcon imgI = null;
							byte[] imgBytes = null;
							// A thumbnail that fails to decode leaves imgI null, and the result is
							// still sent without an image.
							if (thumbnailStr != null)
							{
								try
								{
									imgBytes = Base64Transcoders
											.convertB64StringToByteArray(thumbnailStr);
									imgI = new ImageIcon(imgBytes);
								}
								catch (IOException ioe)
								{
									ioe.printStackTrace();
								}
								catch (Base64FormatException bfe)
								{
									bfe.printStackTrace();
								}
							}

							// Create the mimetype object
							MIMEType mt = new MIMEType(mimeType);
							MIMEType tMt = null;
							if (targetMimeType != null)
							{
								tMt = new MIMEType(targetMimeType);
							}

							ResourceSearchResult rsr = new ResourceSearchResult(
									title, desc, mt, sid, pid, rid,
									scoreF, imgI, s);
							if (!saveObject(rsr)) return;
						}
						// Counts only documents that passed, which is what _maxHits limits.
						numResults++;
					}
				}// end for
			}// end if
			else
			{
				System.out.println("hits was null");
			}
			// Sends the last partial batch, so 65 passing documents go out as 30, 30 and then 5
			// here.
			if (xmlResults != null)
			{
				saveObject(xmlResults);
				xmlResults = null;
			}
			// Results written to the stream may sit in its buffer until this flush.
			if (_oos != null)
				_oos.flush();
			System.out.println("\n\nWe now have " + numResults
					+ " total results");
		}
		catch (FileNotFoundException fnfe)
		{
			System.out.println("Had a problem with " + path);
			fnfe.printStackTrace();
		}
		catch (IOException ioe)
		{
			System.out.println("IO exception " + ioe);
			ioe.printStackTrace();
		}
		catch (Exception e)
		{
			// Doesn't have any direct impact on the client
			System.out.println("Exception getting results " + e);
			e.printStackTrace();
		}
		finally
		{
			// we're done with Searcher
			isi.getUpdater().releaseSearcher();
			isi.releaseQueryLock();

			Date endTime = new Date();

			// When the search was never reached, the query time is 0 and all elapsed time counts
			// as transmit time.
			if (queryFinishTime == null)
				queryFinishTime = startTime;

			long queryTime = queryFinishTime.getTime() - startTime.getTime();
			double queryElapsed = queryTime / 1000.0;

			long transmitTime = endTime.getTime() - queryFinishTime.getTime();
			double transElapsed = transmitTime / 1000.0;

			long totalTime = endTime.getTime() - startTime.getTime();
			double totalElapsed = totalTime / 1000.0;

			// The statistics take milliseconds, unlike the seconds printed below.
			isi.getISS().queryPrep.update(queryTime);
			isi.getISS().queryTransmission.update(transmitTime);
			isi.getISS().query.update(totalTime);

			System.out.println("Query finished...\n" + "   Elapsed Time:  "
					+ totalElapsed + " secs\n" + "   Query Time:    "
					+ queryElapsed + " secs\n" + "   Transmit Time: "
					+ transElapsed + " secs\n");

			if (q != null)
			{
				saveQuery(q.toString("concepts"), totalElapsed, queryElapsed,
						transElapsed, numResults);
			}
		}
	}

	/**
	 * Sends a single tooBusy error in the format the client asked for, in place of search results.
	 */
	public void tooBusy() throws InvalidParameterXcp
	{
		if (_returnXML)
		{
			String error = XMLResult.createErrorResult("tooBusy",
					"tooBusyDesc");
			Vector errors = new Vector();
			errors.add(error);
			saveObject(errors);
		}
		else
		{
			this.saveObject(ResourceSearchResult.createErrorResult("tooBusy",
					"tooBusyDesc"));
		}
	}
}
