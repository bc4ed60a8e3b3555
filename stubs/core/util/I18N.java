// Stand-in for the host program's core.util.I18N: plain, only the members the modules call.
package core.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import core.base.Module;

/**
 * The texts of a resource bundle. A key the bundle lacks (or a bundle that cannot be found) gives
 * the key itself, so callers can tell the text is missing.
 */
public class I18N
{
	protected ResourceBundle _bundle;

	/**
	 * @param bundleName the bundle's base name, e.g. "nlk.code.encodings.CodeMod"
	 */
	public I18N(String bundleName)
	{
		try {
			_bundle = ResourceBundle.getBundle(bundleName);
		}
		catch (MissingResourceException ex) {
			System.err.println("I18N: no bundle " + bundleName);
		}
	}

	/**
	 * Uses the module's bundle: &lt;module package&gt;.encodings.&lt;module class name&gt;.
	 */
	public I18N(Module module)
	{
		this(module.getClass().getPackage().getName() + ".encodings."
			+ module.getClass().getSimpleName());
	}

	public String getString(String key)
	{
		if (_bundle != null) {
			try {
				return _bundle.getString(key);
			}
			catch (MissingResourceException ex) {
			}
		}
		return key;
	}

	/**
	 * @return the text of the key with {0}, {1}... replaced by the arguments
	 */
	public String getString(String key, Object[] args)
	{
		return MessageFormat.format(getString(key), args);
	}
}
