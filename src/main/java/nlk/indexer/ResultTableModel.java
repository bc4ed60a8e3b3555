package nlk.indexer;

import core.util.I18N;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table of search results: one row a result, with its name (for a
 * proposition, followed by the proposition) and its description. The first
 * column is the row's key: a name shown twice gets its row number.
 */
public class ResultTableModel extends AbstractTableModel {

	private Vector _results = new Vector();
	private Vector _keys = new Vector();
	private Hashtable _byName = new Hashtable();
	private String[] _columns;

	public ResultTableModel(I18N i18n) {
		_columns = new String[] { i18n.getString("resultName"), i18n.getString("resultDesc") };
	}

	/** Shows these results (SearchResults) in place of the ones shown */
	public void setResults(Vector results) {
		// A copy, so later changes to the caller's Vector do not change the rows.
		_results = new Vector(results);
		_keys.clear();
		_byName.clear();
		for (int i = 0; i < _results.size(); i++) {
			SearchResult sr = (SearchResult) _results.elementAt(i);
			String key = sr.getName();
			String[] prop = { indexed(sr, "field1"), indexed(sr, "field2"), indexed(sr, "field3") };
			// Only a proposition has field1, and field2 and field3 are then read as present. For
			// example, "map" with dog, eats and bone gives "map: dog eats bone"; an empty field2
			// gives "map: dog bone".
			if (prop[0] != null)
				key += ": " + prop[0] + (prop[1].length() > 0 ? " " + prop[1] : "") + " " + prop[2];
			// A repeated key gets its 1-based row number, e.g. a third row named "map" becomes
			// "map (3)", so each key maps to one result.
			if (_byName.containsKey(key))
				key += " (" + (i + 1) + ")";
			_keys.add(key);
			_byName.put(key, sr);
		}
		fireTableDataChanged();
	}

	private static String indexed(SearchResult sr, String field) {
		return (sr instanceof ResourceSearchResult) ? ((ResourceSearchResult) sr).getIndexedData(field) : null;
	}

	/** @return the results shown, by their key (kept up to date) */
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
		return (column == 0) ? _keys.elementAt(row) : sr.getDesc();
	}
}
