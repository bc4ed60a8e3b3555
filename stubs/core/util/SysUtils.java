// Stand-in for the host program's core.util.SysUtils: plain, only the members the modules call.
package core.util;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Helpers that depend on the operating system and the window system.
 */
public class SysUtils
{
	/**
	 * @return 0 Mac, 1 Windows, 2 Linux (and other systems), 3 Solaris
	 */
	public static int currentOS()
	{
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("mac"))
			return 0;
		if (os.startsWith("windows"))
			return 1;
		if (os.startsWith("sunos") || os.startsWith("solaris"))
			return 3;
		return 2;
	}

	/**
	 * @return the modifier mask of menu shortcuts on this system
	 */
	public static int metaMask()
	{
		return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
	}

	/**
	 * @return the key code of the first character of a mnemonic text, or 0 for an empty text
	 */
	public static int getKeyCode(String mnemonic)
	{
		if (mnemonic == null || mnemonic.length() == 0)
			return 0;
		return KeyEvent.getExtendedKeyCodeForChar(mnemonic.charAt(0));
	}

	/**
	 * @param shortcut a key stroke text such as "N" or "shift N"; the system's menu shortcut
	 *        modifier is added
	 * @return the key stroke, or null when the text names none
	 */
	public static KeyStroke getKeyStroke(String shortcut)
	{
		if (shortcut == null)
			return null;
		KeyStroke ks = KeyStroke.getKeyStroke(shortcut.trim());
		if (ks == null)
			return null;
		return KeyStroke.getKeyStroke(ks.getKeyCode(), ks.getModifiers() | metaMask());
	}

	/**
	 * Places a dialog in the middle of the screen.
	 */
	public static void centerDialog(Dialog dialog)
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = dialog.getSize();
		dialog.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}

	/**
	 * Places a dialog in the middle of a frame (of the screen when the frame is null).
	 */
	public static void centerDialog(Dialog dialog, Frame frame)
	{
		if (frame == null || !frame.isShowing())
			centerDialog(dialog);
		else
			dialog.setLocationRelativeTo(frame);
	}

	/**
	 * Works around file chooser faults of some systems before a JFileChooser is opened; the
	 * systems this runs on need nothing.
	 */
	public static void HandlePossibleJFileChooserBug()
	{
	}

	public static boolean isLeftClick(MouseEvent e)
	{
		return SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger();
	}

	public static boolean isRightClick(MouseEvent e)
	{
		return SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger();
	}

	/**
	 * @return the URL the transferable holds as text, or null when it holds no URL
	 */
	public static String getURLInTransferable(Transferable t)
	{
		try {
			String text = ((String) t.getTransferData(DataFlavor.stringFlavor)).trim();
			if (new URI(text).getScheme() != null)
				return text;
		}
		catch (Exception ex) {
		}
		return null;
	}

	/**
	 * @return the URL named in an Internet shortcut file (its "URL=" line), or null
	 */
	public static String getURLInURLFile(Reader reader) throws IOException
	{
		BufferedReader in = new BufferedReader(reader);
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.toUpperCase().startsWith("URL="))
				return line.substring(4).trim();
		}
		return null;
	}
}
