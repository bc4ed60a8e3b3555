package nlk.IndexServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import edu.uwf.server.Service;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQuery;
import nlk.indexer.FindIndexServers;
import nlk.indexer.IndexerTest;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.RunQuery;
import nlk.resio.PrivServer;
import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * The jobs that reach an index server: a stand-in index server of this machine (localhost),
 * answered by the project's ResourceQuery and ISIndex, fed by the program's IndexServerFeed.
 */
public class IndexServerTest
{
	static IndexServerService _is;

	/** Starts the index server at a free port of localhost, where the ServerManager finds it. */
	static synchronized IndexServerService indexServer() throws Exception
	{
		IndexerTest.ready();
		if (_is == null) {
			_is = new IndexServerService(new File(PrivServer.getWorkingDirectory(), "indexserver"));
			Service.registerService(IndexServerService.SERVICE_NAME, _is);
			CMapSettings.getCMapSettings().put("indexer.port", String.valueOf(_is.startListening(0)));
			ServerManager.getInstance().refresh("indexer");
		}
		return _is;
	}

	/** The index server has the program's index: the feed sends it, as its timer does. */
	static void fed() throws Exception
	{
		indexServer();
		String sid = PrivServer.getPrivServer().getServerIdStr().replace(':', 'a');
		Hashtable h = new Hashtable();
		h.put("function.name", "indexContainsList");
		if (((Vector) _is.requestToService(h, true)).contains(sid))
			return;
		new IndexServerFeed(sid, CMIndex.getIndexFileName(), sid, CMIndex.getISForServer(), 60000).run();
		for (int i = 0; i < 100 && !((Vector) _is.requestToService(h, true)).contains(sid); i++)
			Thread.sleep(100);
		assertTrue("index received", ((Vector) _is.requestToService(h, true)).contains(sid));
		new File(sid + ".jar").delete(); // the encoded index, left in the working directory
	}

	/** D9: the feed sends the index to the index server, which then holds this server's index. */
	@Test
	public void feedIndexServer() throws Exception
	{
		fed();
		assertTrue(new File(PrivServer.getWorkingDirectory(), "indexserver/"
			+ PrivServer.getPrivServer().getServerIdStr().replace(':', 'a') + "/macl.obj").exists());
	}

	/** D14: a query on the index server (ResourceQuery) finds the maps of the index it was sent. */
	@Test
	public void queryIndexServer() throws Exception
	{
		fed();
		Vector v = CMIndex.getISForServer().query("sparrow");
		assertEquals(1, v.size());
		assertEquals("Birds", ((ResourceSearchResult) v.get(0)).getName());
	}

	/** D6: a search everywhere gets the index server's results for the places it holds, and a private server's own. */
	@Test
	public void searchEverywhere() throws Exception
	{
		fed();
		Vector qres = new Vector();
		assertEquals(1, CMQuery.submitAll("riverfish", qres));
		assertEquals(1, qres.size());
		assertEquals("Fish", ((ResourceSearchResult) qres.get(0)).getName());
		qres = new RunQuery("riverfish", null).searchPrivateServers(null, false, ServerList.getServerList().getPlacesList());
		assertEquals(1, qres.size());
		assertEquals("Fish", ((ResourceSearchResult) qres.get(0)).getName());
	}

	/** D12: an index server going down is dropped, and taken back when it is up again. */
	@Test
	public void trackIndexServers() throws Exception
	{
		indexServer();
		ServerInfo si = FindIndexServers.getInstance().getIndexServer(0);
		assertEquals(1, FindIndexServers.getInstance().numIndexServers());
		_is.stopListening();
		assertEquals(0, statusChecked(si, 0));
		_is.startListening(si.getPortNumber());
		assertEquals(1, statusChecked(si, 1));
	}

	/** Has the ServerManager check the server's status (as its timer does) until the count is reached, at most 20 times. */
	static int statusChecked(ServerInfo si, int count) throws Exception
	{
		for (int i = 0; i < 20 && FindIndexServers.getInstance().numIndexServers() != count; i++) {
			ServerManager.getInstance().checkStatus(si);
			Thread.sleep(50);
		}
		return FindIndexServers.getInstance().numIndexServers();
	}
}
