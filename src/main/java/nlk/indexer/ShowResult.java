package nlk.indexer;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;

import nlk.base.ObjectId;
import nlk.util.FolderFetcher;

/**
 * Opens the resource of a search result in its viewer.
 */
public class ShowResult {

	private Core _core;
	private Module _module;

	public ShowResult(Core core, Module module) {
		_core = core;
		_module = module;
	}

	/**
	 * Opens the resource the result names.
	 * @param sr a ResourceSearchResult
	 * @param name what is looked for in the resource (shown in the log)
	 */
	public void openResult(SearchResult sr, String name) {
		// Any other kind of SearchResult throws a ClassCastException here.
		ResourceSearchResult rsr = (ResourceSearchResult) sr;
		System.out.println("ShowResult::openResult: opening " + rsr.getName() + " for " + name);
		// The ids are rebuilt from the result's strings; no owning window is given.
		new FolderFetcher(_core, _module).openResource(rsr.getName(),
				new ObjectId(rsr.getSid()), new ObjectId(rsr.getPid()),
				new ObjectId(rsr.getRid()), (CoreWnd) null);
	}
}
