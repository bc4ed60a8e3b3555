package nlk.code;

/**
 * A task that a progress dialog can stop: the dialog's Cancel button
 * calls cancel() on it.
 */
public interface Cancelable
{
	/**
	 * Asks the task to stop.
	 */
	public void cancel();
}
