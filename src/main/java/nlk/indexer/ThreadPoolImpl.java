/*
 * Runs jobs on a PooledExecutor with an unbounded LinkedQueue, wrapping each job so that counts of
 * waiting, running and finished jobs stay current. poolReallyEmpty reads those counts, so a caller
 * such as MarkEndJob can poll until all work has ended. The counts are guarded by this object's
 * lock.
 */
package nlk.indexer;

import java.util.List;
import java.util.Properties;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

/**
 * ThreadPool on a PooledExecutor. The properties give "maxThreads",
 * "minThreads" and "name" (the threads are named after it).
 */
public class ThreadPoolImpl implements ThreadPool {

	private PooledExecutor _executor;
	private String _name;
	private int _waiting = 0;
	private int _running = 0;
	private int _done = 0;

	public ThreadPoolImpl(Properties props) {
		int max = Integer.parseInt(props.getProperty("maxThreads", "1"));
		int min = Integer.parseInt(props.getProperty("minThreads", "1"));
		_name = props.getProperty("name", "ThreadPool");
		_executor = new PooledExecutor(new LinkedQueue(), max);
		_executor.setMinimumPoolSize(min);
		// Threads are named after the pool plus a running number, for example ThreadPool-0, and
		// are daemons, so they do not keep the JVM alive.
		_executor.setThreadFactory(new ThreadFactory() {
			private int _n = 0;
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, _name + "-" + (_n++));
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void addJob(final Runnable job) {
		synchronized (this) {
			// The job is counted before it is queued, so the wrapper's decrement can never run
			// first.
			_waiting++;
		}
		try {
			_executor.execute(new Runnable() {
				public void run() {
					synchronized (ThreadPoolImpl.this) {
						_waiting--;
						_running++;
					}
					try {
						job.run();
					} finally {
						synchronized (ThreadPoolImpl.this) {
							_running--;
							_done++;
						}
					}
				}
			});
		} catch (InterruptedException ie) {
			synchronized (this) {
				_waiting--;
			}
			ie.printStackTrace();
		}
	}

	public synchronized boolean poolEmpty() {
		return _waiting == 0;
	}

	public synchronized boolean poolReallyEmpty() {
		return _waiting == 0 && _running == 0;
	}

	public void clearJobs() {
		// drain returns the queued wrappers that never started, so their number is taken off
		// _waiting.
		List dropped = _executor.drain();
		synchronized (this) {
			_waiting -= dropped.size();
		}
	}

	public synchronized void getStats() {
		System.out.println("ThreadPool " + _name + ": " + _waiting + " waiting, "
				+ _running + " running, " + _done + " done, "
				+ _executor.getPoolSize() + " threads");
	}
}
