package nlk.indexer;

import core.util.I18N;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.IndexServer.ISRHClient;
import nlk.acl.NewCmapACLManager;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.search.PrivateServerSearchWorker;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.serverManager.ServerManager;
import nlk.util.GeneralUtils;
import nlk.util.ServerList;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeFilter;
import org.apache.lucene.search.TermQuery;

import us.ihmc.util.Base64Transcoders;

/** The CMQuery class contains the query methods for the index. It will handle
  * keeping track of the index reader and other query objects. It is not
  * synchronized so index updates may effect the results from the query (e.g.,
  * if you are doing a vector query, you might get different items than you
  * expect if the index changes in the meantime). The class is neither
  * thread-safe nor guaranteed to be correct if the index changes during a
  * query.
  * <p>
  * There are two types of querying, one with a Lucene Query object and one
  * with a string that will be parsed by a CMQueryParser.
  * <br>
  * The class should not be instantiated, everything in it is static.
  */
public class CMQuery {
    protected static String _indexFileName = "cmindex.luc";
    private static boolean _initialized = false;
    /* indicates whether the searcher should be reopened before the next query */
    private static boolean _needInit = false;

    public static Date _lastDate = null;

    /* types of results to be returned in hitsToVector */
    private static final String STANDARD_RESULT_TYPE = "standard";
    private static final String XML_RESULT_TYPE = "xml";
    public final static String INDEX_SELECTED = "index.selected";
    public final static String LOCAL_SELECTED = "local.selected";


    /** Call to use the default index file name */
    public static void init () {
        init (CMIndex.getIndexFileName (), false);
    }

    /** Call to initialize with a new name of the index. The name is only
      * taken on the first call; every call marks the searcher for reopening.
      * @param indexFileName the name of the index you want to query
      * @param reinit if true, initialize even when the index is not ready yet
      */
    public static void init (String indexFileName, boolean reinit) {
        // if the index is not ready don't initialize yet
        if (!(reinit || CMIndex.isReady()))
            return;
        // Only the first successful call sets the file name. Later calls keep it but still request
        // a reopen.
        if (!_initialized) {
            _initialized = true;
            _indexFileName = indexFileName;
        }
        // don't set up the searcher until we do a query
        _needInit = true;
    }
    // ----- Methods to query the index -------------------------------------

    /** Utility method to convert a set of query hits to a vector of search
      * results, either standard or XML results
      * @param hits the query results that we are converting
      * @param query the query we sent to get the hits (this used when
      * calculating the score)
      * @param maxHits an int that limits the number of hits returned, this value
      * is not used unless it is greater than 0
      * @param permissionFolders folder ids the user may read, or null to skip
      * permission checking
      * @param score a scoring method from CMScore used to score each hit
      * @param resultType the type of result we want (should be XML_RESULT_TYPE
      * or STANDARD_RESULT_TYPE)
      */
    private static Vector hitsToVector (Hits hits, String query, int maxHits,
            Vector permissionFolders, CMScore score, String resultType)
    {
        Vector qres = new Vector ();

        // number of results filtered by permissions check
        // so you can see how many you didn't get back
        int filteredResults = 0;

        try {
            if (hits != null) {
                int startingPointer = 0;
                int numResults = 0;
                // A maxHits of 0 or less means no limit. For example, maxHits 5 with 3 hits gives
                // 3.
                if (maxHits > 0)
                    numResults = Math.min (maxHits, hits.length ());
                else
                    numResults = hits.length ();

                for (int i = startingPointer; i < numResults; i ++) {
                    Document doc = hits.doc (i);
                    // get the ids and make sure they are not null
                    if (doc != null) {
                        // Fields may be missing from a document. Only origrid falls back, to rid.
                        // The other fields stay null.
                        String sid = doc.get ("sid");
                        String pid = doc.get ("pid");

                        // set to earliest version of resource
                        // if there is one
                        String rid = doc.get ("origrid");
                        // else doc is the most original version make
                        // rid current rid
                        if (rid == null)
                            rid = doc.get ("rid");
                        ImageIcon imgIcon = null;

                        /* if permissions checking is turned on
                         * (indicated by a vector of user folders in the
                         * argument) check folders and skip the document,
                         * extending the range by one, if the user does not
                         * have permission
                         */
                        if (permissionFolders != null) {
                            // The permission check comes before scoring, so refused hits are never
                            // scored or converted.
                            if (checkPermission (permissionFolders, pid) == false) {
                                filteredResults ++;
                                // A hit the user may not read widens the window by one so that
                                // another hit can take its place. The window only grows while
                                // numResults is below hits.length(). For example, with 10
                                // hits and maxHits 5, skipped hits can raise numResults to at most
                                // 10.
                                if (numResults < hits.length ())
                                    numResults ++;
                                continue;
                            }
                        }

                        String desc = doc.get ("desc");
                        String title = doc.get ("title");
                        String mimeType = doc.get ("mimeType");
                        String targetMimeType =
                                doc.get ("targetMimeType");
                        String thumbnail = doc.get ("thumbnail");

                        // reset the score so it can take the next document
                        score.reset (doc, query);

                        Float finalScore =
                            new Float (score.score (hits.score (i)));

                        /* either return an XML result or a standard search
                         * result
                         */
                        if (resultType.equals (XML_RESULT_TYPE)) {
                            // An XML result records its position, the total hit count and the
                            // number filtered out so far. The client can see from these how many
                            // results it did not get.
                            String xr =
                                 XMLResult.toXML (doc, finalScore.floatValue (),
                                        query, i, hits.length (),
                                        filteredResults);
                            qres.add (xr);
                        } else if (resultType.equals (STANDARD_RESULT_TYPE)) {
                            byte[] thumbnailBytes = null;
                            if (thumbnail != null) {
                                // The thumbnail is stored as Base64 text and decoded into bytes
                                // for the icon.
                                thumbnailBytes = Base64Transcoders.convertB64StringToByteArray (thumbnail);
                                imgIcon = new ImageIcon (thumbnailBytes);
                            }
                            MIMEType mt = new MIMEType (mimeType);
                            MIMEType targetType = null;
                            if (targetMimeType != null)
                                targetType = new MIMEType (targetMimeType);

                            ResourceSearchResult srsr =
                                new ResourceSearchResult (title, desc, mt, sid,
                                                                   pid, rid,
                                                              finalScore, imgIcon,
                                                            doc.toString ());
                            if (thumbnailBytes != null)
                                srsr.setThumbnailBytes (thumbnailBytes);
                            qres.add (srsr);
                        } else {
                        	System.out.println ("Unknown result type: "
                        			+ resultType);
                            // An unknown result type stops the conversion and returns whatever was
                            // collected so far.
                            return qres;
                        }
                    } else {
                        System.out.println ("CMQuery::hitsToVector: Document " + i +
                                " in the results list " + hits.length () +
                                "  was null.");
                    }
                }
            }
        } catch (Exception e) {
            GeneralUtils.log ("Exception getting local results " +
                e.getMessage (), "CMQuery::hitsToVector");
            e.printStackTrace ();
        }
        return qres;
    }

