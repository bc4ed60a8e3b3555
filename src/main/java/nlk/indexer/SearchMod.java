package nlk.indexer;

import core.base.Core;
import core.base.Module;

/**
 * The module in whose name search requests are sent to other servers
 * (IndexServiceReqEvt).
 */
public class SearchMod implements Module {

	private static SearchMod _module = null;
	private Core _core = null;

	public SearchMod() {
		// The latest instance made becomes the shared one, whether the module loader or getModule
		// made it.
		_module = this;
	}

	/** Returns the loaded SearchMod, creating one when none was loaded */
	public static synchronized Module getModule() {
		// A module made here has not been initialized, so its core stays null until initialize is
		// called.
		if (_module == null)
			new SearchMod();
		return _module;
	}

	// -- part of Module interface --

	public void initialize(Core core) throws Exception {
		_core = core;
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	public void addEvtHandlers() throws Exception {
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public boolean okToTerminate() {
		// This module never holds up termination.
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	public String getName() {
		return "SearchMod";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Sends search requests to other servers";
	}

	public String getAuthorAddress() {
		return "maintainer@mail.example";
	}
}
