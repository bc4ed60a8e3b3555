// Stand-in for the host program's nlk.event.folderBrowser.ViewNodeDeselectedEvt: plain, only the members the modules call.
package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted by the folder browser when its tree has no selection any more.
 */
public class ViewNodeDeselectedEvt extends ModuleEvt
{
	/** The window of the folder browser */
	public CoreWnd _folderBrowserWnd;

	public ViewNodeDeselectedEvt()
	{
	}

	public ViewNodeDeselectedEvt(Module module)
	{
		super(module);
	}
}