    /* these are wrapper methods for the previous method, these are
     * called by other methods in the class, the return either normal or
     * xml search results
     */

    /** Method to convert the hits to a Vector without a limit or
      * permission checking.
      */
    private static Vector hitsToVector (Hits hits, String strQuery) {
        // A null searcher is passed to CMDocScore here.
        return hitsToVector (hits, strQuery, -1, null, (IndexSearcher)null);
    }

   /** This returns a List of ResourceSearchResult objects rather than the
    *  raw document objects.
    *  @param hits - the original Hits object
    *  @param maxHits - the maximum # of hits you want converted to
    *                   ResourceSearchResult objects, if you need all that meet
    *                   your criteria, then pass in -1.
    *  @param permissionFolders - a Vector of user folder ids that you have
    *                             permission to read, or null if permissions
    *                             should not be checked
    *
    **/
    private static Vector hitsToVector (Hits hits, String strQuery,
            int maxHits, Vector permissionFolders, IndexSearcher ir)
    {
        CMDocScore docScore = new CMDocScore ();
        docScore.setIndexSearcher (ir);
        return hitsToVector (hits, strQuery, maxHits, permissionFolders, docScore);
    }

    private static Vector hitsToVector (Hits hits, String strQuery,
            int maxHits, Vector permissionFolders, CMScore cmscore)
    {
        return hitsToVector (hits, strQuery, maxHits, permissionFolders,
                    cmscore, STANDARD_RESULT_TYPE);
    }

    /** Same basic method as hitsToVector only this is the entire query
      * results in XML. Otherwise, this method is almost exactly the same.
      * @param hits the query results we are converting into XML
      * @param strQuery the query hat produced those results
      * @param maxHits indicated the maximum number of hits to return
      * @param permissionFolders a list of folders that the user has read
      * permission to
      * @param cmscore a score from CMScore that sets the score for these
      * results
      * @return Vector of XMLResults
      */
    private static Vector hitsToXMLVector (Hits hits, String strQuery,
            int maxHits, Vector permissionFolders, CMScore cmscore)
    {
    	return hitsToVector (hits, strQuery, maxHits, permissionFolders,
    			cmscore, XML_RESULT_TYPE);
    }

    // ----- CACHE MAP SPECIFIC METHODS -------------------------------------

    /** Utility method to check permisions for a given folder id
      */
    private static boolean checkPermission (Vector permissionFolders, String pid) {
        try {
            java.security.Principal parentRids = NewCmapACLManager.checkPermission (permissionFolders, "read", new ObjectId (pid));
            // A null principal means read access was refused.
            if (parentRids == null) {
                return false;
            } else {
                return true;	
            }
        } catch (ResioXcp resioxcp) {
            // Error code 55 is not logged. Any ResioXcp, whatever its code, counts as no
            // permission.
            if (resioxcp.getCode () != 55) {
                GeneralUtils.log ("Error checking permissions for folder id: " + pid +
                    " " + resioxcp.getMessage (), "CMQuery::checkPermissions");
                resioxcp.printStackTrace ();
            }
            return false;
        }
    }


