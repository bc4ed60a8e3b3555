// Stand-in for the host program's core.exception.EvtHandlersFailedXcp: plain, only the members the modules call.
package core.exception;

/**
 * One or more handlers of a posted module event threw an exception.
 */
public class EvtHandlersFailedXcp extends Exception
{
	public EvtHandlersFailedXcp()
	{
		super();
	}

	public EvtHandlersFailedXcp(String msg)
	{
		super(msg);
	}
}
