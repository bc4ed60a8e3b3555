package nlk.code.layout;

import javax.swing.JPanel;

/**
 * Collects the settings from an OptionDialog's panel when the user presses OK.
 */
public interface OptionListener
{
	/**
	 * @param panel the panel holding the option components
	 * @return the settings, handed back by OptionDialog.getResults
	 */
	public Object packageOptions(JPanel panel);
}
