package nlk.indexer;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.DefaultSimilarity;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Similarity;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class BaseIndex {
    
   /** Embedded logger */
   private Logger logger = Logger.getLogger(BaseIndex.class);
    
   /**
	 * Vector of listeners for the index.  
	 */
	private Vector<BaseIndexListener> _listeners = new Vector<BaseIndexListener>();
	
	/**
	 * Analyzer
	 */
	private Analyzer _analyzer = null;
	
	/**
	 * Similarity
	 */
	private Similarity _similarity = null;
	
	protected boolean _initialized = false;
	
	/**
	 * Status of the index. 
	 */
	private boolean _ready = false;
	
	/**
	 * Number of documents added since creation.
	 */
	private int _numAdded = 0;
	
	protected int _optimizeLimit = 2500;
		
	protected int _numDeletions = 0;
	
	protected boolean _initializationPresent = false;
	protected int numResAdded = 0;
	protected int numHtmlAdded = 0;
	protected int _totalResources = 0;
	protected int _totalHTMLResources = 0;
	protected int _numCompleted = 0;
	protected boolean _cancelJob = false;
	public boolean reset = false;
	
	/** Manages locking of the index.  */
    private final ReadWriteLock fReadWriteLock = new WriterPreferenceReadWriteLock();
    
    private final Object _sLock = new Object();
    
    /** Guards creation of the IndexWriter */
    private final Object _lock = new Object();    
	   	
	/**
	 *  Filesystem location of the index.
	 */
	private String _indexFileName = "BaseIndex.luc";
	
	/**
	 * Index directory.
	 */
	private Directory _indexDirectory = null;
	
	/**
	 * Index searcher.
	 */
	private IndexSearcher _indexSearcher;
	
	/**
	 * Index writer.
	 */
	private IndexWriter _indexWriter = null;
	
	/**
	 * Whether the IndexSearcher needs to be re-inited due to a deletion or a new writer.
	 */
	private boolean _indexSearcherNeedsInit = true;
	
	/**
	 * Constructor.  Defaults at BaseIndex.luc, standard analyzer,
	 * and default similarity.
	 */
	public BaseIndex() {
	   this("BaseIndex.luc");
	}

	/**
	 * Constructor with filename parameter.
	 * Defaults at standard analyzer and default similarity,
	 * and opens an existing index if there is one.
	 */
	public BaseIndex(String indexFileName) {
	  this(indexFileName, false);
	}

	/**
	 * Constructor with filename parameter.
	 * Defaults at standard analyzer and default similarity.
	 * If create is true, then the index is recreated
	 * from scratch.
	 */
	public BaseIndex(String indexFileName, boolean create) {
		this(indexFileName, create, new StandardAnalyzer(), new DefaultSimilarity());
	}
	
	/**
	 * Constructor with filename, analyzer and similarity.
	 * If create is true, then the index is recreated
	 * from scratch.
	 */
	public BaseIndex(String indexFileName, boolean create, Analyzer analyzer, Similarity similarity) {
	  logger.setLevel(Level.DEBUG);
	  _indexFileName = indexFileName;
	  _analyzer = analyzer;
	  _similarity = similarity;	  
	  
	  openIndex(create);
	}
	
	/**
	 * Closes any open IndexWriter and (re)creates the
	 * IndexSearcher when it is missing or out of date.
	 * 
	 * @return the IndexSearcher, or null on error
	 */
	private IndexSearcher getIndexSearcher() {	
     
	   try {
            // Searching runs under the exclusive write lock because the shared writer is closed
            // and the searcher replaced here; a read lock would let writeIndex reuse the writer
            // while it is being closed.
            startWrite();
		    
			boolean wasWriterOpen = false;
			
			try {
				// Some other thread may be using the writer. Have to close it or can't search it
				if (_indexWriter != null) {
					wasWriterOpen = true;
				    _indexWriter.close();
				    _indexWriter = null;
				}
			} catch (NullPointerException e) {
				// Index writer hasn't been created.  This is ok. 
			} catch (IOException e) { 
				System.out.println("IOException closing indexwriter");
				e.printStackTrace();
			}
			
		    // Only reinitialize if there's been a change made.  Otherwise waste of time.
		    if (_indexSearcher == null || wasWriterOpen || _indexSearcherNeedsInit) {
		    	if (_indexSearcher != null) {
		    	   _indexSearcher.close();
		    	}
           
		    	_indexSearcher = null;
		    	
             logger.debug("Indexsearcher is null, going to create it");    
             
             try {
                _indexSearcher = new IndexSearcher(_indexDirectory);
              
                if (_similarity != null) {
                  _indexSearcher.setSimilarity(_similarity);
                }
           
                // The flag is cleared only on success, so a failed open is retried on the next
                // call.
                _indexSearcherNeedsInit = false;
            
             } catch (IOException e) {
                logger.debug("Could not open the indexsearcher");
                e.printStackTrace();
             } 
         
		    }
		    
		    return _indexSearcher;
	   } catch (DataAccessException e) {
		   e.printStackTrace();
		   return null;
	   } catch (IOException e) {
		   System.out.println("Error closing index searcher");
		   e.printStackTrace();
		   return null;
	   } finally {
		   // Runs on every return path, including the early null returns, so the write lock is
		   // never left held.
		   finishWrite();
	   }
	}
	
	/**
	 * Create the indexwriter if necessary.
	 */
	protected void getIndexWriter() {
		// Double-checked creation: the second null test inside _lock stops two reader threads from
		// both opening a writer.
		if ( _indexWriter == null ) {
         logger.debug("IndexWriter is null, going to create it.");    
         
			synchronized ( _lock ) {
				if (_indexWriter == null) {
					try {
                  System.out.println("Directory is " + _indexDirectory.toString());
						_indexWriter = new IndexWriter(_indexDirectory, _analyzer, false);
						_indexWriter.setSimilarity(_similarity);
						// A new writer means the open searcher may be stale, so the next search
						// must rebuild it.
						_indexSearcherNeedsInit = true;
						logger.debug("Created the IndexWriter.");
					} catch (IOException e) {
						logger.debug("BaseIndex::getIndexWriter error opening index " + e);
					}
				}
			}
		}
	}
	
   /**
    * Add BaseIndexListener.
    * 
    * @param listener 
    */
   public void addListener(BaseIndexListener listener) {
      _listeners.add(listener);
   }
	
   /**
    * Notify observers after a document is added.
    * Calls back to documentAdded(String, IndexChangeDocument) method
    * on each BaseIndexListener.
    * 
    * @param document IndexChangeDocument
    */
   private void notifyDocumentAdded(IndexChangeDocument document) {
      Enumeration<BaseIndexListener> enumeration = _listeners.elements();
      
      while (enumeration.hasMoreElements()) {
         enumeration.nextElement().documentAdded(getIndexFileName(), document);
      }
   }
   
   /**
    * Notify observers after a document is deleted.
    * Calls back to documentDeleted(String, IndexChangeDocument) method
    * on each BaseIndexListener.
    * 
    * @param document IndexChangeDocument
    */
   private void notifyDocumentDeleted(IndexChangeDocument document) {
      Enumeration<BaseIndexListener> enumeration = _listeners.elements();
      
      while (enumeration.hasMoreElements()) {
         enumeration.nextElement().documentDeleted(getIndexFileName(), document);
      }      
   }   
   
   /**
    * Notify index is ready (or not). 
    */
   private void notifyIndexReady() {
      Enumeration<BaseIndexListener> enumeration = _listeners.elements();
      
      while (enumeration.hasMoreElements()) {
         enumeration.nextElement().indexReady(getIndexFileName());
      }
   }
   
   
   
	/**
	 * Getter for Analyzer.
	 */
	public Analyzer getAnalyzer() {
	  return _analyzer;
	}
	
	/**
	 * Set the default Analyzer.
	 * @param analyzer
	 */
	public void setAnalyzer(Analyzer analyzer) {
	  _analyzer = analyzer;
	}
	
	/**
	 * Getter for Similarity.
	 */
	public Similarity getSimilarity() {
	  return _similarity;   
	}
	
	/**
	 * Set the default Similarity.
	 * @param similarity
	 */
	public void setSimilarity(Similarity similarity) {
	  _similarity = similarity;
	}
					
	/**
	 * Sets the index directory to a FSDirectory object and opens an IndexWriter on it,
	 * creating the index if it doesn't exist or create is true.
	 */
	private void getIndexDirectory(boolean create) throws IOException {
	  
     // An existing index is opened and kept unless create is true; otherwise the directory is
     // wiped and a new empty index made.
     if (new File(_indexFileName).exists() && !create) {
        _indexDirectory = FSDirectory.getDirectory(_indexFileName, false);   
        // Clears a leftover lock file in the index directory before the writer takes the lock.
        IndexReader.unlock(_indexDirectory);
        _indexWriter = new IndexWriter(_indexDirectory, _analyzer, false);
     } else {        
        _indexDirectory = FSDirectory.getDirectory(_indexFileName, true);  
        _indexWriter = new IndexWriter(_indexDirectory, _analyzer, true);  
     }

     logger.debug("After reset Set indexDirectory " + (_indexDirectory == null));
	}

	/**
	 * Closes the index writer and searcher.
	 */
	public void closeIndex() {
	   try {
	      if (_indexWriter != null) {
     	     _indexWriter.close();
	      }	   
	   
	      if (_indexSearcher != null) {
             _indexSearcher.close();
	      }
	   } catch (Exception e) {
         System.out.println("Exception closing index on reset");
	   } finally {
		   // Helps with garbage collection
		   _indexWriter = null;
		   _indexSearcher = null;
	   }
	}

   /**
    * Opens the index directory 
    */
   private void openIndex(boolean create) {
      try {
         getIndexDirectory(create);         
         
         // Set only when the directory and writer opened; after an IOException the index stays not
         // ready and _indexDirectory may be null.
         setReady(true);
      } catch (IOException e) {
         System.out.println("IOException getting the index directory.  Bad error " + e);
         e.printStackTrace();
      }
   }
   
	/**
	 * Gets the parent directory of the index 
	 */
	public String getIndexDir() {
		// Throws when the file name holds no separator, since lastIndexOf returns -1.
		return _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator));
    }
    
   /**
    * Getter for index file name 
    */
   public String getIndexFileName() {
      return _indexFileName;
   }
    
	/**
	 * Deletes the files inside the index directory.
	 */
	public void removeIndexDirs() {
	    File file = new File(_indexFileName);    
	    if (file.exists()) {
	        try {
	            File[] files = file.listFiles();
	            // listFiles gives null when the path is not a directory; the exception that
	            // follows is swallowed.
	            for (int i=0; i<files.length; i++) {
	                files[i].delete();
	            }   
	        } catch (Exception e) {}
	    }
	}
      
   /**
    * Reset the index with a new Analyzer and Similarity. Constructs a new IndexWriter with
    * the specified analyzer and similarity, then closes it - effectively resetting the index. 
    */
   public void reset(Analyzer analyzer, Similarity similarity) {
      logger.debug("\n\n++++++++++ Resetting the Index +++++++++\n\n");

      IndexWriter writer = null;

      try {
         // The open writer is closed first, so the new one can take the index's lock; the next
         // write opens the field writer again.
         closeIndex();
         // Writes the new empty index through a separate writer on the file name; the fields
         // _analyzer and _similarity stay unchanged.
         writer = new IndexWriter(_indexFileName, analyzer, true);
         writer.setSimilarity(similarity);
      } catch (IOException e) {
         System.out.println("Trying to reset the index and got an error: " + e);
      } finally {
         if(writer != null) {
            try {writer.close();} catch (Exception e) {}
         }
      }

      // Listeners are told the index is not ready after a reset.
      setReady(false);
   }
   
   /**
    * Write a single document in the current thread. 
    * 
    * @param document
    */
   public void writeIndex(Document document) {
      
      try {
         // Adds only take the shared read lock, so several threads may call updateDocument on one
         // writer at once, while anything that closes the writer must hold the write lock.
         startRead();
         
         if (document != null) {              
            getIndexWriter();
               
            // Use update instead of add to replace old document 
            _indexWriter.updateDocument(new Term("rid", CMIndex.generateUniqueKey(document)), document, new CMapAnalyzer());             
            notifyDocumentAdded(new IndexChangeDocument("add", document, new Date()));
         } else {
            System.out.println("Document to be added was null. Nothing written.");
         }
                  
      } catch (IOException e) {
         System.out.println("Error opening indexwriter file: " + e);
      } catch (DataAccessException e) {
         e.printStackTrace();
      } finally {
      	try {
            finishRead();
         } catch (Exception e) {
            System.out.println("Exception trying to close index after addition" + e);
            e.printStackTrace();
         }
      }
   }
            

	/**
    * Vector to be indexed. Each element of the vector
    * should be a lucene Document.
    */
    public void writeIndex(Vector v) {
     
      logger.debug(" In writeIndex (Vector)");
      
      try {
         startRead();
           
         logger.debug("Adding " + v.size() + " documents ");
         // Tracks how many documents this call added, for the debug count.
         int pre = _numAdded;

         getIndexWriter();           
            
         Enumeration i = v.elements();

         while (i.hasMoreElements()) {
            Document doc = (Document) i.nextElement();
            
            // Use update instead of add to replace old document 
            _indexWriter.updateDocument(new Term("rid", CMIndex.generateUniqueKey(doc)), doc, new CMapAnalyzer());                          
            
            // Only this batch path counts in _numAdded; single-document writes do not.
            _numAdded++;  
            notifyDocumentAdded(new IndexChangeDocument("add", doc, new Date()));
         }
            

         logger.debug("added " + (_numAdded - pre) + " docs to the index");            

      } catch (IOException e) {
         logger.debug("Error adding multiple documents: " + e);               
      } catch (DataAccessException e) {
         e.printStackTrace();
      } finally {
      	try {
            finishRead();
         } catch (Exception e) {
         	logger.debug("Exception trying to close indexwriter in writeIndex " + e);
         }
      }
   }

	/**
	 * Call that performs optimization on the index.
	 */
	 public void optimize() {
		try {
			startWrite();
				
			logger.debug("Starting optimize of index.");
				
			try {
				getIndexWriter();
				_indexWriter.optimize();
				logger.debug("Done optimizing index.");
			} catch (IOException e) {
				System.out.println("Error optimizing indexwriter file: " + e);
			}
	    } catch (DataAccessException e) {
	    	System.out.println("Couldn't access write lock, so skipping optimize" + e);
	    	e.printStackTrace();
	    } finally {
	    	finishWrite();
	    }
	 }
	 
		/**
		 * Convert search results to vector
		 * @param hits list of Hits
		 * @return Vector of Strings with the hits.
		 */
		private Vector hitsToVector(Hits hits) {
		   Vector<String> resultVector = new Vector<String>();   
		   for (int i = 0; i < hits.length(); i++) {
			   try {
			       resultVector.add(hits.doc(i).toString());
			   } catch (IOException e) {
				   e.printStackTrace();
			   }
		   }	 
		   return resultVector;   
		}
	
	/**
	 * Returns the documents that match the given term.
    * 
    * @param term Term to search for.
    * @return Vector match documents or null if none matching
	 */
	public Vector findDocument(Term term) {
	   
	   try {
          // The searcher is refreshed before the read lock is taken, because getIndexSearcher
          // needs the write lock and the lock holds no upgrade from read to write.
          getIndexSearcher();
          startRead();
         
          if (_indexSearcher == null) {
        	  return null;
          }
          
          Hits hits = _indexSearcher.search(new TermQuery(term));
          
          if ((hits == null) || (hits.length() == 0)) {
             return null;
          }
     
          return hitsToVector(hits);       
	   } catch (IOException e) {
	       System.out.println("CMQuery::IO exception getting hits in findDocument(Term t) " + term.toString() + " " + e);
	       e.printStackTrace();
           return null;  
	   } catch (DataAccessException e) {
		   e.printStackTrace();
		   return null;
	   } finally {
		   // Also runs when startRead throws, which would release a read lock this thread never
		   // acquired.
		   finishRead();
	   }
	}
	
	/**
	 * Delete the documents matching a term.
	 */
	public void delete(Term term) {	
      	// make sure the document exists before deleting
		if (findDocument(term) != null) {
			try {
                startWrite();
               
			    try {
			    	// If the indexwriter is open, the 
			    	// indexreader can't be created.
			        if (_indexWriter != null) {
				       _indexWriter.close();   
				       _indexWriter = null;
			        } 
			    } catch(NullPointerException e) {
			    	// indexwriter hasn't been opened, that's ok. 
			    }

				// Deletion goes through an IndexReader, which cannot run while the writer is open,
				// so the writer is closed just above.
				IndexReader ir = IndexReader.open(_indexDirectory);
				int numDocsRemoved = ir.deleteDocuments(term); 		
				notifyDocumentDeleted(new IndexChangeDocument("del", term, new Date(), numDocsRemoved));
	   
				ir.close();
            
                logger.debug("Updated indexreader, shouldn't search before reinitializing IndexSearcher");
                // The searcher still shows deleted documents until it is rebuilt, so the next
                // search reopens it.
                _indexSearcherNeedsInit = true;
            
			} catch (IOException e) {
			    System.out.println("BaseIndex::delete::IO exception : " + e);
			    e.printStackTrace();
			} catch (DataAccessException e) {
				e.printStackTrace();
			} finally {
				finishWrite();
			}
		}
	}
	
	/**
	 * Dumps the whole index to the debug log
	 * to double-check the index contents. 
	 */
	public void dumpIndex() {
		IndexReader reader = null;
		
		try {
			reader = IndexReader.open(_indexDirectory);	
			
			for (int i = 0; i < reader.maxDoc(); i++) {
				if (!reader.isDeleted(i)) {
					Document doc = reader.document(i);
					System.out.println();
                    String title = doc.get("title");
                    
                    logger.debug("\n*********************************\nDocument " + i + " title " + title );
                       
                    String newStr = doc.toString();    
                    StringBuffer stringBuffer = new StringBuffer(newStr);
                       
                    // find all occurances of "<" 
                    int index = newStr.indexOf("<");
                    // Counts the newlines already put in, since each insertion moves later
                    // positions in the buffer by one.
                    int offset = 0;
                       
                    // A "<" at position 0 ends the loop, so the first field gets no newline before
                    // it.
                    while(index > 0) {
                  	  // insert a newline before the field
                  	  stringBuffer.insert(index + offset, "\n");
                  	  offset ++;
                  	  // Example: with "<" at 5 and 12, the first newline goes in at 5, offset
                  	  // becomes 1, and the search resumes from position 7.
                  	  index = newStr.indexOf("<",index + offset + 1);
                    }
                              
                    logger.debug(stringBuffer);
				}
			}
		} catch (Exception e) {
			System.out.println("Had an exception dumping index " + e);
		} finally {
			// IndexReaders always have to be closed.
		    try {
		        // If open failed, reader is null and this throws; the exception is caught and
		        // logged.
		        reader.close();
		    } catch (Exception e) {
		    	System.out.println("Had an exception dumping index " + e);
		    }
		}
	}
	
	/**
	 * Returns the status of the index. 
	 * @return boolean, true if ready, false if not
	 */
	public boolean isReady() {
		if(_ready) {
		  logger.debug("Index is ready");    
		} else {
		  logger.debug("Index is not ready");   
		}
	 
		return _ready;
	}
	
	/**
	 * Sets the ready state for the index.
	 */
	public void setReady(boolean ready) {	
	  logger.debug("Setting BaseIndex ready = " + ready);
	  _ready = ready;
	  notifyIndexReady();
	}
	
	public void closeSearcher() {
		try {
		  // Throws NullPointerException if no searcher is open; only IOException is caught.
		  _indexSearcher.close( );
		  _indexSearcher = null;
		} catch(IOException e) {
          logger.debug("Error closing indexsearcher " + e);
          e.printStackTrace();
		}
	}
	
    /**
    * Whether this index needs locking.
    * Returns true by default.
    * @return boolean True if data needs to be locked and synched
    */
    public boolean requiresLocking(){
    	// Subclasses may return false to make every start and finish call skip locking.
    	return true;
    }

    /**
    * Request a non exclusive read lock.
    * Multiple threads can obtain read locks concurrently.
    * @throws DataAccessException If a read lock cannot be acquired.
    */
    public void startRead() throws DataAccessException {
        // Writer preference: once a writer waits, new readers block until it is done.
        if( requiresLocking() ) {
            try {
                fReadWriteLock.readLock().acquire();
            } catch( InterruptedException e ) {
                throw new DataAccessException( "Custom cache cannot acquire read lock.", e );
            }
        }
    }
   
    /** Release the non exclusive read lock. */
    public void finishRead() {
        if( requiresLocking() ) {
            fReadWriteLock.readLock().release();
        }
    }
   
    /**
    * Request an exclusive write lock for the entire index.
    * Only one thread can obtain a write lock.
    * Threads cannot obtain read or write locks
    * when another thread has a write lock on it.
    * @throws DataAccessException If a write lock cannot be acquired.
    */
    public void startWrite() throws DataAccessException {
        if( requiresLocking() ) {
            try {
                fReadWriteLock.writeLock().acquire();
            } catch( InterruptedException e ) {
                throw new DataAccessException( "Custom cache cannot acquire write lock.", e );
            }
        }
    }

    /** Release the exclusive write lock. */
    public void finishWrite() {
        if( requiresLocking() ) {
            fReadWriteLock.writeLock().release();
        }
    }	
    
    /**
     * Exercises concurrent additions, deletions and searches on a test index.
     */
    public static void main(String[] args) {
    	final BaseIndex bi = new BaseIndex("baseIndex");
   
    	PooledExecutor adders = new PooledExecutor(new LinkedQueue(), 5);
    	PooledExecutor deleters = new PooledExecutor(new LinkedQueue(), 5);
    	
    	bi.addListener(new BaseIndexListener() {
             public void documentAdded(String indexName, IndexChangeDocument document) {
            	 System.out.println(indexName + " added " + document);
             }

             public void documentDeleted(String indexName, IndexChangeDocument document) {
            	 System.out.println(indexName + " deleted " + document);
             }

             public void indexReady(String indexName) {
            	 System.out.println(indexName + " BaseIndex.indexReady");
             }
    	});
    	
    	int count = 0;
    	int toAdd = 2000;
    	// Odd-numbered tasks search for ids below half; even ones delete ids from half up, so
    	// searches and deletes hit different documents.
    	int toDelete = toAdd / 2; 
    	
    	Date startDate = new Date();
    	for (int a=0; a<toAdd; a++) {
    	   final int id = a;
    	   try {
    	       adders.execute(new Runnable() {
    	    	   public void run() {
    	    		   Document d = new Document();
    	    		   d.add(new Field("id", "" + id, Field.Store.YES, Field.Index.TOKENIZED));
    	    		   d.add(new Field("f", "asdf" + id, Field.Store.YES, Field.Index.TOKENIZED));
    	    		   d.add(new Field("rid", "" + id, Field.Store.YES, Field.Index.UN_TOKENIZED)); // writeIndex's key
    	    		   bi.writeIndex(d);   
    	    	   }
    	       });
    	   } catch (InterruptedException e) {
    		   e.printStackTrace();
    	   }
    	}
    	// the searches and deletes below look for added documents, so the adds finish first
    	adders.shutdownAfterProcessingCurrentlyQueuedTasks();
    	try {
    		adders.awaitTerminationAfterShutdown();
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}
    	
    	for (int a=0; a<toDelete; a++) {
     	   final int idToFind = a;
     	   final int idToDelete = a+toDelete;
     	   try {
     		   if ((a % 2) == 0) {
     	          deleters.execute(new Runnable() {
     	    	         public void run() {    		
     	    		         bi.delete(new Term("id", ""+idToDelete)); 
     	    	         }
     	          });
     		   } else {
       	          deleters.execute(new Runnable() {
   	    	         public void run() {
   	    	        	 Vector v = bi.findDocument(new Term("id", ""+idToFind));
   	    	        	 System.out.println("Found " + v.size() + " docs matching id " + idToFind);
   	    	         }
       	          });
     		   }
     	   } catch (InterruptedException e) {
     		   e.printStackTrace();
     	   }
    	}
    	
    	
    		
    	System.out.println("Sending shutdown signal");
    	// Queued tasks still run before the pools stop, so every add and delete finishes.
    	adders.shutdownAfterProcessingCurrentlyQueuedTasks(); 
    	deleters.shutdownAfterProcessingCurrentlyQueuedTasks();
    	try {
    		System.out.println("Awaiting shutdown");
    		adders.awaitTerminationAfterShutdown();
    		deleters.awaitTerminationAfterShutdown();
    		System.out.println("Done.");
		} catch (InterruptedException e) {
			System.out.println("Interrupted wait for queue to exit");
			e.printStackTrace();
		}
		
		Date stopDate = new Date();
		long elapsed = stopDate.getTime() - startDate.getTime();
		System.out.println("Elapsed time is " + (elapsed/(1000.0*60.0)) + " minutes.");
		
		IndexStatistics istats = new IndexStatistics("baseIndex");
		try {
			istats.gatherStatistics(false);
		} catch (IndexCorruptEvt e) {
			e.printStackTrace();
		}
		System.out.println(istats.report());
        
    }
}
