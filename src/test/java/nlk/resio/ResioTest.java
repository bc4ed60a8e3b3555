package nlk.resio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

import edu.uwf.utils.AppSettings;
import nlk.Program;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.CMIndex;
import nlk.indexer.IndexChangeService;

/**
 * The server-side helpers of nlk.resio: the first run of a store and reading through tokens.
 */
public class ResioTest
{
	/** A first run makes the root folder with the configured admin and a guest. */
	@Test
	public void firstRunMakesRootFolder() throws Exception
	{
		// A folder that does not exist yet inside a fresh temporary directory, so the first run
		// has to create it.
		File root = new File(Files.createTempDirectory("we-root").toFile(), "root");
		AppSettings settings = new AppSettings();
		settings.put("root.folder.account", "admin");
		settings.put("root.folder.password", "pw");
		InitUtils.ensureRootFolderExists(root.getPath(), settings);
		ProjectAclInfo acl = ProjectManager.getProjectFromFolder(root.getPath()).getProjectAclInfo();
		assertTrue(ProjectAclInfo.hasAdmin(acl.getPermissionsForEntry("admin")));
		assertTrue(acl.getPermissionsForEntry("guest").contains("read"));
	}

	/** With no admin account configured the first run fails and leaves nothing behind. */
	@Test
	public void firstRunWithoutAdminFails() throws Exception
	{
		File root = new File(Files.createTempDirectory("we-root").toFile(), "root");
		try {
			InitUtils.ensureRootFolderExists(root.getPath(), new AppSettings());
			fail("no admin, yet started");
		}
		catch (ResioXcp xcp) {
			assertEquals(10, xcp.getCode());
		}
		// The failed first run must not leave a half-made root folder.
		assertFalse(root.exists());
	}

	/** A store started on a new folder gets its root folder with the access list of the settings. */
	@Test
	public void newStoreFolderGetsRootAccessList() throws Exception
	{
		// Called only to start the program; the result is unused.
		Program.core();
		File root = new File(Files.createTempDirectory("we-store").toFile(), "store");
		AppSettings settings = PrivServer.getAppSettings();
		settings.put("root.folder.account", "keeper");
		settings.put("root.folder.password", "pw");
		// The settings object is shared, so the account is removed in finally even if the store
		// fails.
		try {
			PrivServer store = new PrivServer(root);
			assertEquals(root, store.getEntry(store.getRootFolderId()).getFile());
		}
		finally {
			settings.remove("root.folder.account");
			settings.remove("root.folder.password");
		}
		// The access list was written when the store was built, so removing the settings
		// afterwards does not change it.
		ProjectAclInfo acl = ProjectManager.getProjectFromFolder(root.getPath()).getProjectAclInfo();
		assertTrue(ProjectAclInfo.hasAdmin(acl.getPermissionsForEntry("keeper")));
		assertEquals("pw", acl.getPasswordForEntry("keeper"));
	}

	/** Opening a map reads it through its tokens, and every token is released. */
	@Test
	public void mapReadThroughTokens() throws Exception
	{
		ResourceInfo ri = Program.resource("Util/Plants.cxl");
		// Waits up to 600 × 100 ms = 60 s for indexing, so the tokens checked below are only those
		// left by opening the map.
		for (int i = 0; i < 600 && !(CMIndex.isReady() && IndexChangeService.isIndexingFinished()); i++)
			Thread.sleep(100);
		CMapWnd wnd = Program.openMap("Util/Plants.cxl");
		assertEquals(5, wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getNumConcepts());
		// No remaining token may name the map's resource.
		for (Enumeration e = PrivServer.getPrivServer()._tokens.elements(); e.hasMoreElements();)
			assertFalse(ri.getResourceId().equals(((PrivServer.Token) e.nextElement())._resourceId));
	}
}
