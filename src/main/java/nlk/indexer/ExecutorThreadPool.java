package nlk.indexer;

import java.util.Enumeration;
import java.util.Vector;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

/**
 * A fixed-size pool that runs a list of jobs; the JobScheduler gives it the
 * jobs, asks it to shut down once they are done and waits until it has.
 */
public class ExecutorThreadPool extends PooledExecutor {

	/**
	 * @param size number of threads
	 * @param keepAlive milliseconds an idle thread is kept
	 */
	public ExecutorThreadPool(int size, int keepAlive) {
		// The queue is unbounded, so execute does not wait for room.
		super(new LinkedQueue(), size);
		// With the minimum equal to the maximum, the pool keeps size threads.
		setMinimumPoolSize(size);
		setKeepAliveTime(keepAlive);
	}

	/** Queues every Runnable of the Vector */
	public void addPendingJobs(Vector jobs) {
		for (Enumeration e = jobs.elements(); e.hasMoreElements();) {
			try {
				execute((Runnable) e.nextElement());
			} catch (InterruptedException ie) {
				// A job refused because of an interrupt is not run; the remaining jobs are still
				// queued.
				ie.printStackTrace();
			}
		}
	}
}
