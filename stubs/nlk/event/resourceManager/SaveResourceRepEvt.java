// Stand-in for the host program's nlk.event.resourceManager.SaveResourceRepEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;

/**
 * The answer to a SaveResourceEvt: the info of the saved resource, or the exception.
 */
public class SaveResourceRepEvt extends ModuleEvt
{
	public ResourceInfo _resourceInfo;
	public Exception _exception;

	public SaveResourceRepEvt()
	{
	}

	public SaveResourceRepEvt(Module module)
	{
		super(module);
	}
}