    /** Call this to submit a local query, i.e., run a query directly against
      * the index (as opposed to an index server). This method is a wrapper
      * for several other methods.
      * @param strQuery the query string, this will be parsed by the appropriate
      * query class, which in most instances will be the CMQueryParser
      * @param dateLimit only documents added before this date are returned,
      * null for no limit
      * @param maxHits an int that limits the number of hits returned, this value
      * is not used unless it is greater than 0.
      * @param permissionFolders a list of folder ids that the user has read
      * permission to.
      * @param cmscore a score from CMScore that sets the score for these
      * results.
      * @return Vector of ResourceSearchResults
      */
    public static Vector submitLocal (String strQuery) {
        return submitLocal (strQuery, null, -1, null, null);
    }
    /** See other version */
    public static Vector submitLocal (String strQuery, Date dateLimit, int
            maxHits, Vector permissionFolders, CMScore cmscore) {
        return submitLocal (strQuery, dateLimit, maxHits, permissionFolders, cmscore, false);
    }
    /* Same as previous method but boolean value indicates whether to use
     * wildcard parse (if any true wildcards appear in the string) this will
     * give you a CMQueryWildcardParser (subclass) so the values will be
     * slightly different (but OK generally)
     */
    public static Vector submitLocal (String strQuery, Date dateLimit, int
            maxHits, Vector permissionFolders, CMScore cmscore, boolean
            wildcded)
    {
        return submitLocal (strQuery, dateLimit, maxHits, permissionFolders,
                            cmscore, wildcded, false);

    }

    // METHODS TO return hits as XML
    public static Vector submitLocalXML (String strQuery) {
        return submitLocalXML (strQuery, null, -1, null, null);
    }
    /** See other version */
    public static Vector submitLocalXML (String strQuery, Date dateLimit, int
            maxHits, Vector permissionFolders, CMScore cmscore) {
        return submitLocalXML (strQuery, dateLimit, maxHits, permissionFolders, cmscore, false);
    }

    /* Same as previous method but boolean value indicates whether to use
     * wildcard parse (if any true wildcards appear in the string) this will
     * give you a CMQueryWildcardParser (subclass) so the values will be
     * slightly different (but OK generally)
     */
    public static Vector submitLocalXML (String strQuery, Date dateLimit,
            int maxHits, Vector permissionFolders, CMScore cmscore, boolean wildcard) {
        return submitLocal (strQuery, dateLimit, maxHits, permissionFolders,
                cmscore, wildcard, true);
    }

    /** Starts the actual query process, this is called by the other more
      * restrictive methods, and takes a boolean indicating whether you want the
      * results in XML or standard format. Permissions are checked when
      * permissionFolders is not null.
      * @param strQuery the query string, this will be parsed by the appropriate
      * query class, which in most instances will be the CMQueryParser
      * @param dateLimit only documents added before this date are returned,
      * null for no limit
      * @param maxHits an int that limits the number of hits returned, this value
      * is not used unless it is greater than 0.
      * @param permissionFolders a list of folder ids that the user has read
      * permission to.
      * @param cmscore a score from CMScore that sets the score for these
      * results.
      * @param wildcard This determined whether the wildcard parser is used,
      * i.e., you call the method that subclasses CMQueryParser.
      * @param itIsXML boolean value that determines return type (if true you
      * get Vector of XMLResults, otherwise a Vector of ResourceSearchResults)
      */
    private static Vector submitLocal (String strQuery, Date dateLimit,
            int maxHits, Vector permissionFolders, CMScore cmscore, boolean
            wildcard, boolean itIsXML)
    {
        Query query = null;
        CMQueryParser qp = null;
        Vector errorResults = new Vector ();
        Vector qres = new Vector ();

        // be sure the index is available if not return an
        // error message noting that
        if (CMIndex.isReady() == false) {
            if (itIsXML == true)
                errorResults.add (XMLResult.createErrorResult (
                        "reindexWait", "reindexWaitDesc"));
            else
                try {
                    errorResults.add ( ResourceSearchResult.createErrorResult (
                                        "reindexWait", "reindexWaitDesc"));
                } catch (Exception e) { e.printStackTrace ();}
            return errorResults;
        }

        // strQuery must not be null, or this throws. An empty string gets an error result, not a
        // search.
        if (strQuery.equals ("")) {
            if (itIsXML == true)
                errorResults.add (XMLResult.createErrorResult (
                                "emptyQuoteQuery", "emptyQuoteQueryDesc"));
            else
                try {
                    errorResults.add (ResourceSearchResult.createErrorResult (
                                "emptyQuoteQuery", "emptyQuoteQueryDesc"));
                } catch (Exception e) { e.printStackTrace (); }
            return errorResults;
        }

        // The wildcard parser is a subclass of CMQueryParser, so scores can differ slightly from
        // plain parsing.
        if (wildcard) {
            // try to create a WildcardQuery object
            qp = new CMQueryWildcardParser ();
        } else {
            // get the query
            qp = new CMQueryParser ();
        }

        query = qp.parse (strQuery);

        // A null parse result is reported as a parse error.
        if (query == null) {
            if (itIsXML == true)
                errorResults.add (XMLResult.createErrorResult (
                                "generalParseError", "generalParseErrorDesc"));
            else
                try {
                    errorResults.add (ResourceSearchResult.createErrorResult (
                                "generalParseError", "generalParseError"));
                } catch (Exception e) { e.printStackTrace (); }
            return errorResults;
        }

                                                               // just do plain lucene scoring method
        if (cmscore == null)                                   // (e.g., this is a local query)
            cmscore = new CMLuceneScore ();

        Hits hits = null;
        try {
            // If the search could not run, hits is null and the conversion returns an empty
            // Vector.
            hits = submitLocal2 (strQuery, query, dateLimit, maxHits, cmscore);
            if (itIsXML)
                qres = hitsToXMLVector (hits, strQuery, maxHits, permissionFolders, cmscore);
            else
                qres = hitsToVector (hits, strQuery, maxHits, permissionFolders, cmscore);
        }
        catch (BooleanQuery.TooManyClauses tmc) {
            GeneralUtils.log ("Too many booleans : get rid of small words", "CMQuery::submitLocal");
            if (itIsXML) {
                qres.add (XMLResult.createErrorResult ("tooManyBoolean",
                                    "tooManyBooleanDesc"));
            } else {
                try {
                    qres.add (ResourceSearchResult.createErrorResult ("tooManyBoolean",
                                    "tooManyBooleanDesc"));
                } catch (Exception e) { e.printStackTrace (); }
            }
        } catch (Exception e) {
            GeneralUtils.log ("Exception getting submitLocal results " + e.getMessage (), "CMQuery::submitLocal");
            e.printStackTrace ();
        } finally {
            // The Hits read their documents from the searcher, so its lock is held until then.
            if (hits != null)
                CMIndex.finishSearchRead ();
        }

        return qres;
    }

