// Stand-in for the host program's nlk.util.resourceChoosers.EditLinkDialog: plain, only the members the modules call.
package nlk.util.resourceChoosers;

/**
 * The dialog that edits a resource link; the modules use its rule for resource names.
 */
public class EditLinkDialog {

	/**
	 * A resource name is valid when it is not blank, does not start or end with a space or a
	 * dot, and holds none of the characters \ / : * ? " &lt; &gt; | (resources are kept as files).
	 */
	public static boolean isResourceNameValid(String name) {
		if (name == null || name.trim().length() == 0)
			return false;
		if (name.startsWith(" ") || name.endsWith(" ") || name.startsWith(".") || name.endsWith("."))
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if ("\\/:*?\"<>|".indexOf(c) >= 0 || Character.isISOControl(c))
				return false;
		}
		return true;
	}
}
