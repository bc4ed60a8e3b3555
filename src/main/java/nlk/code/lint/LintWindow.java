/*
 * Shows a three-tab window. The first tab lists ConstructionError entries; the second is an HTML
 * pane that receives the consistency result through setText. The third is a query tab that
 * prefixes the user's text with namespace prefix lines taken from the LintPellet's model and shows
 * what performQuery returns. _errVec backs errorList: addError appends to it and resets the list
 * data, and a double-click maps the clicked row back into _errVec so RefactorMod can select the
 * referenced node. $$$setupUI$$$ creates every component before the constructor attaches
 * listeners, so it must run first.
 */
package nlk.code.lint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import core.base.Core;
import core.base.CoreWnd;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;

import nlk.base.GraphicalNode;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;

public class LintWindow extends CoreWnd {

	private JPanel mainPanel;
	private JButton closeButton;
	private JList errorList;
	private JEditorPane editPane;
	private JEditorPane qResPane;
	private JTextArea queryField;
	private JButton goButton; 
	/**
	 * Inside the anonymous listeners "this" is the listener, so this field lets them reach the
	 * window.
	 */
	LintWindow _thisWnd;
	LintPellet _lp;
	
	/**
	 * Row i of errorList is element i here, because the list data is set from this vector.
	 */
	private Vector _errVec; 

