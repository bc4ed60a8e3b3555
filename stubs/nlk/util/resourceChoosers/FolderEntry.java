// Stand-in for the host program's nlk.util.resourceChoosers.FolderEntry: plain, only the members the modules call.
package nlk.util.resourceChoosers;

import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

/**
 * Entries dragged out of a folder view travel under FOLDER_ENTRIES_FLAVOR as a Vector of
 * ViewEntry objects.
 */
public class FolderEntry {

	public static final DataFlavor FOLDER_ENTRIES_FLAVOR =
		new DataFlavor(Vector.class, "Folder Entries");
}
