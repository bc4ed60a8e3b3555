// Stand-in for the host program's nlk.event.serviceRequest.ServiceRequestRepEvt: plain, only the members the modules call.
package nlk.event.serviceRequest;

import java.io.Serializable;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply of a service to a ServiceRequestEvt; it carries the exception when the request
 * failed.
 */
public class ServiceRequestRepEvt extends ModuleEvt implements Serializable
{
	public Exception _exception;

	public ServiceRequestRepEvt()
	{
	}

	public void setModule(Module module)
	{
		_originatingModule = module;
	}

	public void setException(Exception exception)
	{
		_exception = exception;
	}
}