    /** This returns the raw Hits object untouched. This is not converted
      * in any way.
       * @param query the original query string we are running
       * @param luceneQuery an actual Lucene query object
      * @param dateLimit only documents added before this date are returned,
      * null for no limit
       * @param maxHits the max number of results we want (if < 0 then no max)
       * @param lss a scoring method you want to use to score the hits
       * @return a hits object, or null if the search could not be run
      */
    private static Hits submitLocal2 (String strQuery, Query luceneQuery,
                        Date dateLimit, int maxHits, CMScore lss) throws Exception
    {
        IndexSearcher ir = null;
        try {
        	// The read lock taken here is released below when no Hits are returned, else by the
        	// caller once it has read them. If taking the lock throws, no lock is held.
        	ir = CMIndex.getSearcherAndSearchReadLock (_needInit);
        } catch (Throwable t) {
            GeneralUtils.log ("Caught a throwable", "CMQuery::findDocuments");
            t.printStackTrace ();
            return null;
        }

        try {
            if (ir == null) {
                GeneralUtils.log ("Searcher is null, returning null", "CMQuery::submitLocal2");
                CMIndex.finishSearchRead ();
                return null;
            }

            Hits hits = null;
            if (lss != null) {
                // The scorer has to be tied to the same searcher that produced the hits before it
                // scores them.
                lss.setIndexSearcher (ir);
            }
            if (dateLimit != null) {
                // The date limit keeps only documents whose addtime sorts below the limit. Both
                // are compared as DateTools strings at minute resolution.
                hits = ir.search (luceneQuery, RangeFilter.Less ("addtime",
                                        DateTools.dateToString (dateLimit, DateTools.Resolution.MINUTE)));
            } else {
                hits = ir.search (luceneQuery);
            }

            GeneralUtils.log ("Returning " + hits.length () + " hits.", "CMQuery::submitLocal2");

            return hits;
        } catch (Throwable t) {
            GeneralUtils.log ("Caught a throwable", "CMQuery::findDocuments");
            t.printStackTrace ();
            CMIndex.finishSearchRead ();
            return null;
        }
    }

    /** Utility method to search for the documents matching a single term
     */
    public static Vector findDocuments (Term t) {
        IndexSearcher ir = null;
        try {
        	// Same locking rule as submitLocal2: the finally releases the lock only if it was
        	// taken.
        	ir = CMIndex.getSearcherAndSearchReadLock (_needInit);
        } catch (Throwable ex) {
        	GeneralUtils.log ("Caught a throwable", "CMQuery::findDocuments");
        	ex.printStackTrace ();
        	return null;
        }
        try {
            if (ir == null) {
                GeneralUtils.log ("Searcher is null, returning null", "CMQuery::findDocuments");
                return null;
            }

            Hits hits = ir.search (new TermQuery (t));
            // An empty match returns null, not an empty Vector. Callers must check for null.
            if (hits == null || hits.length () == 0)
                return null;

            // An empty query string is passed on for scoring, with no limit and no permission
            // checks.
            return hitsToVector (hits, "");
        } catch (IOException ioe) {
        	GeneralUtils.log ("CMQuery::IO exception getting hits in findDocument(Term t) " + t.toString () + 
        		" " + ioe.getMessage (), "CMQuery::findDocuments");
            ioe.printStackTrace ();
        } catch (Throwable t2) {
        	GeneralUtils.log ("Caught a throwable", "CMQuery::findDocuments");
            t2.printStackTrace ();
            return null;
        } finally {
        	CMIndex.finishSearchRead ();
        }

        return null;
    }

