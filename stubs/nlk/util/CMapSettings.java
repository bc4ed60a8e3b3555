// Stand-in for the host program's nlk.util.CMapSettings: plain, only the members the modules call.
package nlk.util;

import java.io.File;

import edu.uwf.utils.AppSettings;
import nlk.base.ObjectId;

/**
 * The settings of the concept map program (one object, see getCMapSettings). Besides the
 * named values it knows the working directory (system property "cmap.workdir", default the
 * directory the program was started in) and the folder of the local store (system property
 * "cmap.store", default the folder "store" under the working directory). The key
 * "client.id" holds the ObjectId of this client.
 */
public class CMapSettings extends AppSettings {

	private static CMapSettings _cmapSettings = null;

	protected CMapSettings() {
		put("client.id", new ObjectId());
	}

	public static synchronized CMapSettings getCMapSettings() {
		if (_cmapSettings == null)
			_cmapSettings = new CMapSettings();
		return _cmapSettings;
	}

	/**
	 * Returns the working directory, where the program keeps its files.
	 */
	public String getWorkingDirectory() {
		String dir = (String) get("cmap.workdir");
		if (dir == null)
			dir = System.getProperty("user.dir");
		return new File(dir).getAbsolutePath();
	}

	/**
	 * Returns the folder of the local store.
	 */
	public File getStoreDirectory() {
		String dir = (String) get("cmap.store");
		if (dir == null)
			return new File(getWorkingDirectory(), "store");
		return new File(dir).getAbsoluteFile();
	}
}
