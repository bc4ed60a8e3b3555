package nlk.indexer;

import static org.junit.Assert.assertEquals;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.junit.Test;

import nlk.Program;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;

/**
 * The proposition Documents written with index.propositions beside their map's Document.
 */
public class PropositionDocsTest
{
	/**
	 * cmProp:x limits a search to proposition Documents; field3 matches the last concept of the
	 * proposition.
	 */
	static final String SALMON = "cmProp:x AND field3:salmon", BERRIES = "cmProp:x AND field3:berries";

	/**
	 * A map saved again keeps only its new propositions (each once); the consistency
	 * check counts none of them as a second instance of the map, and drops one whose map is gone.
	 */
	@Test
	public void propositionsFollowSavesAndCheck() throws Exception
	{
		IndexerTest.ready();
		PrivServer ps = PrivServer.getPrivServer();
		ResourceInfo ri = new ResourceInfo("Bears", "", "", "", PrivServer.CMAP_MIMETYPE);
		ps.saveResource(Program.resource("Props").getResourceId(), ri, IndexerTest.map("bear", "eats", "salmon"), false);
		IndexerTest.await(SALMON, "Bears;");
		ps.saveResource(Program.resource("Props").getResourceId(), ri, IndexerTest.map("bear", "eats", "berries"), true);
		IndexerTest.await(BERRIES, "Bears;");
		// Once the map is saved again, its old proposition answers nothing.
		assertEquals("", IndexerTest.names(SALMON));
		// a proposition Document left by a map the store no longer has
		IndexReader r = IndexReader.open(CMIndex.getIndexFileName());
		TermDocs td = r.termDocs(new Term("origrid", Program.resource("Props/Bears.cxl").getResourceId().toString()));
		Document stray = null;
		// The first Document of the map carrying field1 is taken as the proposition to copy.
		while (td.next() && (stray == null || stray.get("field1") == null))
			stray = r.document(td.doc());
		r.close();
		stray.removeFields("origrid");
		stray.removeFields("rid");
		stray.add(new Field("origrid", "GONE2", Field.Store.YES, Field.Index.NOT_ANALYZED));
		stray.add(new Field("rid", "GONE2_p0", Field.Store.YES, Field.Index.NOT_ANALYZED));
		// cmProp is stored as Store.NO, so the Document read back lacks it and it is added again.
		stray.add(new Field("cmProp", "x", Field.Store.NO, Field.Index.ANALYZED));
		CMIndex.writeIndex(stray);
		// The real proposition and the stray one both answer until the check runs.
		IndexerTest.await(BERRIES, "Bears;Bears;");
		IndexChangeService.getIndexChangeService().checkResourceTable();
		IndexerTest.await(BERRIES, "Bears;");
		// The plain search finds the map once, so proposition Documents add no second instance.
		assertEquals("Bears;", IndexerTest.names("berries"));
	}
}
