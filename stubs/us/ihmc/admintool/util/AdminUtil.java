// Stand-in for the host program's us.ihmc.admintool.util.AdminUtil: plain, only the members the modules call.
package us.ihmc.admintool.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Helpers for services answering the administration tool: a service ships its
 * administration panel in a jar file of the working directory.
 */
public class AdminUtil {

	/**
	 * Returns the Implementation-Version of the jar's manifest, or null when the jar or the
	 * version is missing.
	 */
	public static Serializable getVersion(String jarFileName) {
		try {
			JarFile jar = new JarFile(jarFileName);
			try {
				Manifest mf = jar.getManifest();
				if (mf == null)
					return null;
				return mf.getMainAttributes().getValue("Implementation-Version");
			} finally {
				jar.close();
			}
		} catch (Exception e) {
			System.out.println("AdminUtil::getVersion: no version for " + jarFileName + ": " + e);
			return null;
		}
	}

	/**
	 * Returns the bytes of the jar holding the administration panel class, for the
	 * administration tool to load, or null when the jar or the class is missing.
	 */
	public static Serializable getGui(String jarFileName, String className) {
		try {
			JarFile jar = new JarFile(jarFileName);
			try {
				if (jar.getEntry(className.replace('.', '/') + ".class") == null)
					return null;
			} finally {
				jar.close();
			}
			InputStream is = new FileInputStream(new File(jarFileName));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0)
				bos.write(buf, 0, n);
			is.close();
			return bos.toByteArray();
		} catch (Exception e) {
			System.out.println("AdminUtil::getGui: no panel in " + jarFileName + ": " + e);
			return null;
		}
	}
}
