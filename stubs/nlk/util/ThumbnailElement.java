// Stand-in for the host program's nlk.util.ThumbnailElement: plain, only the members the modules call.
package nlk.util;

import nlk.base.ObjectId;

/**
 * A request for the thumbnail of one resource, queued in a ThumbnailList.
 */
public class ThumbnailElement {

	protected ObjectId _resourceId;

	public ThumbnailElement(ObjectId resourceId) {
		_resourceId = resourceId;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}
}
