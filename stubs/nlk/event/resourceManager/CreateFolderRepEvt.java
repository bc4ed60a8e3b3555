// Stand-in for the host program's nlk.event.resourceManager.CreateFolderRepEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;

/**
 * The answer to a CreateFolderEvt: the info of the new folder, or the exception.
 */
public class CreateFolderRepEvt extends ModuleEvt
{
	public ResourceInfo _resourceInfo;
	public Exception _exception;

	public CreateFolderRepEvt()
	{
	}

	public CreateFolderRepEvt(Module module)
	{
		super(module);
	}
}
