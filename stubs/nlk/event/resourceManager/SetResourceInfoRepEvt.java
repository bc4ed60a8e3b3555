// Stand-in for the host program's nlk.event.resourceManager.SetResourceInfoRepEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The answer to a SetResourceInfoEvt: the exception when it failed.
 */
public class SetResourceInfoRepEvt extends ModuleEvt
{
	public Exception _exception;

	public SetResourceInfoRepEvt()
	{
	}

	public SetResourceInfoRepEvt(Module module)
	{
		super(module);
	}
}
