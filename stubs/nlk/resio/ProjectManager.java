// Stand-in for the host program's nlk.resio.ProjectManager: plain, only the members the modules call.
package nlk.resio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import nlk.base.ExtDate;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Reads and writes the Project (the access list and other facts) of a folder of the store; it is
 * kept in the file "project.idx" of the folder.
 */
public class ProjectManager
{
	public static final String PROJECT_FILE = "project.idx";

	/** ids of the resources whose thumbnail is being made */
	private static Hashtable _pendingThumbnails = new Hashtable();

	/**
	 * @return the Project kept in the folder, or null when the folder has none
	 */
	public static Project getProjectFromFolder(String folderPath) throws ResioXcp
	{
		File file = new File(folderPath, PROJECT_FILE);
		if (!file.exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Project project = (Project)in.readObject();
			in.close();
			return project;
		}
		catch (Exception xcp) {
			throw new ResioXcp(38, xcp);
		}
	}

	/**
	 * Writes the Project into the folder.
	 *
	 * @param overwrite false to refuse replacing a Project the folder has already
	 */
	public static void saveProject(String folderPath, Project project, boolean overwrite) throws ResioXcp
	{
		File file = new File(folderPath, PROJECT_FILE);
		if (file.exists() && !overwrite)
			throw new ResioXcp(37, file.getPath());
		try {
			// written beside it, then moved in place, so that a reader never sees half a file
			File tmp = new File(folderPath, "." + PROJECT_FILE + ".tmp");
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
			out.writeObject(project);
			out.close();
			java.nio.file.Files.move(tmp.toPath(), file.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
		}
		catch (Exception xcp) {
			throw new ResioXcp(10, xcp);
		}
	}

	/**
	 * @return the Project of a folder of the local store; a folder that has none gets the
	 *         default access list
	 */
	public static Project getProject(ObjectId folderId) throws ResioXcp
	{
		PrivServer server = PrivServer.getPrivServer();
		ResourceEntry entry = server.getExistingEntry(folderId);
		Project project = getProjectFromFolder(entry.getFile().getPath());
		if (project == null) {
			ResourceInfo info = server.getResourceInfo(folderId);
			project = new Project(info.getResourceName(), info.getResourceDescription(), "unknown", "unknown",
				new ExtDate(), ProjectAclInfo.createDefaultProjectAclInfo());
		}
		return project;
	}

	/**
	 * @return the path on disk of a resource of the local store, or null
	 */
	public static String findResourcePathname(ObjectId resourceId)
	{
		ResourceEntry entry = PrivServer.getPrivServer().getEntry(resourceId);
		return entry == null ? null : entry.getFile().getAbsolutePath();
	}

	/**
	 * Records the info of a resource in a folder before the resource is saved there.
	 */
	public static void addResourceInfoToFolder(ObjectId folderId, ResourceInfo info) throws ResioXcp
	{
		PrivServer.getPrivServer().addResourceInfoToFolder(folderId, info);
	}

	public static void setPendingThumbnail(ObjectId resourceId, boolean pending)
	{
		synchronized (_pendingThumbnails) {
			if (pending)
				_pendingThumbnails.put(resourceId, Boolean.TRUE);
			else
				_pendingThumbnails.remove(resourceId);
			_pendingThumbnails.notifyAll();
		}
	}

	/**
	 * Waits until the thumbnail of the resource is no longer being made.
	 */
	public static void waitForThumbnail(ObjectId resourceId)
	{
		synchronized (_pendingThumbnails) {
			while (_pendingThumbnails.get(resourceId) != null) {
				try {
					_pendingThumbnails.wait();
				}
				catch (InterruptedException xcp) {
					return;
				}
			}
		}
	}
}
