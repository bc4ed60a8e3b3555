// Stand-in for the host program's nlk.base.ResourceLink: plain, only the members the modules call.
package nlk.base;

import java.util.Vector;

/**
 * A link from a node to a resource (by reference or by URL), with the name, description and
 * MIME type the link remembers of it.
 */
public class ResourceLink extends Entity {

	public ResourceLink(ObjectId id) {
		super(id);
	}

	/**
	 * A link to the resource ref; folderPath is the path of folder names that leads to it.
	 */
	public ResourceLink(ResourceReference ref, String name, String description, String cachedName,
			MIMEType cachedMIMEType, Vector folderPath) {
		super();
		_resourceReference = ref;
		_resourceName = name;
		_resourceDescription = description;
		_cachedResourceName = cachedName;
		_cachedResourceMIMEType = cachedMIMEType;
		_folderPath = folderPath;
	}

	public ResourceReference getResourceReferenceRef() {
		return _resourceReference;
	}

	public void setResourceReferenceRef(ResourceReference ref) {
		_resourceReference = ref;
	}

	public String getResourceName() {
		return _resourceName;
	}

	public void setResourceName(String name) {
		_resourceName = name;
	}

	public String getResourceDescription() {
		return _resourceDescription;
	}

	public void setResourceDescription(String description) {
		_resourceDescription = description;
	}

	public String getCachedResourceName() {
		return _cachedResourceName;
	}

	public void setCachedResourceName(String name) {
		_cachedResourceName = name;
	}

	public MIMEType getCachedResourceMIMEType() {
		return _cachedResourceMIMEType;
	}

	public void setCachedResourceMIMEType(MIMEType mt) {
		_cachedResourceMIMEType = mt;
	}

	public String getURLString() {
		return _urlString;
	}

	public void setURLString(String url) {
		_urlString = url;
	}

	public ResourceGroup getResourceGroupRef() {
		return _resourceGroup;
	}

	public void setResourceGroupRef(ResourceGroup rg) {
		_resourceGroup = rg;
	}

	protected ResourceReference _resourceReference;
	protected String _resourceName;
	protected String _resourceDescription;
	protected String _cachedResourceName;
	protected MIMEType _cachedResourceMIMEType;
	protected String _urlString;
	protected Vector _folderPath;
	protected ResourceGroup _resourceGroup;
}
