// Stand-in for the host program's core.exception.InvalidParameterXcp: plain, only the members the modules call.
package core.exception;

/**
 * A parameter given to the Core is not valid.
 */
public class InvalidParameterXcp extends Exception
{
	public InvalidParameterXcp()
	{
		super();
	}

	public InvalidParameterXcp(String msg)
	{
		super(msg);
	}
}
