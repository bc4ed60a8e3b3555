// Stand-in for the host program's us.ihmc.admintool.common.AdminServiceRequest: plain, only the members the modules call.
package us.ihmc.admintool.common;

import java.io.Serializable;

/**
 * A request from the administration tool to a service, naming the function wanted.
 */
public class AdminServiceRequest implements Serializable {

	protected String _serviceFunction;

	public AdminServiceRequest(String serviceFunction) {
		_serviceFunction = serviceFunction;
	}

	public String getServiceFunction() {
		return _serviceFunction;
	}
}
