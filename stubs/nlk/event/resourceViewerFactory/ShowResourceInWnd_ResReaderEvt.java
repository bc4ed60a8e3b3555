// Stand-in for the host program's nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt: plain, only the members the modules call.
package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceReader;

/**
 * Asks the resource viewer factory to show the resource of a reader in a window of the viewer
 * registered for its MIME type. Answered with a ResourceWndShownEvt.
 */
public class ShowResourceInWnd_ResReaderEvt extends ModuleEvt
{
	public ResourceReader resReader;
	public String viewHints;

	public ShowResourceInWnd_ResReaderEvt()
	{
	}

	public ShowResourceInWnd_ResReaderEvt(Module module)
	{
		super(module);
	}
}