	public LintWindow(Core c, LintPellet lp) {
		super(c);
		// Must come before any other line that touches mainPanel, errorList, the panes or the
		// buttons, which are null until this runs.
		$$$setupUI$$$();

		_thisWnd = this;
		_lp = lp;
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center",mainPanel);
		
		_errVec = new Vector();
		
		// let's force our editPane to show html code
		editPane.setContentType("text/html");
		
		setSize(600,300);
		
		// set the cell renderer
		errorList.setCellRenderer(new CECellRenderer());
	
		// add a mouselistener so we know which entry has been
		// double-clcked
		MouseAdapter mals = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
			        // locationToIndex returns the row nearest the click point. With only the "No
			        // errors found" entry, the node and component are null, so nothing gets
			        // selected.
			        int index = errorList.locationToIndex(e.getPoint());
					System.out.println("Double clicked on Item " + index);
					ConstructionError ce = (ConstructionError) _errVec.elementAt(index);
					GraphicalNode gn = ce.getGN();
					CMapComponent cmc = ce.getCMC();
					if (gn != null && cmc != null)
						RefactorMod.getRefactorMod().postSelect(gn, cmc);
				
				}
			}
		};
		
		errorList.addMouseListener(mals);
		
		// set the action listeners
		// enable closing
		closeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
					
				_thisWnd.setVisible(false);
				// The window is hidden before destroy is called, so it vanishes at once from the
				// user's view.
				_thisWnd.destroy();
			}
			
		});
		
		// enable runnning of query
		goButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				System.out.println("You selected to run a query");	
				
				// The query sent is the prefix preamble followed by the user's text. Without a
				// preamble, an error is shown and no query runs.
				String query = getPreamble();
				if (query == null) {
					qResPane.setText("Could not get the preamble for the query.");
					return;
				}
				query += queryField.getText();
				System.out.println("query is " + query);
				String result = _lp.performQuery(query);
				if (result != null)
					qResPane.setText(result);
				else {
					
					// For a null result, the query text is echoed in bold, with each newline
					// turned into <br> so line breaks survive in the HTML pane.
					qResPane.setText("Result of query <br><br><b>" + 
					queryField.getText().replaceAll("\\n", "<br>")
					.replaceAll("<", "\\<")
					.replaceAll("http", "_http") +
					"</b>" + "<br> was null.");
				}
						
			}
			
		});

	}
	
	/**
	 * Builds one "prefix key: <uri>" line per entry in the model's namespace prefix map, and
	 * returns null if the checker, its model or the map is missing. If no key is "default", one
	 * extra default line is appended, so the preamble always declares default. For example, a map
	 * with keys owl and default yields exactly two lines.
	 */
	public String getPreamble() {
		// let's construct the preamble for the sparql query
		// using "get nsPrefixMap" 
		boolean defaultAvailable = false; 
		String str = "";
		if (_lp == null || _lp.model == null || _lp.model.getNsPrefixMap() == null) {
			return null;
		}
		
		Map mp = _lp.model.getNsPrefixMap();
		Set ketz = mp.keySet();
		
		// Each key is cast to String by the loop, so a non-String key would throw
		// ClassCastException.
		for (String ky : (Set<String>) ketz) {
			String vl = (String) mp.get(ky);
			// check for default
			if (ky.equals("default"))
				defaultAvailable = true;
			String tmp = "prefix " + ky + ": <" + vl  +">" + "\n"; 
			System.out.println(tmp);
			// Line order follows the map's key iteration order.
			str += tmp;   
		}

		// also, check if default has been added
		if (!defaultAvailable) {
			str += "prefix default: <http://localhost/default#>\n";
		}
		
		return str;
	}
	public void setText(String str) {
		editPane.setText(str);
	}
	
	/**
	 * The list data is reset on every add so the new entry appears.
	 */
	public void addError(ConstructionError ce) {
		_errVec.add(ce);
		errorList.setListData(_errVec);
	}
	
	public void remError(String str) {
		_errVec.remove(str); 
	}
	
	/**
	 * Later entries shift down by one, so the row indices used by the double-click handler move
	 * with them.
	 */
	public void remError(int index) {
		_errVec.remove(index);
	}
	

	/**
	 * One JLabel is reused for every row. Its text comes from getError, and its colours follow the
	 * list's selection state. Every list item must be a ConstructionError, or the cast fails.
	 */
	class CECellRenderer
	extends JLabel
	implements ListCellRenderer {
		public Component getListCellRendererComponent(
				JList list,
				Object o,
				int i,
				boolean isSelected,
				boolean isFocussed) {
			ConstructionError entryToRend = (ConstructionError)o;
			setText(entryToRend.getError());
			
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// JLabel is not opaque by default, so without this the selection background would not
			// be painted.
			setOpaque(true);
			return this;
		}
	}
	

	
	/**
	 * Lays out a header holding the title and the Close button, above a tabbed pane. "Construction
	 * Check" holds errorList in a scroll pane, and "Consistency Check" holds editPane. The
	 * FormLayout "Query" tab puts the query area in column 3, rows 1 to 6, the Go button in column
	 * 4, row 1, and the result pane across columns 3 to 4, rows 9 to 11.
	 */
	private void $$$setupUI$$$() {
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.setMaximumSize(new Dimension(800, 800));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new BorderLayout(0, 0));
		mainPanel.add(panel1, BorderLayout.NORTH);
		final JLabel label1 = new JLabel();
		label1.setFont(new Font("Verdana", Font.BOLD, 12));
		label1.setText("Check ontology for export");
		panel1.add(label1, BorderLayout.WEST);
		final JPanel panel2 = new JPanel();
		panel2.setLayout(new GridBagLayout());
		panel1.add(panel2, BorderLayout.EAST);
		closeButton = new JButton();
		closeButton.setText("Close");
		final GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel2.add(closeButton, gbc);
		final JTabbedPane tabbedPane1 = new JTabbedPane();
		mainPanel.add(tabbedPane1, BorderLayout.CENTER);
		final JPanel panel3 = new JPanel();
		panel3.setLayout(new BorderLayout(0, 0));
		tabbedPane1.addTab("Construction Check", panel3);
		final JScrollPane scrollPane1 = new JScrollPane();
		panel3.add(scrollPane1, BorderLayout.CENTER);
		errorList = new JList();
		final DefaultListModel defaultListModel1 = new DefaultListModel();
		// This empty model is replaced when addError first calls setListData.
		errorList.setModel(defaultListModel1);
		scrollPane1.setViewportView(errorList);
		final JPanel panel4 = new JPanel();
		panel4.setLayout(new BorderLayout(0, 0));
		tabbedPane1.addTab("Consistency Check", panel4);
		final JScrollPane scrollPane2 = new JScrollPane();
		scrollPane2.setMaximumSize(new Dimension(32767, 32767));
		scrollPane2.setMinimumSize(new Dimension(400, 200));
		scrollPane2.setPreferredSize(new Dimension(557, 300));
		scrollPane2.setRequestFocusEnabled(false);
		panel4.add(scrollPane2, BorderLayout.WEST);
		editPane = new JEditorPane();
		editPane.setMaximumSize(new Dimension(32767, 32767));
		editPane.setMinimumSize(new Dimension(357, 300));
		editPane.setPreferredSize(new Dimension(457, 250));
		editPane.setText("");
		scrollPane2.setViewportView(editPane);
		final JPanel panel5 = new JPanel();
		panel5.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:399px:grow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,top:3dlu:noGrow,top:3dlu:noGrow,center:d:noGrow,top:16dlu:noGrow,center:max(d;4px):noGrow,top:3dlu:noGrow,center:max(d;4px):noGrow,top:3dlu:noGrow,center:d:grow"));
		tabbedPane1.addTab("Query", panel5);
		final JLabel label2 = new JLabel();
		label2.setText("Query");
		final CellConstraints cc = new CellConstraints();
		panel5.add(label2, cc.xy(1, 1));
		final JLabel label3 = new JLabel();
		label3.setText("Result");
		panel5.add(label3, cc.xy(1, 9));
		goButton = new JButton();
		goButton.setText("Go");
		panel5.add(goButton, cc.xy(4, 1));
		final JScrollPane scrollPane3 = new JScrollPane();
		panel5.add(scrollPane3, cc.xywh(3, 9, 2, 3, CellConstraints.FILL, CellConstraints.FILL));
		qResPane = new JEditorPane();
		// HTML content type lets the <br> and <b> tags in query messages render.
		qResPane.setContentType("text/html");
		scrollPane3.setViewportView(qResPane);
		final JScrollPane scrollPane4 = new JScrollPane();
		panel5.add(scrollPane4, cc.xywh(3, 1, 1, 6, CellConstraints.FILL, CellConstraints.FILL));
		queryField = new JTextArea();
		scrollPane4.setViewportView(queryField);
	}

	
	
	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() { return mainPanel; }
	
}
