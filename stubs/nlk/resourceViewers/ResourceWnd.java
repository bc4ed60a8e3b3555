// Stand-in for the host program's nlk.resourceViewers.ResourceWnd: plain, only the members the modules call.
package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;

/**
 * A window that shows a resource. Resource viewers return one from
 * getWindowWithDisplayedResource; the map window is one.
 */
public class ResourceWnd extends CoreWnd
{
	public ResourceWnd(Core core, String wndType)
	{
		super(core, wndType);
	}
}
