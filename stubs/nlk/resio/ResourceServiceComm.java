// Stand-in for the host program's nlk.resio.ResourceServiceComm: plain, only the members the modules call.
package nlk.resio;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
 * Reads resources of another server through their tokens. The servers are served by this
 * process, so the tokens are those of the local PrivServer.
 */
public class ResourceServiceComm
{
	public static byte[] readResourceBytes(ObjectId serverId, ObjectId tokenId, int len) throws ResioXcp
	{
		return PrivServer.getPrivServer().readResourceBytes(tokenId, len);
	}

	public static byte[] readResourceBytes(ObjectId serverId, ObjectId tokenId) throws ResioXcp
	{
		return PrivServer.getPrivServer().readResourceBytes(tokenId);
	}

	public static void releaseResourceToken(ObjectId serverId, ObjectId tokenId)
	{
		PrivServer.getPrivServer().releaseResourceToken(tokenId);
	}

	public static long getResourceLength(ObjectId serverId, ObjectId tokenId) throws ResioXcp
	{
		return PrivServer.getPrivServer().getResourceLength(tokenId);
	}
}