    public static void close () {
    }


    /** Search all the available places, this method takes care of connecting
      * to the local index server and doing the query and it also takes care
      * of searching p2p servers. The results come back in the first argument
      * so they are only accessible through their side effects.
      */
    public static int submitAll (String query, Vector qres) {
        return submitAll (query, qres, null, false, true,null);
    }

    /* Queries the index servers and, if searchPrivate is set, also the
     * private servers, i.e., the servers that you cannot reach via the
     * index server
     */
    public static int submitAll (String query, Vector qres, Vector privateSearchList, boolean includeSite, boolean searchPrivate
    ,ResultListener li) {
    	
    	// need to exclude private places/protected places from searching, we
    	// can accomplish with with a boolean on the final query string, something
    	// that says " (AND NOT (sid:auxiliarysidforplace)) "
    	String newQuery = query;
    	// The private list is always computed, even when searchPrivate is false, because computing
    	// it resets and sets the selection flags on the places.
    	Vector priv = getPrivateServers();
        int size = 0;
        if (searchPrivate) {  //don't do if we only want results from indexServer
        	Enumeration e = priv.elements();
        	while (e.hasMoreElements()) {
        		ServerInfo si = (ServerInfo)e.nextElement();
        		String localSelected = (String)si.get(LOCAL_SELECTED);
        		if (localSelected != null && localSelected.equals("true")) {
        			// Places that are searched directly on the local network are left out of the
        			// index server query, so their hits are not returned twice. For example,
        			// "cats" with one such place becomes "cats AND !(sid:<id>)".
        			newQuery += " AND !(sid:" + si.getServerId() + ")";
        		}
        	}
        }
    	
    	// The index server gets newQuery, with the exclusions added. The private servers below get
    	// the unmodified query.
    	size = searchIndexServer ("Index Server", newQuery, qres,li); 

        // searchPrivateServers vector to hold search results
        if (searchPrivate) {
            try {
                // Private server results are added after the index server results. Their count is
                // added to the returned size.
                Vector reserves = new RunQuery (query,li).searchPrivateServers (privateSearchList,
                				includeSite, priv);
                if (reserves != null) {
                    GeneralUtils.log ("\n\nAdding " + reserves.size()+ " results from private servers", "CMQuery::submitAll");
                    size += reserves.size ();
                    qres.addAll (reserves);
                } else {
                    GeneralUtils.log ("\n\nPrivate servers returned no results", "CMQuery::submitAll");
                }
            } catch (Exception e) {
                GeneralUtils.log ("CMQuery::submitall: Exception contacting private servers " + e.getMessage(), "CMQuery::submitAll");
                e.printStackTrace ();
            }
        }

        return size;
    }

    /** Return all the private servers that you cannot directly contact
      * via the index server.
      * This is mostly a method for internal use, but is made available here
      */
    public static Vector getPrivateServers() {
    	return getPrivateServers (true);
    }
    
    public static Vector getPrivateServers(boolean includeSite) {
    	GeneralUtils.log ("CMQuery::getPrivateServers", "CMQuery::getPrivateServers");
    	ServerManager sm = null;
    	try {
    		// If the ServerManager cannot be had, local-network detection is skipped below.
    		sm = ServerManager.getInstance ();
    	} catch (Exception e) {
    		e.printStackTrace ();
    	}
    	Hashtable dupcheck2 = new Hashtable ();
    	Vector priviev = new Vector ();
    	Vector allplaces = ServerList.getServerList ().getPlacesList ();
    	Enumeration listen = allplaces.elements ();
    	while (listen.hasMoreElements ()) {
    		ServerInfo mi = (ServerInfo) listen.nextElement ();
    		// The selection flags on every known place are reset to "false" before the index
    		// servers are asked. Results from an earlier call therefore never carry over.
    		mi.put (INDEX_SELECTED, "false");
            mi.put (LOCAL_SELECTED, "false");
    		// Every place starts out as private. Places an index server lists are switched to
    		// "true" below.
    		dupcheck2.put (mi, "false");
    	}
    	Enumeration ecooks = CMIndex.getIndexServerClients ();
    	while (ecooks.hasMoreElements ()) {
    		ISRHClient ic = (ISRHClient) ecooks.nextElement ();
    		Vector list = null;
    		try {
    			list = ic.indexContainsList ();
    		} catch (Exception e) {
    			GeneralUtils.log ("Error in communication with indexserver, assume they are all private." + e.getMessage (), "CMQuery::getPrivateServers");
    			// look for another index server to ask
    			CMIndex.checkIndexServerStatus(ic);
    		}
    		// If an index server cannot be reached, its places stay private, so they are still
    		// searched directly.
    		if (list == null)
    			continue;
    		Enumeration maps = allplaces.elements ();
    		while (maps.hasMoreElements ()) {
    			ServerInfo mi = (ServerInfo) maps.nextElement ();
    			String mid = mi.getServerId ();
    			String removeHidden2 = (String)mi.get("sendtoindexserver.removeHidden");
    			// the index server may list the id with ':' replaced by 'a'
    			if (list.contains (mid) || list.contains (mid.replace (':', 'a'))) {
    				try {
    					// A place that sends only non-hidden data to the index server is still
    					// contacted directly. It is marked index.selected and stays in the private
    					// list.
    					if (removeHidden2 != null && removeHidden2.equals("true")) {
    						mi.put (INDEX_SELECTED, "true");
        					System.out.println ("Making " + mid + 
        							" a directly contacted server because it does not send protected data");
    						dupcheck2.put (mi, "false");
    						continue;
    					}
    						
    					// servers found via broadcast are on the local network
    					if (includeSite && sm != null && sm.isFoundViaBroadcast (mi) && mi.getStatus().equals("up")) {
    						    mi.put (LOCAL_SELECTED, "true");
    	   						System.out.println ("Making " + mid + 
           							" a directly contacted server because it is on the same network");
    						    dupcheck2.put (mi, "false");
    						    continue;

    					}
    					// Only places the index server fully covers are marked "true". Those are
    					// dropped from the private list below.
    					dupcheck2.put (mi, "true");
    				} catch (Exception e) {
    					e.printStackTrace ();
    				}
    			}
    		}
    	}
    	Enumeration dups = dupcheck2.keys ();
    	while (dups.hasMoreElements ()) {
    		ServerInfo si = (ServerInfo) dups.nextElement ();
    		String isit = (String) dupcheck2.get (si);
    		// The result holds every place still marked "false". That includes places listed by no
    		// index server and places marked for direct contact.
    		if (isit != null && isit.equals ("false"))
    			priviev.add (si);
    	}
    	String out = "There are " + allplaces.size () + " servers and " + 
    			priviev.size () + 
    			" private servers";
    	GeneralUtils.log (out, "CMQuery::getPrivateServers");
    	System.out.println (out);
    	return priviev;
    }

