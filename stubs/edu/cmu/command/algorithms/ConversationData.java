// Stand-in for the COMMAND library's edu.cmu.command.algorithms.ConversationData: plain, only the members the modules call.
package edu.cmu.command.algorithms;

import java.util.List;
import java.util.Vector;

/**
 * A conversation data set: one row per message. The first two columns name the actors (sender
 * and receiver), a column named "time" gives the time of the message (else the row number), and
 * the words of the other columns are the message's topics.
 */
public class ConversationData {
	protected String _name;
	protected String[] _columns;
	protected Vector _rows = new Vector();
	protected int _timeColumn = -1;

	public ConversationData(String[] columns) {
		_columns = columns;
		for (int i = 0; i < columns.length; i++)
			if (columns[i].trim().equalsIgnoreCase("time"))
				_timeColumn = i;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public String[] getColumns() {
		return _columns;
	}

	void addRow(String[] row) {
		_rows.add(row);
	}

	public int getRowCount() {
		return _rows.size();
	}

	public String[] getRow(int i) {
		return (String[]) _rows.elementAt(i);
	}

	/** The time of a row: its "time" value when numeric, else its row number. */
	public double getTime(int i) {
		if (_timeColumn >= 0) {
			try {
				return Double.parseDouble(getRow(i)[_timeColumn].trim());
			} catch (RuntimeException e) {
			}
		}
		return i;
	}

	/** Sender and receiver of a row (empty strings when missing). */
	public String[] getActorsOf(int i) {
		String[] row = getRow(i);
		return new String[] { row.length > 0 ? row[0].trim() : "", row.length > 1 ? row[1].trim() : "" };
	}

	/** The lower-case words (three letters or more) of the non-actor, non-time columns of a row. */
	public List getWordsOf(int i) {
		String[] row = getRow(i);
		Vector words = new Vector();
		for (int c = 2; c < row.length; c++) {
			if (c == _timeColumn)
				continue;
			String[] w = row[c].toLowerCase().split("[^\\p{L}]+");
			for (int k = 0; k < w.length; k++)
				if (w[k].length() >= 3 && !words.contains(w[k]))
					words.add(w[k]);
		}
		return words;
	}

	/** The distinct actors, in order of first appearance. */
	public List getActors() {
		Vector actors = new Vector();
		for (int i = 0; i < _rows.size(); i++) {
			String[] a = getActorsOf(i);
			for (int k = 0; k < 2; k++)
				if (a[k].length() > 0 && !actors.contains(a[k]))
					actors.add(a[k]);
		}
		return actors;
	}

	/** The distinct topic words, in order of first appearance. */
	public List getTopics() {
		Vector topics = new Vector();
		for (int i = 0; i < _rows.size(); i++) {
			List w = getWordsOf(i);
			for (int k = 0; k < w.size(); k++)
				if (!topics.contains(w.get(k)))
					topics.add(w.get(k));
		}
		return topics;
	}
}
