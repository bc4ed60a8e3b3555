// Stand-in for the host program's nlk.resio.RequestHandler: plain, only the members the modules call.
package nlk.resio;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;
import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.indexer.CMQueryToken;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * Sends requests to the services of servers. The servers are served by this process: a request
 * goes to the service registered under that name (edu.uwf.server.Service.getService), whatever
 * the server id; no fixed address is called.
 */
public class RequestHandler
{
	/** CMQueryToken -> Thread running that request */
	private static Hashtable _running = new Hashtable();

	/**
	 * Sends a request to a service and returns its answer. A ServiceRequestEvt reaches the service
	 * inside a ServiceRequest that carries the accounts of the user ("accounts.list"); other
	 * requests (e.g. a Hashtable naming the "function.name") reach it as they are.
	 *
	 * @throws GenericXcp when there is no such service, or it answered with an exception
	 */
	public static Object sendServerRequest(ObjectId serverId, String serviceType, Serializable request)
		throws GenericXcp
	{
		Service service = Service.getService(serviceType);
		if (service == null)
			throw new GenericXcp("No service " + serviceType + " on the server " + serverId);
		Serializable toSend = request;
		if (request instanceof ServiceRequestEvt) {
			ServiceRequest serviceRequest = new ServiceRequest(request);
			serviceRequest.put("accounts.list", getAccountsList(serverId));
			toSend = serviceRequest;
		}
		Object answer = service.requestToService(toSend, true);
		if (answer instanceof Throwable)
			throw GenericXcp.convertToGeneric((Throwable)answer);
		return answer;
	}

	/**
	 * Sends a request that cancelRequest(token) can stop.
	 */
	public static Object sendServerRequest(ObjectId serverId, String serviceType, Serializable request,
		CMQueryToken token) throws GenericXcp
	{
		if (token != null)
			_running.put(token, Thread.currentThread());
		try {
			return sendServerRequest(serverId, serviceType, request);
		}
		finally {
			if (token != null)
				_running.remove(token);
		}
	}

	/**
	 * Sends a request; the helper says how a refused access is to be handled (this server asks
	 * no password, so it is not needed).
	 */
	public static Object sendServerRequest(ObjectId serverId, String serviceType, Serializable request,
		ACLXcpHelper aclXcpHelper) throws GenericXcp
	{
		return sendServerRequest(serverId, serviceType, request);
	}

	/**
	 * Stops the request running with the token.
	 */
	public static void cancelRequest(CMQueryToken token)
	{
		Thread thread = (Thread)_running.remove(token);
		if (thread != null)
			thread.interrupt();
	}

	/**
	 * Opens a connection to a service: the service listens on this machine (localhost).
	 */
	public static CommHelper talkToService(ObjectId serverId, String serviceType) throws Exception
	{
		Service service = Service.getService(serviceType);
		if (service == null)
			throw new GenericXcp("No service " + serviceType + " on the server " + serverId);
		int port = service.startListening(0);
		return new CommHelper(new Socket(InetAddress.getLoopbackAddress(), port));
	}

	/**
	 * @return the accounts the user has for the server: Vectors [account, password], the user's
	 *         own account first, then the guest account
	 */
	public static Vector getAccountsList(ObjectId serverId)
	{
		Vector accounts = new Vector();
		UserInfo userInfo = UserInfo.getUserInfo(CMapSettings.getCMapSettings());
		if (userInfo != null && userInfo.getAccount() != null && !userInfo.getAccount().equals("guest")) {
			Vector account = new Vector();
			account.addElement(userInfo.getAccount());
			account.addElement(userInfo.getPassword());
			accounts.addElement(account);
		}
		Vector guest = new Vector();
		guest.addElement("guest");
		guest.addElement("guest");
		accounts.addElement(guest);
		return accounts;
	}
}
