// Stand-in for the host program's core.event.CoreInitCompletedEvt: plain, only the members the modules call.
package core.event;

/**
 * Posted by the Core once every module has been initialized.
 */
public class CoreInitCompletedEvt extends ModuleEvt
{
	public CoreInitCompletedEvt()
	{
	}
}
