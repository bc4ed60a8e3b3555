/*
 * Builds a table of the individuals in an RDF/OWL model and keeps a concept map in step with it. A
 * Pellet reasoner finds the instances of each class; getData stores them in _evData and records
 * every predicate it meets in _headings, which become the columns. initialize fills a fixed-size
 * DefaultTableModel behind a TableSorter, while show chains _evData through sorted and
 * type-filtered Glazed Lists views into an EventTableModel using OntologyTableFormat. Cell edits
 * go back into the model through updateTableRow; a table change, a list change or a meta
 * double-click on a row clears the concept map, sends that row's values to
 * InstancePropositionHelper and posts an autolayout request. _model must be set before getAllData,
 * and getAllData must run before an OntologyTableFormat is built, because the format copies
 * _headings.
 */
package nlk.code.inst;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.UniqueList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.EventListModel;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

import core.base.Core;
import core.base.Module;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreProgressDialog;
import core.util.SysUtils;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.code.owlexport.OntologyExportMod;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.indexer.ShowResult;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

import org.mindswap.pellet.jena.OWLReasoner;

import us.ihmc.swing.TableSorter;

/**
 * Registers itself on its table models so that tableChanged can redraw the concept map after a
 * cell edit.
 */
public class ManageInstances implements TableModelListener
{
	/**
	 * Created by $$$setupUI$$$; show later puts a new JTable in instanceTable, so listeners added
	 * by initialize are not on the table that show displays.
	 */
	private JPanel mainPanel;
	private JButton addButton;
	private JButton deleteButton;
	private JTable instanceTable;

	/**
	 * Master list of individuals, held as Jena resources; getData and the Add and Remove handlers
	 * change it, and every view in show derives from it.
	 */
	private EventList _evData = new BasicEventList();
	private Model _model = null;
	private String[] _columnHeadings = null;
	/**
	 * DefaultTableModel that getData writes into, using findData for the row and findColumn for
	 * the column.
	 */
	private TableModel _tm = null;
	/**
	 * Row keys, which are the local names of individuals; findData appends any name it has not
	 * seen, so a row index is the position where that name was first seen.
	 */
	private Vector _data = new Vector();
	private Core _core;
	private Module _module;
	private CMapComponent _cmc;
	/**
	 * Kind of each cell ("literal" or "resource"), kept parallel to _tm and counted by guessType.
	 */
	private String[][] _valueTypes = null;
	private Vector _newColumnHeadings = null;
	/**
	 * While true, tableChanged ignores events, so the setValueAt calls made while filling the
	 * table do not redraw the map. It starts true and only initialize sets it false.
	 */
	private boolean _inInitialize = true;

	private OWLReasoner _reasoner;
	/**
	 * Column keys: the first entry is the display name of the instance column, and the rest are
	 * full predicate URIs in the order getData first met them.
	 */
	private Vector _headings;

	private Vector _stmtData;

	private Hashtable classProperties, instanceProperties;


	/**
	 * Adds one individual to the model and to _evData, typed by the first type selected in the
	 * TypeSelect list.
	 */
	private class AddActionListener implements ActionListener {
		private final TypeSelect ts;

