/*
 * Modal Swing editor for a folder's access-control list. Three tabs edit the folder's own entries
 * and two default lists, which are read from and written back to slots 1 and 2 of the same
 * ProjectAclInfo. Each tab's table model works on a clone of its ProjectAclInfo, and entries are
 * added or changed through a nested modal entry dialog that can open a password dialog of its own.
 * On OK every tab must still grant "admin" to some entry unless it defers to parent defaults; only
 * then are the edited infos combined, showDlg returns OK_SELECTED and getResult supplies the
 * combined object. The first tab can also ask the FolderFetcher for the effective permissions of
 * its current, unsaved entries and show them in a read-only table.
 */
package nlk.code.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.resio.EffectivePermissions;
import nlk.util.BusinessCardPanel;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.SwingWorker;

/**
 * The caller builds the dialog, calls showDlg, and reads getResult only when showDlg returned
 * OK_SELECTED.
 */
public class ACLDialog extends CoreDialog
{
	/**
	 * Stays CANCEL_SELECTED unless the OK handler gets past its admin check, so any other way of
	 * closing reports a cancel.
	 */
	private int _selected = CANCEL_SELECTED;
	private I18N _i18N;
	/**
	 * Both minimum sizes are captured once from the content pane's preferred size and then
	 * enforced by the resize listener.
	 */
	private int _minWidth  = 0;
	private int _minHeight = 0;
	private MyTabPanel _thisFolderTab;
	private MyTabPanel _childFolderTab;
	private MyTabPanel _otherFolderTab;
	private JTabbedPane _tabPane;
	/**
	 * Null until OK succeeds; it then holds the first tab's info with the second and third tabs'
	 * infos attached as defaults 1 and 2.
	 */
	private ProjectAclInfo _projectAclInfo;
	private FolderFetcher _ff;
	private ResourceReference _folderRef;
	private boolean _isNewFolder;

	public static final int CANCEL_SELECTED = 0;
	public static final int OK_SELECTED = 1;
	public static final int PROGRESS_DIALOG_DELAY = 1;
	private static final int USER_ID_COLUMN_WIDTH = 100;
	private static final int PERMISSIONS_COLUMN_WIDTH = 225;

