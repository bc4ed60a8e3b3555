package nlk.indexer;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.RequestHandler;

public class RunQuery {

    protected static ThreadPool _searchServerPool = null;
    /**
     * Filled by PrivateServerSearch jobs on pool threads and returned to the caller of
     * searchPrivateServers.
     */
    private Vector _privateResults = new Vector();
    public String _queryString;
    private ResultListener _rl = null;

    public RunQuery(String queryString)
    {
        this(queryString, null);
    }

    public RunQuery(String queryString, ResultListener rl)
    {
        _queryString = queryString;
        _rl = rl;
        // The pool is static and created lazily without a lock. It is shared by every RunQuery, so
        // the 5-thread limit applies across all queries in the process.
        if (_searchServerPool == null) {
            initPool();
        }
    }

    public void initPool()
    {
        Properties props = new Properties();

        // create a pool of response threads
        props.setProperty("maxThreads", "5");
        props.setProperty("minThreads", "2");
        props.setProperty("name", "RunQuery");
        props.setProperty("noEndTest", "");

        _searchServerPool = new ThreadPoolImpl(props);
    }

    /**
     * Searches every server from CMQuery.getPrivateServers().
     */
    public Vector searchPrivateServers(Vector selectData, boolean selected)
    {
        return searchPrivateServers(selectData, selected, CMQuery.getPrivateServers());
    }

    /**
     * When selected is false, every server whose status is "up" is queried. When it is true, a
     * null selectData queries none, and an empty selectData queries all that are up. Otherwise
     * only ids contained in selectData are queried.
     */
    public Vector searchPrivateServers(Vector selectData, boolean selected, Vector servers)
    {
        int threadsStarted = 0;

        // _privateResults is one shared Vector per instance, so each call clears the results of
        // the previous call. Overlapping calls on one instance would mix their hits.
        _privateResults.removeAllElements();

        for (Enumeration e=servers.elements(); e.hasMoreElements();) {
            ServerInfo currentServerInfo = (ServerInfo)e.nextElement();
            String currentServerId = currentServerInfo.getServerId().toString();

            // only send the request if the server is up and, when filtering, selected
            if (currentServerInfo.getStatus().equals("up") &&
                (!selected || (selectData != null && (selectData.isEmpty() || selectData.contains(currentServerId))))) {

                System.out.println("Sending request to private server "+currentServerId);

                // set a flag signifying at least one thread has started
                threadsStarted = 1;

                // add request to pool
                _searchServerPool.addJob(new PrivateServerSearch(currentServerInfo, _queryString));
            } else {
                System.out.println("Skipping send to private server "+currentServerId);
            }
        }

        // loop waiting for jobs to be reaped from the pool, bailing out after a fixed amount of time
        if (threadsStarted != 0) {
            // compute the time to bail out
            Date start = new Date();
            // The wait is capped at 60000 ms (60 s) from this point. Jobs still running after that
            // keep adding to _privateResults after it has been returned.
            Date endJobTime = new Date(start.getTime()+60000);
            Date currentTime = new Date();

            // The loop sleeps in 5 s steps, so it can return up to about 5 s after the pool
            // empties. It can also overrun the 60 s cap by up to one step.
            while (!_searchServerPool.poolReallyEmpty() && currentTime.before(endJobTime)) {

                try {
                    // sleep for 5 seconds
                    Thread.sleep(5000);
                } catch (InterruptedException ie) {}

                currentTime = new Date();

                if (!currentTime.before(endJobTime)) {

                    System.out.println("Quitting due to lack of time");
                }
            }
        } else {
            System.out.println("Didn't start any threads so exiting");
        }

        return _privateResults;
    }

    /**
     * Runs a search on only a single server.
     */
    public class PrivateServerSearch implements Runnable {

        private Vector _results = new Vector();
        private String _sid;
        private String _queryString;

