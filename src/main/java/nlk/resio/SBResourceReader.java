package nlk.resio;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.SerializingObjectDefroster;
import nlk.exception.resio.ResioXcp;
import nlk.xml.CXLImporter;

//  Encapsulates a token to retrieve a cmap from a resource server.

public class SBResourceReader implements ResourceReader, Serializable {

	/**
	 * Must stay fixed. Changing it makes readers serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2762890250387031379L;

	/**
	 * A negative resourceLength means unknown. getResourceLength then asks the server on first
	 * use.
	 */
	public SBResourceReader (String urlString, ObjectId tokenId, ObjectId serverId, ObjectId folderId,
												ResourceInfo resourceInfo, String partName, long resourceLength) {
		_urlString = urlString;
		_tokenId = tokenId;
		_resourceInfo = resourceInfo;
		_partName = partName;
		_serverId = serverId;
		_folderId = folderId;
		_resourceLength = resourceLength;
	}

	// Reads the next batch of bytes from the server into the start of buffer.
    public int readResourceBytes (byte[ ] buffer, int off, int len)
    throws IOException, ResioXcp {
		// Every Throwable, IOException included, reaches the caller wrapped in a ResioXcp.
		try {
			byte[ ] readBytesFromServer = null;
			PrivServer privServer = PrivServer.getPrivServer();

			// The same local-or-remote dispatch on _serverId appears in every server call in this
			// class.
			if (privServer.getServerId().equals (_serverId)) {
// We are getting service from the local server.
				readBytesFromServer = privServer.readResourceBytes ( _tokenId, len);
			}
			else {
				readBytesFromServer = ResourceServiceComm.readResourceBytes (_serverId, _tokenId, len);
			}
			// A null reply means end of data. An empty array returns 0, and readResource keeps
			// looping.
			if (readBytesFromServer == null) {
// Means end of resource reached.
				return -1;
			}
			// The reply must fit in buffer. A longer reply fails here and is wrapped in a
			// ResioXcp.
			System.arraycopy (readBytesFromServer, 0, buffer, 0, readBytesFromServer.length);
			return readBytesFromServer.length;
		} catch (Throwable xcp) {
			throw new ResioXcp (xcp);
		}
	}

	public void readResource (String filename)
    throws IOException, ResioXcp {

// Writes the resource to the given file batch by batch as it arrives from the server.
		if (filename == null) {
			throw new NullPointerException ("filename");
		}
		try {
		    FileOutputStream resFOS = new FileOutputStream (filename);

		    // 524288 bytes (512 KiB) are requested per call.
		    byte[ ] buffer = new byte[ 524288 ];

			int bytesToRead = buffer.length;
			int numBytesRead = 0;
			while (true) {
				numBytesRead = readResourceBytes (buffer, 0, bytesToRead);
				// A zero-length batch writes nothing and the loop asks again. Only a negative
				// count ends the loop.
				if (numBytesRead < 0) {
					break;
				}
				else if (numBytesRead > 0) {
					resFOS.write (buffer, 0, numBytesRead);
				}
			}
			resFOS.flush();
			resFOS.close();
		} catch (Exception xcp) {
			xcp.printStackTrace();
			// Exceptions are rethrown by their own type. Any other kind is only printed, and the
			// method returns normally.
			if (xcp instanceof ResioXcp) {
				throw (ResioXcp)xcp;
			}
			else if (xcp instanceof IOException) {
				throw (IOException)xcp;
			}
		} finally {
			// The token is released whether the copy succeeded or not.
			closeResource();
		}
	}

//////////////////////////////////////////////////////

    public Resource oldReadResource()
    throws IOException, ResioXcp {
		// Reads the whole resource in one reply and decodes only the serialized form.
		String logPrefix = "SBR::oldReadResource(): ";
		Resource res = null;
		ResioXcp xcpToReport = null;

		try {
			byte[ ] readBytesFromServer = null;
			PrivServer privServer = PrivServer.getPrivServer();

			if (privServer.getServerId().equals (_serverId)) {
// We are getting service from the local server. The server connection is already established.
				readBytesFromServer = privServer.readResourceBytes ( _tokenId);
			}
			else {
				readBytesFromServer = ResourceServiceComm.readResourceBytes (_serverId, _tokenId);
			}

			ByteArrayInputStream bais = new ByteArrayInputStream (readBytesFromServer);
			SerializingObjectDefroster defrosterThing = new SerializingObjectDefroster (bais);
			res = (Resource) defrosterThing.loadObject();
			res.setResourceInfoRef (_resourceInfo);
		}
		catch (Throwable xcp) {
			if (xcp instanceof ResioXcp) {
				xcpToReport = (ResioXcp)xcp;
			}
			xcp.printStackTrace();
			// Every failure becomes code 38 carrying the resource name. The cause is only printed.
			throw new ResioXcp (38, _resourceInfo.getResourceName());
		}
		finally {
			closeResource();
		}
		
		return res;
    }