	/**
	 * readOnly only decides whether the first tab shows the inherit box and the
	 * effective-permissions button; its table and its add, edit and remove buttons are still built
	 * as usual.
	 */
	public ACLDialog(String folderName, ProjectAclInfo projectAclInfo, FolderFetcher ff, ResourceReference ref, boolean readOnly, boolean isNewFolder, CoreWnd parent)
	{
		super(parent);
		_ff = ff;
		_folderRef = ref;
		_isNewFolder = isNewFolder;
		_i18N = new I18N("nlk.util.resourceChoosers.encodings.ACLDialog");
		Object[] templateArgs = {folderName};
		setTitle(_i18N.getString("ACLDialogTitle", templateArgs));
		setModal(true);
		setResizable(true);
		// The first tab is the only one built with isDefaults false, so it never offers the
		// use-parent-defaults box in its layout and its hasAdmin and getProjectAclInfo never take
		// the defaults shortcut.
		_thisFolderTab = new MyTabPanel(_i18N.getString("thisTabDescrip"), !readOnly, projectAclInfo, false);
		// The second and third tabs always show inheritance and receive whatever slots 1 and 2
		// hold; a null slot makes that tab start in use-parent-defaults mode.
		_childFolderTab = new MyTabPanel(_i18N.getString("childTabDescrip"), true, projectAclInfo.getDefaultProjectAclInfo(1), true);
		_otherFolderTab = new MyTabPanel(_i18N.getString("otherTabDescrip"), true, projectAclInfo.getDefaultProjectAclInfo(2), true);
		_tabPane = new JTabbedPane();
		_tabPane.add(_i18N.getString("thisTabTitle"), _thisFolderTab);
		_tabPane.add(_i18N.getString("childTabTitle"), _childFolderTab);
		_tabPane.add(_i18N.getString("otherTabTitle"), _otherFolderTab);
		JButton cancel = new JButton(_i18N.getString("cancel"));
		JButton ok = new JButton(_i18N.getString("ok"));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MyTabPanel panelWithoutAdministrator = null;
				// Tabs are checked in display order and only the first tab lacking an admin is
				// selected and reported, so with two failing tabs the user fixes them one OK press
				// at a time.
				if (!_thisFolderTab.hasAdmin())
					panelWithoutAdministrator = _thisFolderTab;
				else if (!_childFolderTab.hasAdmin())
					panelWithoutAdministrator = _childFolderTab;
				else if (!_otherFolderTab.hasAdmin())
					panelWithoutAdministrator = _otherFolderTab;
				if (panelWithoutAdministrator != null)
				{
					_tabPane.setSelectedComponent(panelWithoutAdministrator);
					CoreOptionPane.showMessage(ACLDialog.this, _i18N.getString("noAdminTitle"), _i18N.getString("noAdminText"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// A defaults tab set to use parent defaults returns null here, so the matching
				// slot is set to null rather than to an empty list.
				_projectAclInfo = _thisFolderTab.getProjectAclInfo();	
				_projectAclInfo.setDefaultProjectAclInfo(1, _childFolderTab.getProjectAclInfo());
				_projectAclInfo.setDefaultProjectAclInfo(2, _otherFolderTab.getProjectAclInfo());
				_selected = OK_SELECTED;
				// Hiding the modal dialog ends the blocking show call inside showDlg, which then
				// returns _selected.
				hide();
			}
		}
		);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				_selected = CANCEL_SELECTED;
				hide();
			}
		}
		);
		GridBagLayout gridbag = new GridBagLayout();
		getContentPane().setLayout(gridbag);
		GridBagConstraints mainPanel = new GridBagConstraints();
		// The tab pane gets all extra space through both weights, while the OK/Cancel panel below
		// keeps its preferred size in the south-east corner.
		mainPanel.insets = new Insets(13,13,5,13);
		mainPanel.fill = GridBagConstraints.BOTH;
		mainPanel.anchor = GridBagConstraints.NORTHWEST;
		mainPanel.weighty = 1.0;
		mainPanel.weightx = 1.0;
		add(_tabPane, mainPanel, 0, 0, 1, 1);
		JPanel okCancelPanel = new JPanel(new GridBagLayout());
		GridBagConstraints panelConstraints = new GridBagConstraints();
		okCancelPanel.add(ok, panelConstraints);
		panelConstraints.gridx = 1;
		panelConstraints.insets = new Insets(0, 10, 0, 0);
		okCancelPanel.add(cancel, panelConstraints);
		panelConstraints.insets = new Insets(5,5,13,13);
		panelConstraints.fill = GridBagConstraints.NONE;
		panelConstraints.weightx = 0.0;
		panelConstraints.weighty = 0.0;
		panelConstraints.anchor = GridBagConstraints.SOUTHEAST;
		add(okCancelPanel, panelConstraints, 0, 1, 1, 1);
		// The minimum is taken before pack so it reflects the layout's preferred size with every
		// tab already added.
		_minHeight = getContentPane().getPreferredSize().height;
		_minWidth = getContentPane().getPreferredSize().width;
		setSize(_minWidth, _minHeight);
		pack();
		// Keep the dialog from shrinking below its initial preferred size
		getContentPane().addComponentListener(new ComponentAdapter()
		{
			// Example: with a 500 by 400 minimum, dragging to 450 by 420 first sets 500 by 420 and
			// packs; the height test then reads the size after that pack.
			public void componentResized(ComponentEvent ce)
			{
				if (getSize().width < _minWidth)
				{
					setSize(_minWidth, getSize().height);
					pack();
				}
				if (getSize().height < _minHeight)
				{
					setSize(getSize().width, _minHeight);
					pack();
				}
			}
		} 
		);
	}

	/**
	 * show blocks here because the dialog is modal, so _selected already holds the button the user
	 * pressed when it is returned.
	 */
	public int showDlg()
	{
		show();
		return _selected;
	}

	/**
	 * Meaningful only after showDlg returned OK_SELECTED; otherwise it is null or, on a reused
	 * dialog, the earlier result.
	 */
	public ProjectAclInfo getResult()
	{
		return _projectAclInfo;
	}

	/**
	 * One tab: a two-column table of user id and permission list backed by MyTableModel, add, edit
	 * and remove buttons, and optional inherit, use-parent-defaults and effective-permissions
	 * controls.
	 */
	private class MyTabPanel extends JPanel
	{
		private MyTableModel _tableModel;
		private JTable _table;
		private JCheckBox _inheritBox;
		private JButton _effectivePermsBtn;
		private JCheckBox _useParentDefaults;
		private JButton _addBtn;
		private JButton _editBtn;
		private JButton _removeBtn;
		/**
		 * True for the two default-list tabs; it turns on the use-parent-defaults shortcut in
		 * hasAdmin and getProjectAclInfo and the creator option in the entry dialog.
		 */
		private boolean _isDefaultsPanel;

		public MyTabPanel(String description, boolean showInheritance, ProjectAclInfo info, boolean isDefaults)
		{
			super(new GridBagLayout());
			_isDefaultsPanel = isDefaults;
			_addBtn = new JButton(_i18N.getString("add"));
			_removeBtn = new JButton(_i18N.getString("remove"));
			_effectivePermsBtn = new JButton(_i18N.getString("effectivePermsBtn"));
			// Enabled later only by the inherit box's listener, which exists only when a folder
			// reference was given.
			_effectivePermsBtn.setEnabled(false);
			_effectivePermsBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					(new GetEffectivePermsThread()).start();
				}
			}
			);
			_removeBtn.setEnabled(false);
			_editBtn = new JButton(_i18N.getString("edit"));
			_editBtn.setEnabled(false);
			_inheritBox = new JCheckBox(_i18N.getString("inherit"));
			// Without a folder reference there is nothing to query, so the listener is not added
			// and the button stays disabled.
			if (_folderRef != null)
			{
				_inheritBox.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent event)
					{
						// Because this listener is added before setSelected below, a tab that
						// starts with inherit on enables the button at once.
						_effectivePermsBtn.setEnabled(_inheritBox.isSelected());
					}
				}
				);
			}
			// A missing info counts as inheriting, matching a tab that starts in
			// use-parent-defaults mode.
			boolean inherits = true;
			if (info != null)
				inherits = info.getInherit();
			_inheritBox.setSelected(inherits);
			Vector columnNames = new Vector();
			columnNames.addElement(_i18N.getString("user"));
			columnNames.addElement(_i18N.getString("permissions"));
			_tableModel = new MyTableModel(info);
			// The identifiers must be set before the getColumn calls below, which look columns up
			// by these same strings.
			_tableModel.setColumnIdentifiers(columnNames);
			// MyJTable is handed the edit and remove buttons so it can enable them as the row
			// selection changes.
			_table = new MyJTable(_tableModel, _editBtn, _removeBtn);
			_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			_table.addMouseListener(new MouseListener()
			{
				public void mouseClicked(MouseEvent e)
				{
					// A double left click edits the selected row; editEntry does nothing when no
					// row is selected.
					if (SysUtils.isLeftClick(e))
						if (e.getClickCount() >= 2)
							editEntry();
				}

				public void mousePressed(MouseEvent e)
				{
				}

				public void mouseReleased(MouseEvent e)
				{
				}

				public void mouseEntered(MouseEvent e)
				{
				}

				public void mouseExited(MouseEvent e)
				{
				}
			}
			);
			// Both columns share one renderer type: user ids are shown under display names and
			// permission lists as multi-line text.
			TableColumn firstColumn = _table.getColumn(columnNames.elementAt(0));
			firstColumn.setPreferredWidth(USER_ID_COLUMN_WIDTH);
			firstColumn.setCellRenderer(new MyTableCellRenderer(_table));
			TableColumn secondColumn = _table.getColumn(columnNames.elementAt(1));
			secondColumn.setCellRenderer(new MyTableCellRenderer(_table));
			secondColumn.setPreferredWidth(PERMISSIONS_COLUMN_WIDTH);
			JScrollPane scrollPane = new JScrollPane(_table);
			Dimension d = _table.getPreferredSize();
			// The viewport is sized for the current rows plus four empty ones; example: 3 rows of
			// 16 pixels give 48 + 64 = 112 pixels.
			d.height += _table.getRowHeight()*4;
			_table.setPreferredScrollableViewportSize(d);
			_removeBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					int row = _table.getSelectedRow();
					if (row > -1)
					{
						// The raw id from the model, not the display text, keys the entry, so
						// anonymous and creator rows are removed as "guest" and "dummy_owner".
						String userId = (String)_tableModel.getValueAt(row, 0);
						_tableModel.removeEntry(userId);
					}
				}
			}
			);
			_addBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addEntry();
				}
			}
			);
			_editBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					editEntry();
				}
			}
			);
			GridBagConstraints c = new GridBagConstraints();
			// Grid rows 10, 20, 22 and 30 only fix the vertical order; GridBagLayout gives unused
			// row numbers no space.
			c.insets = new Insets(10,10,0,0);
			JLabel label = new JLabel(description);
			c.anchor = GridBagConstraints.NORTHWEST;
			add(label, c);
			JPanel buttonPanel = new JPanel(new GridBagLayout());
			c.insets = new Insets(0,0,0,0);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.0;
			c.weighty = 0.0;
			buttonPanel.add(_addBtn, c);
			c.insets = new Insets(10,0,0,0);
			c.gridy = 1;
			buttonPanel.add(_editBtn, c);
			c.gridy = 2;
			buttonPanel.add(_removeBtn, c);
			c.anchor = GridBagConstraints.SOUTH;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(10,5,0,10);
			c.gridx = 1;
			c.gridy = 10;
			add(buttonPanel, c);
			_useParentDefaults = new JCheckBox(_i18N.getString("useParentDefaults"));
			_useParentDefaults.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent ce)
				{
					// Selecting the box clears the selection first, so the remove and edit buttons
					// below end up disabled along with the table.
					boolean setFalse = _useParentDefaults.isSelected();
					if (setFalse && _table.getSelectedRowCount() > 0)
						_table.removeRowSelectionInterval(0, _table.getRowCount() - 1);
					_table.setEnabled(!setFalse);
					_addBtn.setEnabled(!setFalse);
					_removeBtn.setEnabled(!setFalse && _table.getSelectedRowCount() > 0);
					_editBtn.setEnabled(!setFalse && _table.getSelectedRowCount() > 0);
					_inheritBox.setEnabled(!setFalse);
					// Leaving parent defaults on a tab with no list seeds it with a "dummy_owner"
					// admin entry, so the tab passes hasAdmin until the user changes it.
					if ((!setFalse) && _tableModel._projectAclInfo == null)
					{
						_tableModel._projectAclInfo = new ProjectAclInfo();
						Vector permissions = new Vector(1);
						permissions.addElement("admin");
						_tableModel.addEntry("dummy_owner", "dummy_owner", permissions);
					}
				}
			}
			);
			// Set after the listener is added, so starting with a null info also disables the
			// table and its buttons; this runs on every tab, although only defaults tabs show the
			// box.
			_useParentDefaults.setSelected(info == null);
			if (isDefaults)
			{
				c.insets = new Insets(0,10,5,0);
				c.anchor = GridBagConstraints.NORTHWEST;
				c.gridx = 0;
				c.gridy = 22;
				add(_useParentDefaults, c);
			}
			c.insets = new Insets(10,10,0,0);
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = 10;
			add(scrollPane, c);
			// The effective-permissions button is added only on the first tab; default lists have
			// no concrete folder to evaluate.
			if (showInheritance)
			{
				c.insets = new Insets(7,10,0,0);
				c.fill = GridBagConstraints.NONE;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.gridx = 0;
				c.gridy = 20;
				add(_inheritBox, c);
				c.insets = new Insets(5,10,10,5);
				c.anchor = GridBagConstraints.SOUTHWEST;
				c.gridx = 0;
				c.gridy = 30;
				if (!isDefaults)
					add(_effectivePermsBtn, c);
			}
		}

		/**
		 * A defaults tab that uses parent defaults counts as valid; otherwise the tab passes when
		 * at least one entry's permission list contains "admin".
		 */
		public boolean hasAdmin()
		{
			boolean gotAdmin = false;
			if (_isDefaultsPanel &&
			    _useParentDefaults.isSelected())
				return true;
			Iterator it = _tableModel.getEntries().values().iterator();
			while (it.hasNext())
			{
				Vector permissions = (Vector)it.next();
				if (permissions.contains("admin"))
				{
					gotAdmin = true;
					break;
				}
			}
			return gotAdmin;
		}

		/**
		 * Writes the inherit box's state into the model's info before returning it, so both OK and
		 * the effective-permissions query see the current checkbox.
		 */
		public ProjectAclInfo getProjectAclInfo()
		{
			if (_isDefaultsPanel &&
			    _useParentDefaults.isSelected())
				return null;
			_tableModel._projectAclInfo.setInherit(_inheritBox.isSelected());
			return _tableModel._projectAclInfo;
		}

		/**
		 * construct fetches the permissions while a progress dialog shows, and finished displays
		 * whatever construct returned, read back through getValue.
		 */
		private class GetEffectivePermsThread extends SwingWorker
		{
			public GetEffectivePermsThread(){}

			public Object construct()
			{
				EffectivePermissions ep = null;
				// The last argument to showDialog is PROGRESS_DIALOG_DELAY; the dialog is disposed
				// on both the success path and the ResioXcp path.
				CoreProgressDialog progressDlg = new CoreProgressDialog(_i18N.getString("getEffectivePermsTitle"), _i18N.getString("getEffectivePermsText"), "", 1, _parent, true);
				progressDlg.showDialog(1, true, PROGRESS_DIALOG_DELAY);
				try
				{
					// A folder being created is queried by server and project id, an existing one
					// by server and resource id; both pass the first tab's unsaved entries.
					if (_isNewFolder)
						ep = _ff.getEffectivePermissionsForNewFolder(_folderRef.getServerId(), _folderRef.getProjectId(), _thisFolderTab.getProjectAclInfo());
					else
						ep = _ff.getEffectivePermissions(_folderRef.getServerId(), _folderRef.getResourceId(), _thisFolderTab.getProjectAclInfo());
					progressDlg.dispose();
				}
				catch (ResioXcp e)
				{
					progressDlg.dispose();
					// Any ResioXcp code other than 55 is reported with its message; code 55 only
					// closes the progress dialog.
					if (e.getCode() != 55)
						CoreOptionPane.showMessage(ACLDialog.this, _i18N.getString("getEffectivePermsErrorTitle"), _i18N.getString("getEffectivePermsErrorText") + ": " + ResioXcpHelper.getErrorMsg(e), JOptionPane.INFORMATION_MESSAGE);
				}
				// Null after a ResioXcp, which makes finished show nothing.
				return ep;
			}

			public void finished()
			{
				EffectivePermissions ep = (EffectivePermissions)getValue();
				if (ep != null)
				{
					// The result is shown in a fresh plain JTable with the same renderers, so no
					// selection listener enables the tab's buttons.
					MyTableModel model = new MyTableModel(ep._projectAclInfo);
					Vector columnNames = new Vector();
					columnNames.addElement(_i18N.getString("user"));
					columnNames.addElement(_i18N.getString("permissions"));
					model.setColumnIdentifiers(columnNames);
					JTable table = new JTable(model);
					TableColumn firstColumn = table.getColumn(columnNames.elementAt(0));
					firstColumn.setPreferredWidth(USER_ID_COLUMN_WIDTH);
					firstColumn.setCellRenderer(new MyTableCellRenderer(table));
					TableColumn secondColumn = table.getColumn(columnNames.elementAt(1));
					secondColumn.setCellRenderer(new MyTableCellRenderer(table));
					secondColumn.setPreferredWidth(PERMISSIONS_COLUMN_WIDTH);
					Dimension d = table.getPreferredSize();
					// Unlike the tab's table, the viewport height is fixed at ten rows whatever
					// the number of entries.
					d.height = table.getRowHeight() * 10;
					table.setPreferredScrollableViewportSize(d);
					JScrollPane pane = new JScrollPane(table);
					JOptionPane.showMessageDialog(ACLDialog.this, pane, _i18N.getString("effectivePermsTitle"), JOptionPane.PLAIN_MESSAGE);
				}
			}
		}

		/**
		 * A new entry starts with "read" checked and is added only when the dialog returns OK and
		 * its id is not already in the table.
		 */
		private void addEntry()
		{
			Vector permissions = new Vector();
			permissions.addElement("read");
			EditACLEntryDialog dlg = new EditACLEntryDialog("", permissions, _parent, true, _isDefaultsPanel);
			dlg.setTitle(_i18N.getString("addACLEntry"));
			dlg.centerOnScreen();
			if (dlg.showDlg() == OK_SELECTED)
			{
				// The check uses the id the entry dialog resolved, so a second anonymous entry
				// collides as "guest" and a second creator entry as "dummy_owner".
				if (_tableModel.getPermissionsForEntry(dlg._userId) != null)
				{
					String displayName;
					if (dlg._userId.equalsIgnoreCase("guest"))
						displayName = _i18N.getString("anonymous");
					else if (dlg._userId.equalsIgnoreCase("dummy_owner"))
						displayName = _i18N.getString("creatorOfFolder");
					else
						displayName = dlg._userId;
					CoreOptionPane.showMessage(_parent, _i18N.getString("duplicateEntryTitle"), _i18N.getString("duplicateEntryText", new String[] {displayName}), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// The password is whatever the entry dialog settled on: the typed one, or "guest"
				// or "dummy_owner" for the two special entries.
				_tableModel.addEntry(dlg._userId, dlg._newPassword, dlg._permissions);
			}
		}

		private void editEntry()
		{
			int row = _table.getSelectedRow();
			if (row > -1)
			{
				// JTable.getValueAt returns the model's raw values, so userId is the stored id and
				// currentPerms is the Vector the model returns for that row.
				String userId = (String)_table.getValueAt(row, 0);
				Vector currentPerms = (Vector)_table.getValueAt(row, 1);
				EditACLEntryDialog dlg = new EditACLEntryDialog(userId, currentPerms, _parent, false, _isDefaultsPanel);
				dlg.setTitle(_i18N.getString("editACLEntry"));
				dlg.centerOnScreen();
				if (dlg.showDlg() == OK_SELECTED)
				{
					// The entry dialog has already refilled this Vector in place, and this call
					// also refreshes the table.
					_tableModel.setPermissionsForEntry(userId, dlg._permissions);
					// _newPassword is non-null only if the password button's dialog ended with OK,
					// so an edit without it leaves the stored password alone.
					if (dlg._newPassword != null)
						_tableModel.setPasswordForEntry(userId, dlg._newPassword);
				}
			}
		}
	}

	/**
	 * Modal editor for one entry; when it returns OK_SELECTED, the public _userId, _newPassword
	 * and _permissions fields hold the result.
	 */
	private class EditACLEntryDialog extends CoreDialog
	{
		public int _selection = CANCEL_SELECTED;
		public String _newPassword = null;
		public String _userId;
		/**
		 * The caller's Vector itself, so the OK handler's clear-and-refill is seen directly by the
		 * caller.
		 */
		public Vector _permissions;
		private int _minWidth;
		private int _minHeight;
		private CoreDialog _thisDlg;
		private JTextField _userFld;
		private JTextField _passwordFld;
		private JTextField _confirmPasswordFld;
		private JPanel _newUserPanel;
		private JCheckBox _adminBox;
		private JCheckBox _readBox;
		private JCheckBox _writeResourceBox;
		private JCheckBox _addFolderBox;
		private JCheckBox _writeFolderBox;
		private JCheckBox _annotateBox;
		private boolean _newEntry;
		private JRadioButton _newUserBtn;
		private JRadioButton _anonymousBtn;
		private JRadioButton _creatorBtn;
		private Vector _newUserComponents;

		public EditACLEntryDialog(String userId, Vector permissions, CoreWnd parent, boolean newEntry, boolean isDefaultsPanel)
		{
			super(parent);
			_permissions = permissions;
			_userId = userId;
			_newEntry = newEntry;
			// Gives the anonymous listeners below a handle to this dialog, since inside them this
			// is the listener.
			_thisDlg = this;
			_thisDlg.setModal(true);
			JLabel userIdLabel = new JLabel(_i18N.getString("userLbl"));
			JLabel userIdInfo = new JLabel(_i18N.getString("userInfoLbl"));
			userIdInfo.setFont(new Font("Dialog", Font.PLAIN, 9));
			JLabel passwordLabel = new JLabel(_i18N.getString("passwordLbl"));
			JLabel confirmPasswordLabel = new JLabel(_i18N.getString("passwordConfirmLbl"));
			_passwordFld = new JPasswordField(10);
			_confirmPasswordFld = new JPasswordField(10);
			_newUserBtn = new JRadioButton(_i18N.getString("newUserBtn"));
			_newUserBtn.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					// Turning "new user" on clears the user field; its enabled flag spreads to
					// every component in _newUserComponents.
					boolean enable = _newUserBtn.isSelected();
					if (enable)
						_userFld.setText("");
					Iterator i = _newUserComponents.iterator();
					while (i.hasNext())
						((Component)i.next()).setEnabled(enable);
				}
			}
			);
			_anonymousBtn = new JRadioButton(_i18N.getString("anonymous"));
			_anonymousBtn.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					// Choosing anonymous fills in its display name and blanks both password
					// fields; the OK handler ignores them for this choice.
					if (_anonymousBtn.isSelected())
					{
						_userFld.setText(_i18N.getString("anonymous"));
						_passwordFld.setText("");
						_confirmPasswordFld.setText("");
					}
				}
			}
			);
			_creatorBtn = new JRadioButton(_i18N.getString("creatorOfFolder"));
			_creatorBtn.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					if (_creatorBtn.isSelected())
					{
						_userFld.setText(_i18N.getString("creatorOfFolder"));
						_passwordFld.setText("");
						_confirmPasswordFld.setText("");
					}
				}
			}
			);
			ButtonGroup group = new ButtonGroup();
			group.add(_newUserBtn);
			group.add(_anonymousBtn);
			group.add(_creatorBtn);
			JLabel permsLabel = new JLabel(_i18N.getString("permissionsLbl"));
			_userFld = new JTextField(13);
			// Stored ids "guest" and "dummy_owner" are never shown raw; they are replaced by their
			// localized names, compared without regard to case.
			if (userId.equalsIgnoreCase("guest"))
				_userFld.setText(_i18N.getString("anonymous"));
			else if (userId.equalsIgnoreCase("dummy_owner"))
				_userFld.setText(_i18N.getString("creatorOfFolder"));
			else
				_userFld.setText(userId);
			// When editing, the user cannot be changed; only permissions and, for ordinary
			// accounts, the password.
			if (!newEntry)
				_userFld.setEnabled(false);
			_adminBox = new JCheckBox(_i18N.getString("adminPerm"));
			_adminBox.setToolTipText(_i18N.getString("adminBoxTooltip"));
			_readBox = new JCheckBox(_i18N.getString("readPerm"));
			_writeResourceBox = new JCheckBox(_i18N.getString("writeResourcesPerm"));
			_writeFolderBox = new JCheckBox(_i18N.getString("writeFolderPerm"));
			_addFolderBox = new JCheckBox(_i18N.getString("addFolderPerm"));
			_annotateBox = new JCheckBox(_i18N.getString("annotatePerm"));
			_readBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (!_readBox.isSelected())
					{
						String options[] = {_i18N.getString("yes"), _i18N.getString("no")};
						// Option index 1 is the second entry, "no", so choosing it re-checks the
						// read box.
						if (CoreOptionPane.showMessage(EditACLEntryDialog.this, _i18N.getString("uncheckReadPermTitle"), _i18N.getString("uncheckReadPermText"), options, options[1]) == 1)
							_readBox.setSelected(true);
					}
				}
			}
			);
			_adminBox.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent ce)
				{
					// Example: checking admin sets all five other boxes and locks them; unchecking
					// it unlocks them and clears all but read, which stays checked.
					boolean set = _adminBox.isSelected();
					_readBox.setSelected(true);
					_readBox.setEnabled(!set);
					_writeResourceBox.setSelected(set);
					_writeResourceBox.setEnabled(!set);
					_writeFolderBox.setSelected(set);
					_writeFolderBox.setEnabled(!set);
					_addFolderBox.setSelected(set);
					_addFolderBox.setEnabled(!set);
					_annotateBox.setSelected(set);
					_annotateBox.setEnabled(!set);
				}
			}
			);
			// "admin" stops the loop, since the admin listener then checks everything else;
			// unknown strings are ignored.
			for (int i = 0; i < _permissions.size(); i++)
			{
				String permission = (String)_permissions.elementAt(i);
				if (permission.equals("admin"))
				{
					_adminBox.setSelected(true);
					break;
				}
				else if (permission.equals("read"))
					_readBox.setSelected(true);
				else if (permission.equals("add_modify_delete_resources"))
					_writeResourceBox.setSelected(true);
				else if (permission.equals("add_folder"))
					_addFolderBox.setSelected(true);
				else if (permission.equals("modify_delete_folder"))
					_writeFolderBox.setSelected(true);
				else if (permission.equals("annotate"))
					_annotateBox.setSelected(true);
			}
			JButton passwordBtn = new JButton(_i18N.getString("passwordBtn"));
			JButton cancel = new JButton(_i18N.getString("cancel"));
			JButton ok = new JButton(_i18N.getString("ok"));
			passwordBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					NewPasswordDialog dlg = new NewPasswordDialog(_parent);
					dlg.centerOnScreen();
					// The trimmed password is kept only on OK; the password dialog hands it over
					// through its public field.
					if (dlg.showDlg() == OK_SELECTED)
						_newPassword = dlg._passwordFld.getText().trim();
				}
			}
			);
			ok.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Validation applies only to new entries: empty id, invalid id, empty
					// password, invalid password and mismatch are checked in that order, and the
					// first failure keeps the dialog open.
					if (_newEntry)
						if (_newUserBtn.isSelected())
						{
							String newUserId = _userFld.getText().trim();
							String newPassword = _passwordFld.getText().trim();
							if (newUserId.length() == 0)
							{
								CoreOptionPane.showMessage(_thisDlg, _i18N.getString("noAccountTitle"), _i18N.getString("noAccountText"), JOptionPane.INFORMATION_MESSAGE); 
								return;
							}
							else if (!BusinessCardPanel.isAccountValid(newUserId))
							{
								CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidAccountTitle"), _i18N.getString("invalidAccountText"), JOptionPane.INFORMATION_MESSAGE); 
								return;
							}
							else if (newPassword.length() == 0)
							{
								CoreOptionPane.showMessage(_thisDlg, _i18N.getString("noPasswordTitle"), _i18N.getString("noPasswordText"), JOptionPane.INFORMATION_MESSAGE); 
								return;
							}
							else if (!BusinessCardPanel.isPasswordValid(newPassword))
							{
								CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidPasswordTitle"), _i18N.getString("invalidPasswordText"), JOptionPane.INFORMATION_MESSAGE); 
								return;
							}
							else if (!newPassword.equalsIgnoreCase(_confirmPasswordFld.getText().trim()))
							{	
								CoreOptionPane.showMessage(_thisDlg, _i18N.getString("passwordsDontMatchTitle"), _i18N.getString("passwordsDontMatchText"), JOptionPane.INFORMATION_MESSAGE); 
								return;
							}
							_userId = newUserId;
							_newPassword = newPassword;
						}
						else if (_anonymousBtn.isSelected())
						{
							// The anonymous entry always uses "guest" as both id and password.
							_userId = "guest";
							_newPassword = "guest";
						}
						else
						{
							// Reached when neither "new user" nor anonymous is selected; the
							// creator option is offered only on defaults tabs.
							_userId = "dummy_owner";
							_newPassword = "dummy_owner";
						}
					// An admin entry is stored as the single string "admin" rather than as every
					// right.
					_permissions.removeAllElements();
					if (_adminBox.isSelected())
						_permissions.addElement("admin");
					else
					{
						if (_readBox.isSelected())
							_permissions.addElement("read");
						if (_writeResourceBox.isSelected())
							_permissions.addElement("add_modify_delete_resources");
						if (_addFolderBox.isSelected())
							_permissions.addElement("add_folder");
						if (_writeFolderBox.isSelected())
							_permissions.addElement("modify_delete_folder");
						if (_annotateBox.isSelected())
							_permissions.addElement("annotate");
					}	
					// A list left empty reopens nothing; the dialog stays up with a message until
					// some permission is checked.
					if (_permissions.size() == 0)
					{
						CoreOptionPane.showMessage(_thisDlg, _i18N.getString("emptyPermissionsTitle"), _i18N.getString("emptyPermissionsText"), JOptionPane.INFORMATION_MESSAGE); 
						return;
					}
					_selection = OK_SELECTED;
					_thisDlg.hide();
				}
			}
			);
			cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					_selection = CANCEL_SELECTED;
					_thisDlg.hide();
				}
			}
			);
			GridBagLayout gridbag = new GridBagLayout();
			_thisDlg.getContentPane().setLayout(gridbag);
			GridBagConstraints c = new GridBagConstraints();
			JPanel buttonPanel = new JPanel(new GridBagLayout());
			buttonPanel.add(ok, c);
			c.gridx = 1;
			c.insets = new Insets(0, 10, 0, 0);
			buttonPanel.add(cancel, c);
			// New entries get the user-type radio buttons plus id and password fields; edits show
			// only the locked id and, for ordinary accounts, a password button.
			if (newEntry)
			{
				JLabel userTypeLabel = new JLabel(_i18N.getString("userType"));
				JPanel newUserPanel = new JPanel(new GridBagLayout());
				GridBagConstraints c2 = new GridBagConstraints();
				newUserPanel.add(_newUserBtn, c2);
				c2.insets = new Insets(0, 5, 0, 0);
				c2.gridx = 1;
				newUserPanel.add(_anonymousBtn, c2);
				if (isDefaultsPanel)
				{	
					c2.gridx = 2;
					newUserPanel.add(_creatorBtn, c2);
				}
				c = new GridBagConstraints();
				c.insets = new Insets(13,13,5,5);
				c.anchor = GridBagConstraints.NORTHEAST;
				add(userTypeLabel, c, 0, 0, 1, 1);
				c.insets = new Insets(5,13,5,5);
				add(userIdLabel, c, 0, 10, 1, 1);
				add(passwordLabel, c, 0, 20, 1, 1);
				add(confirmPasswordLabel, c, 0, 30, 1, 1);
				c.anchor = GridBagConstraints.NORTHWEST;
				c.insets = new Insets(13,5,5,13);
				add(newUserPanel, c, 1, 0, 1, 1);
				c.fill = GridBagConstraints.HORIZONTAL;
				c.weightx = 1.0;
				c.insets = new Insets(5,5,0,13);
				add(_userFld, c, 1, 10, 1, 1);
				c.insets = new Insets(2,5,5,13);
				add(userIdInfo, c, 1, 11, 1, 1);
				c.insets = new Insets(5,5,5,13);
				add(_passwordFld, c, 1, 20, 1, 1);
				add(_confirmPasswordFld, c, 1, 30, 1, 1);
				// Only built for new entries; the "new user" listener walks it to enable or
				// disable these seven components together.
				_newUserComponents = new Vector(7);
				_newUserComponents.addElement(userIdLabel);
				_newUserComponents.addElement(userIdInfo);
				_newUserComponents.addElement(passwordLabel);
				_newUserComponents.addElement(confirmPasswordLabel);
				_newUserComponents.addElement(_userFld);
				_newUserComponents.addElement(_passwordFld);
				_newUserComponents.addElement(_confirmPasswordFld);
				// Selecting "new user" after the list exists fires its listener, which enables
				// these components and clears the user field.
				_newUserBtn.setSelected(true);
			}
			else
			{
				c.insets = new Insets(13,13,5,5);
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.NORTHEAST;
				c.weightx = 0.0;
				c.weighty = 0.0;
				add(userIdLabel, c, 0, 0, 1, 1);
				c.anchor = GridBagConstraints.NORTHWEST;
				// The anonymous and creator entries get no password button, and the user field's
				// right inset is widened to take the column's place.
				if (!(_userId.equalsIgnoreCase("guest") || _userId.equalsIgnoreCase("dummy_owner")))
				{
					c.insets = new Insets(13,5,5,13);
					add(passwordBtn, c, 2, 0, 1, 1);
					c.insets = new Insets(13,5,5,5);
				}
				else
					c.insets = new Insets(13,5,5,13);
				c.weightx = 1.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.anchor = GridBagConstraints.NORTHWEST;
				add(_userFld, c, 1, 0, 1, 1);
			}
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.insets = new Insets(5,13,5,5);
			add(permsLabel, c, 0, 50, 1, 1);
			c.insets = new Insets(0,5,0,13);
			c.anchor = GridBagConstraints.NORTHWEST;
			// The permission boxes span two columns so they line up under both the user field and
			// the password button.
			add(_readBox, c, 1, 50, 2, 1);
			add(_annotateBox, c, 1, 55, 2, 1);
			add(_writeResourceBox, c, 1, 60, 2, 1);
			add(_addFolderBox, c, 1, 65, 2, 1);
			add(_writeFolderBox, c, 1, 70, 2, 1);
			add(_adminBox, c, 1, 75, 2, 1);
			c.insets = new Insets(13,5,13,13);
			c.anchor = GridBagConstraints.SOUTHEAST;
			add(buttonPanel, c, 0, 90, 3, 1);
			// Same minimum-size scheme as the outer dialog: capture the preferred size before
			// pack, then restore it whenever a resize goes below it.
			_minHeight = _thisDlg.getContentPane().getPreferredSize().height;
			_minWidth = _thisDlg.getContentPane().getPreferredSize().width;
			_thisDlg.setSize(_minWidth, _minHeight);
			_thisDlg.pack();
			_thisDlg.getContentPane().addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent ce)
				{
					if (_thisDlg.getSize().width < _minWidth)
					{
						_thisDlg.setSize(_minWidth, _thisDlg.getSize().height);
						_thisDlg.pack();
					}
					if (_thisDlg.getSize().height < _minHeight)
					{
						_thisDlg.setSize(_thisDlg.getSize().width, _minHeight);
						_thisDlg.pack();
					}
				}
			} 
			);
		}

		/**
		 * Blocks until OK or Cancel hides the modal dialog, then reports which one closed it.
		 */
		public int showDlg()
		{
			show();
			return _selection;
		}

		/**
		 * Asks for a new password twice; the caller reads _passwordFld after OK_SELECTED.
		 */
		private class NewPasswordDialog extends CoreDialog
		{
			public int _selection = CANCEL_SELECTED;
			public JPasswordField _passwordFld;
			private int _minWidth;
			private int _minHeight;
			private CoreDialog _thisDlg = this;
			private JPasswordField _passwordConfirmFld;

			public NewPasswordDialog(CoreWnd parent)
			{
				super(parent);
				_thisDlg.setTitle(_i18N.getString("newPasswordTitle"));
				_thisDlg.setModal(true);
				JButton cancel = new JButton(_i18N.getString("cancel"));
				JButton ok = new JButton(_i18N.getString("ok"));
				JLabel passwordLabel = new JLabel(_i18N.getString("passwordLbl"));
				JLabel confirmPasswordLabel = new JLabel(_i18N.getString("passwordConfirmLbl"));
				_passwordFld = new JPasswordField(10);
				_passwordConfirmFld = new JPasswordField(10);
				ok.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Empty, invalid and mismatched passwords keep the dialog open; only the
						// final else closes it with OK.
						String newPassword = _passwordFld.getText().trim();
						if (newPassword.length() == 0)
						{
							CoreOptionPane.showMessage(_thisDlg, _i18N.getString("noPasswordTitle"), _i18N.getString("noPasswordText"), JOptionPane.INFORMATION_MESSAGE); 
						}
						else if (!BusinessCardPanel.isPasswordValid(newPassword))
						{
							CoreOptionPane.showMessage(_thisDlg, _i18N.getString("invalidPasswordTitle"), _i18N.getString("invalidPasswordText"), JOptionPane.INFORMATION_MESSAGE); 
							return;
						}
						else if (!newPassword.equalsIgnoreCase(_passwordConfirmFld.getText().trim()))
						{	
							CoreOptionPane.showMessage(_thisDlg, _i18N.getString("passwordsDontMatchTitle"), _i18N.getString("passwordsDontMatchText"), JOptionPane.INFORMATION_MESSAGE); 
							_passwordFld.setText("");
							_passwordConfirmFld.setText("");
							_passwordFld.requestFocus();
						}
						else
						{
							_selection = OK_SELECTED;
							_thisDlg.hide();
						}
					}
				}
				);
				cancel.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						_selection = CANCEL_SELECTED;
						_thisDlg.hide();
					}
				}
				);
				GridBagLayout gridbag = new GridBagLayout();
				_thisDlg.getContentPane().setLayout(gridbag);
				GridBagConstraints c = new GridBagConstraints();
				c.insets = new Insets(13,13,0,5);
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.NORTHWEST;
				c.weightx = 0.0;
				c.weighty = 0.0;
				add(passwordLabel, c, 0, 0, 1, 1);
				c.insets = new Insets(5,13,0,5);
				add(confirmPasswordLabel, c, 0, 1, 1, 1);
				c.insets = new Insets(13,5,0,13);
				c.weightx = 1.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				add(_passwordFld, c, 1, 0, 1, 1);
				c.insets = new Insets(5,5,0,13);
				add(_passwordConfirmFld, c, 1, 1, 1, 1);
				c.fill = GridBagConstraints.NONE;
				c.weightx = 0.0;
				c.weighty = 0.0;
				JPanel okCancelPanel = new JPanel();
				okCancelPanel.add(ok);
				okCancelPanel.add(cancel);
				c.insets = new Insets(5,5,13,13);
				c.anchor = GridBagConstraints.NORTHEAST;
				add(okCancelPanel, c, 1, 2, 1, 1);
				_minHeight = _thisDlg.getContentPane().getPreferredSize().height;
				_minWidth = _thisDlg.getContentPane().getPreferredSize().width;
				_thisDlg.setSize(_minWidth, _minHeight);
				_thisDlg.pack();
				_thisDlg.getContentPane().addComponentListener(new ComponentAdapter()
				{
					public void componentResized(ComponentEvent ce)
					{
						if (_thisDlg.getSize().width < _minWidth)
						{
							_thisDlg.setSize(_minWidth, _thisDlg.getSize().height);
							_thisDlg.pack();
						}
						if (_thisDlg.getSize().height < _minHeight)
						{
							_thisDlg.setSize(_thisDlg.getSize().width, _minHeight);
							_thisDlg.pack();
						}
					}
				} 
				);
			}

			public int showDlg()
			{
				_thisDlg.show();
				return _selection;
			}

			/**
			 * Sets the grid position and span on the shared constraints object, so any value it
			 * does not set carries over from the previous call.
			 */
			private void add(Component component, GridBagConstraints c, int x, int y, int width, int height)
			{
				c.gridx = x;
				c.gridy = y;
				c.gridwidth = width;
				c.gridheight = height;
				getContentPane().add(component, c);
			}
		}

		private void add(Component component, GridBagConstraints c, int x, int y, int width, int height)
		{
			c.gridx = x;
			c.gridy = y;
			c.gridwidth = width;
			c.gridheight = height;
			getContentPane().add(component, c);
		}
	}

	/**
	 * Presents a ProjectAclInfo as rows of user id and permission Vector, with every change routed
	 * through the info and followed by a table refresh.
	 */
	private class MyTableModel extends DefaultTableModel
	{
		/**
		 * Public so the tab can seed it in use-parent-defaults mode and read it back in
		 * getProjectAclInfo.
		 */
		public ProjectAclInfo _projectAclInfo;

		public MyTableModel(ProjectAclInfo info)
		{
			// Edits go to the object returned by clone, not to the info passed in; a null info
			// leaves the model empty until addEntry.
			if (info != null)
				_projectAclInfo = (ProjectAclInfo)info.clone();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public int getRowCount()
		{
			// A null info counts as zero rows, so a tab in use-parent-defaults mode shows an empty
			// table.
			if (_projectAclInfo == null)
				return 0;
			else
				return _projectAclInfo.getPermissions().size();
		}

		public Object getValueAt(int row, int column)
		{
			Hashtable permissions = _projectAclInfo.getPermissions();
			// A row number is a position in the permissions Hashtable's key array, so row order
			// follows the Hashtable's own key order and can shift after any add or remove.
			String next = (String)permissions.keySet().toArray()[row];
			if (column == 0)
				return next;
			else
				return permissions.get(next);
		}

		public boolean isCellEditable(int row, int column)
		{
			// Returning false keeps the table read-only; every change goes through the add, edit
			// and remove buttons.
			return false;
		}

		public void removeEntry(String userId)
		{
			_projectAclInfo.removeEntry(userId);
			fireTableDataChanged();
		}

		public Hashtable getEntries()
		{
			return _projectAclInfo.getPermissions();
		}	

		public void addEntry(String userId, String password, Vector perms)
		{
			// Creates the info on the first add, so a model built from null becomes usable.
			if (_projectAclInfo == null)
				_projectAclInfo = new ProjectAclInfo();
			_projectAclInfo.addEntry(userId, password, perms);
			fireTableDataChanged();
		}	

		public Vector getPermissionsForEntry(String userId)
		{
			return _projectAclInfo.getPermissionsForEntry(userId);
		}

		public void setPermissionsForEntry(String userId, Vector perms)
		{
			_projectAclInfo.setPermissionsForEntry(userId, perms);
			fireTableDataChanged();
		}	

		public void setPasswordForEntry(String userId, String password)
		{
			// No refresh is fired because the table never shows passwords.
			_projectAclInfo.setPasswordForEntry(userId, password);
		}	
	}

	/**
	 * Places a component in the outer dialog's content pane at the given grid cell and span,
	 * changing the shared constraints object.
	 */
	private void add(Component component, GridBagConstraints c, int x, int y, int width, int height)
	{
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = width;
		c.gridheight = height;
		getContentPane().add(component, c);
	}

	/**
	 * Renders permission Vectors as one localized line per permission and user ids under display
	 * names, greyed out whenever the table is disabled.
	 */
	private class MyTableCellRenderer extends DefaultTableCellRenderer
	{
		private JTable _table;

		public MyTableCellRenderer(JTable table)
		{
			_table = table;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (value instanceof Vector)
			{
				Iterator i = ((Vector)value).iterator();
				String textString = "";
				while (i.hasNext())
				{
					String permission = (String)i.next();
					String displayName = "unknown";
					// A permission string outside these six is shown as "unknown".
					if (permission.equals("read"))
						displayName = _i18N.getString("readPerm");
					else if (permission.equals("annotate"))
						displayName = _i18N.getString("annotatePerm");
					else if (permission.equals("add_modify_delete_resources"))
						displayName = _i18N.getString("writeResourcesPerm");
					else if (permission.equals("add_folder"))
						displayName = _i18N.getString("addFolderPerm");
					else if (permission.equals("modify_delete_folder"))
						displayName = _i18N.getString("writeFolderPerm");
					else if (permission.equals("admin"))
						displayName = _i18N.getString("adminPerm");
					// Example: ["read", "annotate"] becomes the read label, a newline and the
					// annotate label, a two-line text area.
					textString += displayName;
					if (i.hasNext())
						textString += "\n";
				}
				JTextArea pane = new JTextArea(textString);
				pane.setFont(this.getFont());
				if (isSelected)
				{
					pane.setForeground(table.getSelectionForeground());
					pane.setBackground(table.getSelectionBackground());
				}
				else
				{
					pane.setForeground(table.getForeground());
					pane.setBackground(table.getBackground());
				}
				// Grow the row later so every permission line is visible
				int preferredHeight = pane.getPreferredSize().height;
				// The new row height is applied later through invokeLater rather than while the
				// table is being painted; a row already at the right height queues nothing.
				if (_table.getRowHeight(row) != preferredHeight)
					SwingUtilities.invokeLater(new TableRowHeightRunnable(row, preferredHeight, _table));
				// Follows the table's own enabled state, which the use-parent-defaults box
				// switches off.
				pane.setEnabled(_table.isEnabled());
				return pane;
			}
			else
			{
				if (value instanceof String)
				{
					String userId = (String)value;
					// The ids are compared without regard to case, as in the entry dialog, before
					// being replaced with localized names.
					if (userId.equalsIgnoreCase("guest"))
						value = _i18N.getString("anonymous");
					else if (userId.equalsIgnoreCase("dummy_owner"))
						value = _i18N.getString("creatorOfFolder");
				}
				// hasFocus is passed as false, so a cell never draws the focus border.
				Component component = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				component.setEnabled(_table.isEnabled());
				return component;
			}
		}
	}

	/**
	 * Carries a row and height into an invokeLater call so the renderer can resize a row after the
	 * current paint.
	 */
	private class TableRowHeightRunnable implements Runnable
	{
		private int _row;
		private int _height;
		private JTable _table;
		
		public TableRowHeightRunnable(int row, int height, JTable table)
		{
			_row = row;
			_height = height;
			_table = table;
		}
		
		public void run()
		{
			_table.setRowHeight(_row, _height);
		}
	}

	/**
	 * JTable that enables the tab's edit and remove buttons only while a row is selected.
	 */
	private class MyJTable extends JTable
	{
		private JButton _editBtn = null;
		private JButton _removeBtn = null;
		/**
		 * JTable's constructor runs before these fields are assigned, so _ready keeps valueChanged
		 * from touching the buttons during super(model).
		 */
		private boolean _ready = false;

		public MyJTable(TableModel model, JButton editBtn, JButton removeBtn)
		{
			super(model);
			_editBtn = editBtn;
			_removeBtn = removeBtn;
			_ready = true;
		}

		public void valueChanged(ListSelectionEvent e)
		{
			super.valueChanged(e);
			if (_ready)
			{
				// With single selection the count is 0 or 1, so both buttons follow whether any
				// row is selected.
				if (getSelectedRowCount() == 0)
				{
					_editBtn.setEnabled(false);
					_removeBtn.setEnabled(false);
				}
				else
				{	
					_editBtn.setEnabled(true);
					_removeBtn.setEnabled(true);
				}
			}
		}	
	}
}
