// Stand-in for the host program's nlk.event.serviceRequest.ServiceRequestEvt: plain, only the members the modules call.
package nlk.event.serviceRequest;

import java.io.Serializable;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * A request to a function of a service of a server. The request itself travels to the service;
 * the reply event given is filled by the service (or, when the server cannot be reached, with the
 * exception) and sent back to the requestor.
 */
public class ServiceRequestEvt extends ModuleEvt implements Serializable
{
	public ServiceRequestRepEvt _serviceRequestRepEvt;
	public ObjectId _serverId;
	public String _serviceName;
	public String _serviceFunction;
	public Object _serviceParam;

	public ServiceRequestEvt()
	{
	}

	public ServiceRequestEvt(ServiceRequestRepEvt serviceRequestRepEvt, Module module, ObjectId serverId,
		String serviceName, String serviceFunction, Object serviceParam)
	{
		super(module);
		_serviceRequestRepEvt = serviceRequestRepEvt;
		_serverId = serverId;
		_serviceName = serviceName;
		_serviceFunction = serviceFunction;
		_serviceParam = serviceParam;
	}

	public String getServiceName()
	{
		return _serviceName;
	}

	public String getServiceFunction()
	{
		return _serviceFunction;
	}
}
