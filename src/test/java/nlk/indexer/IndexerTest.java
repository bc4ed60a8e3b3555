package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.junit.Test;

import nlk.Program;
import nlk.base.ExtDate;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.indexer.search.PrivateServerSearchWorker;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.RequestHandler;

/**
 * The index and search jobs of IndexerMod, run from the program's start on the store's folder Index.
 */
public class IndexerTest
{
	/** Starts the program and waits (at most a minute) until its index is built. */
	public static void ready() throws Exception
	{
		Program.core();
		for (int i = 0; i < 600 && !(CMIndex.isReady() && IndexChangeService.isIndexingFinished()); i++)
			Thread.sleep(100);
		assertTrue("index ready", CMIndex.isReady());
	}

	/** @return the names of the results of a local search, each followed by ';' */
	static String names(String query)
	{
		StringBuffer sb = new StringBuffer();
		Vector v = CMQuery.submitLocal(query);
		for (int i = 0; i < v.size(); i++)
			sb.append(((ResourceSearchResult) v.get(i)).getName()).append(';');
		return sb.toString();
	}

	/** Waits (at most 20 s) until the search gives the names. */
	static void await(String query, String expected) throws Exception
	{
		for (int i = 0; i < 200 && !names(query).equals(expected); i++)
			Thread.sleep(100);
		assertEquals(query, expected, names(query));
	}

	static Document doc(String rid) throws Exception
	{
		IndexReader r = IndexReader.open(CMIndex.getIndexFileName());
		try {
			TermDocs td = r.termDocs(new Term("rid", CMIndex.generateUniqueKey(PrivServer.getPrivServer().getServerId().toString(), null, rid)));
			return td.next() ? r.document(td.doc()) : null;
		} finally {
			r.close();
		}
	}

