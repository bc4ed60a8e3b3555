// Stand-in for the host program's core.exception.NoReplyEvtXcp: plain, only the members the modules call.
package core.exception;

/**
 * The replies an EventSynchronizer waited for did not come in time. Unchecked: callers may
 * catch it but need not.
 */
public class NoReplyEvtXcp extends RuntimeException
{
	public NoReplyEvtXcp()
	{
		super();
	}

	public NoReplyEvtXcp(String msg)
	{
		super(msg);
	}
}
