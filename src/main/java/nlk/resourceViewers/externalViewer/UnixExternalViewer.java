package nlk.resourceViewers.externalViewer;

import nlk.util.CMapSettings;

/**
 * Opens files and URLs on Linux and other Unix desktops with the desktop's opener: the command
 * named by the setting "external.viewer.opener", by default xdg-open.
 */
public class UnixExternalViewer implements ExternalViewerInterface {
	public void showURL(String url) throws Exception {
		// With no "external.viewer.opener" setting, xdg-open is used.
		String opener = (String) CMapSettings.getCMapSettings().get("external.viewer.opener");
		// The URL goes as one argument, and the command is started without waiting for it.
		new ProcessBuilder(new String[] { opener == null ? "xdg-open" : opener, url }).inheritIO().start();
	}
}
