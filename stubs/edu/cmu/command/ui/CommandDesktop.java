// Stand-in for the COMMAND library's edu.cmu.command.ui.CommandDesktop: plain, only the members the modules call.
package edu.cmu.command.ui;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.command.experiment.ExperimentEvent;
import edu.cmu.command.experiment.ExperimentListener;
import edu.cmu.tetrad.graph.Edge;
import edu.cmu.tetrad.graph.Graph;

/**
 * The experiment desktop: a window with an internal frame showing the data as a table and one
 * internal frame per result graph listing its nodes and edges. It is shown when a graph is added.
 * Selecting rows of the data table tells the listeners that actors were selected.
 */
public class CommandDesktop extends JFrame {
	protected JDesktopPane _desktop = new JDesktopPane();
	protected Vector _listeners = new Vector();
	protected DataDisplay _dataDisplay = new DataDisplay();
	protected Hashtable _dataFrames = new Hashtable();
	private int _frameCount = 0;

	public CommandDesktop() {
		super("COMMAND");
		setContentPane(_desktop);
		setSize(700, 500);
	}

	public void addExperimentListener(ExperimentListener listener) {
		_listeners.add(listener);
	}

	public DataDisplay getDataDisplay() {
		return _dataDisplay;
	}

	/** The internal frame showing the given data, made on first use. */
	public JInternalFrame getDataFrame(ConversationData data) {
		JInternalFrame frame = (JInternalFrame) _dataFrames.get(data);
		if (frame == null) {
			frame = newFrame(data.getName(), new JScrollPane(_dataDisplay));
			_dataFrames.put(data, frame);
		}
		return frame;
	}

	/** Adds a frame listing the graph's nodes and edges, and shows the desktop. */
	public void addGraph(Graph graph, String title) {
		Vector lines = new Vector();
		List nodes = graph.getNodes();
		for (int i = 0; i < nodes.size(); i++)
			lines.add("node " + nodes.get(i));
		Collection edges = graph.getEdges();
		for (Iterator i = edges.iterator(); i.hasNext();)
			lines.add("edge " + (Edge) i.next());
		newFrame(title, new JScrollPane(new JList(lines)));
		setVisible(true);
	}

	private JInternalFrame newFrame(String title, java.awt.Component content) {
		JInternalFrame frame = new JInternalFrame(title, true, true, true, true);
		frame.getContentPane().add(content);
		frame.setBounds(20 * _frameCount, 20 * _frameCount, 400, 300);
		_frameCount++;
		_desktop.add(frame);
		frame.setVisible(true);
		return frame;
	}

	/**
	 * The data table.
	 */
	public class DataDisplay extends JTable {
		protected ConversationData _data;

		DataDisplay() {
			getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (e.getValueIsAdjusting())
						return;
					for (int i = 0; i < _listeners.size(); i++)
						((ExperimentListener) _listeners.elementAt(i)).actorsSelected(new ExperimentEvent(null, null));
				}
			});
		}

		public void setData(ConversationData data) {
			_data = data;
			DefaultTableModel model = new DefaultTableModel(data.getColumns(), 0);
			for (int i = 0; i < data.getRowCount(); i++)
				model.addRow(data.getRow(i));
			setModel(model);
		}
	}
}
