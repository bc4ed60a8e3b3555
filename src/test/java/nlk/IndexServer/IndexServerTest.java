package nlk.IndexServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.junit.Test;

import edu.uwf.server.Service;
import nlk.IndexServer.index.ISIndex;
import nlk.Program;
import nlk.base.Concept;
import nlk.base.GraphicalConcept;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQuery;
import nlk.indexer.FindIndexServers;
import nlk.indexer.IndexChangeDocument;
import nlk.indexer.IndexerMod;
import nlk.indexer.IndexerTest;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.RunQuery;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.serverManager.ServerManager;
import nlk.util.ServerList;

/**
 * The program started as a server's store that also runs an index server of this machine, with
 * the settings of the README (set here before the program starts; pom.xml runs this class in a JVM
 * of its own): its feed sends the index there, its change journal carries the edits, and the
 * searches reach it.
 */
public class IndexServerTest
{
	static {
		System.setProperty("test.work", "target/server-mode");
		System.setProperty("server.remote", "true");
		System.setProperty("sendtoindexserver.incremental", "true");
		System.setProperty("indexserver.dir", "target/server-mode/indexserver");
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			System.setProperty("indexer.port", String.valueOf(free.getLocalPort()));
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static boolean _fed = false;
	static ObjectId _closed = null;

	static String sid()
	{
		return PrivServer.getPrivServer().getServerIdStr().replace(':', 'a');
	}

	/** The folder where the index server keeps this server's index */
	static File held()
	{
		return new File(System.getProperty("indexserver.dir"), sid());
	}

	/** Starts the program; its feed sends the index once (its timer is stopped, the tests run it). */
	static synchronized void fed() throws Exception
	{
		IndexerTest.ready();
		if (!_fed) {
			CMIndex._isf.cancel();
			send();
			for (int i = 0; i < 200 && !new File(held(), "macl.obj").exists(); i++)
				Thread.sleep(100);
			new File(sid() + ".jar").delete(); // the encoded index, left in the working directory
			_fed = true;
		}
	}

	/** Runs the program's feed as its timer does and waits (at most 20 s) until its send is done. */
	static void send() throws Exception
	{
		CMIndex._isf.run();
		for (int i = 0; i < 200 && CMIndex.isSending(); i++)
			Thread.sleep(100);
	}

	/** Waits (at most 20 s) until the index in the folder has a document with the word. */
	static void await(String index, String word) throws Exception
	{
		for (int i = 0; i < 200; i++, Thread.sleep(100))
			try {
				IndexReader r = IndexReader.open(index);
				int n = r.docFreq(new Term("words", word));
				r.close();
				if (n > 0)
					return;
			} catch (java.io.IOException notYet) {
			}
		throw new AssertionError("no " + word + " in " + index);
	}

	static String names(Vector v)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++)
			sb.append(((ResourceSearchResult) v.get(i)).getName()).append(';');
		return sb.toString();
	}

	/** Adds a concept to the map in its window, saves it (File > Save) and closes the window. */
	static void edit(String path, String label) throws Exception
	{
		CMapWnd wnd = Program.openMap(path);
		GraphicalConcept gc = new GraphicalConcept(new Concept(label));
		CMapViewerMod.setLocation(gc, 300, 200);
		CMapAddConceptEvt evt = new CMapAddConceptEvt(CMapViewerMod.getCMapViewerMod());
		evt._cmapComp = wnd.getCMapComponentInFocus();
		evt._ge = gc;
		evt._actionId = new ObjectId();
		Program.core().postModuleEvt(evt);
		Program.core().chooseMenuItem(wnd, "File/save");
		await(CMIndex.getIndexFileName(), label);
		Program.core().chooseMenuItem(wnd, "File/close");
	}

	/**
	 * A folder made through the program with an access list that lets its owner in only, holding the
	 * map of Salamander.cxl; the feed has sent it.
	 */
	static synchronized ObjectId closedFolder() throws Exception
	{
		fed();
		if (_closed == null) {
			PrivServer ps = PrivServer.getPrivServer();
			ProjectAclInfo acl = new ProjectAclInfo();
			Vector admin = new Vector();
			admin.add("admin");
			acl.addEntry("owner", "secret", admin);
			acl.setInherit(false);
			Program.core().postModuleEvt(new CreateFolderEvt(IndexerMod.getIndexerMod(), ps.getServerId(),
				ps.getRootFolderId(), "Closed", "", "owner", "owner", acl, "owner", "secret", null));
			_closed = Program.resource("Closed").getResourceId();
			Program.core().postModuleEvt(new SaveResourceEvt(IndexerMod.getIndexerMod(), ps.getServerId(), _closed,
				new ResourceInfo("Salamander", "", "", "", PrivServer.CMAP_MIMETYPE), "owner", "secret",
				IndexServerTest.class.getResource("Salamander.cxl"), null));
			await(CMIndex.getIndexFileName(), "salamander");
			send();
			await(held().getPath(), "salamander");
		}
		return _closed;
	}

	/**
	 * The feed sends the index to the index server the program started, whose folder then holds
	 * it; an edit then goes as changes (no index encoded again) and is found there.
	 */
	@Test
	public void feedIndexServer() throws Exception
	{
		fed();
		assertTrue(IndexReader.indexExists(held()));
		assertTrue(new File(held(), "macl.obj").exists());
		edit("Index/Fish.cxl", "newt");
		send();
		await(held().getPath(), "newt");
		assertEquals("Fish;", names(CMIndex.getISForServer().query("newt")));
		assertFalse("the whole index was sent again", new File(sid() + ".jar").exists());
	}

	/**
	 * The index server asks for the index again (IndexChangeService's sendIndex, its copy older)
	 * while the journal holds no change: that send is given up, and the feed is free to send again.
	 */
	@Test
	public void resendAskedWithEmptyJournal() throws Exception
	{
		fed();
		send();
		Hashtable m = new Hashtable();
		m.put("function.name", "sendIndex");
		m.put("isdate", new Date(0));
		RequestHandler.sendServerRequest(PrivServer.getPrivServer().getServerId(), "IndexChangeService", m);
		send();
		assertFalse("the feed stays sending", CMIndex.isSending());
	}

	/** The change journal of the server records an edit for the next send. */
	@Test
	public void changeJournal() throws Exception
	{
		fed();
		edit("Index/Birds.cxl", "wren");
		String titles = "";
		for (int i = 0; i < 100 && !titles.contains("Birds;"); i++, Thread.sleep(100)) {
			titles = "";
			try (FileInputStream in = new FileInputStream(CMIndex.getICT().getCurrentQueueName());
				ObjectInputStream ois = new ObjectInputStream(in)) {
				while (in.available() > 0) {
					IndexChangeDocument icd = (IndexChangeDocument) ois.readObject();
					if (icd.getDoc() != null)
						titles += icd.getOperation() + " " + icd.getDoc().get("title") + ";";
				}
			} catch (java.io.IOException notYet) {
			}
		}
		assertTrue(titles, titles.contains("add Birds;"));
	}

	/** The folder made with an access list closed to guests updates the server's master ACL. */
	@Test
	public void folderAclUpdatesMasterAcl() throws Exception
	{
		ObjectId closed = closedFolder();
		for (int i = 0; i < 100 && (CMIndex.masterAcl.getACL(closed) == null || CMIndex.masterAcl.everyoneCanRead(closed)); i++)
			Thread.sleep(100);
		assertFalse(CMIndex.masterAcl.everyoneCanRead(closed));
		assertTrue(CMIndex.masterAcl.everyoneCanRead(Program.resource("Index").getResourceId()));
	}

	/** A query on the index server (ResourceQuery) finds the maps it was sent, but not those of a folder closed to guests. */
	@Test
	public void queryIndexServer() throws Exception
	{
		closedFolder();
		assertEquals("Birds;", names(CMIndex.getISForServer().query("sparrow")));
		assertEquals("", names(CMIndex.getISForServer().query("salamander")));
	}

	/** A search everywhere gets the index server's results for the places it holds, and a private server's own. */
	@Test
	public void searchEverywhere() throws Exception
	{
		closedFolder();
		Vector qres = new Vector();
		assertEquals(1, CMQuery.submitAll("riverfish", qres));
		assertEquals("Fish;", names(qres));
		qres = new RunQuery("riverfish", null).searchPrivateServers(null, false, ServerList.getServerList().getPlacesList());
		assertEquals("Fish;", names(qres));
		CMQuery.submitAll("salamander", qres = new Vector());
		assertFalse(names(qres).contains("Salamander"));
	}

	/** A full index that arrives while a query reads the indexes replaces the folder only once the query is done. */
	@Test
	public void indexReplacedAfterQuery() throws Exception
	{
		fed();
		IndexServerService is = (IndexServerService) Service.getService(IndexServerService.SERVICE_NAME);
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(jar)) {
			for (File f : held().listFiles()) {
				out.putNextEntry(new JarEntry(f.getName()));
				Files.copy(f.toPath(), out);
			}
		}
		Object folder = Files.readAttributes(held().toPath(), BasicFileAttributes.class).fileKey();
		FutureTask<Object> receive = new FutureTask<>(() -> {
			is.receiveIndex(sid(), new ByteArrayInputStream(jar.toByteArray()));
			return null;
		});
		ISIndex isi = is._isi;
		isi.getQueryLock();
		try {
			new Thread(receive).start();
			Thread.sleep(1000);
			assertEquals("replaced under the query", folder, Files.readAttributes(held().toPath(), BasicFileAttributes.class).fileKey());
		} finally {
			isi.releaseQueryLock();
		}
		receive.get(20, TimeUnit.SECONDS);
		assertTrue(new File(held(), "macl.obj").exists());
	}

	/** A change set received after a query closes the searcher the query opened: no file of the index server's folder stays open. */
	@Test
	public void changesCloseSearcher() throws Exception
	{
		fed();
		assertEquals("Birds;", names(CMIndex.getISForServer().query("sparrow")));
		edit("Index/Birds.cxl", "heron");
		send();
		await(held().getPath(), "heron");
		String dir = new File(System.getProperty("indexserver.dir")).getCanonicalPath() + File.separator;
		int open = -1;
		for (int i = 0; i < 20 && open != 0; i++, Thread.sleep(100)) {
			open = 0;
			try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
				for (Path fd : fds)
					try {
						if (Files.readSymbolicLink(fd).toString().startsWith(dir))
							open++;
					} catch (java.io.IOException closed) {
					}
			}
		}
		assertEquals("files open in " + dir, 0, open);
	}

	/** The index server going down is dropped, and taken back when it is up again. */
	@Test
	public void trackIndexServers() throws Exception
	{
		fed();
		Service is = Service.getService(IndexServerService.SERVICE_NAME);
		ServerInfo si = FindIndexServers.getInstance().getIndexServer(0);
		assertEquals(1, FindIndexServers.getInstance().numIndexServers());
		is.stopListening();
		assertEquals(0, statusChecked(si, 0));
		is.startListening(si.getPortNumber());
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
