// Stand-in for the host program's nlk.event.resourceViewerFactory.RegisterResourceViewerEvt: plain, only the members the modules call.
package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.MIMEType;
import nlk.resourceViewers.ResourceViewer;

/**
 * Registers a viewer for the resources of a MIME type with the resource viewer factory.
 */
public class RegisterResourceViewerEvt extends ModuleEvt
{
	public MIMEType mt;
	public ResourceViewer resViewer;

	public RegisterResourceViewerEvt()
	{
	}

	public RegisterResourceViewerEvt(Module module)
	{
		super(module);
	}
}
