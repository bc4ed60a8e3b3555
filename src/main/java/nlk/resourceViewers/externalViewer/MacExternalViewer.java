package nlk.resourceViewers.externalViewer;

/**
 * Opens files and URLs on Mac OS with the system's "open" command.
 */
public class MacExternalViewer implements ExternalViewerInterface {
	public void showURL(String url) throws Exception {
		// Does not wait for the command; its output shares this program's console.
		new ProcessBuilder(new String[] { "open", url }).inheritIO().start();
	}
}
