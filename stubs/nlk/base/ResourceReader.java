// Stand-in for the host program's nlk.base.ResourceReader: plain, only the members the modules call.
package nlk.base;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import nlk.exception.resio.ResioXcp;

/**
 * Gives access to a stored resource: its info, its bytes, or the Resource read from them (a
 * ConceptMap for a map).
 */
public interface ResourceReader {

	/**
	 * Reads the whole resource and returns it as an object (e.g. a ConceptMap).
	 */
	public Resource readResource() throws IOException, ResioXcp;

	/**
	 * Writes the bytes of the resource to the file filename.
	 */
	public void readResource(String filename) throws IOException, ResioXcp;

	/**
	 * Reads up to len bytes into buffer from off; returns the number read, -1 at the end.
	 */
	public int readResourceBytes(byte[] buffer, int off, int len) throws IOException, ResioXcp;

	public long getResourceLength() throws ResioXcp;

	public ResourceInfo getResourceInfo();

	public URL getURLToResource() throws MalformedURLException;

	/**
	 * The token the server gave out for this read.
	 */
	public ObjectId getTokenId();

	/**
	 * Readers of the other parts of the resource by part name (e.g. "Annotations").
	 */
	public Hashtable getSecondaryResourceReaders();

	/**
	 * Frees what the read holds on the server.
	 */
	public void closeResource();
}
