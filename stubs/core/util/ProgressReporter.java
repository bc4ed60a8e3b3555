// Stand-in for the host program's core.util.ProgressReporter: plain, only the members the modules call.
package core.util;

/**
 * Something that reports the progress of a long task and can be asked to stop it.
 */
public interface ProgressReporter
{
	/**
	 * @return true when the user asked to stop the task
	 */
	public boolean checkAbort();
}
