/*
 * Keeps pending index changes as serialized IndexChangeDocument records in two queue files under a
 * cache directory, one collecting new changes while the other holds a batch handed off for
 * sending. Each add or del call tags its argument with an operation and a timestamp and appends it
 * to the current file under a Mutex. getSendFileAndSwitch, under the same Mutex, returns the
 * current file name and redirects later writes to the other file; clearSentQueue then truncates
 * the file not being written. Building a tracker empties both files.
 */
package nlk.indexer;

import EDU.oswego.cs.dl.util.concurrent.Mutex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

import nlk.resio.PrivServer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;

public class IndexChangeTracker
{
    /**
     * Shared by every tracker; each constructor call raises its level to DEBUG.
     */
    public static Logger logger = Logger.getLogger(IndexChangeTracker.class);
	
    /**
     * The file receiving appends; it must stay in step with _using1, which getOtherQueue reads to
     * pick the opposite file.
     */
    private String _cacheDirectory;
    private String _ICTFileName;
    private String _name1 = "ictqueue1.obj";
    private String _name2 = "ictqueue2.obj";
    private boolean _using1 = true;
    /**
     * Operation tags stored in each record and compared by showQueue.
     */
    public static final String ADD = "add";
	public static final String DEL = "del";
    public static final String MACL = "macl";

    /**
     * Held for each append and for each switch, so a switch cannot happen in the middle of an
     * append.
     */
    private Mutex _lock = new Mutex();
    
    public IndexChangeTracker()
    {
    	this(PrivServer.getWorkingDirectory());
    }
    
    /**
     * Starts on queue 1; clear truncates queue 1 and clearSentQueue the other file, queue 2, so
     * records left by an earlier run are discarded.
     */
    public IndexChangeTracker(String cacheDirectory)
    {
    	 logger.setLevel(Level.DEBUG);
    	_cacheDirectory = cacheDirectory;
    	_ICTFileName = _cacheDirectory + File.separator + _name1;
        clear();
        clearSentQueue();
        logger.debug("Writing server changes to " + _ICTFileName);
            
    }

    public void add(Document d)
    {
        writeDoc(new IndexChangeDocument(ADD,d,new Date()));
    }

    public void del(Document d)
    {
        writeDoc(new IndexChangeDocument(DEL,d,new Date()));
    }

    public void del(Term deleteTerm)
    {
        writeDoc(new IndexChangeDocument(DEL,deleteTerm,new Date()));
    }

    public void del(IndexChangeDocument icd)
    {
        writeDoc(icd);
    }
    
    public void add(IndexChangeDocument icd)
    {
        writeDoc(icd);
    }

    /**
     * If the wait for the Mutex is interrupted, the record is not written and only a debug line
     * remains; the flag limits release to a successful acquire.
     */
    private void writeDoc(IndexChangeDocument icd)
    {
        boolean locked = false;
        try	
        {
            _lock.acquire();
            locked = true;
            internalWriteDoc(_ICTFileName,icd);
        }
        catch (InterruptedException ie)
        {
            logger.debug("Interrupted exception writing document "+ ie);
        }
        finally
        {
            if (locked)
                _lock.release();
        }
    }

    /**
     * Each record opens, appends and closes the file, so nothing stays buffered between calls; the
     * whole queue is then read back and logged, so every write costs a full read.
     */
    private void internalWriteDoc(String fileName,IndexChangeDocument icd)
    {
        try
        {
            // append 
            ObjectOutputStream oos = appendableObjectOutputStream(new File(fileName));
            oos.writeObject(icd);
    
            oos.flush();
            oos.close();
            
            System.out.println("\n\n\nContents of Queue:");
            showQueue(fileName);
         }
        catch(FileNotFoundException fe)
        {
            logger.debug("Could not find the file " + fileName,fe);
        }
        catch(IOException ie)
        {
        	logger.debug("IO exception opening file " + fileName,ie);
        }
        
    }

    /**
     * Append mode creates a missing file and keeps existing bytes, so the length test still tells
     * whether a header was written. The first record gets the normal stream header; later ones use
     * a stream whose writeStreamHeader calls reset() instead, so the file reads as one stream. A
     * second header mid-file would make ObjectInputStream fail on the next record.
     */
    public ObjectOutputStream appendableObjectOutputStream(File f) throws IOException
    {
        OutputStream os = new FileOutputStream(f,true);
        final boolean fileExists = f.exists() && f.length() > 0;
        if(fileExists)
        {
            return new ObjectOutputStream(os)
            {
                protected void writeStreamHeader() throws IOException
                {
                    reset();
                }
            };
        }
        else
        {
            return new ObjectOutputStream(os);
        }
    }
    

