// Stand-in for the host program's nlk.event.resourceViewerFactory.ResourceWndShownEvt: plain, only the members the modules call.
package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.resourceViewers.ResourceWnd;

/**
 * Posted by the resource viewer factory when a resource was shown in a window (the answer to the
 * ShowResourceInWnd events).
 */
public class ResourceWndShownEvt extends ModuleEvt
{
	public ResourceWnd resWnd;

	public ResourceWndShownEvt()
	{
	}

	public ResourceWndShownEvt(Module module)
	{
		super(module);
	}
}
