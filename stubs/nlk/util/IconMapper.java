// Stand-in for the host program's nlk.util.IconMapper: plain, only the members the modules call.
package nlk.util;

import java.util.Hashtable;

import nlk.base.ExtImageIcon;

/**
 * Maps MIME types to resource groups (the groups of resources shown under a concept, e.g.
 * "Concept Maps" or "Web Pages") and groups and MIME types to their icons. Modules register
 * their own types; common types fall into a group by their major type.
 */
public class IconMapper {

	/** MIME type text -> resource group key */
	private static Hashtable _mimeToGroup = new Hashtable();
	/** resource group key -> ExtImageIcon */
	private static Hashtable _groupIcons = new Hashtable();
	/** MIME major type -> resource group key, for types nobody registered */
	private static Hashtable _majorToGroup = new Hashtable();

	static {
		_mimeToGroup.put("x-cmap/x-storable", "Concept Maps");
		_mimeToGroup.put("text/html", "Web Pages");
		_mimeToGroup.put("text/x-url", "Web Pages");
		_majorToGroup.put("text", "Text");
		_majorToGroup.put("image", "Images");
		_majorToGroup.put("audio", "Sounds");
		_majorToGroup.put("video", "Videos");
		_majorToGroup.put("application", "Documents");
	}

	/**
	 * Returns the resource group key for a MIME type ("major/minor"): the one registered for
	 * it, else the one of its major type, else "Other".
	 */
	public static String getAssociatedResourceGroupKey(String mimeType) {
		String key = (String) _mimeToGroup.get(mimeType);
		if (key != null)
			return key;
		int slash = mimeType.indexOf('/');
		String major = slash < 0 ? mimeType : mimeType.substring(0, slash);
		key = (String) _majorToGroup.get(major);
		return key != null ? key : "Other";
	}

	/**
	 * Returns the icon registered for the resource group, or null.
	 */
	public static ExtImageIcon getAssociatedIcon(String resourceGroupKey) {
		if (resourceGroupKey == null)
			return null;
		return (ExtImageIcon) _groupIcons.get(resourceGroupKey);
	}

	/**
	 * Registers the icon of a resource group (the list view shows the first, colour one;
	 * the black-and-white one and the description are not used by this stand-in).
	 */
	public static void mapResourceGroupIcons(String resourceGroupKey, String description,
			ExtImageIcon icon, ExtImageIcon bwIcon) {
		if (icon != null)
			_groupIcons.put(resourceGroupKey, icon);
	}

	/**
	 * Registers the resource group that resources of a MIME type go to (the type's own icon
	 * and description are not used by this stand-in).
	 */
	public static void mapIconToMimeType(String mimeType, String resourceGroupKey,
			ExtImageIcon icon, String description) {
		_mimeToGroup.put(mimeType, resourceGroupKey);
	}
}
