// Stand-in for the host program's nlk.util.resourceChoosers.ResourceIdentity: plain, only the members the modules call.
package nlk.util.resourceChoosers;

import nlk.base.ResourceInfo;

/**
 * Identifies one resource (or one version of it) shown in a chooser or list.
 */
public class ResourceIdentity {

	public ResourceInfo _resourceInfo;

	public ResourceIdentity(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}

	public String toString() {
		return _resourceInfo == null ? "" : _resourceInfo.getResourceName();
	}
}
