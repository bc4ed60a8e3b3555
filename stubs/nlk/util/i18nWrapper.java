// Stand-in for the host program's nlk.util.i18nWrapper: plain, only the members the modules call.
package nlk.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the texts of one resource bundle (e.g. "nlk.mom.encodings.MomMod"). A key the bundle
 * lacks, or a bundle that cannot be found, gives the text "!key!".
 */
public class i18nWrapper {

	protected String _bundleName;
	protected ResourceBundle _bundle = null;

	public i18nWrapper(String bundleName) {
		_bundleName = bundleName;
		try {
			_bundle = ResourceBundle.getBundle(bundleName);
		} catch (MissingResourceException e) {
			System.out.println("i18nWrapper: bundle not found: " + bundleName);
		}
	}

	public String getString(String key) {
		if (_bundle == null)
			return "!" + key + "!";
		try {
			return _bundle.getString(key);
		} catch (MissingResourceException e) {
			System.out.println("i18nWrapper: key " + key + " not found in " + _bundleName);
			return "!" + key + "!";
		}
	}

	/** The same as getString. */
	public String getstr(String key) {
		return getString(key);
	}
}