        public PrivateServerSearch(ServerInfo si, String queryString)
        {
            _sid = si.getServerId().toString();
            _queryString = queryString;
        }

        public PrivateServerSearch(String sid, String queryString)
        {
            _sid = sid;
            _queryString = queryString;
        }

        public void run()
        {
            int numResults = 0;
            // With a listener, hits go to _rl and never reach _privateResults. In that case
            // searchPrivateServers returns an empty Vector.
            if (_rl == null) {
                // search the server putting the returned hits in this objects _results vector
                numResults = searchServer(_sid, _queryString, _results);
                // add these results to the main private results (use a lock as there are multiple threads accessing _privateResults concurrently)
                synchronized (_privateResults) {
                    _privateResults.addAll(_results);
                }
            } else {
                // if there is a result listener just pass it on and let the consumers of this class get the results as they come in
                numResults = searchServerDynamic(_sid,_queryString);
            }
        }
    }

    /**
     * Blocking request to one server that appends its hits to results. It returns 0 when the
     * request throws or the reply has no hits, so a failure looks like an empty result.
     */
    public int searchServer(String serverId, String queryString, Vector results)
    {
        ObjectId sid = new ObjectId(serverId);
        // send request to server
        IndexServiceReqEvt request = new IndexServiceReqEvt(
            new IndexServiceReqRepEvt(),
            SearchMod.getModule(),
            sid,
            "SearchService",
            "QueryLocalIndexServerReq",
            null,
            queryString);

        IndexServiceReqRepEvt reply = null;
        try{
            reply = (IndexServiceReqRepEvt)RequestHandler.sendServerRequest(sid, "IndexChangeService", request);
        }catch(Exception e){
            System.out.println("Error communicating with server "+ sid);
            e.printStackTrace();
        }

        int numHits = 0;
        if (reply != null && reply._hits != null) {
            numHits = reply._hits.size();
            System.out.println("There were "+reply._hits.size()+" hits.");
            // copy the hits into the vector passed in
            results.addAll(reply._hits);
        }

        // return the number of hits in the reply
        return numHits;
    }

    /**
     * Like searchServer, but it hands each hit to _rl, and it does so only when _rl is set. The
     * hit count is returned either way.
     */
    public int searchServerEvent(String serverId, String queryString)
    {
        ObjectId sid = new ObjectId(serverId);
        // send request to server
        IndexServiceReqEvt request = new IndexServiceReqEvt(
            new IndexServiceReqRepEvt(),
            SearchMod.getModule(),
            sid,
            "SearchService",
            "QueryLocalIndexServerReq",
            null,
            queryString);

        IndexServiceReqRepEvt reply = null;
        try{
            reply = (IndexServiceReqRepEvt)RequestHandler.sendServerRequest(sid, "IndexChangeService", request);
        }catch(Exception e){
            e.printStackTrace();
        }

        int numHits = 0;
        if (reply != null && reply._hits != null) {
            numHits = reply._hits.size();
            System.out.println("There were "+reply._hits.size()+" hits.");
            for (Enumeration e=reply._hits.elements(); e.hasMoreElements();) {
                SearchResult sr = (SearchResult)e.nextElement();
                if (_rl != null) {
                    _rl.addResult(sr);
                }
            }
        }

        // return the number of hits in the reply
        return numHits;
    }

    /**
    * Creates a search thread.
    */
    public int searchServerDynamic(String serverId, String queryString)
    {
        // attach to the remote server and have its results put on the screen as they come back
        try {
            System.out.println("RunQuery::searchServerDynamic::starting up a RemoteQueryThread");
            ObjectId sid = new ObjectId(serverId);
            // create the thread
            RemoteQueryThread rt = new RemoteQueryThread(queryString, sid, "IndexChangeService", _rl);

            // start it
            rt.start();
        } catch (Exception e) {
            System.out.println("Caught an exception streaming query from server "+serverId+" "+e);
            e.printStackTrace();
        }
        return 0;
    }
}
