// Stand-in for the host program's nlk.event.resourceManager.GetResourceReaderRepEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceReader;

/**
 * The answer to a GetResourceReaderEvt: the reader, or the exception.
 */
public class GetResourceReaderRepEvt extends ModuleEvt
{
	public ResourceReader _resourceReader;
	public Exception _exception;

	public GetResourceReaderRepEvt()
	{
	}

	public GetResourceReaderRepEvt(Module module)
	{
		super(module);
	}
}
