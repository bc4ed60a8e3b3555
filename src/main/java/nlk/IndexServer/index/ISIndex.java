package nlk.IndexServer.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Vector;

import nlk.indexer.MasterACL;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Searchable;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

/**
 * The indexes the index server holds: a directory with one subdirectory for
 * each server that sent its index, named after the server id (':' written as
 * 'a'), holding that server's Lucene index files and its MasterACL
 * (macl.obj). Queries search all of them at once.
 */
public class ISIndex {

	private String _dir;
	private ReadWriteLock _lock = new WriterPreferenceReadWriteLock();
	private Updater _updater = new Updater();
	private ISStatistics _iss = new ISStatistics();
	private Hashtable _macls = new Hashtable();

	public ISIndex(String dir) {
		_dir = dir;
	}

	/** Keeps the indexes from being replaced while a query reads them */
	public void getQueryLock() throws InterruptedException {
		_lock.readLock().acquire();
	}

	public void releaseQueryLock() {
		_lock.readLock().release();
	}

	/** Waits until no query reads the indexes and keeps new queries out while they are replaced */
	public void getReplaceLock() throws InterruptedException {
		_lock.writeLock().acquire();
	}

	public void releaseReplaceLock() {
		_lock.writeLock().release();
	}

	public Updater getUpdater() {
		return _updater;
	}

	public ISStatistics getISS() {
		return _iss;
	}

	/** A searcher over every server's index, or null when there is none */
	public MultiSearcher getMS() {
		return _updater.getSearcher();
	}

	/** The MasterACL the server sent with its index, or null */
	public synchronized MasterACL getMACL(String sid) {
		MasterACL macl = (MasterACL) _macls.get(sid);
		if (macl == null) {
			File f = new File(new File(_dir, sid.replace(':', 'a')), "macl.obj");
			if (!f.exists())
				return null;
			try {
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
				macl = (MasterACL) ois.readObject();
				ois.close();
				_macls.put(sid, macl);
			} catch (Exception e) {
				System.out.println("ISIndex: cannot read " + f + ": " + e);
			}
		}
		return macl;
	}

	/**
	 * Opens the searcher over the indexes when it is first used, counts its
	 * users and closes it when the indexes are replaced.
	 */
	public class Updater {
		private MultiSearcher _ms = null;
		private int _users = 0;

		public synchronized void useSearcher() {
			_users++;
		}

		public synchronized void releaseSearcher() {
			_users--;
		}

		/** Closes the searcher and its index files; a later use opens it anew */
		public synchronized void closeSearcher() throws IOException {
			if (_ms != null)
				_ms.close();
			_ms = null;
		}

		synchronized MultiSearcher getSearcher() {
			if (_ms == null) {
				Vector searchers = new Vector();
				File[] subs = new File(_dir).listFiles();
				for (int i = 0; subs != null && i < subs.length; i++) {
					if (subs[i].isDirectory() && IndexReader.indexExists(subs[i])) {
						try {
							searchers.add(new IndexSearcher(subs[i].getPath()));
						} catch (Exception e) {
							System.out.println("ISIndex: cannot open " + subs[i] + ": " + e);
						}
					}
				}
				if (searchers.size() == 0)
					return null;
				try {
					_ms = new MultiSearcher((Searchable[]) searchers.toArray(new Searchable[searchers.size()]));
				} catch (Exception e) {
					System.out.println("ISIndex: cannot open the searcher: " + e);
				}
			}
			return _ms;
		}
	}

	/** Timings of the queries: preparation, transmission and the whole */
	public static class ISStatistics {
		public Stat queryPrep = new Stat();
		public Stat queryTransmission = new Stat();
		public Stat query = new Stat();
	}

	/** A count and average of durations in milliseconds */
	public static class Stat {
		private long _count = 0;
		private long _total = 0;

		public synchronized void update(long ms) {
			_count++;
			_total += ms;
		}
	}
}