    /**
     * Returns the file that has been collecting changes and, within the same lock hold, points
     * writes at the other, so the returned file gets no more records. If interrupted while
     * waiting, returns "" and does not switch.
     */
    public String getSendFileAndSwitch()
    {
        String name = "";
        boolean locked = false;
        try
        {
            // Acquire lock
            _lock.acquire();
            locked = true;
            name = getCurrentQueueName();
            switchQueues();
        }
        catch (InterruptedException ie)
        {
            logger.debug(" Interrupted exception on getfilenamefor transfer",ie);
        }
        finally
        {
            if (locked)
                _lock.release();
        }
        return name;
    }

    /**
     * Flips both fields together, queue 1 to queue 2 or back.
     */
    private void switchQueues()
    {
        if (_using1)
        {
            _ICTFileName  = _cacheDirectory + File.separator + _name2;
            _using1 = false;
        }
        else
        {
            _ICTFileName  = _cacheDirectory + File.separator + _name1;;
            _using1 = true;
        }
    }

    /**
     * Does not replay either file; it asks CMIndex._isf, when there is a feed, for a full index
     * send instead.
     */
    public void recoverFromSendError()
    {
        if (CMIndex._isf != null)
            CMIndex._isf.sendFullIndex();
    }

    /**
     * Opening without append mode truncates whichever file is not being written; after
     * getSendFileAndSwitch that is the batch just handed off. Returns false if it cannot be
     * opened.
     */
    public boolean clearSentQueue()
    {
        File f = getOtherQueue();
        try
        {
            FileOutputStream fos = new FileOutputStream(f);
            fos.close();
            return true;
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
            return false;
        }

    }

    private File getOtherQueue()
    {
        File f;
        
        if (_using1)
            f = new File(_cacheDirectory + File.separator +  _name2);
        else
            f = new File(_cacheDirectory + File.separator + _name1);
        return f;
    }

    public String getCurrentQueueName()
    {
        return(_ICTFileName);
    }

    /**
     * Truncates the file currently receiving changes; true on success.
     */
    public boolean clear()
    {		
        File f = new File(_ICTFileName);
        try
        {
            FileOutputStream fos = new FileOutputStream(f);
            fos.close();
            return true;
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
            return false;
        }
		 	 
    }

    /**
     * An ObjectOutputStream variant that writes no header at all.
     */
    private class NoHeaderOutputStream extends ObjectOutputStream
    {
        public NoHeaderOutputStream(OutputStream os) throws IOException
        {
            super(os);
        }
        protected void writeStreamHeader() throws IOException
        {
            return;
        }
    }

    public void showQueue()
    {
        showQueue(getCurrentQueueName());
    }
    
    /**
     * Reads until the file stream reports no bytes left, counting ADD and DEL records. A
     * zero-length file makes the ObjectInputStream constructor throw, which the IOException branch
     * logs as empty.
     */
    public void showQueue(String queueName)
    {
    	try{
	    	FileInputStream fis = new FileInputStream(queueName);
	        ObjectInputStream ois = new ObjectInputStream(fis);
	        
	    	int added = 0;
	    	int deleted = 0;
	    	while (fis.available() > 0)
	    	{
	    		IndexChangeDocument icd = (IndexChangeDocument)ois.readObject();
	    		
	    		if (icd.getOperation().equals(IndexChangeTracker.ADD))
	    		{
	    			logger.debug("Change operation is ADD");
	    			
	    			added++;
	    			
	    			Document d = icd.getDoc();
	    			
	    			String id = d.get("rid");
	    			String title = d.get("title");
	    			logger.debug("read in " + icd.getOperation() + "id = " + id + " and title = " + title + " time " + DateFormat.getDateTimeInstance().format(icd.getTime()));
	    			
	    		}
	    		else if (icd.getOperation().equals(IndexChangeTracker.DEL))
	    		{
	    			logger.debug("Change operation is DEL");
	    			
	    			deleted++;
	    			
	    			
	    			Term t = icd.getSearch();
	    			String termString = "searchTerm";
	    			// Records without a search term log the placeholder "searchTerm".
	    			if (t != null)
	    				termString = t.text();
	    			logger.debug("read in " + icd.getOperation() + " isSearch = " + icd.isSearch() + " and term = " + termString + " time " + DateFormat.getDateTimeInstance().format(icd.getTime()));
	    		}
	    		else if (icd.getOperation().equals(IndexChangeTracker.MACL))
	    			logger.debug("Change operation is MACL");
	    		else
	    			logger.debug("Unknown operation: " + icd.getOperation());
	    	}
	    	
	    	ois.close();
	    	logger.debug("added " + added + " and deleted " + deleted);
	    	
    	} catch(FileNotFoundException fe)
		{
			logger.debug("file " + queueName + " is empty.");
		}
    	catch(IOException ie)
		{
			logger.debug("File " + queueName + " is empty.");
		}
    	catch(ClassNotFoundException cnf)
    	{
    		logger.debug("could not find the document class stored on disk ",cnf);
    	}
    }
    