	static byte[] map(String from, String phrase, String to)
	{
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><cmap><map><concept-list><concept id=\"c1\" label=\"" + from
			+ "\"/><concept id=\"c2\" label=\"" + to + "\"/></concept-list><linking-phrase-list><linking-phrase id=\"l1\" label=\""
			+ phrase + "\"/></linking-phrase-list><connection-list><connection id=\"k1\" from-id=\"c1\" to-id=\"l1\"/>"
			+ "<connection id=\"k2\" from-id=\"l1\" to-id=\"c2\"/></connection-list></map></cmap>").getBytes();
	}

	/** The index is built at start: version 5.0, no unfinished marker, a map found. */
	@Test
	public void buildAtStart() throws Exception
	{
		ready();
		String prefix = CMIndex.getIndexPrefix();
		assertEquals("5.0", new String(Files.readAllBytes(new File(prefix, "version").toPath())).trim());
		assertFalse(new File(prefix, "notFinished").exists());
		assertEquals("Birds;", names("sparrow"));
	}

	/** A map's Document holds its propositions with the ids of their parts. */
	@Test
	public void indexOneMap() throws Exception
	{
		ready();
		Document d = doc(Program.resource("Index/Birds.cxl").getResourceId().toString());
		assertEquals("{ |sparrow|c1 } { |nests-in|l1 } { |songbird|c2 }", d.get("out").trim());
		assertTrue(d.get("mimeType"), d.get("mimeType").startsWith("x-cmap"));
	}

	/** A map saved into the store is found by the next search; replacing it drops the old one. */
	@Test
	public void followSavesAndDeletes() throws Exception
	{
		ready();
		PrivServer ps = PrivServer.getPrivServer();
		ObjectId folder = Program.resource("Index").getResourceId();
		ps.saveResource(folder, new ResourceInfo("Owls", "", "", "", PrivServer.CMAP_MIMETYPE), map("barnowl", "hunts", "vole"), false);
		await("barnowl", "Owls;");
		ps.saveResource(folder, new ResourceInfo("Owls", "", "", "", PrivServer.CMAP_MIMETYPE), map("snowyowl", "hunts", "lemming"), true);
		await("snowyowl", "Owls;");
		await("barnowl", "");
	}

	/** The consistency check adds what the index lacks and drops what the store lost. */
	@Test
	public void consistencyCheck() throws Exception
	{
		ready();
		PrivServer ps = PrivServer.getPrivServer();
		ResourceInfo fish = Program.resource("Index/Fish.cxl");
		CMIndex.delete(ps.getServerId(), fish.getCachedProjectId(), fish.getResourceId());
		Document stray = doc(Program.resource("Index/Birds.cxl").getResourceId().toString());
		stray.removeFields("origrid");
		stray.removeFields("rid");
		stray.add(new Field("origrid", "GONE", Field.Store.YES, Field.Index.NOT_ANALYZED));
		stray.add(new Field("rid", CMIndex.generateUniqueKey(ps.getServerId().toString(), null, "GONE"), Field.Store.YES, Field.Index.NOT_ANALYZED));
		stray.add(new Field("words", "sparrow", Field.Store.NO, Field.Index.ANALYZED));
		CMIndex.writeIndex(stray);
		assertEquals("Birds;Birds;", names("sparrow"));
		assertEquals("", names("trout"));
		IndexChangeService.getIndexChangeService().checkResourceTable();
		await("trout", "Fish;");
		await("sparrow", "Birds;");
	}

	/** Local searches for a concept, a linking phrase and a type; the empty and the unparsable query's messages. */
	@Test
	public void localSearch() throws Exception
	{
		ready();
		assertEquals("Birds;", names("sparrow"));
		assertEquals("Fish;", names("swims-in"));
		assertEquals("notes.txt;", names("text:x AND pid:" + Program.resource("Index").getResourceId()));
		assertEquals("emptyQuoteQuery;", names(""));
		assertEquals("generalParseError;", names("title:("));
	}

	/** A search request from another server, plain and paged XML; an unknown function. */
	@Test
	public void serveSearchRequests() throws Exception
	{
		ready();
		String sid = PrivServer.getPrivServer().getServerIdStr();
		Vector plain = new Vector();
		assertEquals(1, CMQuery.searchServer(sid, "trout", plain));
		assertEquals("Fish", ((ResourceSearchResult) plain.get(0)).getName());
		Vector xml = new Vector();
		PrivateServerSearchWorker psss = new PrivateServerSearchWorker(sid);
		assertEquals(1, CMQuery.searchServerXML(sid, "riverfish", xml, psss));
		assertTrue(xml.get(0).toString(), xml.get(0).toString().contains("Fish"));
		assertEquals(0, CMQuery.searchServerXML(sid, "riverfish", xml, psss));
		IndexServiceReqRepEvt rep = (IndexServiceReqRepEvt) RequestHandler.sendServerRequest(new ObjectId(sid),
			"IndexChangeService", new IndexServiceReqEvt(new IndexServiceReqRepEvt(), SearchMod.getModule(),
				new ObjectId(sid), "SearchService", "NoSuchFunction", null, "trout"));
		assertEquals("Function Not Found", rep._exception.getMessage());
	}

	/** Admin functions chosen by "function.name"; an unknown name is refused. */
	@Test
	public void adminFunctions() throws Exception
	{
		ready();
		ObjectId sid = PrivServer.getPrivServer().getServerId();
		Hashtable h = new Hashtable();
		h.put("function.name", "dumpIndex");
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			RequestHandler.sendServerRequest(sid, "IndexChangeService", h);
		} finally {
			System.setOut(out);
		}
		assertTrue(bytes.toString().contains("sparrow"));
		h.put("function.name", "noSuchFunction");
		try {
			RequestHandler.sendServerRequest(sid, "IndexChangeService", h);
			fail("unknown function answered");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("noSuchFunction"));
		}
	}

	/** Sends an admin request naming the function, with the further keys and values. */
	static Object admin(String function, Object... keysAndValues) throws Exception
	{
		Hashtable h = new Hashtable();
		h.put("function.name", function);
		for (int i = 0; i < keysAndValues.length; i += 2)
			h.put(keysAndValues[i], keysAndValues[i + 1]);
		return RequestHandler.sendServerRequest(PrivServer.getPrivServer().getServerId(), "IndexChangeService", h);
	}

	/** The admin query is answered by the search service; verifyIndex lists the resources the index lacks. */
	@Test
	public void adminQueryAndVerify() throws Exception
	{
		ready();
		Vector hits = (Vector) admin("query", "query", "trout", "accountlist", RequestHandler.getAccountsList(PrivServer.getPrivServer().getServerId()));
		assertEquals(1, hits.size());
		assertEquals("Fish", ((ResourceSearchResult) hits.get(0)).getName());
		ResourceInfo fish = Program.resource("Index/Fish.cxl");
		CMIndex.delete(PrivServer.getPrivServer().getServerId(), fish.getCachedProjectId(), fish.getResourceId());
		try {
			assertEquals("Started", admin("verifyIndex"));
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().equals("IndexChangeService-Progress"))
					t.join(20000);
			IndexChangeService ics = IndexChangeService.getIndexChangeService();
			assertEquals(1, ics.numNotInIndex());
			assertEquals(fish.getResourceId(), ((ResourceInfo) ics.notInIndex().nextElement()).getResourceId());
		} finally {
			IndexChangeService.getIndexChangeService().checkResourceTable();
			await("trout", "Fish;");
		}
	}

	/** ShowStats answers with the index's report; resetIndex builds the index anew from the store. */
	@Test
	public void adminStatsAndReset() throws Exception
	{
		ready();
		assertTrue(String.valueOf(admin("showStats")).startsWith("total docs = "));
		ResourceInfo fish = Program.resource("Index/Fish.cxl");
		CMIndex.delete(PrivServer.getPrivServer().getServerId(), fish.getCachedProjectId(), fish.getResourceId());
		assertEquals("", names("trout"));
		assertEquals(1, admin("resetIndex"));
		ready();
		assertEquals("Fish;", names("trout"));
	}

	/**
	 * IndexStatistics main sums the indexes of a folder: proposition Documents are counted as
	 * such, a document without a type as no kind, and the average map size weighs every map. On the
	 * program's index, a map saved with one proposition adds one map and one proposition.
	 */
	@Test
	public void statistics() throws Exception
	{
		File dir = Files.createTempDirectory("stats").toFile();
		index(new File(dir, "a/cmindex.luc"), "x-cmap/x-cmap;{ |a|c1 } { |b|c2 } ", "x-cmap/x-cmap;{ |c|c1 } { |d|c2 } { |e|c3 } ",
			"x-cmap/x-cmap;{ |a|c1 } { |b|c2 } ;a", "");
		index(new File(dir, "b/cmindex.luc"), "x-cmap/x-cmap;{ |f|c1 } { |g|c2 } { |h|c3 } { |i|c4 } ");
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			IndexStatistics.main(new String[] {dir.getPath()});
		} finally {
			System.setOut(out);
		}
		assertTrue(bytes.toString(), bytes.toString().contains("total docs = 4\nconcept maps = 3\naverage cm size = 3.0\npropositions = 1\n"));
		ready();
		String before = indexStatistics();
		PrivServer.getPrivServer().saveResource(Program.resource("Props").getResourceId(), new ResourceInfo("Moose", "", "", "", PrivServer.CMAP_MIMETYPE),
			map("moose", "eats", "lichen"), false);
		await("lichen", "Moose;");
		String[] was = before.split(" "), is = indexStatistics().split(" ");
		assertEquals(Integer.parseInt(was[1]) + 1, Integer.parseInt(is[1]));
		assertEquals(Integer.parseInt(was[3]) + 1, Integer.parseInt(is[3]));
	}

	/** @return the short report of the program's index: total, maps, average size, propositions... */
	static String indexStatistics() throws Exception
	{
		IndexStatistics stats = new IndexStatistics(CMIndex.getIndexFileName());
		stats.gatherStatistics(false);
		return stats.shortReport();
	}

	/** Writes an index of documents given as "mimeType;idConcepts;field1" (empty parts left out). */
	static void index(File dir, String... docs) throws Exception
	{
		IndexWriter w = new IndexWriter(dir.getPath(), new CMapAnalyzer(), true);
		for (int i = 0; i < docs.length; i++) {
			Document d = new Document();
			String[] parts = docs[i].split(";");
			String[] names = {"mimeType", "idConcepts", "field1"};
			for (int j = 0; j < parts.length; j++)
				if (!parts[j].isEmpty())
					d.add(new Field(names[j], parts[j], Field.Store.YES, Field.Index.NOT_ANALYZED));
			w.addDocument(d);
		}
		w.close();
	}

	/** The master ACL lets guests read the folders open to them only. */
	@Test
	public void masterAcl() throws Exception
	{
		ready();
		PrivServer ps = PrivServer.getPrivServer();
		ResourceInfo index = Program.resource("Index");
		ResourceInfo closed = ps.createFolder(index.getResourceId(), "Closed", "", null, "", "");
		ProjectAclInfo acl = new ProjectAclInfo();
		Vector admin = new Vector();
		admin.add("admin");
		acl.addEntry("owner", "secret", admin);
		acl.setInherit(false);
		ProjectManager.saveProject(ProjectManager.findResourcePathname(closed.getResourceId()),
			new Project("Closed", "", "", "", new ExtDate(), acl), true);
		ps.setResourceInfo(closed.getResourceId(), closed);
		for (int i = 0; i < 100 && (CMIndex.masterAcl.getACL(closed.getResourceId()) == null
			|| CMIndex.masterAcl.everyoneCanRead(closed.getResourceId())); i++)
			Thread.sleep(100);
		assertTrue(CMIndex.masterAcl.everyoneCanRead(index.getResourceId()));
		assertFalse(CMIndex.masterAcl.everyoneCanRead(closed.getResourceId()));
		Vector guest = new Vector();
		guest.add(new Vector(java.util.Arrays.asList("guest", "guest")));
		assertFalse(CMIndex.masterAcl.checkPermissionForQuery(guest, closed.getResourceId().toString()));
	}
	/** The change journal records index changes, hands its queue to the sender and clears it once sent. */
	@Test
	public void changeJournal() throws Exception
	{
		ready();
		IndexChangeTracker ict = new IndexChangeTracker(CMIndex.getIndexPrefix());
		CMIndex.setICT(ict);
		try {
			CMIndex.addChange(new IndexChangeDocument("add", doc(Program.resource("Index/Birds.cxl").getResourceId().toString()), new Date()));
			CMIndex.addChange(new IndexChangeDocument("del", new Term("rid", "GONE"), new Date()));
			File sent = new File(ict.getSendFileAndSwitch());
			FileInputStream in = new FileInputStream(sent);
			ObjectInputStream ois = new ObjectInputStream(in);
			assertEquals("Birds", ((IndexChangeDocument) ois.readObject()).getDoc().get("title"));
			assertEquals("GONE", ((IndexChangeDocument) ois.readObject()).getSearch().text());
			assertEquals(0, in.available());
			ois.close();
			assertTrue(ict.clearSentQueue());
			assertEquals(0, sent.length());
		} finally {
			CMIndex.setICT(null);
		}
	}

	/** The mains, run from the command line on a copy of the index. */
	@Test
	public void mains() throws Exception
	{
		ready();
		File dir = Files.createTempDirectory("mains").toFile();
		File index = new File(dir, "cmindex.luc");
		Files.createDirectory(index.toPath());
		File[] files = new File(CMIndex.getIndexFileName()).listFiles();
		for (int i = 0; i < files.length; i++)
			if (!files[i].getName().endsWith("lock"))
				Files.copy(files[i].toPath(), new File(index, files[i].getName()).toPath());
		String cm = run(dir, "nlk.indexer.CMIndex");
		assertTrue(cm, cm.contains("Found 1 documents for d1")
			&& cm.lastIndexOf("Found 0 documents for delete d1") > cm.lastIndexOf("Found 1 documents"));
		assertTrue(run(dir, "nlk.indexer.CheckConsistency", index.getPath()).contains(
			"Key: " + Program.resource("Index/Birds.cxl").getResourceId()));
		run(dir, "nlk.IndexServer.index.EncodedIndex", index.getPath());
		assertTrue(new java.util.jar.JarFile(new File(dir, "myindex.jar")).getEntry(new File(dir, "macl.obj").getPath()) != null);
		String bi = run(dir, "nlk.indexer.BaseIndex");
		assertTrue(bi, bi.contains("\ntotal docs = 1500\n") && !bi.contains("Exception"));
		String ict = run(dir, "nlk.indexer.IndexChangeTracker");
		assertTrue(ict, ict.contains("Recover from error") && !ict.contains("Exception"));
	}

	/** A BaseIndex on an existing index holds its lock while its writer is open; a reset empties the index for the writes that follow. */
	@Test
	public void baseIndexLockAndReset() throws Exception
	{
		String index = Files.createTempDirectory("base").toFile().getPath();
		new BaseIndex(index, true).closeIndex();
		BaseIndex bi = new BaseIndex(index);
		assertTrue(IndexReader.isLocked(index));
		Document d = new Document();
		d.add(new Field("rid", "1", Field.Store.YES, Field.Index.UN_TOKENIZED));
		bi.writeIndex(d);
		bi.reset(new org.apache.lucene.analysis.standard.StandardAnalyzer(), new org.apache.lucene.search.DefaultSimilarity());
		bi.writeIndex(d);
		bi.closeIndex();
		assertEquals(1, IndexReader.open(index).numDocs());
	}

	/** Runs a main in a new JVM in the folder and returns what it printed. */
	static String run(File dir, String... args) throws Exception
	{
		Vector cmd = new Vector(java.util.Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Dcmap.workdir=" + dir, "-Dcmap.store=" + dir + "/store", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(java.util.Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}
}
