// Stand-in for the host program's nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt: plain, only the members the modules call.
package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
 * Asks the resource viewer factory to show a resource held in memory in a window of the viewer
 * registered for its MIME type. Answered with a ResourceWndShownEvt.
 */
public class ShowResourceInWnd_Res_ResInfoEvt extends ModuleEvt
{
	public Resource resource;
	public ResourceInfo resInfo;
	public String viewHints;
	/** false to create the window without showing it */
	public boolean _bSetVisible = true;

	public ShowResourceInWnd_Res_ResInfoEvt()
	{
	}

	public ShowResourceInWnd_Res_ResInfoEvt(Module module)
	{
		super(module);
	}
}