    /**
     * Ten records go to queue 1: even i adds documents 0, 2, 4, 6, 8 and odd i deletes by term,
     * five each. The first switch hands off queue 1, so d10 and d11 land in queue 2. The second
     * switch hands off queue 2 and returns writes to queue 1; clearSentQueue empties queue 2, and
     * d12 and d13 join the ten still in queue 1, so the last listing shows 12 records and queue 2
     * empty.
     */
    public static void main(String args[])
    {
    	IndexChangeTracker queue = new IndexChangeTracker(".");
    	
        int added= 0;
        int deleted = 0;
        for (int i = 0; i < 10; i++)
        {
        	Document d = new Document();
        	d.add( new Field("id",""+i, Field.Store.YES, Field.Index.TOKENIZED));
        	d.add( new Field("f","asdf"+i, Field.Store.YES, Field.Index.TOKENIZED));
        	if (i % 2 == 0)
        	{
        		added++;
        		queue.add(d);
        	}
        	else
        	{
        		deleted++;
        		queue.del(new Term("words","delterm" + i));
        	}
        }
        
        logger.debug("added " + added + " docs and deleted " + deleted + " docs");
        logger.debug("Startup");
        logger.debug("queueu1 is ");
        queue.showQueue(queue.getCurrentQueueName());
        logger.debug("queue2 is ");
        // getName gives only the bare file name, which names the same file here because the cache
        // directory is ".".
        queue.showQueue(queue.getOtherQueue().getName());
        
        logger.debug("pretending to send " + queue.getCurrentQueueName());
        
        String sendfile = queue.getSendFileAndSwitch();
        
        logger.debug("Sending ");
        queue.showQueue(sendfile);
       
    	Document d10 = new Document();
    	d10.add( new Field("id","10", Field.Store.YES, Field.Index.TOKENIZED));
    	d10.add( new Field("f","asdf"+10, Field.Store.YES, Field.Index.TOKENIZED));
        queue.add(d10);

    	Document d11 = new Document();
    	d11.add( new Field("id","11", Field.Store.YES, Field.Index.TOKENIZED));
    	d11.add( new Field("f","asdf"+11, Field.Store.YES, Field.Index.TOKENIZED));
        queue.add(d11);
        
        logger.debug("queueu1 is " + queue.getCurrentQueueName());
        queue.showQueue(queue.getCurrentQueueName());
        logger.debug("queue2 is " + queue.getOtherQueue().getName());
        queue.showQueue(queue.getOtherQueue().getName());
        
        queue.recoverFromSendError();
        
        logger.debug("Recover from error");
        logger.debug("queueu1 is " + queue.getCurrentQueueName());
        queue.showQueue(queue.getCurrentQueueName());
        logger.debug("queue2 is " + queue.getOtherQueue().getName());
        queue.showQueue(queue.getOtherQueue().getName());
        
        logger.debug("Sending file " + queue.getSendFileAndSwitch());
        
        logger.debug("Send the queue");
        queue.clearSentQueue();
        
        Document d12 = new Document();
    	d12.add( new Field("id","12", Field.Store.YES, Field.Index.TOKENIZED));
    	d12.add( new Field("f","asdf"+12, Field.Store.YES, Field.Index.TOKENIZED));
        queue.add(d12);

    	Document d13 = new Document();
    	d13.add( new Field("id","13", Field.Store.YES, Field.Index.TOKENIZED));
    	d13.add( new Field("f","asdf"+13, Field.Store.YES, Field.Index.TOKENIZED));
        queue.add(d13);
        
        logger.debug("queue1 is " + queue.getCurrentQueueName());
        queue.showQueue(queue.getCurrentQueueName());
        logger.debug("queue2 is " + queue.getOtherQueue().getName());
        queue.showQueue(queue.getOtherQueue().getName());
	
    }
}
