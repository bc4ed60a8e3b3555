package nlk.mom;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.util.SortableVector;

/**
 * This recurser looks for changes in a resource folder that might require
 * re-creating its Map Of Maps (MOM).
 */
public class RecurserMomChecker extends FolderRecurser {

// Data members --------------------------------------------------

	private ResourceInfo _momri;
	private SortableVector _changes = null;
	/**
	 * Time the MOM was added, in milliseconds. Every "added" or "modified" test compares against
	 * it.
	 */
	private long _tmoma;   /** Time MOM added to folder */
	private ObjectId _momoid;
	private String _path;
	/**
	 * Seeded with the origin folder's id, so the table always holds at least one entry.
	 */
	private Hashtable _subfolderIds;   /**
			Maps oid.toString --> "" for each subfolder. */
	private String MODIFIED =	MomMod.i18n("modified");

// ---------------------------------------------------------------


	/**
	 * Checks a MOM (map of maps) and its folder of origin to see if any
	 * changes have been made that may make it necessary to delete the old MOM
	 * and create a new one.
	 */
	protected RecurserMomChecker(MomSessionManager master,
			ResourceInfo momInfo, ResourceInfo folderInfo) {
		super(master, folderInfo, 0);

		if (momInfo == null)
			throw new IllegalArgumentException("Null argument " +
					"creating RecurserMomChecker");
		// Display path of the folder being visited. Each folder name in it ends in a backslash,
		// and returnedFromRecursion trims one name when a level is left.
		_path = "";
		_changes = new SortableVector();
		_subfolderIds = new Hashtable();
		_subfolderIds.put(folderInfo.getResourceId().toString(), "");

		// Compare the folder's MOM reference with the MOM's folder reference
		ResourceReference mapOfMapsRef; 
		ResourceReference momFolderRef; 
		mapOfMapsRef = (ResourceReference)folderInfo.get("mapOfMapsRef");
		momFolderRef = (ResourceReference)momInfo.get("momFolderRef");
		if ((mapOfMapsRef != null) && (momFolderRef != null) &&
				mapOfMapsRef.getResourceId().equals(momInfo.getResourceId()) && 
				!momFolderRef.getResourceId().equals(folderInfo.getResourceId())) {
		}

		_momri = momInfo;
		_momoid = momInfo.getResourceId();
		_tmoma = momInfo.getTimeResourceAddedRef().getTime();

		String readableMomAdded;
		String readableMomModified;
		readableMomAdded =
				readableExtDate(_momri.getTimeResourceAddedRef());
		readableMomModified =
				readableExtDate(_momri.getTimeResourceModifiedRef());
		msg("\nMOM Created  = " + readableMomAdded +
				"\nMOM Modified = " + readableMomModified);

		// Has the MOM itself been modified?
		if (_momri.getTimeResourceModifiedRef().getTime() > _tmoma + 2000) {
			// Two-second margin. A MOM added at t and modified at t+1500 ms is not reported; one
			// modified at t+2500 ms is.
			_changes.add(readableMomModified + ":   " +
					Mom.MOM_TXT + " " + MODIFIED);
		}


		// Has the folder of MOM origin been modified?
		String readableFoldMod = readableExtDate(
			folderInfo.getTimeResourceModifiedRef());
		msg("\nMOM Folder Modified time = " + readableFoldMod);
		// Allow a two-second margin after the MOM was added
		if (folderInfo.getTimeResourceModifiedRef().getTime() > _tmoma + 2000) {
			// Same two-second margin as the MOM check, applied to the origin folder itself.
			_changes.add(readableFoldMod + ":   " + MomMod.i18n("folder") + " " +
					MODIFIED + ", \"" + folderInfo.getResourceName() + "\"");
		}

		// The recursion runs inside the constructor, so all visitResource entries exist before the
		// sort. Each entry starts with a fixed-width yyyy/MM/dd-HH:mm:ss stamp, so text order is
		// chronological order.
		startRecursion(MomMod.i18n("checking_mom"));

		// Sort the changes in chronological order
		_changes.sort();		
		
	}


