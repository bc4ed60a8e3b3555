package nlk.indexer;

import core.util.I18N;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table of search results: one row a result, with its name and its
 * description.
 */
public class ResultTableModel extends AbstractTableModel {

	private Vector _results = new Vector();
	private String[] _columns;

	public ResultTableModel(I18N i18n) {
		_columns = new String[] { i18n.getString("resultName"), i18n.getString("resultDesc") };
	}

	/** Shows these results (SearchResults) in place of the ones shown */
	public void setResults(Vector results) {
		_results = new Vector(results);
		fireTableDataChanged();
	}

	public int getRowCount() {
		return _results.size();
	}

	public int getColumnCount() {
		return _columns.length;
	}

	public String getColumnName(int column) {
		return _columns[column];
	}

	public Object getValueAt(int row, int column) {
		SearchResult sr = (SearchResult) _results.elementAt(row);
		return (column == 0) ? sr.getName() : sr.getDesc();
	}
}
