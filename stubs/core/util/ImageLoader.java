// Stand-in for the host program's core.util.ImageLoader: plain, only the members the modules call.
package core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

import core.exception.ImageNotFoundXcp;

/**
 * Loads images from the class path, relative to the class of the object asking.
 */
public class ImageLoader
{
	/**
	 * @param requester the object whose class the image lies beside
	 * @param fileName the image file name
	 * @param dir the folder, beside the requester's class, that holds the image
	 * @return the bytes of the image file
	 */
	public static byte[] getImageAsByteArray(Object requester, String fileName, String dir)
		throws ImageNotFoundXcp
	{
		InputStream in = requester.getClass().getResourceAsStream(dir + "/" + fileName);
		if (in == null)
			throw new ImageNotFoundXcp(dir + "/" + fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch (IOException ex) {
			throw new ImageNotFoundXcp(dir + "/" + fileName + ": " + ex.getMessage());
		}
	}

	/**
	 * @param requester the object whose class the image lies beside
	 * @param path the image path, relative to the requester's class
	 */
	public static ImageIcon getImageAsImageIcon(Object requester, String path)
		throws ImageNotFoundXcp
	{
		URL url = requester.getClass().getResource(path);
		if (url == null)
			throw new ImageNotFoundXcp(path);
		return new ImageIcon(url);
	}
}
