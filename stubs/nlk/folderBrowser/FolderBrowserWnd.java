// Stand-in for the host program's nlk.folderBrowser.FolderBrowserWnd: plain, only the members the modules call.
package nlk.folderBrowser;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ResourceTable;

/**
 * The folder browser: the local store shown as a tree (FBTree). Selecting an entry posts a
 * ViewNodeSelectedEvt (no selection: a ViewNodeDeselectedEvt); a double click opens a resource
 * through the resource viewer factory (a map in a map window); a right click opens the
 * "FolderBrowserWndPopup" popup. The tree follows the changes of the store.
 */
public class FolderBrowserWnd extends CoreWnd
{
	public static final String WND_TYPE = "FolderBrowserWnd";
	public static final String POPUP_TYPE = "FolderBrowserWndPopup";

	protected FBTree _tree;
	protected ViewNode _root;
	protected PlaceNode _localPlace;
	protected DefaultTreeModel _model;

	public FolderBrowserWnd(Core core)
	{
		super(core, WND_TYPE);
		PrivServer server = PrivServer.getPrivServer();
		setTitle("Views - " + server.getServerName());
		_root = new ViewNode("Views");
		ResourceInfo rootInfo = server.getRootResourceInfo();
		_localPlace = new PlaceNode(new PlaceInfo(null, rootInfo), "My Cmaps");
		_root.add(_localPlace);
		_tree = new FBTree(_root);
		_model = (DefaultTreeModel)_tree.getModel();
		loadFolder(_localPlace, rootInfo.getResourceId());
		_tree.expandPath(new TreePath(_localPlace.getPath()));

		_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e)
			{
				postSelection();
			}
		});
		_tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger())
					showPopup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger())
					showPopup(e);
			}

			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
					if (path != null && path.getLastPathComponent() instanceof ResourceNode
						&& !(path.getLastPathComponent() instanceof FolderNode))
						openResource(((ResourceNode)path.getLastPathComponent()).getResourceInfo());
				}
			}
		});
		server.addListener(new StoreListener());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(_tree), BorderLayout.CENTER);
		setSize(350, 550);
		setVisible(true);
	}

	/** @return the component the window shows: the tree */
	public JComponent getComponentShowing()
	{
		return _tree;
	}

	/** Fills the children of a folder (or place) node from the store. */
	protected void loadFolder(javax.swing.tree.DefaultMutableTreeNode node, ObjectId folderId)
	{
		node.removeAllChildren();
		try {
			Vector toc = PrivServer.getPrivServer().getFolderTOC(folderId);
			for (int i = 0; i < toc.size(); i++) {
				ResourceInfo info = (ResourceInfo)toc.elementAt(i);
				if (PrivServer.getPrivServer().getEntry(info.getResourceId()).getFile().isDirectory()) {
					FolderNode folder = new FolderNode(info);
					node.add(folder);
					loadFolder(folder, info.getResourceId());
				}
				else
					node.add(new ResourceNode(info));
			}
		}
		catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/** @return the node of a folder (the place for the root folder), or null */
	protected javax.swing.tree.DefaultMutableTreeNode findFolderNode(ObjectId folderId)
	{
		if (folderId == null || folderId.equals(_localPlace.getPlaceInfo().getRootFolderInfo().getResourceId()))
			return _localPlace;
		for (Enumeration e = _localPlace.breadthFirstEnumeration(); e.hasMoreElements(); ) {
			Object node = e.nextElement();
			if (node instanceof FolderNode
				&& ((FolderNode)node).getResourceInfo().getResourceId().equals(folderId))
				return (FolderNode)node;
		}
		return null;
	}

	/** Reads a folder again from the store, keeping the expanded folders expanded. */
	protected void refreshFolder(ObjectId folderId)
	{
		javax.swing.tree.DefaultMutableTreeNode node = findFolderNode(folderId);
		if (node == null)
			return;
		Vector expanded = new Vector();
		Enumeration e = _tree.getExpandedDescendants(new TreePath(_root.getPath()));
		while (e != null && e.hasMoreElements()) {
			Object last = ((TreePath)e.nextElement()).getLastPathComponent();
			if (last instanceof FolderNode)
				expanded.addElement(((FolderNode)last).getResourceInfo().getResourceId());
		}
		loadFolder(node, folderId);
		_model.nodeStructureChanged(node);
		_tree.expandPath(new TreePath(_localPlace.getPath()));
		for (int i = 0; i < expanded.size(); i++) {
			javax.swing.tree.DefaultMutableTreeNode folder = findFolderNode((ObjectId)expanded.elementAt(i));
			if (folder != null)
				_tree.expandPath(new TreePath(folder.getPath()));
		}
	}

	/** Posts the selection (or its absence) to the modules. */
	protected void postSelection()
	{
		TreePath path = _tree.getSelectionPath();
		try {
			if (path == null) {
				ViewNodeDeselectedEvt evt = new ViewNodeDeselectedEvt();
				evt._folderBrowserWnd = this;
				_core.postModuleEvt(evt);
				return;
			}
			Object node = path.getLastPathComponent();
			ViewNodeSelectedEvt evt = new ViewNodeSelectedEvt();
			evt._folderBrowserWnd = this;
			evt._isLocal = true;
			evt._serverInfo = null;
			if (node instanceof PlaceNode) {
				evt._resourceInfo = ((PlaceNode)node).getPlaceInfo().getRootFolderInfo();
				evt._isFolder = true;
				evt._isRootFolder = true;
			}
			else if (node instanceof ResourceNode) {
				evt._resourceInfo = ((ResourceNode)node).getResourceInfo();
				evt._isFolder = node instanceof FolderNode;
				evt._isRootFolder = false;
			}
			else
				return;
			_core.postModuleEvt(evt);
		}
		catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * Fills the reply to a GetSelectedViewNodeEvt with the selected entry.
	 */
	public void fillSelection(GetSelectedViewNodeRepEvt rep)
	{
		TreePath path = _tree.getSelectionPath();
		// Without a selection, the root folder of the store is the current folder.
		Object node = path == null ? _localPlace : path.getLastPathComponent();
		ResourceInfo info = null;
		if (node instanceof PlaceNode)
			info = ((PlaceNode)node).getPlaceInfo().getRootFolderInfo();
		else if (node instanceof ResourceNode)
			info = ((ResourceNode)node).getResourceInfo();
		if (info == null)
			return;
		rep._serverId = info.getCachedServerId();
		rep._resourceId = info.getResourceId();
		rep._isFolder = !(node instanceof ResourceNode) || node instanceof FolderNode;
		rep._folderId = info.getCachedProjectId() != null && !rep._isFolder ? info.getCachedProjectId() : info.getResourceId();
	}

	protected void showPopup(MouseEvent e)
	{
		TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
		if (path != null && !_tree.isPathSelected(path))
			_tree.setSelectionPath(path);
		CorePopup popup = _core.createPopup(POPUP_TYPE, _tree, this);
		if (popup != null)
			popup.show(_tree, e.getX(), e.getY());
	}

	/**
	 * Opens a resource in a thread of its own: a map is read and shown by the viewer of maps,
	 * other resources are given to the viewer of their MIME type as a reader.
	 */
	public void openResource(final ResourceInfo info)
	{
		new Thread("Open " + info.getResourceName()) {
			public void run()
			{
				try {
					ResourceReader reader = PrivServer.getPrivServer().getResourceReader(
						info.getCachedProjectId(), info.getResourceId());
					if (PrivServer.CMAP_MIMETYPE.equals(info.getResourceMIMETypeRef())) {
						ShowResourceInWnd_Res_ResInfoEvt evt = new ShowResourceInWnd_Res_ResInfoEvt();
						evt.resource = (ConceptMap)reader.readResource();
						evt.resInfo = info;
						evt.viewHints = "FolderBrowser";
						_core.postModuleEvt(evt);
					}
					else {
						ShowResourceInWnd_ResReaderEvt evt = new ShowResourceInWnd_ResReaderEvt();
						evt.resReader = reader;
						evt.viewHints = "FolderBrowser";
						_core.postModuleEvt(evt);
					}
				}
				catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
		}.start();
	}

	/** Follows the changes of the store. */
	protected class StoreListener implements CMapServerListener
	{
		protected void refreshLater(final ObjectId folderId)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					refreshFolder(folderId);
				}
			});
		}

		public void resourceAdded(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable)
		{
			refreshLater(projectId);
		}

		public void resourceMoved(ObjectId resourceServerId, ObjectId fromProjId, ObjectId toProjId, ObjectId resourceId, Hashtable hashtable)
		{
			refreshLater(fromProjId);
			refreshLater(toProjId);
		}

		public void resourceDeleted(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable)
		{
			refreshLater(projectId);
		}

		public void resourceModified(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable)
		{
			refreshLater(projectId);
		}

		public void resourceReplaced(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable)
		{
			refreshLater(projectId);
		}

		public void resourceInfoChanged(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable)
		{
			refreshLater(projectId);
		}

		public void resourceRead(ObjectId serverId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable)
		{
		}

		public void resourceReaderRequested(ObjectId resourceServerId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable)
		{
		}

		public void resourceTokenReleased(ObjectId resourceServerId, ObjectId projectId, ObjectId resourceId, Hashtable hashtable)
		{
		}

		public void projectAclModified(ObjectId serverId, ObjectId projectId)
		{
		}

		public void reindexingComplete(ResourceTable rt)
		{
		}

		public void rootDirectoryChanged()
		{
		}
	}
}
