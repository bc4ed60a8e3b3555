/*
 * Counts the documents in one Lucene index by kind, using each stored document's mimeType field or
 * the presence of a field1 field, and works out the average number of concepts per concept map.
 * gatherStatistics opens the index at the stored path, scans every live document and fills the
 * counters. add folds another instance's counters into this one, and main uses it to total every
 * index under a directory. report and shortReport print the same ten values, one labelled and one
 * space-separated.
 */
package nlk.indexer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.FilterIndexReader;
import org.apache.lucene.index.IndexReader;

/**
 * Every cmindex has an IndexStatistics
 */
public class IndexStatistics implements Serializable
{
	// instance vars
	private double _avgCMSize;
	private int _numTextDocs;
	private int _numImages;
	private int _numConceptMaps;
	/**
	 * Live documents in the index, minus the proposition and soup documents found during the scan.
	 */
	private int _numTotalDocs = 0;
	private int _numPropositions;
	private int _numPDF;
	private int _numWord;
	private int _numProjects;
	
	/**
	 * Set only when gatherStatistics reaches its end without an exception.
	 */
	private boolean _completed;
	private String _indexPath;
	private int _numSoupDocs;
	
	/**
	 * Reached only through this() from the public constructor, which then replaces the empty path;
	 * the zeros are what add and gatherStatistics build on.
	 */
	private IndexStatistics()
	{
		_numConceptMaps = 0;
		_numPropositions = 0; 
		_numImages = 0; 
		_numTextDocs = 0; 
		_numPDF = 0; 
		_numWord = 0; 
		_numProjects = 0;
		_avgCMSize = 0.0;
		_indexPath = "";
		_numSoupDocs = 0;
		_completed = false;
	}
	
	/**
	 * Adds the documents counts in the passed IndexStatistics object to the document counts
	 * in this IndexStatistics object.
	 * @param indexStats the IndexStatistics object
	 */
	public void add(IndexStatistics indexStats)
	{
		// Counts are summed before the average is touched, so _numConceptMaps below already holds
		// the combined count; e.g. 2 maps averaging 4.0 plus 3 maps averaging 6.0 gives (4.0 × 2 +
		// 6.0 × 3) / 5 = 5.2. With no maps on either side the average is left unchanged.
		_numTotalDocs += indexStats._numTotalDocs;
		_numConceptMaps += indexStats._numConceptMaps;
		_numPropositions += indexStats._numPropositions;
		_numImages += indexStats._numImages;
		_numTextDocs += indexStats._numTextDocs;
		_numPDF += indexStats._numPDF;
		_numWord += indexStats._numWord;
		_numProjects += indexStats._numProjects;
		_numSoupDocs += indexStats._numSoupDocs;
		
		// each index's average weighs by its number of concept maps
		if (_numConceptMaps > 0)
			_avgCMSize = (_avgCMSize * (_numConceptMaps - indexStats._numConceptMaps) + indexStats._avgCMSize * indexStats._numConceptMaps) / _numConceptMaps;
	}

	public IndexStatistics(String indexPath)
	{
		this();
		_indexPath = indexPath;
	}
	
	public String report()
	{
		StringBuffer report = new StringBuffer();

		report.append("total docs = ").append(_numTotalDocs).append("\n");
		report.append("concept maps = ").append(_numConceptMaps).append("\n");
		report.append("average cm size = ").append(_avgCMSize).append("\n");
		report.append("propositions = ").append(_numPropositions).append("\n");
		report.append("images = ").append(_numImages).append("\n");
		report.append("text docs = ").append(_numTextDocs).append("\n");
		report.append("PDF docs = ").append(_numPDF).append("\n");
		report.append("word docs = ").append(_numWord).append("\n");
		report.append("soup docs = ").append(_numSoupDocs).append("\n");
		report.append("projects = ").append(_numProjects);
		
		return report.toString();
	}
	
	/**
	 * Same values in the same order as report, without labels: total, concept maps, average size,
	 * propositions, images, text, PDF, Word, soup, projects.
	 */
	public String shortReport()
	{
		StringBuffer report = new StringBuffer();

		report.append(_numTotalDocs).append(" ");
		report.append(_numConceptMaps).append(" ");
		report.append(_avgCMSize).append(" ");
		report.append(_numPropositions).append(" ");
		report.append(_numImages).append(" ");
		report.append(_numTextDocs).append(" ");
		report.append(_numPDF).append(" ");
		report.append(_numWord).append(" ");
		report.append(_numSoupDocs).append(" ");
		report.append(_numProjects);
		
		return report.toString();
	}
		
	public boolean hasCompleted()
	{
		return _completed;
	}
	