    /** Queries the index servers and adds all the items to the vector
     */
    private static int searchIndexServer (String sname, String query,
                                          Vector queryResultsList,ResultListener li) {
        I18N i18n = IndexerMod.getIndexerMod()._i18n;
        int size = 0;
        ServerList.getServerList ();
        Vector qres = null;
        Vector qqres = new Vector ();
        GeneralUtils.log ("****Search Index Server****", "CMQuery::searchIndexServer");
        try {
            if (query.equals ("")) { //this should never happen
                qqres.add ( ResourceSearchResult.createErrorResult (
                    i18n.getString ("empQuery"),
                    i18n.getString ("empQuery2")));
            } else {
            	Enumeration eisrhclients = CMIndex.getIndexServerClients ();
            	GeneralUtils.log ("There are " + eisrhclients.hasMoreElements() + " index servers to search.", "CMQuery::searchIndexServer");
            	if (eisrhclients.hasMoreElements ()) {
            		
            		while (eisrhclients.hasMoreElements ()) {
            			ISRHClient isrhc = 
            				(ISRHClient) eisrhclients.nextElement ();
            			try {
            				GeneralUtils.log ("going to query on indexserver " + isrhc._isHost, "CMQuery::searchIndexServer");
            				// Without a listener, the results come back as a Vector and are merged
            				// below, size counting them. With a listener, they go to the listener,
            				// and size becomes the count from the last index server queried.
            				if (li == null)
            					qres = isrhc.query (query);
            				else 
            					size = isrhc.socketQuery (query, li);
            				if (qres != null)
            					qqres.addAll (qres);
            				if (li == null)
            					size = qqres.size ();
            			} catch (Exception e) {
            				GeneralUtils.log ("Could not connect to index server " + isrhc._isHost, "CMQuery::searchIndexServer");
            				// this resets the isrhc to one that is running
            				CMIndex.checkIndexServerStatus (isrhc);
            			}
            		}
            	} else { // no index connection so add an error result
            		qqres.add (ResourceSearchResult.createErrorResult (
            				i18n.getString ("connectionRetry"), 
            				i18n.getString ("connectionRetry2")));
            	}
            }

            // An empty merged list adds one "no results" entry to queryResultsList and returns 1.
            // With a listener, results go to the listener, so this branch is skipped.
            if (li == null && (qqres == null || qqres.size () == 0)) { //no results)
                GeneralUtils.log ("qres is null, returning no places results", "CMQuery::searchIndexServer");
                queryResultsList.add ( ResourceSearchResult.createErrorResult (
                i18n.getString( "noPlacesResults"), ""));
                return 1;
            }
        } catch (Exception e) { //placesout
            GeneralUtils.log ("An exception ocurred while querying index servers: " + e.getMessage(), "CMQuery::searchIndexServer");
            e.printStackTrace ();
        }

        //Now place search results in array for return
        for (int i = 0; i < qqres.size (); i++) {
            SearchResult res = (SearchResult) qqres.get (i);

            // Only the three known result types are copied across. Any other SearchResult is
            // dropped without a message.
            if (res instanceof ResourceSearchResult)
                queryResultsList.add ((ResourceSearchResult) res);
            else if (res instanceof WebSearchResult)
                queryResultsList.add ((WebSearchResult) res);
            else if (res instanceof CBRSearchResult)
                queryResultsList.add ((CBRSearchResult) res);

        }
        return size;
    }

