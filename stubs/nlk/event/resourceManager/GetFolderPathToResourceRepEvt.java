// Stand-in for the host program's nlk.event.resourceManager.GetFolderPathToResourceRepEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import java.util.Vector;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The answer to a GetFolderPathToResourceEvt: the folder path (the names of the folders from
 * the root down), or the exception.
 */
public class GetFolderPathToResourceRepEvt extends ModuleEvt
{
	public Vector _folderPath;
	public Exception _exception;

	public GetFolderPathToResourceRepEvt()
	{
	}

	public GetFolderPathToResourceRepEvt(Module module)
	{
		super(module);
	}
}
