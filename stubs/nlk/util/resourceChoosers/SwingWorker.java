// Stand-in for the host program's nlk.util.resourceChoosers.SwingWorker: plain, only the members the modules call.
package nlk.util.resourceChoosers;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event dispatch thread.
 * The value construct() returned is had from getValue().
 */
public abstract class SwingWorker {

	private Object _value;
	private Thread _thread;

	public SwingWorker() {
		final Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};
		_thread = new Thread(new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					SwingUtilities.invokeLater(doFinished);
				}
			}
		}, "SwingWorker");
	}

	/**
	 * The work, done off the event dispatch thread.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread when construct() has returned.
	 */
	public void finished() {
	}

	protected synchronized Object getValue() {
		return _value;
	}

	private synchronized void setValue(Object value) {
		_value = value;
	}

	public void start() {
		_thread.start();
	}
}
