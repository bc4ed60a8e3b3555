/*
 * Reconciles a Lucene index with the server's resource table. setupIndexHashTables scans the
 * index's live documents under CMIndex's write and search-write locks and fills two maps keyed by
 * each document's origrid (or rid when origrid is absent). checkResourceTable builds those maps,
 * then walks the table: resources with no indexed document, or with several non-discussion ones,
 * are re-announced to the listener as added, and ACLs are registered for the root folder and
 * remote projects. A second pass announces a delete for every indexed id the table lacks.
 */
package nlk.indexer;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ResourceEntry;
import nlk.resio.ResourceTable;
import nlk.util.GeneralUtils;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;

public class CheckConsistency
{

	/**
	 * Receives the add and delete notices that checkResourceTable raises to repair the index.
	 */
	IndexChangeService.IndexChangedListener _icl;
	ResourceTable _resourceTable;
	boolean _isRemote;
	/**
	 * Maps an origrid string to a Vector of Integer document numbers; an empty Vector means only
	 * proposition documents carried that id.
	 */
	Hashtable _ridToDoc;
	/**
	 * Same keys as _ridToDoc, with one MIME type string per counted document in the same order, so
	 * element 0 belongs to the first document found.
	 */
	Hashtable _ridToMT; //ridToMimeTypes

	public CheckConsistency(IndexChangeService.IndexChangedListener icl, ResourceTable r, boolean isR)
	{
		_icl = icl;
		_resourceTable = r;
		_isRemote = isR;
		_ridToDoc = new Hashtable();
		_ridToMT = new Hashtable();
	}
	
	
	
	/**
	 * Copies the table's keys in the order getKeys enumerates them; the Vector is not sorted.
	 */
	public Vector getSortedIds()
	{
		Vector sortedIds = new Vector();
		
        Enumeration keys = _resourceTable.getKeys();
        while (keys.hasMoreElements())
        	sortedIds.add((ObjectId)keys.nextElement());
		
		return sortedIds;
	}
	
	public void setupIndexHashTables(String indexFileName)
	{
		
		Date t1 = new Date();
		// If taking either lock throws, the method returns at once and the maps keep whatever they
		// held.
		try { CMIndex.startWrite(); CMIndex.startSearchWrite(); }catch(Throwable t) { 
			GeneralUtils.log("Caught a throwable getting write lock", "CheckConsistency::setupIndexHashTables");
			t.printStackTrace();
			return;
		}
		try {
			// close the writer before reading the index
			CMIndex.closeIndexWriter();
			
			try
			{
				// The reader is opened by path after the writer is closed, so the writer's pending
				// changes are on disk before the scan.
				IndexReader ir = IndexReader.open(indexFileName);
				int numDocs = ir.numDocs();
				System.out.println("Number of docs is " + numDocs);
				// walk every document slot, deleted ones included
				for (int i = 0; i < ir.maxDoc(); i++)
				{
					if (!ir.isDeleted(i)){
					Document d = ir.document(i);
					// use origrid if it exists, otherwise rid
					String origrid = d.get("origrid");
					if (origrid == null)
						origrid = d.get("rid");
					// a proposition Document (its map's origrid) is no second instance of its map
					if (d.get("field1") != null) {
						// A proposition document only makes sure the key exists; it adds no
						// document number or MIME type, so a map with propositions still counts as
						// one instance.
						if (_ridToDoc.get(origrid) == null)
							_ridToDoc.put(origrid, new Vector());
						continue;
					}
					
					Vector v = (Vector)_ridToDoc.get(origrid);
					if (v == null)
					{
						v = new Vector();
						
					}
					
					// Stores slot number i, so an id found in slots 3 and 7 collects [3, 7] and is
					// later treated as a duplicate.
					v.add(new Integer(i));
					_ridToDoc.put(origrid, v);
					
					Vector mt = (Vector)_ridToMT.get(origrid);
					if (mt == null)
						mt = new Vector();
					
					mt.add(d.getField("mimeType").stringValue());
					_ridToMT.put(origrid, mt);
					
					}
					else
						System.out.println("DOoc " + i + " is deleted." );
					
				}
				ir.close();
				
			}catch(IOException e) { System.out.println("Could not open the indexsearcher " + e); }
		}catch(Exception e) {
			e.printStackTrace();
		
		}catch(Throwable t) { GeneralUtils.log("Caught a throwable getting write lock", "CheckConsistency::setupIndexHashTables"); t.printStackTrace(); }
		finally {  CMIndex.finishWrite();  CMIndex.finishSearchWrite();}
		
		Date t2 = new Date();
		Double time = new Double(t2.getTime()-t1.getTime());
		System.out.println("Time getting indexTerms " + getTimeString(time.doubleValue()));
	}
	