    public void closeResource()
    {
    	this.closeResource (_tokenId);
    }

     public void closeResource (ObjectId tokenId)
    {
		String logPrefix = "SBR::closeResource: ";
		if (_resourceAlreadyClosed) {
		}
		// readObject checks this flag before calling closeResource. The release below still runs
		// on every call.
		_resourceAlreadyClosed = true;
		try {
			PrivServer privServer = PrivServer.getPrivServer();

			if (privServer.getServerId().equals (_serverId)) {
// We are getting service from the local server. The server connection is already established.
				privServer.releaseResourceToken (tokenId);
			}
			else {
				ResourceServiceComm.releaseResourceToken (_serverId, tokenId);
			}
		}
		catch (Throwable xcp) {
			// Release errors are printed, never thrown, so finally blocks can call this safely.
			xcp.printStackTrace();
		}
    }

/** Gets an ObjectId for a secondary ResourceReader. */
	private ObjectId getSecondaryToken (String partName) {
		String logPrefix = "SBR::getSecondaryToken: ";
		ObjectId resultingId = null;

		Hashtable secondaryResourceReaders = getSecondaryResourceReaders();
		if (secondaryResourceReaders == null) { 
//			Here if there were no secondary readers at all
			System.out.println (logPrefix + "Didn't find a ResourceReader specifically for " + partName);
			return resultingId;
		}

		System.out.println (logPrefix + "here are the secondary resource readers.");
		for (Enumeration keys = secondaryResourceReaders.keys(); keys.hasMoreElements(); ) {
		 	System.out.println (logPrefix + keys.nextElement());
		}

		ResourceReader secondaryResourceReader = (ResourceReader)(secondaryResourceReaders.get (partName));
		if (secondaryResourceReader == null) { 
// Here if there were secondary readers but none for this part name
			System.out.println (logPrefix + "Didn't find a ResourceReader specifically for " + partName);
		}
		else {
			resultingId = secondaryResourceReader.getTokenId();
		}
		return resultingId;
	}

////////// get a vector full of possible tokens //////////////////
	private Vector getTokensAndPartnames() {
		String logPrefix = "SBR::getTokensAndPartnames: ";

		// This is a flat list of pairs: even index holds the ObjectId, the next index holds its
		// part name.
		Vector tokensAndPartnames = new Vector();

// The tokens are tried in the order they appear in the vector.
		String cmapRepresentation = 
			(String)(PrivServer.getAppSettings().get ("cmap.representation"));
		if (cmapRepresentation == null) {
			// A missing setting means "serialized". Any value other than "xml" or "both" yields
			// only the cmap part.
			cmapRepresentation = "serialized";
			debugPrintln (logPrefix + "cmapRepresentation == null; changing it to " + cmapRepresentation);
		}
		else {
			debugPrintln (logPrefix + "cmapRepresentation == " + cmapRepresentation);
		}

		if (cmapRepresentation.equalsIgnoreCase ("xml") ||
			cmapRepresentation.equalsIgnoreCase ("both")
		) {
// Put the xml part first.
			ObjectId secondaryToken = getSecondaryToken ("xmltext");

			// The xml part is only tried when a secondary reader exists for "xmltext".
			if (secondaryToken != null) {
				tokensAndPartnames.addElement (secondaryToken);
				tokensAndPartnames.addElement ("xmltext");
			}
		}

// Always add the serialized cmap part last, as the fallback.
			tokensAndPartnames.addElement (_tokenId);
			// The cmap pair is always added, so the list always holds at least one pair.
			tokensAndPartnames.addElement ("cmap");

		if (tokensAndPartnames.size() > 0) {
			debugPrintln (logPrefix + "The tokens are: ");
			for (int ii = 0; ii < tokensAndPartnames.size(); ii+=2) {
				debugPrintln (tokensAndPartnames.elementAt (ii) + ":" + tokensAndPartnames.elementAt (ii+1));
			}
		}
		else {
			System.out.println (logPrefix + "There are no tokens!");
			Thread.dumpStack();
		}

		return tokensAndPartnames;
	}

