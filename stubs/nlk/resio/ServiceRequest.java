// Stand-in for the host program's nlk.resio.ServiceRequest: plain, only the members the modules call.
package nlk.resio;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A request to a service, as the service receives it: the parameter the client sent (a
 * ServiceRequestEvt or a Hashtable) plus what the request handler adds, such as the client's
 * accounts under "accounts.list".
 */
public class ServiceRequest extends Hashtable
{
	protected Serializable _serviceParam;

	public ServiceRequest(Serializable serviceParam)
	{
		_serviceParam = serviceParam;
	}

	public Object getServiceParam()
	{
		return _serviceParam;
	}
}
