// Stand-in for the host program's core.exception.InvalidWndXcp: plain, only the members the modules call.
package core.exception;

/**
 * The window given is not one of the Core's windows.
 */
public class InvalidWndXcp extends Exception
{
	public InvalidWndXcp()
	{
		super();
	}

	public InvalidWndXcp(String msg)
	{
		super(msg);
	}
}
