package nlk.resourceViewers.externalViewer;

/**
 * Opens files and URLs on Windows through the shell's URL handler.
 */
public class Win32ExternalViewer implements ExternalViewerInterface {
	public void showURL(String url) throws Exception {
		// The URL goes as one argument, and the command is not waited for.
		new ProcessBuilder(new String[] { "rundll32", "url.dll,FileProtocolHandler", url }).inheritIO().start();
	}
}
