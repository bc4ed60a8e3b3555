package nlk.audit;

import core.util.I18N;

import java.text.DateFormat;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import nlk.base.ResourceInfo;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * Table of the versions of a resource: one row per version (name, date saved, owner), the latest
 * first, as the AuditService lists them.
 */
public class ResourceVersionsTable
{
    private Vector _versions;

    private JTable _table;

    private I18N   _i18N;

    /**
     * @param versions the ResourceInfos of the versions
     */
    public ResourceVersionsTable(Vector versions, I18N i18N)
    {
        // Kept without copying, so row order is the Vector's order, the latest version first.
        _versions = versions;
        _i18N = i18N;
        _table = new JTable(new VersionsTableModel());
        // Single selection, so getSelectedItem has at most one row to answer.
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * @return the component showing the table, which receives the mouse clicks
     */
    public JComponent getTableComponent()
    {
        return _table;
    }

    /**
     * @return the version of the selected row, or null when no row is selected
     */
    public ResourceIdentity getSelectedItem()
    {
        // No sorter is set, so the view row is also the index into _versions.
        int row = _table.getSelectedRow();
        if (row < 0)
            return null;
        // A new ResourceIdentity is made on each call.
        return new ResourceIdentity((ResourceInfo) _versions.elementAt(row));
    }

    private class VersionsTableModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            return _versions.size();
        }

        public int getColumnCount()
        {
            // Three columns: name, date saved and owner. getColumnName and getValueAt must keep
            // this same order.
            return 3;
        }

        public String getColumnName(int column)
        {
            switch (column)
            {
                case 0: return _i18N.getString("versionName");
                case 1: return _i18N.getString("versionModified");
                default: return _i18N.getString("versionOwner");
            }
        }

        public Object getValueAt(int row, int column)
        {
            ResourceInfo info = (ResourceInfo) _versions.elementAt(row);
            switch (column)
            {
                case 0: return info.getResourceName();
                // A missing date shows as empty text. Dates are formatted in the default locale
                // and time zone.
                case 1: return info.getTimeResourceModifiedRef() == null ? "" :
                    DateFormat.getDateTimeInstance().format(info.getTimeResourceModifiedRef());
                default: return info.getResourceOwner();
            }
        }
    }
}