		public AddActionListener(TypeSelect _ts) {
			this.ts = _ts;
		}
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("You selected Add");
			// The write lock keeps the list views from reading _evData while it changes; finally
			// releases it even when a lookup throws.
			ManageInstances.this._evData.getReadWriteLock().writeLock().lock();
			try {
			Property p_rdf_type = _model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
			RDFNode rdn_type = null;
			if (ts.typeSelectedList.isEmpty())
			{
				// no type selected: use the type of the first instance in the table
				String value  = (String)instanceTable.getModel().getValueAt(0, 0);
				// Column 0 holds the instance URI text, as getColumnValue returns for column 0.
				// Model.getProperty gives a Property with that URI, and as a Resource it reads the
				// instance's own rdf:type statements.
				Resource r_first = _model.getProperty(value);
				Statement stmt_first = r_first.getProperty(p_rdf_type);
				rdn_type = stmt_first.getObject();
			}
			else
			{
				// Selected entries are type URI strings produced by getResourceType.
				String res_name = (String)ts.typeSelectedList.get(0);
				System.out.println("Selected is " + res_name);
				Resource rdf_nd_type = _model.getResource(res_name);
				rdn_type = rdf_nd_type;
			}

			// Every added instance of a type shares the URI "new" in the type's name space (an
			// absolute URI, as Save's RDF/XML needs), so a second Add reuses the same resource.
			Resource r_new = _model.createResource(((Resource) rdn_type).getNameSpace() + "new");
			Statement stmt_new = _model.createStatement(r_new, p_rdf_type, rdn_type);
			// The statement goes into the model before the list add, because the list listener in
			// show reads this row's cells from the model.
			_model.add(stmt_new);
			System.out.println("New element added is " + stmt_new.toString());
			// Adding to _evData fires events through the sorted, filtered and table views, so the
			// new row appears.
			ManageInstances.this._evData.add(r_new);
			} finally {
			ManageInstances.this._evData.getReadWriteLock().writeLock().unlock();
			}
		}
	}
	/**
	 * Builds the Swing parts first; _model and _cmc stay null until initialize or show sets them.
	 */
	public ManageInstances(Core _core, Module _module)
	{
		$$$setupUI$$$();
		this._core = _core;
		this._module = _module;
	}

	/**
	 * Fills the panel's own table for one class URI, or for every class when type is null.
	 * getColumnHeadings runs a query on _model, so the model must be set before any further step.
	 */
	public void initialize(Model model, String type)
	{
		_inInitialize = true;
		mainPanel.setSize(700, 500);
		_model = model;
		_newColumnHeadings = new Vector();
		String typeNode = "Instance";
		// The column label is the text after the first '#': "ns#Person" gives "Person". With no
		// '#', indexOf returns -1 and the whole string is kept.
		if (type != null)
			typeNode = type.substring(type.indexOf("#") + 1);
		_columnHeadings = getColumnHeadings(typeNode, type);
		// The model has 50000 empty rows and _valueTypes is sized to match, so only row indices
		// below that count can be written.
		_tm = new DefaultTableModel(_columnHeadings, 50000);
		_stmtData = new Vector();
		_valueTypes = new String[50000][_columnHeadings.length];
		// The sorter wraps the model; tableChanged skips events whose source is a TableSorter.
		TableSorter sorter = new TableSorter(_tm);
		instanceTable.setModel(sorter);
		sorter.setTableHeader(instanceTable.getTableHeader());
		for (int i = 0; i < _columnHeadings.length; ++i)
			sorter.setSortingEnabled(i, true);
		instanceTable.getTableHeader().setReorderingAllowed(false);
		instanceTable.getModel().addTableModelListener(this);
		getAllData(typeNode, type);
		instanceTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				// A meta (right-button) double-click selects the row and redraws its propositions.
				// Holding shift keeps the entities already on the map, so several rows can be
				// shown together.
				if (evt.isMetaDown() && evt.getClickCount() == 2)
				{
					Point point = new Point(evt.getX(), evt.getY());
					int row_s = instanceTable.rowAtPoint(point);
					instanceTable.getSelectionModel().setSelectionInterval(row_s, row_s);
					if (!evt.isShiftDown())
					{
						clearWindow();
					}
					getPropsFromTable(row_s);
					layoutWindow();
				}
			}
		});
		instanceTable.setDefaultEditor(JComboBox.class, new DefaultCellEditor(new JComboBox()));
		addButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("You selected Add");
			}
		});
		deleteButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("You selected Delete");
			}
		});
		// Only from here do edits reach tableChanged.
		_inInitialize = false;
	}

	/**
	 * View over a list of strings that shows each entry as a local name or literal value; any
	 * entry that is not a String shows as "". Indices map one-to-one, so listChanged forwards
	 * events unchanged.
	 */
	public class AbbreviatedList extends TransformedList
	{
		public AbbreviatedList(EventList source)
		{
			super(source);
			// Registers for source changes so that listChanged can forward them to listeners of
			// this view.
			source.addListEventListener(this);
		}

		public void listChanged(ListEvent listChanges)
		{
			updates.forwardEvent(listChanges);
		}

		public Object get(int index)
		{
			Object obj = source.get(index);
			String value = "";
			if (obj instanceof String)
			{
				String s = ((String)obj).replace("\n", "");
				value = getLocalNameOrValue(s);
			}
			return value;
		}
	}

	/**
	 * True when the text contains '#', the separator that every local-name split in this class
	 * uses.
	 */
	public boolean isFullySpecified(String node)
	{
		return (node.indexOf("#") >= 0);
	}
	/**
	 * Jena prints a typed literal as its lexical form, then "^^" and the datatype URI, and a
	 * tagged one as "text@lang". So a node also counts as literal when its text has either marker;
	 * "hi@en" gives true.
	 */
	public boolean isLiteral(RDFNode r)
	{
		if (r.isLiteral())
			return true;
		else
			return (isLiteral(r.toString()));
	}
	public boolean isLiteral(String s)
	{
		return (s.indexOf("^^") >= 0 || s.indexOf("@") >= 0);
	}

	/**
	 * Writes newNodeName as the value of predicate colName on subject row. It returns the new
	 * object node, or null when the row or column is missing from the table or no existing value
	 * matched.
	 */
	public RDFNode updateTableRow(String row, String colName, String newNodeName, String oldNodeName)
	{
		int row_s = findInCol(row, 0);
		// Table column names are local names (see OntologyTableFormat.getColumnName), so the full
		// predicate URI is shortened before the search.
		int col_s = findColumn(getLocalNameOrValue(colName));

		if (row_s >= 0 && col_s >= 0)
		{
			Resource rsrc = _model.getResource(row);
			Property prop = _model.getProperty(colName);
			// With no old value given, the current value, when there is one, is taken as the one
			// to replace.
			if (oldNodeName == null) {
				Statement get_stmt = rsrc.getProperty(prop);
				if (get_stmt != null) {
					oldNodeName = get_stmt.getObject().toString();
				}
			}

			Resource rsrc2 = _model.getResource(newNodeName);
			// The subject has no value for this predicate, so a new statement is added; in this
			// branch the new value is always stored as a resource, even when its text looks like a
			// literal.
			if (oldNodeName == null)
			{
				Statement stmt = _model.createStatement(rsrc, prop, rsrc2);
				_model.add(stmt);
				RDFNode obj = stmt.getObject();
				return obj;
			}
			// Candidates are matched by the text of their object, the same text form that
			// getColumnValue shows in the table.
			StmtIterator itr = rsrc.listProperties(prop);
			while (itr.hasNext())
			{
				Statement stmt = itr.next();
				System.out.println(stmt.toString());
				if (stmt.getObject().toString().equals(oldNodeName))
				{
					System.out.println("Hazzah!!!!!");

					RDFNode obj = null;
					// A literal stays a literal, typed by the datatype taken from the new value's
					// text; a language-tagged value keeps its tag, and one with neither stays plain.
					if (isLiteral(stmt.getObject())) {
						// Trace: "5^^ns#int" gives dtype "ns#int" and the literal "5" of that
						// type; "hi@en" gives dtype null and at 2, so the result is "hi" with tag
						// "en"; "abc" gives createTypedLiteral("abc", null).
						String dtype = getDataType(newNodeName);
						int at = newNodeName.indexOf("@");
						if (dtype == null && at >= 0)
							obj = _model.createLiteral(getLocalNameOrValue(newNodeName), newNodeName.substring(at + 1).replace("\n", ""));
						else
							obj = _model.createTypedLiteral(getLocalNameOrValue(newNodeName), dtype);
					}
					else
						obj = _model.createResource(newNodeName);

					// Jena's changeObject removes the old statement from the model and adds the
					// new one, so the model holds only the new value afterwards.
					Statement stmt_new = stmt.changeObject(obj);
					System.out.println("Statement is now " + stmt_new.toString());
					return obj;
				}
			}
		}
		return null;
	}

	/**
	 * Empties the concept map in _cmc by selecting all of its entities and posting a
	 * delete-selected event; _cmc is set by show. Failures are printed, not thrown.
	 */
	public void clearWindow()
	{
		_cmc.selectAllGraphicalEntities(null);
		CMapDeleteSelectedEntitiesEvt evt = new CMapDeleteSelectedEntitiesEvt(_module);
		evt._cmapComp = _cmc;
		try
		{
			_core.postModuleEvt(evt);
		}
		catch (Exception xcp)
		{
			System.out.println("stack trace in ManageInstances::copySelectedComponents");
			xcp.printStackTrace();
		}
	}

	/**
	 * Posts a hierarchical, layered autolayout request for the map in _cmc with minimum spacing of
	 * 32 by 48. Handler failures are only printed.
	 */
	public void layoutWindow()
	{
		// Autolayout that window to beautiful perfection.
		AutolayoutParameters params  = new AutolayoutParameters();

		params._lpLayering = true;
		params._horizHierarchy = false;
		params._levelExpansionEnabled = false;
		params._hierarchicalMethod = true;
		params._verbose = false;
		params._lineShape = 1;
		params._minSpacingX = 32;
		params._minSpacingY = 48;

		AutolayoutReqEvt autolayoutReqEvt = new AutolayoutReqEvt(_module, _cmc, params);
		try
		{
			_core.postModuleEvt( autolayoutReqEvt );
		}
		catch( EvtHandlersFailedXcp e )
		{
			e.printStackTrace();
		}
		catch( InvalidParameterXcp e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows String cells by local name or literal value, using the same rules as
	 * getLocalNameOrValue.
	 */
	public class URIRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (value != null && (value instanceof String)) {
				return super.getTableCellRendererComponent(table, getLocalNameOrValue((String) value), isSelected, hasFocus, row, column);
			}
			return null;

		}
	}
	/**
	 * Turns one table row into propositions. The subject is column 0; each other column gives the
	 * predicate, as a full URI when the model is show's EventTableModel and as the column name
	 * otherwise.
	 */
	public void getPropsFromTable(int rows1)
	{

		InstancePropositionHelper itr = new InstancePropositionHelper(_cmc, _core);
		// A row past the end of the table gives no propositions.
		if (rows1 >= instanceTable.getRowCount()) return;
		String entity = (String)instanceTable.getValueAt(rows1, 0);
		String col_val = "literal";
		for (int i = 1; i < instanceTable.getColumnCount(); ++i)
		{
			TableModel tmod = instanceTable.getModel();
			String word = (tmod instanceof EventTableModel) ? ((OntologyTableFormat )((EventTableModel)tmod).getTableFormat()).getColumnFullName(i) : tmod.getColumnName(i);
			Object svalue = instanceTable.getValueAt(rows1, i);

			// findData also records the entity in _data when it is missing, which is what lets the
			// Expand button later recognise a concept with this label.
			if (svalue != null && svalue != "" && findData(entity) >= 0)
			{
				if (svalue instanceof String)
				{
					String value = (String)svalue;

					// getResource always yields a URI node, which is concrete, so the chain gives
					// "resource". A value that has rdfs:subClassOf in the model then becomes
					// "class", and text with "^^" or "@" becomes "literal"; the last test that
					// holds wins.
					Resource rsource = _model.getResource(value);
					col_val = "literal";
					Node nndd = rsource.asNode();
					if (nndd.isLiteral())
						col_val = "literal";
					else if (nndd.isConcrete())
						col_val = "resource";
					else if (nndd.isBlank())
						col_val = "anon";
					else if (nndd.isURI())
						col_val = "uriresource";
					Property p_subclass = _model.getProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf");
					if (_model.contains(rsource, p_subclass))
						col_val = "class";

					if (value.indexOf("^^") >= 0 || value.indexOf("@") >= 0)
						col_val = "literal";
					itr.insertProposition(entity, word, value, col_val);
				}
				else if (svalue instanceof JComboBox)
				{
					// A multi-valued cell gives one proposition per item, all with the kind last
					// set in this loop ("literal" if none was set yet).
					JComboBox jcb = (JComboBox)svalue;
					for (int it_jcb = 0; it_jcb < jcb.getItemCount(); ++it_jcb)
					{
						itr.insertProposition(entity, word, (String)jcb.getItemAt(it_jcb), col_val);
					}
				}
			}
		}
	}
	/**
	 * Like getPropsFromTable, but reads values straight from the model for the entity URI. It
	 * needs show's EventTableModel, because of the cast to read full column names.
	 */
	public void getPropsFromModel(String entity)
	{

		InstancePropositionHelper itr = new InstancePropositionHelper(_cmc, _core);
		String col_val = "literal";
		for (int i = 1; i < instanceTable.getColumnCount(); ++i)
		{
			String word = ((OntologyTableFormat )((EventTableModel)instanceTable.getModel()).getTableFormat()).getColumnFullName(i);
			Resource rsource_ = _model.getProperty(entity);
			// getProperty returns a single statement, so only one value per predicate is drawn
			// even when there are several.
			Statement stmt_fsp = rsource_.getProperty(_model.getProperty(word));

			if (stmt_fsp != null)
			{
				String value = stmt_fsp.getObject().toString();
				Resource rsource = _model.getResource(value);
				col_val = "literal";
				Node nndd = rsource.asNode();
				if (nndd.isLiteral())
					col_val = "literal";
				else if (nndd.isConcrete())
					col_val = "resource";
				else if (nndd.isBlank())
					col_val = "anon";
				else if (nndd.isURI())
					col_val = "uriresource";
				Property p_subclass = _model.getProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf");
				if (_model.contains(rsource, p_subclass))
					col_val = "class";

				if (value.indexOf("^^") >= 0 || value.indexOf("@") >= 0)
					col_val = "literal";
				itr.insertProposition(entity, word, value, col_val);
			}
		}
	}

	/**
	 * Returns the kind found most often in a column of _valueTypes across the table's rows.
	 * Example: three "resource" and one "literal" give "resource". An empty column gives
	 * "literal", and a tie goes to whichever key the Hashtable enumerates first.
	 */
	private String guessType(int colIndex)
	{
		Hashtable ht = new Hashtable();
		int rowIndex = 0;
		for (rowIndex = 0; rowIndex < instanceTable.getRowCount(); rowIndex++)
		{
			String sValueType = _valueTypes[rowIndex][colIndex];
			if (sValueType == null) continue;
			Integer cnt = (Integer) ht.get(sValueType);
			if (cnt == null)
			{
				cnt = new Integer(1);
				ht.put(sValueType, cnt);
			}
			else
			{
				Integer v = (Integer) ht.get(sValueType);
				ht.put(sValueType, new Integer(v.intValue() + 1));
			}
		}
		int maxCount = -1;
		String type = "literal";
		for (Enumeration e = ht.keys(); e.hasMoreElements();)
		{
			String s = (String)e.nextElement();
			Integer i = (Integer) ht.get(s);
			if (i.intValue() > maxCount)
			{
				// Auto-unboxing turns the count into an int.
				maxCount = i;
				type = s;
			}
		}
		System.out.println("Guessing " + type);
		return type;

	}

	/**
	 * Returns the index of obj in _data and appends obj when it is absent, so the result is never
	 * negative. Example: with [a, b], findData("c") adds c and returns 2.
	 */
	public int findData(String obj)
	{
		int ndx = _data.indexOf(obj);
		if (ndx < 0)
		{
			_data.add(obj);
			ndx =  _data.indexOf(obj);
		}
		return ndx;
	}

	/**
	 * Scans every row of the given column, which is a column index despite the parameter name. It
	 * matches a String cell exactly or any item of a combo-box cell, and returns the first
	 * matching row or -1.
	 */
	public int findInCol(String obj, int rowIndex)
	{
		for (int i = 0; i < instanceTable.getModel().getRowCount(); i++) {
			Object s = instanceTable.getValueAt(i, rowIndex);
			if (s == null) continue;
			if (s instanceof String)
			{
				if (s.equals(obj))
					return i;
			}
			else if (s instanceof JComboBox)
			{
				JComboBox jcb = (JComboBox)s;
				for (int it_jcb = 0; it_jcb < jcb.getItemCount(); ++it_jcb)
				{
					if (((String)jcb.getItemAt(it_jcb)).equals(obj))
						return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Matches the displayed column name exactly, and the first match wins, so two predicates with
	 * the same local name in different namespaces resolve to the same column.
	 */
	public int findColumn(String obj)
	{
		for (int i = 0; i < instanceTable.getColumnCount(); i++) {
			if (instanceTable.getModel().getColumnName(i).equals(obj))
				return i;
		}
		return -1;
	}

	public void setVisible(boolean bVisible)
	{
		mainPanel.setVisible(bVisible);
	}

	/**
	 * The headings are node, then every distinct predicate used by any subject with rdf:type type,
	 * then any added headings. type is pasted into the query text as it stands, so it must be a
	 * valid SPARQL term; null becomes the variable ?rc, which matches any type.
	 */
	String[] getColumnHeadings(String node, String type)
	{
		Vector headings = new Vector();
		if (type == null)
			type = "?rc";
		headings.add(node);
		String queryStr = "PREFIX owl: <http://www.w3.org/2002/07/owl#>\n" +
				"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
				"PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>\n" +
				"SELECT DISTINCT ?rel WHERE { \t             ?object  rdf:type " + type + " .\n" +
				"\t\t           ?object ?rel ?val    }";
		QueryExecution qe = QueryExecutionFactory.create(QueryFactory.create(queryStr), _model);
		try
		{
			ResultSet sets = qe.execSelect();
			while (sets.hasNext())
			{
				RDFNode rel = sets.nextSolution().get("rel");
				headings.add(rel.toString());
			}
		}
		finally
		{
			// The execution is closed even when reading the results throws.
			qe.close();
		}
		if (_newColumnHeadings != null)
		{
			for (int i = 0; i < _newColumnHeadings.size(); ++i)
				headings.add((String)_newColumnHeadings.elementAt(i));
		}
		return (String[])headings.toArray(new String[headings.size()]);
	}

/**
 * Glazed Lists format that maps a row object to its cells: column 0 is the row's URI text, and
 * each other column is one value of that column's predicate. The column list is a copy of
 * _headings taken at construction, which is why addColumn builds a new format; the domain argument
 * does not change the columns.
 */
public class OntologyTableFormat implements WritableTableFormat
{
	String[] cols = null;
	public OntologyTableFormat(String domain)
	{
		String columnHeading = "Instance";
		String domainval = null;
		if (domain != null)
		{
			domainval =domain;
			columnHeading = domain.substring(domain.indexOf("#") + 1);
		}
		cols = new String[_headings.size()];
		for (int i = 0; i < _headings.size(); ++i)
			cols[i] = (String)_headings.elementAt(i);
	}

	public int getColumnCount() {
		return cols.length;
	}

	/**
	 * Displays the part after '#', while getColumnFullName keeps the full URI that model lookups
	 * need.
	 */
	public String getColumnName(int col)
	{
			String s = cols[col];
			return s.substring(s.indexOf("#") + 1);
	}

	public String getColumnFullName(int col)
	{
			return cols[col];
	}

	/**
	 * A String row is shown as is in every column. A missing value, or a row that is not a
	 * resource, gives null.
	 */
	public Object getColumnValue(Object r, int col)
	{
		if (r instanceof String) return r;
		RDFNode rsource = (RDFNode)r;
		if (col == 0)
			return rsource.toString();
		String colName = getColumnFullName(col);
		Property prop = _model.getProperty(colName);
		if (rsource.isResource())
		{
			Statement stmt_fsp = ((Resource)rsource).getProperty(prop);
			if (stmt_fsp != null)
			{
				return stmt_fsp.getObject().toString();
			}
		}
		return null;
	}

	public boolean isEditable(Object o1, int col)
	{
		return true;
	}

	/**
	 * Glazed Lists stores the returned object as the row. An edit to column 0 therefore replaces
	 * the row with a fresh resource for the typed URI, while other columns change the model and
	 * keep the same row.
	 */
	public Object setColumnValue(Object r, Object value, int col)
	{
		Resource rsource = (Resource)r;
		String newValue = (String)value;
		String col_name = getColumnFullName(col);

		if (col == 0)
		{
			Resource res = _model.createResource(newValue);
			return res;
		}
		// Passing null as the old value makes updateTableRow replace the subject's current value,
		// or add one when there is none.
		updateTableRow(rsource.toString(), col_name, newValue, null);
		return r;
	}
}

/**
 * Maps each individual to the text of its rdf:type, taking the element at the same index in
 * _evData. Events are forwarded one-to-one so that the UniqueList above it can keep its set of
 * distinct types current.
 */
public class IndividualToTypeList extends TransformedList
{
	public IndividualToTypeList(EventList source)
	{
		super(source);
		source.addListEventListener(this);
	}

	public Object get(int index)
	{
		ResourceImpl rsrc = (ResourceImpl)_evData.get(index);
		return getResourceType(rsrc);
	}
	public void listChanged(ListEvent listChanges)
	{
		// inform all our listeners about the source changes
		updates.forwardEvent(listChanges);
	}
}


	/**
	 * Accepts an individual whose type text is among the selected types, or whose type is
	 * "Unknown" because it has no rdf:type; a null item never matches.
	 */
	public class TypesForIndividualsMatcher  implements Matcher {
		/** if no types are selected, everything matches */
		private Set types = new HashSet();

		public TypesForIndividualsMatcher(Collection types) {
				this.types.addAll(types);
		}

		public boolean matches(Object item) {
			if (item == null) return false;
			if (types.isEmpty()) return true;
			ResourceImpl ri = (ResourceImpl)item;
			String rt = (String)getResourceType (ri);

			return types.contains(rt) || rt.equals ("Unknown");
		}
	}

	/**
	 * Shows the distinct types of the source individuals in a JList and, on each selection change,
	 * fires a new matcher so that the FilterList built on it filters again.
	 */
	public class TypeSelect extends AbstractMatcherEditor
		implements ListSelectionListener
	{
		/** the unique types of the individuals in the source list */
		EventList typeEventList;

		/** the types currently selected in the list */
		EventList typeSelectedList;

		JList typeJList;

	public TypeSelect(EventList source) {
		// track the type of each individual as events happen
		IndividualToTypeList individualToTypeList = new IndividualToTypeList(source);

		// wrap the transformed list in a unique list
		typeEventList = new UniqueList(individualToTypeList);

		// build a JList on the backing typeEventList
		final EventListModel listModel = new EventListModel(typeEventList);
		typeJList = new JList(listModel);

		// build an EventSelectionModel on the typeEventList
		final EventSelectionModel selectionModel = new EventSelectionModel(typeEventList);
		typeJList.setSelectionModel(selectionModel);

		// grab the selected unique types from the selection model
		typeSelectedList = selectionModel.getSelected();

		// hook up a selection model listener
		typeJList.addListSelectionListener(this);
	}

	/**
	 * Accessor for the JList
	 */
	public JList getJList()
	{
		return typeJList;
	}
	/**
	 * delegate to the fire changed method with a new matcher
	 */
	public void valueChanged(ListSelectionEvent e) {
		fireChanged(new TypesForIndividualsMatcher(typeSelectedList));
	}
}

/**
 * Returns the object text of one rdf:type statement of ri, or "Unknown" when there is none. An
 * individual with several types reports only the one that getProperty yields.
 */
public Object getResourceType(ResourceImpl ri)
{
	String typ = "Unknown";
			Property p_rdf_type = _model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
			if (p_rdf_type != null)
			{
				Statement stmt_fsp = ri.getProperty(p_rdf_type);
				if (stmt_fsp != null) {
					 typ = stmt_fsp.getObject().toString();
				}
			}
	return typ;
}
	/**
	 * Orders strings and resources by the text after '#'. Strings are used as they are, resources
	 * by getLocalName, and anything else by toString. The compare is case-sensitive: "ns#Bob"
	 * sorts before "ns#alice".
	 */
	public class OntologyTextComparator implements Comparator
	{
	public int compare(Object o1, Object o2)
	{
		String text1 =  "";
			if (o1 instanceof String)
				text1 = ((String)o1);
			else if (o1 instanceof Resource)
				text1 = ((Resource)o1).getLocalName();
			else
				text1 = o1.toString();

		String text2 = "";
			if (o2 instanceof String)
				text2 = ((String)o2);
			else if (o2 instanceof Resource)
					text2 = ((Resource)o2).getLocalName();
			else
					text2 = o2.toString();

				int ndx = -1;
		if ((ndx = text1.indexOf("#")) >= 0)
					text1 = text1.substring(ndx + 1);
		if ((ndx = text2.indexOf("#")) >= 0)
					text2 = text2.substring(ndx + 1);

		return text1.compareTo(text2);
	}
	}

/**
 * The model URL is the local file URL derived from the resource id, and the window is shown.
 */
public CMapComponent show(ResourceInfo ri, String tblBase) {
		return (show(ri, tblBase, nlk.util.URLFormatter.generateFileURLFromResourceId(ri.getResourceId())));
}
	public CMapComponent show(ResourceInfo ri, String tblBase, boolean blnVisible) {
		return (show(ri, tblBase, nlk.util.URLFormatter.generateFileURLFromResourceId(ri.getResourceId()), blnVisible));
	}
public CMapComponent show(ResourceInfo ri, String tblBase, String modelString) {
		return (show(ri, tblBase, modelString, true));
	}
	/**
	 * Reads the ontology at modelString without following imports, loads its individuals with
	 * getAllData, opens a new concept map window, and places the type list, buttons and instance
	 * table in that window's lower pane. Returns the map component.
	 */
	public CMapComponent show(ResourceInfo ri, String tblBase, String modelString, boolean blnVisible) {
		OntDocumentManager dm = new OntDocumentManager();
		dm.setProcessImports(false);
		// Jena 2.6 always uses the declared prefixes; it has no setUseDeclaredPrefixes.
		OntModelSpec OWL_MEM = new OntModelSpec(OntModelSpec.OWL_MEM);
		OWL_MEM.setDocumentManager(dm);

		System.out.println("URL to show is " + modelString);
		if (!modelString.startsWith("file:///"))  {
		if (modelString.startsWith("file://"))
				modelString = modelString.replace("file://", "file:///");
		}
		System.out.println("URL to show is after mods is " + modelString);

	OntModel om = ModelFactory.createOntologyModel(OWL_MEM, null);
	om.read(modelString, "RDF/XML-ABBREV");


		// _model is replaced before getAllData, because the reasoner loads whatever _model holds.
		_model = om;
		System.out.println("Done reading ontology");

		String typeNode = "Instance";

		// With no tblBase, the instance column is called "Instance" and getAllData loads every
		// class.
		if (tblBase != null)
		typeNode = tblBase.substring(tblBase.indexOf("#") + 1);
		else
			tblBase = null;
		getAllData(typeNode, tblBase);
		setVisible(true);
		CMapWnd wnd = null;

		try{
			new ShowResult(_core, _module);
			// The new map's focused component becomes _cmc, which clearWindow, layoutWindow and
			// the Expand button use. If creating the map throws, wnd stays null and no panel is
			// built.
			wnd = (CMapWnd)
					RefactorMod.getRefactorMod().
						newCMap( new MIMEType("x-inst", "x-storable"), null, true, false, "Instances").getContainingCoreWnd();
			_cmc = wnd.getCMapComponentInFocus();
		}
		catch(Exception e) {e.printStackTrace();}


		try
		{
			if (wnd != null && wnd.getContentPane() != null)
			{
			// Data flows from _evData through this list, sorted by local name, and then through
			// the FilterList driven by typeSelect into the table. TableComparatorChooser later
			// re-sorts this same list when a header is clicked.
			SortedList list = new SortedList(_evData, new OntologyTextComparator());
			TypeSelect typeSelect = new TypeSelect(list);
			// individuals filtered by the types selected in the type list
			FilterList indivForTypesList = new FilterList(list, typeSelect);

				JPanel jp = new JPanel();
			jp.setLayout(new BorderLayout());

				JScrollPane sp = new JScrollPane(typeSelect.getJList());
				JButton b1 = new JButton("Add");
				JButton b2 = new JButton("Remove");
				JButton b3 = new JButton("Expand");
				JButton b4 = new JButton("Export Data Set");
				JButton b5 = new JButton("Save");
				final ResourceInfo ri_2 = ri;
				b1.addActionListener(new AddActionListener(typeSelect));
				b2.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e)
					{
							System.out.println("You selected Delete");
							// Removes each list entry whose URI equals column 0 of the selected
							// row, together with every statement that has it as subject;
							// statements that use it as object stay. The i-- keeps the loop on the
							// right element after a removal.
							_evData.getReadWriteLock().writeLock().lock();
							try {
							if (instanceTable != null) {
								int rowindex = instanceTable.getSelectedRow();
								String inst = (String)instanceTable.getValueAt(rowindex, 0);
								for (int i = 0; i < _evData.size(); ++i)
								{
									ResourceImpl ri = (ResourceImpl)_evData.get(i);
									if (ri.getURI().equals(inst)) {
										_evData.remove(i--);
										_model.removeAll(ri, null, null);
									}
								}
							}
							} finally {
							_evData.getReadWriteLock().writeLock().unlock();
							}

					}
				});

				b3.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e)
					{
							System.out.println("You selected Expand");
							// For each concept on the map whose label is a known row key in _data,
							// draws the model's values for the URI the concept keeps under
							// COMMENT_DISPLAY, then lays the map out again.
							Enumeration enumeration_ = _cmc.getGraphicalEntities();
							while (enumeration_.hasMoreElements())
							{
								GraphicalEntity graphicalentity_=(GraphicalEntity)enumeration_.nextElement();
								if (graphicalentity_ instanceof GraphicalConcept)
								{
									Concept concept_ = (Concept)(((GraphicalConcept)graphicalentity_).getConceptRef());
									String uri = (String)concept_.get("COMMENT_DISPLAY");
									String nm = concept_.getLabel();
									if (_data.contains(nm))
									{
										getPropsFromModel(uri);
										layoutWindow();
									}
								}
							}
					}
		});

				b4.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e)
					{
							// Exports the filtered individuals as a header block followed by one
							// CSV line each: the from-name, the to-name, details and the date with
							// "T01:00:00" appended. Spaces become underscores.
							Property fromProp = _model.getProperty("http://www.ontology.example/ontologies/edb#from");
							Property toProp = _model.getProperty("http://www.ontology.example/ontologies/edb#to");
							Property dProp = _model.getProperty("http://localhost/rdf/alibaba_v41#dateOfAssociation-1017");
							Property dProp2 = _model.getProperty("http://localhost/rdf/alibaba_v41#details-1016");
							Property dProp3 = _model.getProperty("http://localhost/rdf/alibaba_v41#fullName-1069");
						System.out.println("You selected ExportDataSet");

						// A cancelled dialog gives null, and nothing is written.
						File savedAt = getFileToSaveDataSet(_cmc);
						if (savedAt != null)
						{
							try{
							FileWriter fw = new FileWriter(savedAt);
							fw.write("BEGIN_HEADER\nACTOR_VARIABLES,Actor1,Actor2\n" +
							"TOPIC_VARIABLES,Topic1\n" +
							"DATE_VARIABLE,Date\n" +
							"END_HEADER\n" +
							"Actor1,Actor2,Topic1,Date\n");
							// one line per individual: from name, to name, details, date
							for (Iterator iterator_ = indivForTypesList.listIterator(); iterator_.hasNext();){

								// Only resources are exported; other entries of the filtered list
								// are skipped.
								Object obj = iterator_.next();
								if (!(obj instanceof ResourceImpl)) continue;
								ResourceImpl ri2 = (ResourceImpl)obj;
									ResourceImpl from = (ResourceImpl) safeGetProperty(ri2, fromProp);
									ResourceImpl to = (ResourceImpl) safeGetProperty(ri2, toProp);
									RDFNode details = safeGetProperty(ri2, dProp2);
									RDFNode date = safeGetProperty(ri2, dProp);

								RDFNode name1 = safeGetProperty(from, dProp3);
								RDFNode name2 = safeGetProperty(to, dProp3);

									// An individual without both names and a date is skipped,
									// while missing details give an empty field.
									if (name1 == null || name2 == null || date == null) continue;
										// A literal contributes its lexical form, with no
										// "^^datatype" suffix; other nodes contribute their text.
										// "John Smith" becomes "John_Smith".
										String actor1 = (name1.isLiteral() ? ((Literal)name1).getLexicalForm() : name1.toString()).replace(" ", "_");
										String actor2 = (name2.isLiteral() ? ((Literal)name2).getLexicalForm() : name2.toString()).replace(" ", "_");
								String dets = "";
									if (details != null)
										dets = details.toString().replace(" ", "_");
								String dt = (date.isLiteral() ? ((Literal)date).getLexicalForm() : date.toString()).replace(" ", "_");
								fw.write(actor1 + "," + actor2 + "," + dets + "," + dt + "T01:00:00\n");
								System.out.println(actor1 + "," + actor2 + "," + dets + "," + dt + "T01:00:00\n");
							}

							fw.close();
							}catch(IOException io){io.printStackTrace();
							JOptionPane.showMessageDialog(_cmc, "Exception:\n" + io.getMessage(),
							"Exception ", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});
		b5.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent e)
					{
							System.out.println("You selected Save");
			OntologyExportMod expFile = (OntologyExportMod) OntologyExportMod.getModule();
			FileWriter fout = null;
			try
			{
				// Writes the whole model as RDF/XML to "O" + resource name + ".owl" in the working
				// directory, then posts a SaveResourceEvt carrying that file's URL. The writer is
				// closed in finally, and errors on close are ignored.
				String filename = CMapSettings.getCMapSettings().getWorkingDirectory()
								  + File.separator + "O" + ri_2.getResourceName() + ".owl";

				File file = new File(filename);

				fout = new FileWriter(file);
				_model.write(fout);

				String rsrcURL = file.toURL().toExternalForm();

				SaveResourceEvt evt = new SaveResourceEvt(_module,
					   ri_2.getCachedServerId(), ri_2.getCachedProjectId(), ri_2,
					   "guest", "guest", new URL(rsrcURL), null);

				_core.postModuleEvt(evt);
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException eex)
			{
				eex.printStackTrace();
			}
			catch (InvalidParameterXcp ipx)
			{
				ipx.printStackTrace();
			}
			catch (EvtHandlersFailedXcp ehfx)
			{
				ehfx.printStackTrace();
			}
			finally
			{
				if (fout != null)
				{
					try
					{
						fout.close();
					}
					catch (IOException eex2)
					{
					}
				}
			}
		}
				});
				JPanel tblBar = new JPanel();
				tblBar.add(sp);
				tblBar.add(b1);
				tblBar.add(b2);
				tblBar.add(b3);
				tblBar.add(b4);
				tblBar.add(b5);
				jp.add(tblBar, BorderLayout.NORTH);

				// The format is built from _headings as getAllData left it, so every column
				// getData saw is present.
				EventTableModel tm = new EventTableModel(indivForTypesList, new OntologyTableFormat(tblBase));

			instanceTable = new JTable(tm);
			instanceTable.setDefaultRenderer(Object.class, new URIRenderer());

				// tableChanged acts on these events only once _inInitialize is false, which
				// initialize sets as its last step.
				instanceTable.getModel().addTableModelListener(this);
				// After any change to the sorted list other than a re-sort, the map is redrawn for
				// the first changed index. next() must move to the first change block before
				// getIndex can be read. Re-sorts are skipped, so header clicks do not redraw.
				list.addListEventListener(new ListEventListener()
				{
					public void listChanged(ListEvent listChanges)
					{
						try
						{
							_evData.getReadWriteLock().readLock().lock();
							if (!listChanges.isReordering())
							{
								clearWindow();
								listChanges.next();
								getPropsFromTable(listChanges.getIndex());
								layoutWindow();
							}
							_evData.getReadWriteLock().readLock().unlock();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			instanceTable.setCellSelectionEnabled(true);

		new TableComparatorChooser(instanceTable, list, true);

			jp.add(new JScrollPane(instanceTable), BorderLayout.CENTER);
		// Same meta double-click behaviour as in initialize, now on the table that show displays.
		instanceTable.addMouseListener(new MouseAdapter()
		{
					public void mouseClicked(MouseEvent evt)
					{
						int col_s = 0;
						int row_s = 0;
						Point point = new Point(evt.getX(), evt.getY());
						row_s = instanceTable.rowAtPoint( point );
						col_s = instanceTable.columnAtPoint( point );
						if (evt.isMetaDown() && evt.getClickCount() == 2)
						{
							instanceTable.getSelectionModel().setSelectionInterval(row_s, row_s);

							if (!evt.isShiftDown())
							{
								clearWindow();
							}

							getPropsFromTable(row_s);
							layoutWindow();
						}
					}
				});

	instanceTable.getSelectionModel().addListSelectionListener(
		new ListSelectionListener (){

		public void valueChanged(ListSelectionEvent lse){
			lse.getSource();
			System.out.println("value changed in selection listener for row " + lse.getFirstIndex());
		}
	}
	);

				// The type list and buttons go in the lower part of the window's bottom split
				// pane, which keeps 20% of its space and of any extra space.
				wnd.getSplitPane().setMinimumSize(new Dimension(75, 75));
				wnd.getBotSplitPane().setDividerSize(6);
				wnd.getBotSplitPane().setResizeWeight(0.2);
				wnd.getBotSplitPane().setDividerLocation(0.2);
		wnd.getBotSplitPane().setBottomComponent(jp);
			}
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
		if (blnVisible)
		{
			System.out.println("Now showing...");
			wnd.setVisible(true);
		}
		// Stores this object on the map component under "mi", so code that holds the component can
		// get this object back.
		_cmc.putClientProperty("mi", this);
		return _cmc;
	}

	/**
	 * Asks for a file to export to, proposing "dataset.csv", and repeats the dialog until the user
	 * either approves a file (confirming an overwrite when it exists) or cancels. Cancel returns
	 * null.
	 */
	public File getFileToSaveDataSet(Component comp)
	{
		// Make sure we do what we can for the bug
		SysUtils.HandlePossibleJFileChooserBug();

		// Create the file chooser and set its options
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Export Command Data Set");
		String savedAtStr = "dataset.csv";
			File savedAt = null;
		if (savedAtStr != null)
		{
			savedAt = new File(savedAtStr);
			if (savedAt != null)
				fc.setSelectedFile(savedAt);
		}

		for (;;)
		{

			// Show the dialog to choose a file and set the user-selected file
			int option = fc.showSaveDialog(comp);

			if (option == JFileChooser.CANCEL_OPTION)
			{
				return null;
			}

			// Any result other than approve or cancel, such as a dialog error, shows the chooser
			// again.
			if (option != JFileChooser.APPROVE_OPTION)
				continue;

			try
			{
			File newFileName = fc.getSelectedFile();
			// Check to be sure the file exists, and if it does, ask the user if they want to overwrite it
			if (newFileName.exists())
			{
				int answer = JOptionPane.showConfirmDialog(comp, "File " +
				newFileName.getName() +
				" already exists. Do you want to overwrite it?",
				"Confirm Overwrite", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

				// Cancel in the overwrite prompt ends with no file, while No reopens the chooser.
				if (answer == JOptionPane.CANCEL_OPTION)
					return null;

				if (answer != JOptionPane.YES_OPTION)
					continue;
			}

			if (savedAt != null)
				savedAt.delete();
			savedAt = newFileName;

			return savedAt;
		}
		catch (Exception e2)
		{
			// Any failure is shown in a message, and the loop then asks again.
			System.out.println("\n\n\nXCP exporting: "); e2.printStackTrace();
			JOptionPane.showMessageDialog(comp, "Exception:\n" + e2.getMessage(),
					 "Exception ", JOptionPane.ERROR_MESSAGE);
		}
	}
	}

	private void showProperties(ResourceImpl ri)
	{
		StmtIterator itr = ri.listProperties();
		while (itr.hasNext())
		{
			Statement stmt = itr.nextStatement();
			System.out.println(stmt);
		}
	}

	/**
	 * Returns the object of one statement of prop on ri, or null when ri, prop or the statement is
	 * missing. This lets the export chain lookups, such as a name of a from-resource that may
	 * itself be absent.
	 */
	private RDFNode safeGetProperty(ResourceImpl ri, Property prop)
	{
		if (ri != null && prop != null)
		{
			Statement stmt = ri.getProperty(prop);
			if (stmt != null)
				return stmt.getObject();
			return null;
		}
		return null;
	}

	/**
	 * Redraws the map for an edited cell. Header and whole-row events carry a negative row or
	 * column (Swing uses -1 for all columns and for the header row) and are skipped.
	 */
	public void tableChanged(TableModelEvent e)
	{
		Object source = e.getSource();
		if (!_inInitialize && !(source instanceof TableSorter))
		{
			int row = e.getFirstRow();
			int col = e.getColumn();
			TableModel tm = (TableModel)e.getSource();
			if (col >= 0 && row >= 0)
			{
				tm.getColumnName(col);
				tm.getValueAt(row, col);
				clearWindow();
				getPropsFromTable(row);
				layoutWindow();
			}
		}
	}

	/**
	 * Brings a linking phrase from the map into the table. A label that is not yet a column adds
	 * one. Otherwise, for each outgoing connection, the target's text is passed as both the new
	 * and the old value, so only a statement already holding that value is matched, and nothing is
	 * added when the row lacks it. Only the first incoming connection gives the subject.
	 */
	public void updateTableCol(LinkingPhrase lp)
	{
		String label = lp.getLabel();
		if (findColumn(label) >= 0)
		{
			Concept from = (Concept)((Connection)lp.getIncomingConnectionRefs().nextElement()).getFirstNodeRef();
			Enumeration outgoing = lp.getOutgoingConnectionRefs();
			while (outgoing.hasMoreElements())
			{
				Concept to = (Concept)((Connection)outgoing.nextElement()).getSecondNodeRef();
				updateTableRow((String)from.get("COMMENT_DISPLAY"), (String)lp.get("COMMENT_DISPLAY"),
						(String)to.get("COMMENT_DISPLAY"), (String)to.get("COMMENT_DISPLAY"));
			}
		}
		else
			addColumn(label);
	}

	public void addColumn(String title)
	{
		// With automatic column creation off, the table keeps its existing TableColumns when the
		// model's structure changes; the check further down throws if it is still on.
		instanceTable.setAutoCreateColumnsFromModel(false);
		TableModel model = instanceTable.getModel();
		// show()'s table reads its columns from _headings through its OntologyTableFormat, so the title
		// joins _headings and a new format is set before the column takes its name from the model;
		// _valueTypes is only kept for initialize's table.
		if (model instanceof EventTableModel)
		{
			_headings.add(title);
			((EventTableModel)model).setTableFormat(new OntologyTableFormat(null));
			instanceTable.addColumn(new TableColumn(_headings.size() - 1));
			return;
		}
		DefaultTableModel tableModel;
		if (model instanceof TableSorter)
			tableModel = (DefaultTableModel)((TableSorter)instanceTable.getModel()).getTableModel();
		else
			tableModel = (DefaultTableModel)model;
		// The new column takes the next model index, equal to the current column count.
		TableColumn colAdd = new TableColumn(tableModel.getColumnCount());
		Vector colData = new Vector(instanceTable.getRowCount());
		if (instanceTable.getAutoCreateColumnsFromModel())
			throw new IllegalStateException();
		colAdd.setHeaderValue(title);
		instanceTable.addColumn(colAdd);
		tableModel.addColumn(title, colData);
		instanceTable.setModel(new TableSorter(tableModel));
		// grow the value type table to the new column count
		String[][] valueTypes = new String[instanceTable.getRowCount()][instanceTable.getColumnCount()];
		// Copies the old kinds into a new array sized to the current row and column count; new
		// cells start as null.
		for (int i = 0; i < _valueTypes.length; ++i)
		{
			for (int j = 0; j < _valueTypes[0].length; ++j)
				valueTypes[i][j] = _valueTypes[i][j];
		}
		_valueTypes = valueTypes;
	}


	/**
	 * Rebuilds the reasoner and _headings, starting with node as the instance column, and loads
	 * _model into the reasoner. It then reads the instances of every class the reasoner knows,
	 * with a progress dialog, or of the single type given.
	 */
	public void getAllData(String node, String type)
	{
	_reasoner = new OWLReasoner();
	_headings = new Vector();
	_headings.add(node);

		try	{
		  _reasoner.load(_model);
			if ( _reasoner.getKB().isConsistent() )
				System.out.println("Ontology is Consistent");
			else {
				System.out.println("Ontology is not Consistent");
				// An inconsistent ontology goes to ensureConsistency; any exception from loading
				// or checking lands in the catch, which prints the reasoner's explanation and then
				// continues with loading the data.
				_reasoner.getKB().ensureConsistency();
			}

		}
		catch (Exception e){
			System.out.println("Error Loading reasoner");
			System.out.println(_reasoner.getKB().getExplanation());
			for (Object o1 : _reasoner.getKB().getExplanationSet())
			{
				System.out.println("Error " + o1.toString());
			}
		}
		if (type == null)
		{
				CoreProgressDialog core = new CoreProgressDialog("Loading ontology intances", "Loading...", "", 2, false);

			Set classes = _reasoner.getClasses();
			int cnt = classes.size();

			core.setRange(0,cnt);
			core.setVisible(true);
			core.show();

				int i = 0;

			Iterator it2 = classes.iterator();
			while (it2.hasNext())
			{
		Resource term = (Resource)it2.next();
		 getData(node, term.toString());
				++i;
				// Progress is computed in float so that early steps do not round to 0: step 3 of
				// 12 shows 25.
				core.updatePercentageCompleted((int)((float)i / cnt * 100));
			}
				  core.setVisible(false);

		} else
	 getData(node, type);
	}
/**
 * For each instance of class typ, adds the individual to _evData once and writes each of its
 * statements into _tm. The row comes from its local name, the column from the predicate's local
 * name, and the kind goes into _valueTypes. Each new predicate URI is appended to _headings.
 */
public void getData(String node, String typ)
{
		Property p_rdf_target = _model.getProperty(typ);
		Set values_0 = null;
try {
	// The Property only carries the class URI to the reasoner. If the lookup throws, this class is
	// skipped and data already loaded stays.
	values_0 = _reasoner.getInstances(p_rdf_target);
}
catch (Exception e1) {
	e1.printStackTrace();
	return;
}
Iterator it2 = values_0.iterator();
while(it2.hasNext()) {
	Resource obj_ = (Resource)it2.next();

		// The check keeps an individual that belongs to several classes as a single list entry.
		if (!_evData.contains(obj_))
		_evData.add(obj_);
		String rsrc_name = obj_.toString();
		// The row key is the text after '#', so individuals with the same local name in different
		// namespaces share a row.
		rsrc_name = rsrc_name.substring(rsrc_name.indexOf("#") + 1);
		for (StmtIterator itr = obj_.listProperties(); itr.hasNext();)
			{
				Statement stmt_fsp = itr.nextStatement();
				String name = stmt_fsp.getPredicate().toString();
				if (!_headings.contains(name))
					_headings.add(name);
				name = name.substring(name.indexOf("#") + 1);
				RDFNode obj2 = stmt_fsp.getObject();
				String valueType = "literal";
				// Jena reports blank and URI nodes alike as resources, so the kind recorded is
				// "literal" for literals and "resource" for everything else.
				if (obj2.isLiteral())
					valueType = "literal";
				else if (obj2.isResource())
					valueType = "resource";
				else if (obj2.isAnon())
					valueType = "anon";
				else if (obj2.isURIResource())
					valueType = "uriresource";

				String propValue = obj2.toString();
				propValue = propValue.replace("\n", "");
				if (findData(rsrc_name) < 0)
				_data.add(rsrc_name);
	int i = findData(rsrc_name);
	int j = findColumn(name);

	if (i >= 0 && j >= 0)
	{
				// The first value is stored as a String. A second, different value turns the cell
				// into a JComboBox holding both, and later values are appended: "a", then "b",
				// then "c" gives [a, b, c]. A repeat of the stored String is left as is, and
				// column 0 is always overwritten.
				Object valu = _tm.getValueAt(i, j);
				if (valu != null && j > 0)
						{
					// several values for one property are kept in a combo box
					if (valu instanceof String && !valu.equals(propValue))
					{
						JComboBox jcb = new JComboBox();
						jcb.addItem(valu);
						jcb.addItem(propValue);
						_tm.setValueAt(jcb, i,j);
					}
					else if (valu instanceof JComboBox)
					{
						JComboBox jcb = (JComboBox)valu;
						jcb.addItem(propValue);
						_tm.setValueAt(jcb, i,j);
					}
						}
					else
						_tm.setValueAt(propValue, i,j);
					_valueTypes[i][j] = valueType;
	}
			}
}

 }

	/**
	 * Strips newlines, then cuts a literal's text at "^^", or at "@" when there is no "^^";
	 * otherwise it keeps the part after '#'. "5^^ns#int" gives "5", "hi@en" gives "hi", "ns#Bob"
	 * gives "Bob", and "a@b^^ns#string" gives "a@b".
	 */
	private String getLocalNameOrValue(String s)
	{
		String value = s.replace("\n", "");
		int ndx = value.indexOf("^^");
		if (ndx < 0) ndx = value.indexOf("@");

		if (ndx >= 0)
			value = value.substring(0, ndx);
		else if (value.indexOf("#") >= 0)
		value = value.substring(value.indexOf("#") + 1);
		return value;
	}

	/**
	 * Returns the datatype text after "^^", or null when there is none, as for a
	 * language-tagged value.
	 */
	private String getDataType(String s)
	{
		// Example: "5^^ns#int" gives "ns#int", while "hi@en" and "abc" give null.
		String value = null;
		s = s.replace("\n", "");
		int ndx = s.indexOf("^^");
		if (ndx < 0) ndx = s.indexOf("@");

		if (ndx >= 0 && s.startsWith("^^", ndx))
			value = s.substring(ndx + 2);
		return value;
	}

	public Vector getSelectedRows()
	{
		return new Vector();
	}

	/**
	 * Table whose combo-box cells, the multi-valued cells getData builds, are edited with a
	 * MultiValueCellEditor wrapped around that same combo box; other cells use the default editor.
	 */
	public class InstanceTable extends JTable
	{
		public TableCellEditor getCellEditor(int y, int x)
		{
			Object obj = getValueAt(y, x);
			if (obj instanceof JComboBox)
			{
				return new MultiValueCellEditor((JComboBox)obj);
			}
			return super.getCellEditor(y, x);
		}
	}


	/**
	 * Lays out Add and Delete in the top row with a spacer that takes the extra width, and below
	 * them the table in a scroll pane spanning three grid columns that grows in both directions.
	 * It must run before initialize, which uses these fields.
	 */
	private void $$$setupUI$$$() {
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		addButton = new JButton();
		addButton.setText("Add");
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 10, 3, 5);
		mainPanel.add(addButton, gbc);
		final JScrollPane scrollPane1 = new JScrollPane();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2, 0, 0, 0);
		mainPanel.add(scrollPane1, gbc);
		instanceTable = new JTable();
		instanceTable.setAutoResizeMode(4);
		instanceTable.setShowHorizontalLines(false);
		instanceTable.putClientProperty("JTable.autoStartsEdit", Boolean.TRUE);
		scrollPane1.setViewportView(instanceTable);
		deleteButton = new JButton();
		deleteButton.setText("Delete");
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 5, 3, 5);
		mainPanel.add(deleteButton, gbc);
		final JPanel spacer1 = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 5, 3, 0);
		mainPanel.add(spacer1, gbc);
	}

	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}
}
