// Stand-in for the host program's nlk.event.resourceManager.GetResourceRepEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.Resource;

/**
 * The answer to a GetResourceEvt: the resource, or the exception.
 */
public class GetResourceRepEvt extends ModuleEvt
{
	public Resource _resource;
	public Exception _exception;

	public GetResourceRepEvt()
	{
	}

	public GetResourceRepEvt(Module module)
	{
		super(module);
	}
}
