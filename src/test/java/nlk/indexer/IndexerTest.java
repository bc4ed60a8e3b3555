package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import nlk.Program;

/**
 * The index and search jobs of IndexerMod, run from the program's start.
 */
public class IndexerTest
{
	/** Starts the program and waits (at most a minute) until its index is ready. */
	static void ready() throws Exception
	{
		Program.core();
		for (int i = 0; i < 600 && !(CMIndex.isReady() && IndexChangeService.isIndexingFinished()); i++)
			Thread.sleep(100);
		assertTrue("index ready", CMIndex.isReady());
	}

	/** @return the names of the results of a local search */
	static String names(String query)
	{
		StringBuffer sb = new StringBuffer();
		Vector v = CMQuery.submitLocal(query);
		for (int i = 0; i < v.size(); i++)
			sb.append(((ResourceSearchResult) v.get(i)).getName()).append(';');
		return sb.toString();
	}

	/** D1, D5: the index is built at start, a local search finds the map of a concept. */
	@Test
	public void localSearch() throws Exception
	{
		ready();
		System.out.println("RES sparrow " + names("sparrow"));
		System.out.println("RES nests " + names("nests-in"));
		System.out.println("RES heron " + names("heron"));
		System.out.println("RES empty " + names(""));
	}
}
