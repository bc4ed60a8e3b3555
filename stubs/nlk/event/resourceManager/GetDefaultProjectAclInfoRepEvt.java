// Stand-in for the host program's nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ProjectAclInfo;

/**
 * The answer to a GetDefaultProjectAclInfoEvt: the default access list, or the exception.
 */
public class GetDefaultProjectAclInfoRepEvt extends ModuleEvt
{
	public ProjectAclInfo _defaultProjectAclInfo;
	public Exception _exception;

	public GetDefaultProjectAclInfoRepEvt()
	{
	}

	public GetDefaultProjectAclInfoRepEvt(Module module)
	{
		super(module);
	}
}
