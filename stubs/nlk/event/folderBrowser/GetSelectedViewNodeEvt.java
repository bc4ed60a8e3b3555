// Stand-in for the host program's nlk.event.folderBrowser.GetSelectedViewNodeEvt: plain, only the members the modules call.
package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Asks the folder browser which entry is selected. Answered with a GetSelectedViewNodeRepEvt.
 */
public class GetSelectedViewNodeEvt extends ModuleEvt
{
	public GetSelectedViewNodeEvt()
	{
	}

	public GetSelectedViewNodeEvt(Module module)
	{
		super(module);
	}
}
