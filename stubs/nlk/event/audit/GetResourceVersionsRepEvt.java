// Stand-in for the host program's nlk.event.audit.GetResourceVersionsRepEvt: plain, only the members the modules call.
package nlk.event.audit;

import java.util.Vector;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;

/**
 * The answer to a GetResourceVersionsEvt: the versions, or the exception.
 */
public class GetResourceVersionsRepEvt extends ModuleEvt
{
	public Vector _resourceVersions;
	public ResioXcp _exception;

	public GetResourceVersionsRepEvt()
	{
	}

	public GetResourceVersionsRepEvt(Module module, Vector resourceVersions)
	{
		super(module);
		_resourceVersions = resourceVersions;
	}

	public GetResourceVersionsRepEvt(Module module, ResioXcp exception)
	{
		super(module);
		_exception = exception;
	}
}
