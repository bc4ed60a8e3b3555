// Stand-in for the host program's nlk.util.resourceChoosers.ViewEntry: plain, only the members the modules call.
package nlk.util.resourceChoosers;

import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;

/**
 * One entry of a view of the store: a resource or folder (its ResourceInfo), or a place (a
 * server's top).
 */
public class ViewEntry {

	protected ResourceInfo _resourceInfo = null;
	protected PlaceInfo _placeInfo = null;

	public ViewEntry(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}

	public ViewEntry(PlaceInfo placeInfo) {
		_placeInfo = placeInfo;
	}

	/**
	 * Returns the ResourceInfo of the entry, or null for a place.
	 */
	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public String toString() {
		if (_resourceInfo != null)
			return _resourceInfo.getResourceName();
		return _placeInfo == null ? "" : _placeInfo.toString();
	}
}
