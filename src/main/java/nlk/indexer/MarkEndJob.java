package nlk.indexer;

/**
 * The job that ends an indexing run: it waits until the given pools (if any)
 * have run all their jobs, then removes the start marker, optimizes the index,
 * tells the IndexChangeService and marks the index ready.
 */
public class MarkEndJob implements Runnable {

	private String _name;
	private ThreadPool _pool;
	private ThreadPool _htmlPool;

	public MarkEndJob(String name, Object pool, Object htmlPool) {
		_name = name;
		_pool = (ThreadPool) pool;
		_htmlPool = (ThreadPool) htmlPool;
	}

	public void run() {
		// Polls once a second. poolReallyEmpty also counts running jobs, so the end steps wait
		// until the last job has finished, not just until the queues are empty.
		while ((_pool != null && !_pool.poolReallyEmpty())
				|| (_htmlPool != null && !_htmlPool.poolReallyEmpty())) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				// An interrupt abandons the run: the start marker stays and the index is not
				// marked ready.
				return;
			}
		}
		System.out.println("MarkEndJob::" + _name + ": indexing ended");
		CMIndex.markEnd();
		CMIndex.optimize();
		IndexChangeService.getIndexChangeService().indexerFinished();
		CMIndex.setReady(true);
	}
}
