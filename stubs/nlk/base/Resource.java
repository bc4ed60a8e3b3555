// Stand-in for the host program's nlk.base.Resource: plain, only the members the modules call.
package nlk.base;

/**
 * Something kept in a resource store (a map, annotations...), with its ResourceInfo.
 */
public class Resource extends Entity {

	public Resource() {
		super();
	}

	public Resource(ObjectId id) {
		super(id);
	}

	public ResourceInfo getResourceInfoRef() {
		return _resourceInfo;
	}

	public void setResourceInfoRef(ResourceInfo info) {
		_resourceInfo = info;
	}

	protected ResourceInfo _resourceInfo;
}
