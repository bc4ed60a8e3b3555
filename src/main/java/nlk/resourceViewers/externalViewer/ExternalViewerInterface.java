package nlk.resourceViewers.externalViewer;

/**
 * An operating system's way of opening a file or URL in the program the system assigns to it.
 * ExternalViewer picks the one for the current system.
 */
public interface ExternalViewerInterface {
	/**
	 * Opens the file or URL in the system's viewer for it.
	 * @param url a URL (file: URLs for local files)
	 */
	public void showURL(String url) throws Exception;
}
