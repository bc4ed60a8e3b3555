// Stand-in for the host program's nlk.base.ResourceInfo: plain, only the members the modules call.
package nlk.base;

import java.util.Locale;
import java.util.Vector;

/**
 * What is known of a resource without reading it: id, name, description, creator, owner,
 * author, MIME type, times, keywords, and the server and folder (project) it was found in.
 * Other values go in the properties (get/put) or, when not to be kept, the transients (e.g.
 * "SAVED_ONCE": 0 for a resource never stored, 1 once stored).
 */
public class ResourceInfo extends Base implements Cloneable {

	/** Property key of the MIME type of the resource an alias points to. */
	public static final String ALIAS_TARGET_MIMETYPE_KEY = "alias.target.mimetype";
	/** Property key of the other type information of the resource an alias points to. */
	public static final String ALIAS_TARGET_OTHERTYPEINFO_KEY = "alias.target.othertypeinfo";

	public ResourceInfo(ObjectId resourceId) {
		_resourceId = resourceId;
		_timeAdded = new ExtDate();
		_timeModified = new ExtDate(_timeAdded.getTime());
	}

	public ResourceInfo(String name, String description, String owner, String creator, MIMEType mimeType) {
		this(null, name, description, owner, creator, mimeType);
	}

	/**
	 * The info of res (a map or other resource); the resource id is the id of res when it has
	 * one.
	 */
	public ResourceInfo(Object res, String name, String description, String owner, String creator,
			MIMEType mimeType) {
		_resourceId = (res instanceof Entity) ? ((Entity) res).getId() : new ObjectId();
		_name = name;
		_description = description;
		_owner = owner;
		_creator = creator;
		_mimeType = mimeType;
		_timeAdded = new ExtDate();
		_timeModified = new ExtDate(_timeAdded.getTime());
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	/**
	 * Gives the resource a new id (e.g. when it is stored as a new resource).
	 */
	public void setNewResourceId(ObjectId id) {
		_resourceId = id;
	}

	public String getResourceName() {
		return _name;
	}

	public void setResourceName(String name) {
		_name = name;
	}

	/**
	 * The name of the file the resource is kept in: its name.
	 */
	public String getFilename() {
		return _name;
	}

	public String getResourceDescription() {
		return _description;
	}

	public void setResourceDescription(String description) {
		_description = description;
	}

	public String getResourceCreator() {
		return _creator;
	}

	public void setResourceCreator(String creator) {
		_creator = creator;
	}

	public String getResourceOwner() {
		return _owner;
	}

	public void setResourceOwner(String owner) {
		_owner = owner;
	}

	public MIMEType getResourceMIMETypeRef() {
		return _mimeType;
	}

	public void setResourceMIMETypeRef(MIMEType mimeType) {
		_mimeType = mimeType;
	}

	/**
	 * More type information beside the MIME type (e.g. a file suffix), or null.
	 */
	public String getResourceOtherTypeInfo() {
		return _otherTypeInfo;
	}

	public void setResourceOtherTypeInfo(String info) {
		_otherTypeInfo = info;
	}

	public ExtDate getTimeResourceAddedRef() {
		return _timeAdded;
	}

	public void setTimeResourceAddedRef(ExtDate time) {
		_timeAdded = time;
	}

	public ExtDate getTimeResourceModifiedRef() {
		return _timeModified;
	}

	public void setTimeResourceModifiedRef(ExtDate time) {
		_timeModified = time;
	}

	/**
	 * Sets creator name, e-mail and organization; the name becomes the creator.
	 */
	public void setResourceCreatorInfo(String name, String email, String organization) {
		_creatorInfo = new String[] { name, email, organization };
		_creator = name;
	}

	/**
	 * Sets owner name, e-mail and organization; the name becomes the owner.
	 */
	public void setResourceOwnerInfo(String name, String email, String organization) {
		_ownerInfo = new String[] { name, email, organization };
		_owner = name;
	}

	/**
	 * Sets author name, e-mail and organization, also kept as the properties "cmap author",
	 * "cmap email" and "cmap organization".
	 */
	public void setResourceAuthorInfo(String name, String email, String organization) {
		_authorInfo = new String[] { name, email, organization };
		put("cmap author", name);
		put("cmap email", email);
		put("cmap organization", organization);
	}

	/**
	 * Sets the author's name (the property "cmap author").
	 */
	public void setResourceAuthor(String name) {
		if (_authorInfo == null)
			_authorInfo = new String[3];
		_authorInfo[0] = name;
		put("cmap author", name);
	}

	/**
	 * Name, e-mail and organization of the author, or null.
	 */
	public String[] getResourceAuthorInfo() {
		return _authorInfo;
	}

	public String[] getResourceCreatorInfo() {
		return _creatorInfo;
	}

	public String[] getResourceOwnerInfo() {
		return _ownerInfo;
	}

	/**
	 * Adds a keyword to the property "_keywords" (an ExtVector).
	 */
	public void addKeyword(String keyword) {
		ExtVector v = (ExtVector) get("_keywords");
		if (v == null) {
			v = new ExtVector();
			put("_keywords", v);
		}
		if (!v.contains(keyword))
			v.addElement(keyword);
	}

	/**
	 * The keywords (empty when there are none).
	 */
	public Vector getKeywords() {
		Vector v = (Vector) get("_keywords");
		return v == null ? new ExtVector() : v;
	}

	public Locale getLocale() {
		return _locale;
	}

	/**
	 * Remembers the server the resource was found on.
	 */
	public void cacheServerId(ObjectId serverId) {
		_cachedServerId = serverId;
	}

	public ObjectId getCachedServerId() {
		return _cachedServerId;
	}

	/**
	 * Remembers the folder (project) the resource was found in.
	 */
	public void cacheProjectId(ObjectId projectId) {
		_cachedProjectId = projectId;
	}

	public ObjectId getCachedProjectId() {
		return _cachedProjectId;
	}

	/**
	 * A copy with its own property tables (the values are shared).
	 */
	public Object clone() {
		try {
			ResourceInfo ri = (ResourceInfo) super.clone();
			ri._hashtable = (java.util.Hashtable) _hashtable.clone();
			ri._transients = (java.util.Hashtable) transients().clone();
			ExtVector kw = (ExtVector) get("_keywords");
			if (kw != null)
				ri._hashtable.put("_keywords", kw.clone());
			return ri;
		}
		catch (CloneNotSupportedException x) {
			throw new InternalError(x.toString());
		}
	}

	public String toString() {
		return _name;
	}

	protected ObjectId _resourceId;
	protected String _name;
	protected String _description;
	protected String _creator;
	protected String _owner;
	protected MIMEType _mimeType;
	protected String _otherTypeInfo;
	protected ExtDate _timeAdded;
	protected ExtDate _timeModified;
	protected String[] _creatorInfo;
	protected String[] _ownerInfo;
	protected String[] _authorInfo;
	protected Locale _locale = Locale.getDefault();
	protected ObjectId _cachedServerId;
	protected ObjectId _cachedProjectId;
}
