package nlk.mom;

import java.util.Hashtable;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;

/**
 * This recurser is used to determine how many total maps, subfolders and
 * other resources a given folder contains - does not look inside the maps
 * for links.
 *
 * Note that the id of the originating folder is included in the table of
 * subfolder ids.
 */
public class RecurserResCounter extends FolderRecurser {

// Data members --------------------------------------------------

	private int _ncmaps, _nsubfolders, _nother;
	/**
	 * Maps id string to "" and is used as a set. It includes the origin folder.
	 */
	private Hashtable _subfolderIds;
	
// ---------------------------------------------------------------

	
	public RecurserResCounter(MomSessionManager master, ResourceInfo fInfo) {
		super(master, fInfo, 0);
		_ncmaps = 0;
		_nsubfolders = 0;
		_nother = 0;
		_subfolderIds = new Hashtable();
		// The origin folder counts as a table entry but not in _nsubfolders.
		_subfolderIds.put(fInfo.getResourceId().toString(), "");
		startRecursion(MomMod.i18n("counting_resources"));   
	}


	@Override
	protected void visitResource(ResourceInfo r) {
		MIMEType momMime;
		momMime = r.getResourceMIMETypeRef();
		// Any major type "x-nlk-project" is a subfolder, checked before the cmap type.
		if (momMime.getMajorType().equals("x-nlk-project")) {
			_nsubfolders++;
			_subfolderIds.put(r.getResourceId().toString(), "");
		} else if (momMime.equals(Mom.V3CMAP_MT)) {
			_ncmaps++;
		} else {
			_nother++;
		}
	}


	public int getNumSubfolders() {
		return _nsubfolders;
	}

	public int getNumCMaps() {
		return _ncmaps;
	}

	public int getNumOther() {
		return _nother;
	}

	/**
	 * @return   _subfolderIds Maps subfolder.getResourceId().toString() ->
	 * "" for the recursed folder and all its subfolders. 
	 */
	public Hashtable getTableOfSubfolderIds() {
		return _subfolderIds;
	}


}