    public Resource readResource()
    throws IOException, ResioXcp {
		String logPrefix = "SBR::readResource(): ";
		Resource res = null;
		PrivServer privServer = PrivServer.getPrivServer();

// Try each available cmap part in order and return the first one that can be read.
		Vector tokensAndPartnames = getTokensAndPartnames();
		int numTokens = tokensAndPartnames.size();

		ResioXcp lastXcp = null;

		// Steps by 2 through the pairs, in the order built by getTokensAndPartnames.
		for (int ii = 0; ii < numTokens; ii += 2) {
			ObjectId token = (ObjectId)(tokensAndPartnames.elementAt (ii));
			String partName = (String)(tokensAndPartnames.elementAt (ii+1));
			debugPrintln (logPrefix + "Attempting to read the " + partName + " part.");

			try {

				byte[ ] readBytesFromServer = null;
				long before = System.currentTimeMillis();

				if (privServer.getServerId().equals (_serverId)) {
// We are getting service from the local server. The server connection is already established.
					readBytesFromServer = privServer.readResourceBytes (token);
				}
				else {
					readBytesFromServer = ResourceServiceComm.readResourceBytes (_serverId, token);
				}
				// A null reply throws here and is caught, so the next part is tried.
				debugPrintln (logPrefix + "Successfully read the " + readBytesFromServer.length + " bytes of the " + partName + " part.");

				ByteArrayInputStream bais = new ByteArrayInputStream (readBytesFromServer);
				if (partName.equalsIgnoreCase ("cmap")) {
					SerializingObjectDefroster defrosterThing = new SerializingObjectDefroster (bais);
					res = (Resource)(defrosterThing.loadObject());
					debugPrintln (logPrefix + "Successfully deserialized the " + partName + " part.");
				}
				else if (partName.equalsIgnoreCase ("xmltext")) {
					res = CXLImporter.getDecodedMap (bais);
					debugPrintln (logPrefix + "Successfully resolved the " + partName + " part into a cmap.");
				}
				// A null decoder result, or an unrecognised part name, counts as a failure so the
				// next part is tried.
				if (res == null) {
					throw new NullPointerException ("The resource appears to be null.");
				}
				long after = System.currentTimeMillis();
				debugPrintln (logPrefix + "READ: " + partName + ": " + (after - before) + ": " + readBytesFromServer.length + ": " + _resourceInfo.getResourceName());

// Restore the Resource's reference to its ResourceInfo.
				res.setResourceInfoRef (_resourceInfo);
				debugPrintln (logPrefix + "Returning res " + res + ", having gotten the cmap via its " + partName + " part.");
				// Once the xml part is decoded, the primary token is released here. The finally
				// block releases the token that was used.
				if (token != _tokenId) closeResource (_tokenId); // the unused "cmap" part's token is released too
 				return res;
			}
			catch (Throwable xcp) {
				System.out.println (logPrefix + "Throwable == " + xcp
					+ "\nFailed to read the bytes of the resource " + _resourceInfo.getResourceName()
					+ " with URL " + _urlString);
				xcp.printStackTrace();
				// Only the most recent failure is kept, as code 38.
				lastXcp = new ResioXcp (38, xcp);
			}
			finally {
				try {
					// Each token tried is released, whether the read succeeded or failed.
					closeResource (token);
				}
				catch (Throwable jj) {
				}
			}
		} // end for ii
// We're here because we tried every part and they were ALL no good.
		throw lastXcp;
	}

    /**
     * Uses plain Java serialization, unlike readResource, which uses the defroster or the XML
     * importer.
     */
    public Object readObject()
    throws IOException, ResioXcp {
		String logPrefix = "SBResourceReader::readObject: ";
		Object res = null;
		try {
			byte[ ] readBytesFromServer = readBytes();
			ByteArrayInputStream bais = new ByteArrayInputStream (readBytesFromServer);
			ObjectInputStream ois = new ObjectInputStream (bais);
			res = ois.readObject();

			ois.close();
		}
		catch (Throwable xcp) {
			xcp.printStackTrace();
			throw new ResioXcp (38, _resourceInfo.getResourceName());
		}
		finally {
			if (!_resourceAlreadyClosed) {
				closeResource();
			}
		}
		return res;
    }