	/**
	 * Only _numTotalDocs and the average are reassigned; the category counters are added to, so a
	 * second call on the same instance counts those documents again. With excludeHidden set,
	 * documents whose readStatus is "hidden" are left out of every category but stay in the total,
	 * which comes from numDocs.
	 */
	public void gatherStatistics(boolean excludeHidden) throws IndexCorruptEvt
	{
		FilterIndexReader fir = null;		
		try
		{
			fir = new FilterIndexReader( IndexReader.open(_indexPath));
			_numTotalDocs = fir.numDocs();
			// the loop runs over every slot, deleted ones included, since _numTotalDocs is adjusted inside the loop
			int numDocs = fir.maxDoc();
			int numConcepts = 0;
			for (int i = 0; i < numDocs; i++)
		    {
		    	// skip deleted documents
		    	if (!fir.isDeleted(i))
		    	{
			    	Document doc = fir.document(i);
			    	
			    	String rs = doc.get("readStatus");
			    	boolean isHidden = ((rs != null) && rs.equals("hidden")); 
			    	if (!excludeHidden || !isHidden)
			    	{
			    		// a proposition Document carries its map's type; a document may have none
			    		String mimetype = doc.get("field1") != null ? "proposition" : String.valueOf(doc.get("mimeType"));
						// Branch order decides overlaps: a type containing both "cmap" and "text"
						// counts as a concept map. A document with no mimeType yields the text
						// "null" from String.valueOf, which matches no branch, so it counts only
						// toward the total.
						if (mimetype.contains("cmap"))
						{
							_numConceptMaps++;
							String conceptIds = doc.get("idConcepts");
							if (conceptIds != null)
							{
								numConcepts += getNumConceptsFromString(conceptIds);								
							}
						}
						else if (mimetype.contains("text"))
							_numTextDocs++;
						else if (mimetype.contains("pdf"))
							_numPDF++;
						else if (mimetype.contains("msword"))
							_numWord++;
						else if (mimetype.contains("project"))
							_numProjects++;
						else if (mimetype.contains("proposition"))
						{
							_numPropositions++;
							// Propositions get their own count and are taken out of the document
							// total.
							_numTotalDocs--;
						}	
						else if (mimetype.contains("soup"))
						{
							
							// Soup documents, like propositions, are counted apart from the
							// document total.
							_numTotalDocs--;
							_numSoupDocs++;
						}						
						else if (mimetype.contains("image"))
							_numImages++;
			    	}
		    	}
		    }
		    // Average over concept maps; e.g. maps holding 4, 6 and 5 concepts give 15 / 3 = 5.0.
		    // With no maps it is 0.0 instead of a division by zero.
		    if (_numConceptMaps > 0)
		    	_avgCMSize = (double) numConcepts / _numConceptMaps;
		    else
		    	_avgCMSize = 0.0d;
		    
		    _completed = true;
		}
		catch (Exception ex)
		{
			// Any failure, including failing to open the index, is reported as IndexCorruptEvt;
			// _completed stays false, and the counters may already hold part of the scan.
			System.out.println(">>>>>>>>>>>>>Error processing " + _indexPath);
			ex.printStackTrace();
			System.out.println("Throwing indexcorruptevt");
			throw new IndexCorruptEvt(_indexPath);
		}
		finally
		{
			// The reader is closed on every path; a failure while closing is only printed, so it
			// cannot replace the result or the IndexCorruptEvt.
			if (fir != null)
			{
				try
				{
					fir.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Counts the pieces left after splitting on '}' and subtracts one. StringTokenizer skips empty
	 * pieces, so "a}b}c" gives 3 tokens and returns 2, and an empty string or one made only of '}'
	 * returns 0.
	 */
	private int getNumConceptsFromString(String s)
	{
		int retVal = 0;
		StringTokenizer st = new StringTokenizer(s, "}");
		while (st.hasMoreTokens())
		{
			st.nextToken();
			retVal++;
		}
		
		if (retVal == 0)
		{
			// do nothing, concept list is empty
		}
		else
		{
			// we're off by 1, since we used the } as the delimeter
			retVal--;
		}
		
		return retVal;
	}

	/**
	 * Expects a directory in args[0]. Each subdirectory other than "tmp" is read as an index named
	 * cmindex.luc inside it, and plain files are skipped.
	 */
	public static void main(String[] args)
	{
		IndexStatistics is = new IndexStatistics("global");
		File f = new File(args[0]);
		File[] indexes = f.listFiles();
		for (int i = 0; i < indexes.length; i++)
		{
			File indexDir = indexes[i];
			if ( !indexDir.getName().equals("tmp") )
			{
				if (indexDir.isDirectory())
				{
					IndexStatistics thisIs = new IndexStatistics(indexDir.getAbsolutePath() + File.separator + "cmindex.luc");
					try
					{
						// Hidden documents are included. A failed index is only printed and is
						// still added, so whatever it counted before failing enters the totals.
						thisIs.gatherStatistics(false);
					}
					catch (IndexCorruptEvt e)
					{
						e.printStackTrace();
					}
					is.add(thisIs);
				}
			}
		}
		System.out.println(is.report());
	}
}