    public static int submitToIS (String query, ISRHClient thisISC, ResultListener 
                                li, int start, int end, CMQueryToken qtok) {
        int size = 0;
        // thisISC is required.
        if (thisISC == null)
            throw new NullPointerException ("thisISC");
        System.out.println ("In CMQuery::submitToIS");

        try {
            try {
                System.out.println ("going to query on indexserver " + thisISC._isHost);
                Vector qres = thisISC.query (query, li, start, end, qtok);
                size = qres.size ();
            } catch (Exception e) {
                System.out.println ("Could not connect to " + thisISC._isHost);
                // this resets the isrhc to one that is running
                CMIndex.checkIndexServerStatus (thisISC);
            }
        } catch (Exception e) {
            System.out.println ("An error ocurred when query index server: " + 
                            thisISC._isHost);
            e.printStackTrace ();
            // -1 is returned only for errors outside the inner try. A connection failure leaves
            // size at 0.
            size = -1;
        }

        return size;
    }

	public static int searchServer (String serverId, String query, Vector qres) {
		return searchServer (serverId, query, qres, null);
	}
	
    public static int searchServer (String serverId, String query, Vector qres
                                        , CMQueryToken qtok) {
        // The request goes straight to the server with the given id. Its hits are appended to qres
        // and the count is returned.
        ObjectId tid = new ObjectId(serverId);
        IndexServiceReqEvt irevt = new IndexServiceReqEvt(
            new IndexServiceReqRepEvt(), SearchMod.getModule(), tid,
            "SearchService", "QueryLocalIndexServerReq", null, query);
        IndexServiceReqRepEvt irrevt = null;
        try {
            Object serverres = RequestHandler.sendServerRequest(
                                tid, "IndexChangeService", irevt, qtok);
            if (serverres instanceof 
                IndexServiceBoundedReqRepEvt )
                irrevt = (IndexServiceBoundedReqRepEvt) serverres;
            else if (serverres instanceof IndexServiceReqRepEvt )
                irrevt = (IndexServiceReqRepEvt) serverres; 
            else  
                irrevt = null;
        } catch (Exception e) {
            System.out.println ("Search Server: " +
            "Error in serverRequest " + serverId + " " + query);
            e.printStackTrace ();
        }
        int hitsSize = 0;
        if ( irrevt != null && irrevt._hits != null) {
            hitsSize = irrevt._hits.size ();
            qres.addAll (irrevt._hits);
        }
        return hitsSize;
    }

    /** Query a private server for XML results
      * @param serverId the private servers id
      * @param query the query string we are sending
      * @param qres the Vector of queries we are managing
      * @param psss contains info about the servers last lastHitNumber,
            * number of totalHitNumber for this query and number of numHitsToSend
      */
    public static int searchServerXML (String serverId, String query, Vector qres
            , PrivateServerSearchWorker psss) {
        return searchServerXML (serverId, query, qres, psss, (CMQueryToken)null);
    }
    public static int searchServerXML (String serverId, String query, Vector qres
            , PrivateServerSearchWorker psss, CMQueryToken qtok) {
        int startHit = 0;
    	// Each bounded request asks for at most 200 hits, starting at the last hit number the
    	// server reported.
    	int numHitsToSend = 200;
    	
        int lastHitNumber = psss.getLastHitNumber (psss.getSiteName ());
        int noPermNumber = psss.getNoPermNumber (psss.getSiteName ());
        int totalHitNumber0 = psss.getTotalHitNumber (psss.getSiteName ());
        int numHits0 = psss.getNumHits (psss.getSiteName ());
        
        if (psss.getTotalSet (psss.getSiteName())) {
        	// Once the server has reported a total, stop when the hits already received reach that
        	// total minus the hits refused for permission. For example, with a total of 50, 5
        	// refused and 45 received, this returns 0 without a request.
        	if (numHits0 >= totalHitNumber0-noPermNumber ) {
        		System.out.println ("Already retrieved max num from " + psss.getSiteName ());
        		return 0;
        	}
        }
        
        ObjectId tid = new ObjectId(serverId);
        
        IndexServiceBoundedReqEvt irevt = new IndexServiceBoundedReqEvt(
                new IndexServiceBoundedReqRepEvt(), SearchMod.getModule(), tid,
                "SearchService", "QueryLocalIndexServerReq2", null, query, lastHitNumber, numHitsToSend);
        IndexServiceReqRepEvt irrevt = null;
        // The principals of this private server travel with the request, so the remote server can
        // apply its permission checks.
        irevt.put ("accountlist", 
        		XmlProfileHelper.getXmlProfileHelper
        		(PrivServer.getWorkingDirectory()).getPrincipals
        		(PrivServer.getPrivServer().getServerId()));
        try {
            Object serverres = RequestHandler.sendServerRequest(tid, "IndexChangeService", irevt, qtok);
            if (serverres instanceof IndexServiceBoundedReqRepEvt ) {
                irrevt = (IndexServiceBoundedReqRepEvt) serverres;
            }
            else if (serverres instanceof IndexServiceReqRepEvt )
                irrevt = (IndexServiceReqRepEvt) serverres;
            else
                irrevt = null;
        } catch (Exception e) {
            System.out.println ("SearchServerXML:" +
            "Error in serverRequest " + serverId + " " + query);
            e.printStackTrace ();
        }
        // -1 means no usable reply or an empty reply. 0 is returned only when everything was
        // already retrieved. Callers can use this to tell "done" from "nothing came back".
        int hitsSize = -1;
        if (irrevt != null && irrevt._hits != null) {
            hitsSize = irrevt._hits.size ();
            if (hitsSize > 0) {
                qres.addAll (irrevt._hits);
                // Paging state is only moved forward for bounded replies. A plain reply adds hits
                // but leaves the next start point unchanged.
                if (irrevt instanceof IndexServiceBoundedReqRepEvt) {
                    IndexServiceBoundedReqRepEvt iss = (IndexServiceBoundedReqRepEvt)irrevt;
                    psss.setLastHitNumber (psss.getSiteName (), iss.getLastHitNum ());
                    psss.setNoPermNumber (psss.getSiteName (), iss.getNoPermHits ());
                    psss.setTotalHitNumber (psss.getSiteName (), iss.getTotalHitNum ());
                    psss.incNumHits (psss.getSiteName (), hitsSize);
                }
            }
            else {
                hitsSize = -1;
            }
        }
        return hitsSize;
    }

