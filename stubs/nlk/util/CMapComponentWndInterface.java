// Stand-in for the host program's nlk.util.CMapComponentWndInterface: plain, only the members the modules call.
package nlk.util;

/**
 * A window that shows concept maps in CMapComponents.
 */
public interface CMapComponentWndInterface {
	/** The map component that has (or last had) the focus. */
	public CMapComponent getCMapComponentInFocus();
}
