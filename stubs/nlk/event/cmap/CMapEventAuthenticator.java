// Stand-in for the host program's nlk.event.cmap.CMapEventAuthenticator: plain, only the members the modules call.
package nlk.event.cmap;

import core.event.ModuleEvt;

/**
 * Asked by the map viewer before it carries out an edit event on a map whose edit mode names it.
 */
public interface CMapEventAuthenticator {
	public boolean isEventAllowed(ModuleEvt evt);
}
