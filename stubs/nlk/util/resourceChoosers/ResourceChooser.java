// Stand-in for the host program's nlk.util.resourceChoosers.ResourceChooser: plain, only the members the modules call.
package nlk.util.resourceChoosers;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;
import nlk.resio.ResourceEntry;
import nlk.util.FolderFetcher;

/**
 * Shows the contents of one folder of the store; a double click on a folder opens it, "Up"
 * goes to the folder holding it.
 */
public class ResourceChooser extends JPanel {

	protected FolderFetcher _fetcher;
	protected ObjectId _folderId = null;
	protected JList _list = new JList();
	protected JLabel _folderLabel = new JLabel();

	public ResourceChooser(FolderFetcher fetcher) {
		super(new BorderLayout());
		_fetcher = fetcher;
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.setVisibleRowCount(12);
		JButton up = new JButton("Up");
		JPanel top = new JPanel(new BorderLayout());
		top.add(_folderLabel, BorderLayout.CENTER);
		top.add(up, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(_list), BorderLayout.CENTER);
		up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ResourceEntry entry = _folderId == null ? null : PrivServer.getPrivServer().getEntry(_folderId);
				if (entry != null && entry.getParentId() != null)
					showFolder(entry.getParentId(), null);
			}
		});
		_list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				ResourceInfo ri = getSelectedItem();
				if (e.getClickCount() >= 2 && ri != null && isFolder(ri))
					showFolder(ri.getResourceId(), null);
			}
		});
	}

	protected static boolean isFolder(ResourceInfo ri) {
		return PrivServer.FOLDER_MIMETYPE.equals(ri.getResourceMIMETypeRef());
	}

	/**
	 * Shows the folder of the entry (a folder itself, the folder holding a resource, or the
	 * root folder for a place or no entry), with a resource entry selected.
	 */
	public void go(ViewEntry entry) {
		ResourceInfo ri = entry == null ? null : entry.getResourceInfo();
		if (ri == null)
			ri = PrivServer.getPrivServer().getRootResourceInfo();
		if (isFolder(ri))
			showFolder(ri.getResourceId(), null);
		else
			showFolder(ri.getCachedProjectId(), ri.getResourceId());
	}

	protected void showFolder(ObjectId folderId, ObjectId selectId) {
		try {
			Vector toc = _fetcher.getFolderTOC(PrivServer.getPrivServer().getServerId(), folderId,
					"guest", "guest", null);
			_folderId = folderId;
			_folderLabel.setText(PrivServer.getPrivServer().getResourceInfo(folderId).getResourceName());
			Vector entries = new Vector();
			int select = -1;
			for (int i = 0; i < toc.size(); i++) {
				ResourceIdentity id = new ResourceIdentity((ResourceInfo) toc.get(i));
				if (selectId != null && selectId.equals(id._resourceInfo.getResourceId()))
					select = i;
				entries.add(id);
			}
			_list.setListData(entries);
			if (select >= 0)
				_list.setSelectedIndex(select);
		} catch (Exception xcp) {
			FolderFetcher.showException("Folder", "Could not read the folder", xcp, true, true, null);
		}
	}

	/**
	 * Returns the info of the selected entry, or null.
	 */
	public ResourceInfo getSelectedItem() {
		ResourceIdentity id = (ResourceIdentity) _list.getSelectedValue();
		return id == null ? null : id._resourceInfo;
	}
}