    /** Query a private server without a bound on the number of hits,
      * scored with the given CMDocScore
      */
    public static int searchServerXML (String serverId, String query, Vector qres
            , PrivateServerSearchWorker psss, CMDocScore cmds) {
        int startHit = 0;
        // -1 asks for all remaining hits in a single request, scored on the remote side with cmds.
        int numHitsToSend = -1;

        int lastHitNumber = psss.getLastHitNumber (psss.getSiteName ());
        int noPermNumber = psss.getNoPermNumber (psss.getSiteName ());
        int totalHitNumber0 = psss.getTotalHitNumber (psss.getSiteName ());
        int numHits0 = psss.getNumHits (psss.getSiteName ());

        if (psss.getTotalSet (psss.getSiteName())) {
            if (numHits0 >= totalHitNumber0-noPermNumber ) {
                System.out.println ("Already retrieved max num from " + psss.getSiteName ());
                return 0;
            }
        }

        ObjectId tid = new ObjectId(serverId);

        IndexServiceBoundedReqEvt irevt = new IndexServiceBoundedReqEvt(
                new IndexServiceBoundedReqRepEvt(), SearchMod.getModule(), tid,
                "SearchService", "QueryLocalIndexServerReq3", null, query, lastHitNumber, numHitsToSend, cmds);
        IndexServiceReqRepEvt irrevt = null;
        irevt.put ("accountlist", 
                XmlProfileHelper.getXmlProfileHelper
                (PrivServer.getWorkingDirectory()).getPrincipals
                (PrivServer.getPrivServer().getServerId()));
        try {
            // This request is sent without a query token, so cancelQuery cannot stop it.
            Object serverres = RequestHandler.sendServerRequest(tid, "IndexChangeService", irevt);
            if (serverres instanceof IndexServiceBoundedReqRepEvt ) {
                irrevt = (IndexServiceBoundedReqRepEvt) serverres;
            }
            else if (serverres instanceof IndexServiceReqRepEvt )
                irrevt = (IndexServiceReqRepEvt) serverres;
            else
                irrevt = null;
        } catch (Exception e) {
            System.out.println ("searchServerXML2:" +
            "Error in serverRequest " + serverId + " " + query);
            e.printStackTrace ();
        }
        int hitsSize = -1;
        if (irrevt != null && irrevt._hits != null) {
            hitsSize = irrevt._hits.size ();
            if (hitsSize > 0) {
                qres.addAll (irrevt._hits);
                if (irrevt instanceof IndexServiceBoundedReqRepEvt) {
                    IndexServiceBoundedReqRepEvt iss = (IndexServiceBoundedReqRepEvt)irrevt;
                    psss.setLastHitNumber (psss.getSiteName (), iss.getLastHitNum ());
                    psss.setNoPermNumber (psss.getSiteName (), iss.getNoPermHits ());
                    psss.setTotalHitNumber (psss.getSiteName (), iss.getTotalHitNum ());
                    psss.incNumHits (psss.getSiteName (), hitsSize);
                }
            }
            else {
                hitsSize = -1;
            }
        }
        return hitsSize;
    }
    

    
    
    /** Cancel a query */
    public static void cancelQuery (CMQueryToken qtok) {
    	// A null token means nothing to cancel.
    	if (qtok != null) {
    		RequestHandler.cancelRequest (qtok);
    	}
    }

    public static void setNeedInit (boolean b) {
        // The argument is ignored. Every call requests a reopen.
        _needInit = true;
    }
    public static boolean getNeedInit () {
        return _needInit;
    }

}
