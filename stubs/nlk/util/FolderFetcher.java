// Stand-in for the host program's nlk.util.FolderFetcher: plain, only the members the modules call.
package nlk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.EffectivePermissions;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.ResourceEntry;

/**
 * Fetches folder contents, resource infos and folder access lists from a server for a module.
 * The only server here is the local store (nlk.resio.PrivServer); a request for another server
 * id fails with a ResioXcp. The account and password are those of the request; the local
 * store serves everyone.
 */
public class FolderFetcher {

	protected Core _core;
	protected Module _module;

	public FolderFetcher(Core core, Module module) {
		_core = core;
		_module = module;
	}

	protected static PrivServer getServer(ObjectId serverId) throws ResioXcp {
		PrivServer ps = PrivServer.getPrivServer();
		if (serverId != null && !serverId.equals(ps.getServerId()))
			throw new ResioXcp(38, "Unknown server " + serverId);
		return ps;
	}

	/**
	 * Returns the info of the local store's root folder.
	 */
	public ResourceInfo getLocalInfo() {
		return PrivServer.getPrivServer().getRootResourceInfo();
	}

	/**
	 * Returns the infos of the resources and folders in a folder.
	 */
	public Vector getFolderTOC(ObjectId serverId, ObjectId folderId, String account, String password,
			CoreProgressDialog progressDialog) throws ResioXcp {
		return getServer(serverId).getFolderTOC(folderId);
	}

	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId,
			String account, String password, CoreProgressDialog progressDialog) throws ResioXcp {
		return getServer(serverId).getResourceInfo(folderId, resourceId);
	}

	/**
	 * Returns the info of the resource followed by those of the folders holding it, from its
	 * own folder up to the root.
	 */
	public Vector getParentResourceInfos(ObjectId serverId, ObjectId folderId, ObjectId resourceId)
			throws ResioXcp {
		PrivServer ps = getServer(serverId);
		Vector v = new Vector();
		v.addElement(ps.getResourceInfo(folderId, resourceId));
		v.addAll(ps.getResourceInfoPathToResource(folderId, resourceId));
		return v;
	}

	/**
	 * Returns the access list of a folder.
	 */
	public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId folderId,
			CoreProgressDialog progressDialog) throws ResioXcp {
		getServer(serverId);
		return ProjectManager.getProject(folderId).getProjectAclInfo();
	}

	/**
	 * Returns the permissions that would apply to the folder with the given access list: its
	 * entries, plus, while the lists inherit, the entries of its parent folders for the users
	 * it does not name.
	 */
	public EffectivePermissions getEffectivePermissions(ObjectId serverId, ObjectId folderId,
			ProjectAclInfo projectAclInfo) throws ResioXcp {
		PrivServer ps = getServer(serverId);
		ResourceEntry entry = ps.getEntry(folderId);
		if (entry == null)
			throw new ResioXcp(38, "No folder with the id " + folderId);
		return inherit(ps, entry.getParentId(), projectAclInfo);
	}

	/**
	 * The same as getEffectivePermissions for a folder still to be made in the given parent.
	 */
	public EffectivePermissions getEffectivePermissionsForNewFolder(ObjectId serverId, ObjectId parentId,
			ProjectAclInfo projectAclInfo) throws ResioXcp {
		return inherit(getServer(serverId), parentId, projectAclInfo);
	}

	protected EffectivePermissions inherit(PrivServer ps, ObjectId parentId, ProjectAclInfo projectAclInfo)
			throws ResioXcp {
		ProjectAclInfo result = (ProjectAclInfo) projectAclInfo.clone();
		boolean inherits = projectAclInfo.getInherit();
		while (inherits && parentId != null) {
			ProjectAclInfo parentAcl = ProjectManager.getProject(parentId).getProjectAclInfo();
			Hashtable perms = parentAcl.getPermissions();
			for (Enumeration e = perms.keys(); e.hasMoreElements();) {
				String user = (String) e.nextElement();
				if (result.getPermissionsForEntry(user) == null)
					result.addEntry(user, null, parentAcl.getPermissionsForEntry(user));
			}
			inherits = parentAcl.getInherit();
			ResourceEntry parent = ps.getEntry(parentId);
			parentId = parent == null ? null : parent.getParentId();
		}
		return new EffectivePermissions(result);
	}

	/**
	 * Opens the resource in a window of the viewer registered for its type. Failures are
	 * shown to the user.
	 */
	public void openResource(String name, ObjectId serverId, ObjectId folderId, ObjectId resourceId,
			CoreWnd parent) {
		try {
			ResourceReader rr = getServer(serverId).getResourceReader(folderId, resourceId);
			ShowResourceInWnd_ResReaderEvt evt = new ShowResourceInWnd_ResReaderEvt(_module);
			evt.resReader = rr;
			evt.viewHints = "";
			_core.postModuleEvt(evt);
		} catch (Exception xcp) {
			showException("Open", "Could not open " + name, xcp, true, true, parent);
		}
	}

	/**
	 * Shows an error message to the user.
	 * @param printStackTrace also print the exception's stack trace
	 * @param addXcpMessage add the exception's message to the text
	 */
	public static void showException(String title, String text, Exception xcp, boolean printStackTrace,
			boolean addXcpMessage, CoreWnd parent) {
		if (printStackTrace && xcp != null)
			xcp.printStackTrace();
		if (addXcpMessage && xcp != null)
			text = text + "\n" + xcp.getMessage();
		CoreOptionPane.showMessage(parent, title, text, JOptionPane.ERROR_MESSAGE);
	}
}
