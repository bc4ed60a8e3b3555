package nlk.audit;

import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.resio.PrivServer;

/**
 * The server side of auditing: answers the "getResourceVersions" request that AuditMod sends to
 * the "AuditService" with the versions the local store keeps of a resource. The store keeps the
 * earlier contents of a resource each time it is saved again, so the version history is always
 * enabled.
 */
public class AuditService extends Service
{
    /** The name the service is registered and requested under. */
    public static final String SERVICE_NAME = "AuditService";

    /** The last service created, answered by getAuditService. */
    private static AuditService _thisService;

    public AuditService()
    {
        // Each construction replaces the static, so getAuditService answers the latest one.
        _thisService = this;
    }

    /**
     * @return the local audit service, or null when this process runs none
     */
    public static AuditService getAuditService()
    {
        // Null until an AuditService has been constructed.
        return _thisService;
    }

    /**
     * @return true, since the local store keeps the earlier versions of every saved resource
     */
    public boolean isSVNEnabled()
    {
        return true;
    }

    public boolean initService()
    {
        return true;
    }

    public boolean okToStopService()
    {
        return true;
    }

    /**
     * Answers a Hashtable request whose "function.name" is "getResourceVersions" with the Vector
     * of the ResourceInfos of the kept versions of "resource.id", the latest first. A failure is
     * answered with its exception.
     */
    public Serializable requestToService(Serializable request, boolean local)
    {
        // Cast before the try, so a request that is not a Hashtable throws to the caller instead
        // of being returned.
        Hashtable params = (Hashtable) request;
        String function = (String) params.get("function.name");
        try
        {
            if ("getResourceVersions".equals(function))
                return PrivServer.getPrivServer().getResourceVersions((ObjectId) params.get("resource.id"));
            // Returned rather than thrown, like every other failure here.
            return new IllegalArgumentException("AuditService: unknown function " + function);
        }
        catch (Exception xcp)
        {
            // Callers must check whether the answer is an exception before using it as the Vector
            // of versions.
            return xcp;
        }
    }

    /**
     * Requests come as objects only; a socket connection is closed at once.
     */
    public void handleRequest(CommHelper commHelper, boolean local)
    {
        commHelper.closeConnection();
    }

    public Hashtable getAttributes()
    {
        return new Hashtable();
    }

    public String getServiceType()
    {
        // The type is the same string as the registered name.
        return SERVICE_NAME;
    }
}