    /** readBytes reads all the remaining bytes of the data from the service into the
     *  return byte[].
     */
    public byte[ ] readBytes() {
		String logPrefix = "SBResourceReader::readBytes: ";

		byte[ ] readBytesFromServer = null;
		try {
			PrivServer privServer = PrivServer.getPrivServer();

			if (privServer.getServerId().equals (_serverId)) {
// We are getting service from the local server. The server connection is already established.
				readBytesFromServer = privServer.readResourceBytes (_tokenId);
			}
			else {
				readBytesFromServer = ResourceServiceComm.readResourceBytes (_serverId, _tokenId);
			}
		}
		catch (Throwable xcp) {
			xcp.printStackTrace();
		}
		closeResource();
		return readBytesFromServer;
	}

//////////////////////////////////////////////////////

	public void putSecondaryResourceReaders (Hashtable secondaryResourceReaders) {
// This puts the Hashtable into the Hashtable of this object.
	    put ("secondary.Resource.Readers", secondaryResourceReaders);
	}
	
/** Returns the Hashtable of secondary ResourceReaders, keyed by part name. */
	public Hashtable getSecondaryResourceReaders() {
	    return (Hashtable)get ("secondary.Resource.Readers");
	}
	
//////////////////////////////////////////////////////

// Hashtable is synchronized so I don't worry about that here.
    public Object put (Object key, Serializable value)
    {
        // The value must be Serializable because this reader, table included, is serialized.
        // Hashtable rejects null keys and values with NullPointerException.
        return _hashtable.put (key, value);
    }
     
    public Object get (Object key)
    {
        return _hashtable.get (key);
    }

    public ObjectId getTokenId() {
        return _tokenId;
    }

    public void oldCloseResource() {
		// Releases only _tokenId, with the same flag handling as closeResource.
		String logPrefix = "SBR::closeResource: ";
		if (_resourceAlreadyClosed) {
		}
		_resourceAlreadyClosed = true;

		try {
			PrivServer privServer = PrivServer.getPrivServer();

			if (privServer.getServerId().equals (_serverId)) {
// We are getting service from the local server. The server connection is already established.
				privServer.releaseResourceToken ( _tokenId);
			}
			else {
				ResourceServiceComm.releaseResourceToken (_serverId, _tokenId);
			}
		}
		catch (Throwable xcp) {
			xcp.printStackTrace();
		}
    }

	public void setURLString (String s) {
		if (s == null) {
			throw new NullPointerException ("urlString");
		}
		_urlString = s;
	}

	public URL getURLToResource() throws MalformedURLException {
		return new URL(_urlString);
	}

    public void setResourceInfoRef (ResourceInfo resourceInfoRefIn) {
// This sets the reference here - it does not change that reference in the ResourceInfo.
		_resourceInfo = resourceInfoRefIn;
	}

/** Returns the ResourceInfo that this ResourceReader is associated with. */
	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public long getResourceLength() throws ResioXcp {
		// A negative value means unknown. The first successful fetch caches it. A failed fetch
		// leaves it negative, so the next call asks again.
		if (_resourceLength < 0) {
// We have to ask the server for the length, since we don't know it already
			try {
				PrivServer privServer = PrivServer.getPrivServer();

				if (privServer.getServerId().equals (_serverId)) {
// We are dealing with the local server. The server connection is already established.
					_resourceLength = privServer.getResourceLength ( _tokenId);
				}
				else {
					_resourceLength = ResourceServiceComm.getResourceLength (_serverId, _tokenId);
				}
			}
			catch (Throwable xcp) {
				xcp.printStackTrace();
			}
		}
		return _resourceLength;
	}

	private void debugPrintln (String str) {
		if (_debug) {
			System.out.println (str);
		}
	}

////////////////////////////////////
	private long _resourceLength = -1;
	
	private ResourceInfo _resourceInfo;

	private String _partName; // xmltext, etc.
	private String _urlString;
    private Hashtable _hashtable = new Hashtable();
     
//     public in case we want to close resources which came via the serialized route.
     public ObjectId _tokenId;
     
    private ObjectId _serverId;
    private ObjectId _folderId;

	private boolean _resourceAlreadyClosed = false; // careful - this is never set back to false
	private boolean _debug = false;
}
