// Stand-in for the host program's resource manager module: plain, it answers the resource events the modules post.
package nlk.resio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import edu.uwf.server.Service;
import nlk.IndexServer.IndexServerService;
import nlk.base.ConceptMap;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ExtDate;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapSettings;
import nlk.xml.CXLExporter;

/**
 * The resource manager: it answers the resource events (get a resource or its reader, save,
 * create a folder, set a resource's info, place info, folder path, default access list) from the
 * local store (PrivServer), and the folder browser's GetSelectedViewNodeEvt. It gives the folder
 * browser File > New Cmap, Edit > Delete and Edit > Move to... At the end of the start it starts
 * the audit service of the server (the IndexerMod starts the index's own).
 */
public class ResourceManagerMod implements Module
{
	/** The services the server runs besides those the modules start */
	public static final String[] SERVICES = {"nlk.audit.AuditService"};

	protected Core _core;

	public void initialize(Core core) throws Exception
	{
		_core = core;
		PrivServer.getPrivServer();
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	/** The folder browser's items: path -> label */
	protected static final String[][] FB_ITEMS = {{"File/newCmap", "New Cmap"}, {"Edit/delete", "Delete"},
		{"Edit/moveTo", "Move to..."}};

	public void addMenus() throws Exception
	{
		for (int i = 0; i < FB_ITEMS.length; i++)
			_core.addWndMenuItem(this, FolderBrowserWnd.WND_TYPE, FB_ITEMS[i][0], new MenuItemParams(FB_ITEMS[i][1], 10 * i));
	}

	public void addEvtHandlers() throws Exception
	{
		_core.registerForModuleEvt(this, new GetResourceEvt(), this, "handleGetResourceEvt", 17);
		_core.registerForModuleEvt(this, new GetResourceReaderEvt(), this, "handleGetResourceReaderEvt", 17);
		_core.registerForModuleEvt(this, new SaveResourceEvt(), this, "handleSaveResourceEvt", 17);
		_core.registerForModuleEvt(this, new SetResourceInfoEvt(), this, "handleSetResourceInfoEvt", 17);
		_core.registerForModuleEvt(this, new CreateFolderEvt(), this, "handleCreateFolderEvt", 17);
		_core.registerForModuleEvt(this, new GetDefaultProjectAclInfoEvt(), this,
			"handleGetDefaultProjectAclInfoEvt", 17);
		_core.registerForModuleEvt(this, new GetFolderPathToResourceEvt(), this,
			"handleGetFolderPathToResourceEvt", 17);
		_core.registerForModuleEvt(this, new GetPlaceInfoEvt(), this, "handleGetPlaceInfoEvt", 17);
		_core.registerForModuleEvt(this, new GetSelectedViewNodeEvt(), this, "handleGetSelectedViewNodeEvt", 17);
		for (int i = 0; i < FB_ITEMS.length; i++)
			_core.registerForWndMenuItemEvt(this, FolderBrowserWnd.WND_TYPE, FB_ITEMS[i][0], new MenuItemChosenEvt(), this,
				"handleFolderBrowserMenuItem", 17);
	}

	public void addDSInstances() throws Exception
	{
	}

	public void getFromCore() throws Exception
	{
	}

	/**
	 * Starts the services of the server that no module starts (the audit service), and the
	 * index server when the setting "indexserver.dir" names its folder: it listens on the port of
	 * the setting "indexer.port", where the ServerManager finds it.
	 */
	public void initCompleted()
	{
		String isDir = (String)CMapSettings.getCMapSettings().get("indexserver.dir");
		if (isDir != null) {
			try {
				Service is = new IndexServerService(new File(isDir));
				Service.registerService(IndexServerService.SERVICE_NAME, is);
				is.startListening(Integer.parseInt((String)CMapSettings.getCMapSettings().get("indexer.port")));
			}
			catch (Exception xcp) {
				System.out.println("ResourceManagerMod: cannot start the index server: " + xcp);
			}
		}
		for (int i = 0; i < SERVICES.length; i++) {
			String serviceName = SERVICES[i].substring(SERVICES[i].lastIndexOf('.') + 1);
			if (Service.getService(serviceName) != null)
				continue;
			try {
				Service.registerService(serviceName, (Service)Class.forName(SERVICES[i]).newInstance());
			}
			catch (Throwable xcp) {
				System.out.println("ResourceManagerMod: cannot start the service " + SERVICES[i] + ": " + xcp);
			}
		}
	}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{
	}

	public void finalCleanup()
	{
	}

	public String getName()
	{
		return "Resource Manager";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return "Serves the resources of the local store.";
	}

	public String getAuthorAddress()
	{
		return "";
	}

	// ------------------------------------------------------------------ handlers

	public void handleGetResourceEvt(GetResourceEvt evt)
	{
		GetResourceRepEvt rep = new GetResourceRepEvt(this);
		try {
			ResourceReader reader = PrivServer.getPrivServer().getResourceReader(evt._folderId, evt._resourceId);
			rep._resource = reader.readResource();
		}
		catch (Exception xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetResourceReaderEvt(GetResourceReaderEvt evt)
	{
		GetResourceReaderRepEvt rep = new GetResourceReaderRepEvt(this);
		try {
			rep._resourceReader = PrivServer.getPrivServer().getResourceReader(evt._folderId, evt._resourceId);
		}
		catch (Exception xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Saves a resource: a map is written as CXL, other resources are read from their URL.
	 */
	public void handleSaveResourceEvt(SaveResourceEvt evt)
	{
		SaveResourceRepEvt rep = new SaveResourceRepEvt(this);
		try {
			byte[] data;
			if (evt._resource != null)
				data = CXLExporter.getEncodedMap((ConceptMap)evt._resource).getBytes("UTF-8");
			else {
				InputStream in = evt._url.openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				in.close();
				data = out.toByteArray();
			}
			rep._resourceInfo = PrivServer.getPrivServer().saveResource(evt._folderId, evt._resourceInfo,
				data, evt._overwrite);
			if (evt._resource != null)
				evt._resource.setResourceInfoRef(rep._resourceInfo);
		}
		catch (Exception xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleSetResourceInfoEvt(SetResourceInfoEvt evt)
	{
		SetResourceInfoRepEvt rep = new SetResourceInfoRepEvt(this);
		try {
			PrivServer.getPrivServer().setResourceInfo(evt._resourceId, evt._resourceInfo);
		}
		catch (Exception xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * Creates a folder; its access list, when given, is kept in its project.idx.
	 */
	public void handleCreateFolderEvt(CreateFolderEvt evt)
	{
		CreateFolderRepEvt rep = new CreateFolderRepEvt(this);
		try {
			PrivServer server = PrivServer.getPrivServer();
			ResourceInfo info = server.createFolder(evt._parentFolderId, evt._folderName, evt._folderDescription,
				evt._keywords, evt._creator, evt._owner);
			if (evt._projectAclInfo != null) {
				ProjectManager.saveProject(server.getEntry(info.getResourceId()).getFile().getPath(),
					new Project(evt._folderName, evt._folderDescription, "unknown", "unknown", new ExtDate(),
						evt._projectAclInfo), true);
				server.folderAclModified(info.getResourceId());
			}
			rep._resourceInfo = info;
		}
		catch (Exception xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * A new folder gets the default access list: its owner ("dummy_owner", replaced by the
	 * user's account) administers it, guests read it, and it inherits its parent's permissions.
	 */
	public void handleGetDefaultProjectAclInfoEvt(GetDefaultProjectAclInfoEvt evt)
	{
		GetDefaultProjectAclInfoRepEvt rep = new GetDefaultProjectAclInfoRepEvt(this);
		rep._defaultProjectAclInfo = ProjectAclInfo.createDefaultProjectAclInfo();
		evt.reply(rep);
	}

	/**
	 * Answers the folder path of a resource: the names of its folders from the root down.
	 */
	public void handleGetFolderPathToResourceEvt(GetFolderPathToResourceEvt evt)
	{
		GetFolderPathToResourceRepEvt rep = new GetFolderPathToResourceRepEvt(this);
		try {
			java.util.Vector names = PrivServer.getPrivServer().getKnowledgeModelPathToResource(evt._folderId,
				evt._resourceId);
			rep._folderPath = new java.util.Vector();
			for (int i = names.size() - 1; i >= 0; i--)
				rep._folderPath.addElement(names.elementAt(i));
		}
		catch (Exception xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	/**
	 * The servers are served by this process: every server offers the root folder of the store.
	 */
	public void handleGetPlaceInfoEvt(GetPlaceInfoEvt evt)
	{
		GetPlaceInfoRepEvt rep = new GetPlaceInfoRepEvt(this);
		try {
			rep._placeInfo = new PlaceInfo(evt._serverInfo, PrivServer.getPrivServer().getRootResourceInfo());
		}
		catch (Exception xcp) {
			rep._exception = xcp;
		}
		evt.reply(rep);
	}

	public void handleGetSelectedViewNodeEvt(GetSelectedViewNodeEvt evt)
	{
		GetSelectedViewNodeRepEvt rep = new GetSelectedViewNodeRepEvt(this);
		Enumeration wnds = _core.getAllWndInstances(FolderBrowserWnd.WND_TYPE);
		while (wnds.hasMoreElements()) {
			Object wnd = wnds.nextElement();
			if (wnd instanceof FolderBrowserWnd) {
				((FolderBrowserWnd)wnd).fillSelection(rep);
				break;
			}
		}
		evt.reply(rep);
	}

	/**
	 * The folder browser's items on its selection: New Cmap opens a new map that is saved into the
	 * selected folder (or the folder of the selected resource); Delete deletes the selected
	 * resource or folder; Move to... moves it into the folder the user picks. A failure is shown.
	 */
	public void handleFolderBrowserMenuItem(MenuItemChosenEvt evt)
	{
		FolderBrowserWnd fb = (FolderBrowserWnd)evt.menuContainer;
		PrivServer server = PrivServer.getPrivServer();
		GetSelectedViewNodeRepEvt sel = new GetSelectedViewNodeRepEvt();
		fb.fillSelection(sel);
		try {
			if (evt.menuSpec.equals("File/newCmap"))
				CMapCreationHelper.createAndShowNewCMap(_core, server.getServerId(), sel._folderId);
			else if (sel._resourceId.equals(server.getRootFolderId()))
				return;
			else if (evt.menuSpec.equals("Edit/delete"))
				server.deleteResource(sel._resourceId);
			else {
				java.util.Vector ids = new java.util.Vector(), paths = new java.util.Vector();
				addFolders(server.getRootFolderId(), "", ids, paths);
				Object path = JOptionPane.showInputDialog(fb, "Move " + server.getEntry(sel._resourceId).getName() + " to:", "Move to",
					JOptionPane.QUESTION_MESSAGE, null, paths.toArray(), paths.firstElement());
				if (path != null)
					server.moveResource(sel._resourceId, (ObjectId)ids.elementAt(paths.indexOf(path)));
			}
		}
		catch (Exception xcp) {
			JOptionPane.showMessageDialog(fb, xcp.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Adds a folder of the store and the folders inside it, with their paths ("/A/B"). */
	protected void addFolders(ObjectId folderId, String path, java.util.Vector ids, java.util.Vector paths)
		throws Exception
	{
		ids.addElement(folderId);
		paths.addElement(path.length() == 0 ? "/" : path);
		java.util.Vector toc = PrivServer.getPrivServer().getFolderTOC(folderId);
		for (int i = 0; i < toc.size(); i++) {
			ResourceInfo info = (ResourceInfo)toc.elementAt(i);
			if (PrivServer.getPrivServer().getEntry(info.getResourceId()).getFile().isDirectory())
				addFolders(info.getResourceId(), path + "/" + info.getResourceName(), ids, paths);
		}
	}
}
