package nlk.resourceViewers.externalViewer;

/**
 * Opens files and URLs on Linux and other Unix desktops with the desktop's opener, xdg-open.
 */
public class UnixExternalViewer implements ExternalViewerInterface {
	public void showURL(String url) throws Exception {
		new ProcessBuilder(new String[] { "xdg-open", url }).inheritIO().start();
	}
}
