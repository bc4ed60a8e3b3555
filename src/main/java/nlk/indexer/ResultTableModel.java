package nlk.indexer;

import core.util.I18N;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table of search results: one row a result, with its name and its
 * description.
 */
public class ResultTableModel extends AbstractTableModel {

	private Vector _results = new Vector();
	private Hashtable _byName = new Hashtable();
	private String[] _columns;

	public ResultTableModel(I18N i18n) {
		_columns = new String[] { i18n.getString("resultName"), i18n.getString("resultDesc") };
	}

	/** Shows these results (SearchResults) in place of the ones shown */
	public void setResults(Vector results) {
		_results = new Vector(results);
		_byName.clear();
		for (int i = 0; i < _results.size(); i++)
			_byName.put(((SearchResult) _results.elementAt(i)).getName(), _results.elementAt(i));
		fireTableDataChanged();
	}

	/** @return the results shown, by name (kept up to date) */
	public Hashtable getResultsByName() {
		return _byName;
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
