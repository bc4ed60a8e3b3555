/*
 * Runs batches of indexing jobs one after another on a background thread named IndexStartup, each
 * batch on its own ExecutorThreadPool sized from the matching entry of the pool-size array. A
 * batch is drained and its pool shut down before the next batch starts. After the last batch, the
 * index is marked ended, optimized, the change service is told indexing finished, and the index is
 * flagged ready, in that order.
 */
package nlk.indexer;

import java.util.Date;
import java.util.Vector;

import nlk.util.GeneralUtils;

public class JobScheduler extends Thread
{
    private Vector _jobLists = null;
    private int[] _poolSizes = null;
    private int _totalResources = 0;

	/**
	 * poolSizes needs at least one entry per job list; entries are matched by position.
	 */
	public JobScheduler(Vector jobLists, int[] poolSizes)
	{
		super();
		setName("IndexStartup");
		this._jobLists = jobLists;
		this._poolSizes = poolSizes; 
	}

	public void run()
	{
		// create threadPool
		long startTime = (new Date()).getTime();
        ExecutorThreadPool pool;
        Vector jobs;
        int poolSize;
        for (int jobListNum = 0; jobListNum < this._jobLists.size(); jobListNum++)
        {
            poolSize = this._poolSizes[jobListNum];
            pool = new ExecutorThreadPool(poolSize, 10000);
            jobs = (Vector)this._jobLists.elementAt(jobListNum);
			if (jobs.size() > 0)
			{
				GeneralUtils.log((new StringBuilder("\n\nStarting Queue ")).append(jobListNum).append(" with ").append(poolSize).append(" threads and ").append(jobs.size()).append(" elements to process.").toString(), "Indexing Queue (JS)");
				this._totalResources += jobs.size();
				pool.addPendingJobs(jobs);
				pool.shutdownAfterProcessingCurrentlyQueuedTasks();
				// Polls once a second until the pool has terminated after its queued jobs. An
				// interrupt is only printed and the wait goes on, so interrupting this thread does
				// not end the wait.
				do
				{
					if (pool.isTerminatedAfterShutdown())
						break;
					try
					{
						sleep(1000L);
					}
					catch (InterruptedException iex)
					{
						iex.printStackTrace();
					}
				} while (true);
			} else
			{
				System.out.println((new StringBuilder("\n\nSkipping Queue ")).append(jobListNum).append(" with ").append(poolSize).append(" threads and ").append(jobs.size()).append(" elements to process.").toString());
			}
        }
		// These closing steps run even when every list was empty.
		CMIndex.markEnd();
        CMIndex.optimize();
		IndexChangeService.getIndexChangeService().indexerFinished();
		CMIndex.setReady(true);
        // Milliseconds turned into seconds for the rate; e.g. 500 resources in 20.0 seconds are
        // logged as 25.0 res/sec.
        double totalTime = (new Date()).getTime() - startTime;
        totalTime /= 1000.0D;
        GeneralUtils.log((new StringBuilder("INDEXING COMPLETE: it took ")).append(totalTime).append(" seconds for ").append(this._totalResources).append(" resources @ ").append((double)this._totalResources / totalTime).append(" res/sec").toString(), "Indexing Queue (JS)");
	}

}
