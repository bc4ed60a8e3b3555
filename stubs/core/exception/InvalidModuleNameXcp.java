// Stand-in for the host program's core.exception.InvalidModuleNameXcp: plain, only the members the modules call.
package core.exception;

/**
 * No module of the given name is loaded in the Core.
 */
public class InvalidModuleNameXcp extends Exception
{
	public InvalidModuleNameXcp()
	{
		super();
	}

	public InvalidModuleNameXcp(String msg)
	{
		super(msg);
	}
}