	@Override
	protected void visitResource(ResourceInfo r) {
		// Skip the MOM itself, or its own addition would be reported as a change.
		if (r.getResourceId().equals(_momoid)) {
			// Mom cmap itself
			return;
		}

		MIMEType momMime;
		boolean isProj;
		momMime = r.getResourceMIMETypeRef();
		isProj = momMime.getMajorType().equals("x-nlk-project");
		if (momMime.equals(Mom.V3CMAP_MT)) {
			// A cmap carrying momFolderRef is another MOM. Cmaps without it are ordinary maps and
			// are checked.
			if (r.get("momFolderRef") != null) {
				// Another MOM, leave it alone
				return;
			}
		} else {
			// Not a MOM
			if (!isProj) {
				// and not a subfolder
				return;
			}
		}

		// Have a cmap or a folder
		long rAdded;
		String dispPath;
		String readResAdded, readResModified;
		rAdded = r.getTimeResourceAddedRef().getTime();
		dispPath = _path + r.getResourceName() + (isProj ? "\\" : "");

		readResAdded = readableExtDate(r.getTimeResourceAddedRef());
		readResModified = readableExtDate(
				r.getTimeResourceModifiedRef());

		// Unlike the folder and MOM checks, there is no margin here. "Added" wins over "edited",
		// so each resource yields at most one entry.
		if (rAdded > _tmoma) {
			// Added recently
			String readable = readableExtDate(
					r.getTimeResourceAddedRef());
			_changes.add(readable + ":   " + MomMod.i18n("added") + 
					"   " + dispPath);
			msg("\nRes Added    = " + readable +
			"\nRes Modified = " + readResModified);
		} else {
			// Modified recently?
			if (r.getTimeResourceModifiedRef().getTime() > _tmoma) {
				String readable = readableExtDate(
						r.getTimeResourceModifiedRef());
				_changes.add(readable + ":   " + MomMod.i18n("edited") +
					"  " + dispPath);
				msg("\nRes Added    = " + readResAdded +
					"\nRes Modified = " + readable);
			}
		}

		if (isProj) {
			// Found a subfolder
			_subfolderIds.put(r.getResourceId().toString(), "");
			// Only subfolders extend the path. returnedFromRecursion must undo this once for each
			// folder descended into.
			_path = dispPath;
		}
	}


	@Override
	protected void returnedFromRecursion() {
		// Remove name of one folder from end of path, i.e.,
		// ...\foo\bar\ --> ...\foo\
		int ich1, ich2;
		String tmp;
		// Drops the last folder name, e.g. "a\b\" becomes "a\" and "b\" becomes "". A path with no
		// backslash also becomes "".
		ich1 = _path.lastIndexOf("\\");
		if (ich1 >= 0) {
			tmp = _path.substring(0, ich1);
			ich2 = tmp.lastIndexOf("\\");
			if (ich2 >= 0) {
				_path = _path.substring(0, ich2 + 1);
				return;
			}
		}
		_path = "";
	}


	/**
	 * Returns the live vector, not a copy.
	 */
	public Vector getChanges() {
		return _changes;
	}

	public ResourceInfo getMomCheckedResInfo() {
		return _momri;
	}

	public ResourceInfo getFolderOfMomResInfo() {
		return _folinfo;
	}

	/**
	 * Recursion populates this Hashtable.
	 *
	 * @return   _subfolderIds Maps subfolder.getResourceId().toString() ->
	 * "" for the recursed folder and all its subfolders. 
	 */
	public Hashtable getTableOfSubfolderIds() {
		return _subfolderIds;
	}


	/**
	 * Uses the default time zone. MONTH is zero-based, hence the +1, e.g. 2 March 9:05:07 gives
	 * "YYYY/03/02-09:05:07".
	 */
	public static String readableExtDate(ExtDate d) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);
		String ret = "" + cal.get(Calendar.YEAR) + "/"
			+ twoDigits(cal.get(Calendar.MONTH) + 1) + "/"
			+ twoDigits(cal.get(Calendar.DAY_OF_MONTH)) + "-"
			+ twoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":"
			+ twoDigits(cal.get(Calendar.MINUTE)) + ":"
			+ twoDigits(cal.get(Calendar.SECOND));
		return ret;
	}

	/**
	 * Only 0..9 are padded. Negative values and values of 10 or more are returned as they are.
	 */
	public static String twoDigits(int a) {
		if (a >= 0 && a < 10) {
			return "0" + a;
		}
		return "" + a;
	}


	public static void msg(String msg) {
		MomMod.msg("(RecurserMomChecker): " + msg);
	}

}