    /**
     * Under 1000 ms gives fractional seconds, e.g. 250 gives "0.25 secs"; otherwise whole minutes
     * and seconds, e.g. 125000 gives 125 s, 2 min, " 2 mins and 5 secs".
     */
    private String getTimeString(double time)
	{
		String timeString = "";
	 	if (time >= 1000.0)
		{
	 		int timeInSec = (int)(time/1000);
	 		int timeInMin = timeInSec/60;
	 		if (timeInMin > 0)
			{
				String minString;
				if (timeInMin > 1)
					minString = " " + timeInMin + " " + "mins";
				else
					minString = " " + timeInMin + " " + "min";
				
				String andString = " " + "and" + " ";
				timeString +=  minString + andString;
				timeInSec = timeInSec - (60 * timeInMin);
			}
			// add the seconds
			if (timeInSec > 1)
				timeString += (timeInSec + " " + "secs");
	 		else
				timeString += (timeInSec + " " + "sec");
		}
		else
			timeString += (time/1000.0) + " " + "secs";
		return timeString;

	}

	
	/**
	 * numNull counts ids with no indexed document, numOther re-added duplicates, numCorrect the
	 * root and single matches; totalDocs counts every table entry. A ResioXcp ends the walk early,
	 * but the summary still prints the counts reached.
	 */
	public void checkResourceTable() throws DataAccessException
	{
		int numNull = 0;
		int numOther = 0;
		int numCorrect = 0;
		int totalDocs = 0;
		
		try {
		PrivServer ps = PrivServer.getPrivServer();
		ObjectId serverId = ps.getServerId();
		ObjectId rootFId = ps.getRootFolderId();
		setupIndexHashTables(CMIndex._indexFileName);
		
        Enumeration ids = _resourceTable.keys();
        		
        while (ids.hasMoreElements())
        {
        
        ObjectId rId = (ObjectId)ids.nextElement();
        String origrid = rId.toString();
        // The root folder is not checked against the index; it always gets a ProjectACLLink in the
        // master ACL.
        if (rId.equals(rootFId))
        {
        	//----------------------------------------------------
        	// Add and ACL for the root folder
			//----------------------------------------------------
			ProjectACLLink acl = new ProjectACLLink(rootFId);
			CMIndex.masterAcl.addACL(rootFId,acl,ps.getRootResourceInfo().getResourceName());
			numCorrect++;
        }
        else
        {
        		Vector v = (Vector)_ridToDoc.get(origrid);
        		// No document number, including ids named only by proposition documents;
        		// announcing an add lets the listener index the resource again.
        		if (v == null || v.size() == 0)
        		{
        			ResourceEntry entry = (ResourceEntry)_resourceTable.get(origrid);
        			// With no entry for the string key nothing is sent, but the id still counts in
        			// numNull.
        			if (entry != null)
        			{
        				System.out.println("Could not find " + origrid + " named " + entry.getName());
        				LogicalOperationInfo logop = new LogicalOperationInfo("add","local",
                                new ResourceReference(serverId, entry.getParentId(), rId),new ResourceReference(serverId, entry.getParentId(), rId));
        				Hashtable ht = new Hashtable();
        				ht.put("logical.operation.info", logop);
        				_icl.resourceAdded(serverId, entry.getParentId(), rId, ht);
        			}
        			numNull++;
        			
        		}
        		else if (v.size() != 1)
        		{
        			// could be from a discussion list which will have multiple

        			Vector mtS = (Vector)_ridToMT.get(origrid);
        			// Only the first document's MIME type decides; a type starting "x-cdt" marks a
        			// discussion, whose several documents leave every counter unchanged.
        			String mt = (String)mtS.elementAt(0);
        			if (mt.startsWith("x-cdt")) // discussion
        				System.out.println("Ignoring muliple returns from discussion threads");
        			
        			else
        			{
        				ResourceEntry entry = (ResourceEntry)_resourceTable.get(rId);
        				
        				System.out.println("Found multiple instances of " + origrid + " named " + entry.getName());
        				LogicalOperationInfo logop = new LogicalOperationInfo("add","local",
                                new ResourceReference(serverId, entry.getParentId(), rId),new ResourceReference(serverId, entry.getParentId(), rId));
        				Hashtable ht = new Hashtable();
        				ht.put("logical.operation.info", logop);
        				_icl.resourceAdded(serverId, entry.getParentId(), rId, ht);
        				numOther++;
        			}
        		}
        		else
        		{
        			ResourceInfo ri = ps.getResourceInfo(rId);
    				
        			 // Project ACLs are registered only on a remote server and only for major MIME
        			 // type "x-nlk-project".
        			 if (_isRemote && ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
    	 				{
    	 					ProjectACLLink acl = new ProjectACLLink(rId);
    	 					CMIndex.masterAcl.addACL(rId, acl, ri.getResourceName());
    	 				}
    				numCorrect++;
        		}
        		
        	} // not root
        
    		totalDocs++;
        } // loop through resource table
        
        // Second pass from the index side: each scanned key becomes an ObjectId and is looked up
        // in the table.
        Vector v = new Vector(_ridToDoc.keySet());
        
        if (v != null)
        {
        	for (int i = 0; i < v.size(); i++)
        	{
        		ObjectId o = new ObjectId(((String)v.elementAt(i)));
        		ResourceEntry entry = (ResourceEntry)_resourceTable.get(o);
        		if (entry == null)
        		{
        			System.out.println("Could not find " + o.toString() + " in RID Table ");
        			// Parent and resource are both the orphan id, as no table entry supplies a
        			// parent.
        			LogicalOperationInfo logop = new LogicalOperationInfo("delete","local",
                            new ResourceReference(serverId,o,o),new ResourceReference(serverId,o,o));
        			Hashtable ht = new Hashtable();
    				ht.put("logical.operation.info", logop);
        			 
        			_icl.resourceDeleted(serverId, o, o, ht);
        		}
        	}
        }
        
		}catch(ResioXcp rx) { rx.printStackTrace(); }
        System.out.println("\n\nTotal of " + totalDocs + " documents had " + numNull + " null, " + numOther + " other, and " + numCorrect + " correctly found.\n\n");
        
	 }
	
	public static void main(String args[])
	{
		// Only setupIndexHashTables runs here, so the listener and table can be null.
		CheckConsistency cc = new CheckConsistency(null,null,false);
		
		String indexFileName = args.length > 0 ? args[0] : "C:\\cmap\\nlkExec\\remote\\serverRootFolder\\cmindex.luc";
		cc.setupIndexHashTables(indexFileName);
		
		Vector keys = new Vector(cc._ridToDoc.keySet());
		Collections.sort(keys);
		
		Enumeration keyEnum = keys.elements();
		while (keyEnum.hasMoreElements())
		{
			String key = (String)keyEnum.nextElement();
			Vector v = (Vector)cc._ridToDoc.get(key);
			if (v.size() != 1)
			{
				Vector mt2 = (Vector)cc._ridToMT.get(key);
				String mimeType = (String)mt2.elementAt(0);
				if (mimeType.startsWith("x-cdt")) // discussion
    				System.out.println("Ignoring muliple returns from discussion threads");
    			
				else
					System.out.println("Mimetype is " + mt2.elementAt(0));
			}
		
			// Prints the key and its document numbers comma-separated, e.g. "Key: x\tVal: 3,7".
			System.out.print("Key: " + key + "\tVal: " + v.elementAt(0));
			for (int i = 1; i < v.size();i++)
				System.out.print("," + v.elementAt(i));
			System.out.println();
				
		}
	}
}
