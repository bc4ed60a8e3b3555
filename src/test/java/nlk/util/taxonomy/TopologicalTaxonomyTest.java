/*
 * Checks the topological taxonomy of concept maps in two ways: by reading the values the indexer
 * stored in the Plants map's index entry, and by computing the feature table directly on small
 * maps built in code. The first test waits for indexing to settle and holds the search read lock
 * only while it fetches the single hit.
 */
package nlk.util.taxonomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.junit.Test;

import nlk.Program;
import nlk.indexer.CMIndex;
import nlk.indexer.IndexChangeService;
import nlk.util.CMapCreationHelper;
import nlk.base.GraphicalConceptMap;

/**
 * The topological taxonomy features, as the indexer's DocumentBuilder stores them with a map.
 */
public class TopologicalTaxonomyTest
{
	/** The index entry of Plants holds its level and features (no loop, depth 3, two branchings). */
	@Test
	public void featuresOfIndexedMap() throws Exception
	{
		String rid = Program.resource("Util/Plants.cxl").getResourceId().toString();
		// Polls up to 600 times at 100 ms, about a minute, until the index is ready and no
		// indexing is pending; after that the test goes on anyway, and the hit-count assertion
		// catches an entry that is missing.
		for (int i = 0; i < 600 && !(CMIndex.isReady() && IndexChangeService.isIndexingFinished()); i++)
			Thread.sleep(100);
		IndexSearcher searcher = CMIndex.getSearcherAndSearchReadLock(false);
		Document doc;
		try {
			// The key joins the local server's id with the resource id, and exactly one index
			// entry must match it.
			Hits hits = searcher.search(new TermQuery(new Term("rid", CMIndex.generateUniqueKey(nlk.resio.PrivServer.getPrivServer().getServerId().toString(), null, rid))));
			assertEquals(1, hits.length());
			doc = hits.doc(0);
		}
		finally {
			// The read lock that came with the searcher is released even when the search or the
			// assertion fails.
			CMIndex.finishSearchRead();
		}
		assertEquals("2", doc.get(TopologicalTaxonomy.TOPOLOGICAL_TAXONOMY_LEVEL_KEY));
		assertEquals("1.0", doc.get(TopologicalTaxonomy.TOPOLOGICAL_TAXONOMY_ALGORITHM_VERSION_KEY));
		assertEquals("2", doc.get(TopologicalTaxonomy.CMAP_BRANCHING_LEVEL_KEY));
		assertEquals("0", doc.get(TopologicalTaxonomy.CMAP_CONVERGENCE_LEVEL_KEY));
		assertEquals("0", doc.get(TopologicalTaxonomy.CMAP_MAX_LOOP_LENGTH_KEY));
		assertEquals("3", doc.get(TopologicalTaxonomy.CMAP_MAX_HIERARCHY_DEPTH_KEY));
	}

	/** Fewer than four concepts, or four without connections, are level 0 with no features. */
	@Test
	public void levelZeroMaps() throws Exception
	{
		GraphicalConceptMap gcm = CMapCreationHelper.createCmap();
		for (int i = 0; i < 3; i++)
			CMapCreationHelper.addConcept(gcm, "C" + i);
		java.util.Hashtable table = TopologicalTaxonomy.getFeatureTable(gcm.getConceptMapRef());
		assertEquals("0", table.get(TopologicalTaxonomy.TOPOLOGICAL_TAXONOMY_LEVEL_KEY));
		// A level-0 map's table holds only two entries, so no feature values are added beside the
		// level.
		assertEquals(2, table.size());
		CMapCreationHelper.addConcept(gcm, "C3");
		assertEquals(0, TopologicalTaxonomy.getLevel(gcm.getConceptMapRef()));
	}
}
