package nlk.indexer;

/**
 * A pool of threads that runs the jobs added to it.
 */
public interface ThreadPool {

	/** Queues a job to be run by one of the pool's threads */
	public void addJob(Runnable job);

	/** true when no job is waiting to be run */
	public boolean poolEmpty();

	/** true when no job is waiting or running */
	public boolean poolReallyEmpty();

	/** Drops the jobs that are still waiting */
	public void clearJobs();

	/** Prints the pool's counters */
	public void getStats();
}
