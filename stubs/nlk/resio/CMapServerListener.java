// Stand-in for the host program's nlk.resio.CMapServerListener: plain, only the members the modules call.
package nlk.resio;

import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * Told by the PrivServer about every change of the resources it serves. The Hashtable of each
 * resource call holds the LogicalOperationInfo of the change under "logical.operation.info".
 */
public interface CMapServerListener
{
	public void resourceAdded(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable);

	public void resourceMoved(ObjectId resourceServerId, ObjectId fromProjId, ObjectId toProjId, ObjectId resourceId, Hashtable hashtable);

	public void resourceDeleted(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable);

	public void resourceModified(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable);

	public void resourceReplaced(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable);

	public void resourceInfoChanged(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable);

	public void resourceRead(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable);

	public void resourceReaderRequested(ObjectId resourceServerId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable);

	public void resourceTokenReleased(ObjectId resourceServerId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable);

	/** The access rights of a folder changed. */
	public void projectAclModified(ObjectId serverId, ObjectId projectId);

	/** The server has built its table of resources. */
	public void reindexingComplete(ResourceTable rt);

	/** The folder the server serves was changed. */
	public void rootDirectoryChanged();
}
