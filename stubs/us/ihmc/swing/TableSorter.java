// Stand-in for the host program's us.ihmc.swing.TableSorter: plain, only the members the modules call.
package us.ihmc.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model showing the rows of another model in sorted order. A click on the header of a
 * column where sorting is enabled sorts by that column, a second click reverses the order, a
 * third returns to the model's order. Edits go to the underlying model.
 */
public class TableSorter extends AbstractTableModel {

	protected TableModel _tableModel;
	protected int[] _viewToModel = null;
	protected int _sortColumn = -1;
	protected boolean _ascending = true;
	protected boolean[] _sortingEnabled;
	protected JTableHeader _tableHeader;

	public TableSorter(TableModel tableModel) {
		_tableModel = tableModel;
		_sortingEnabled = new boolean[tableModel.getColumnCount()];
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				_viewToModel = null;
				// Unsorted, the rows are the model's rows, so the model's own event is passed on
				// (its source stays the model). Sorted, the whole view may change.
				if (_sortColumn < 0)
					fireTableChanged(e);
				else
					fireTableDataChanged();
			}
		});
	}

	public TableModel getTableModel() {
		return _tableModel;
	}

	/**
	 * Sorting starts when the user clicks a column header of this table header.
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		_tableHeader = tableHeader;
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewColumn = _tableHeader.columnAtPoint(e.getPoint());
				if (viewColumn < 0)
					return;
				int column = _tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
				if (column < 0 || column >= _sortingEnabled.length || !_sortingEnabled[column])
					return;
				if (column != _sortColumn) {
					_sortColumn = column;
					_ascending = true;
				} else if (_ascending) {
					_ascending = false;
				} else {
					_sortColumn = -1;
				}
				_viewToModel = null;
				fireTableDataChanged();
			}
		});
	}

	public void setSortingEnabled(int column, boolean enabled) {
		_sortingEnabled[column] = enabled;
	}

	protected int modelIndex(int viewRow) {
		if (_sortColumn < 0)
			return viewRow;
		if (_viewToModel == null) {
			int n = _tableModel.getRowCount();
			Integer[] rows = new Integer[n];
			for (int i = 0; i < n; i++)
				rows[i] = Integer.valueOf(i);
			// Empty cells sort after filled ones in either order.
			Arrays.sort(rows, new Comparator() {
				public int compare(Object a, Object b) {
					Object va = _tableModel.getValueAt(((Integer) a).intValue(), _sortColumn);
					Object vb = _tableModel.getValueAt(((Integer) b).intValue(), _sortColumn);
					if (va == null || "".equals(va))
						return (vb == null || "".equals(vb)) ? 0 : 1;
					if (vb == null || "".equals(vb))
						return -1;
					int c;
					if (va instanceof Comparable && va.getClass() == vb.getClass())
						c = ((Comparable) va).compareTo(vb);
					else
						c = va.toString().compareToIgnoreCase(vb.toString());
					return _ascending ? c : -c;
				}
			});
			_viewToModel = new int[n];
			for (int i = 0; i < n; i++)
				_viewToModel[i] = rows[i].intValue();
		}
		return _viewToModel[viewRow];
	}

	public int getRowCount() {
		return _tableModel.getRowCount();
	}

	public int getColumnCount() {
		return _tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return _tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return _tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return _tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return _tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		_tableModel.setValueAt(value, modelIndex(row), column);
	}
}
