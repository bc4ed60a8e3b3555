// Stand-in for the host program's core.base.Module: plain, only the members the modules call.
package core.base;

/**
 * A module the Core loads. The Core calls, in this order: initialize, registerDSTypes,
 * registerPopupTypes, addMenus, addEvtHandlers, addDSInstances, getFromCore and initCompleted;
 * at the end okToTerminate, preliminaryCleanup and finalCleanup.
 */
public interface Module
{
	public void initialize(Core core) throws Exception;

	public void registerDSTypes() throws Exception;

	public void registerPopupTypes() throws Exception;

	public void addMenus() throws Exception;

	public void addEvtHandlers() throws Exception;

	public void addDSInstances() throws Exception;

	public void getFromCore() throws Exception;

	public void initCompleted();

	public boolean okToTerminate();

	public void preliminaryCleanup() throws Exception;

	public void finalCleanup();

	public String getName();

	public String getVersion();

	public String getDescription();

	public String getAuthorAddress();
}
