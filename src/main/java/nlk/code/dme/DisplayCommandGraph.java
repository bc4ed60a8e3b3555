/*
 * Turns the Tetrad graph held in _graph into one of three displays: a prefuse graph in a Swing
 * window, a CXL concept-map file that is read back and shown through RefactorMod, or propositions
 * inserted into an existing CMapComponent. Each path looks nodes up by name and walks edges in the
 * order getEdges returns them. The CXL and proposition paths map each edge's endpoint pair (arrow,
 * tail or null, circle) to a connection style. Where only the first node carries an arrow, they
 * swap the ends so the arrow points at the written target. show depends on writeResultsCXL having
 * just written result.cxl in the working directory.
 */
package nlk.code.dme;

import core.util.CoreProgressDialog;

import edu.cmu.tetrad.graph.Edge;
import edu.cmu.tetrad.graph.Endpoint;
import edu.cmu.tetrad.graph.Graph;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFrame;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.code.CodeStyles;
import nlk.code.inst.InstancePropositionHelper;
import nlk.exception.resio.ResioXcp;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.xml.CXLImporter;

import prefuse.data.Node;
import prefuse.data.Schema;

public class DisplayCommandGraph {
	/**
	 * Source graph that every method reads; no method in this class changes it.
	 */
	Graph _graph;
	/**
	 * Appearance codes: writeResultsCXL uses them to pick one of four connection-appearance
	 * elements, and makeAndDisplayGraph stores NO_ARROWS (4) as the value of the line style key.
	 */
	private static final int ARROWS = 1;
	private static final int DASHED_ARROWS = 2;
	private static final int DASHED_NO_ARROWS = 3;
	private static final int NO_ARROWS = 4;
	public DisplayCommandGraph(Graph graph) {
		_graph = graph;		
	}

	 /**
	  * Builds the prefuse graph, shows it in a packed, visible frame and returns that frame to the
	  * caller.
	  */
	 public JFrame showPrefuse() {	        
	     	prefuse.data.Graph graph = makePrefuseGraph();
	        GraphView view = new GraphView(graph, LABEL);
	        JFrame frame = new JFrame("p r e f u s e  |  g r a p h v i e w");
	        frame.setContentPane(view);
	        frame.pack();
	        frame.setVisible(true);
	        
	        // Runs the "layout" action only while the window is active, cancelling it whenever the
	        // window loses activation.
	        frame.addWindowListener(new WindowAdapter() {
	            public void windowActivated(final WindowEvent e) {
	            	view.run("layout");
	            }
	            public void windowDeactivated(WindowEvent e) {
	                view.cancel("layout");
	            }
	        });
			
	        return frame;
	 }
	 
	 /**
	  * Copies nodes and edges into a new prefuse graph, with each node labelled by its Tetrad
	  * name.
	  */
	 public prefuse.data.Graph makePrefuseGraph() {
	 	int numNodes = _graph.getNumNodes();
		List edges = new java.util.ArrayList(_graph.getEdges());
		int size = edges.size();
		System.out.println("There are " + size + " rows.");
		prefuse.data.Graph pgraph = new prefuse.data.Graph();
		// The label column must exist before setString("label", ...) is called on the new nodes.
		pgraph.getNodeTable().addColumns(DisplayCommandGraph.LABEL_SCHEMA);
		Node nodes[] = new Node[numNodes];
		List tnodes = _graph.getNodes();
		// Maps each name to its prefuse node so edges can be wired by name; if two nodes share a
		// name, the later one replaces the earlier one here.
		Hashtable<String, Node> table = new Hashtable<String, Node>();
		for (int i = 0; i < numNodes; ++i) {
			edu.cmu.tetrad.graph.Node node = (edu.cmu.tetrad.graph.Node) tnodes.get(i);
			nodes[i] = pgraph.addNode();
			nodes[i].setString("label", node.getName());
			table.put(node.getName(), nodes[i]);
		}
		for (int i = 0; i < size; ++i) {
			Edge edge = (Edge) edges.get(i);
			String from = edge.getNode1().getName();
			String to = edge.getNode2().getName();
			// Endpoints are ignored on this path, so every prefuse edge runs from node1 to node2.
			pgraph.addEdge(table.get(from), table.get(to));
		}
	 	return pgraph;
	 }
	 
	/**
	 * Writes result.cxl, parses it into a ConceptMap, and tags a ResourceInfo with the private
	 * server's id and root folder before RefactorMod displays it. On FileNotFoundException or
	 * ResioXcp it prints the trace and returns null.
	 */
	public CMapComponent show() {
		try {
			writeResultsCXL();
	    	ConceptMap cmap = CXLImporter.getDecodedMap(new BufferedInputStream(new FileInputStream("result.cxl")));
	    	ObjectId serverId = PrivServer.getPrivServer().getServerId();
	        ObjectId projectId = PrivServer.getPrivServer().getRootFolderId();
	    	ResourceInfo resourceInfo = new ResourceInfo("ResultsMap", "output of experiment",
	        "coe", "coe", new MIMEType("x-cmap", "x-storable"));
	        resourceInfo.cacheProjectId(projectId);
	        resourceInfo.cacheServerId(serverId);

	        return RefactorMod.getRefactorMod().showCMC(cmap, resourceInfo);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ResioXcp xcp) {
			xcp.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the graph as CXL in this order: a concept list with each node's name as both id and
	 * label, then a connection list, then the appearance list that styles each connection by the
	 * same id.
	 */
	public void writeResultsCXL() {
		String cxltop = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<cmap xmlns=\"http://cmap.ihmc.us/xml/cmap.dtd\" " +
			"xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " +
			"xmlns:meta=\"http://openoffice.org/2000/meta\">\n";
		cxltop = cxltop + "    <map>\n";
		String cxlbttm = "    </map>\n</cmap>";
		
		List nodes = _graph.getNodes();
		try {
			// Appearances are buffered while connections are written, because their list must
			// follow the closed connection list in the file.
			String connectionAppearancebuf = "<connection-appearance-list>\n"; 
			int connectionCounter = 0;
			FileWriter writer;
			// A relative path, so the file lands in the working directory and each call overwrites
			// it; show reads the same path.
			writer = new FileWriter("result.cxl");
			writer.write(cxltop);
			writer.write("<concept-list>\n");
			for (int i = 0; i < nodes.size(); ++i) {
				edu.cmu.tetrad.graph.Node node = (edu.cmu.tetrad.graph.Node) nodes.get(i);
				writer.write("<concept id=\"" + node.getName() + 	"\" label=\""+
					        		node.getName() + "\"/>\n");
			}
			writer.write("</concept-list>\n");
			
			List edges = new java.util.ArrayList(_graph.getEdges());
			int size = edges.size();
			writer.write("<connection-list>\n");
			for (int i = 0; i < size; ++i) {	
				Edge edge = (Edge)edges.get(i);
				String from = edge.getNode1().getName();
				String to = edge.getNode2().getName();				
				// If endpoint1 matches none of the tested values, this stays 0 and later falls to
				// the dashed, no-arrowhead appearance.
				int connectionApp = 0;
				boolean isBiDirectional = false;
				boolean switchNodes = false;
				
				// Pick the connection appearance from the endpoints; an arrow at the first
				// node only means the connection is written in reverse.
				if (edge.getEndpoint1().equals(Endpoint.ARROW)) {
					if (edge.getEndpoint2().equals(Endpoint.ARROW))
					{
						connectionApp = DisplayCommandGraph.ARROWS;
						// An arrow at both ends keeps the original order and is written once with
						// isBidirectional="true".
						isBiDirectional = true;
					} else if (edge.getEndpoint2().equals(Endpoint.CIRCLE)) {
						switchNodes = true;
						connectionApp = DisplayCommandGraph.DASHED_ARROWS;
					} else {						
						// Example: node1 A with ARROW and node2 B with TAIL gives from-id B and
						// to-id A, drawn solid with an arrowhead.
						connectionApp = DisplayCommandGraph.ARROWS;
						switchNodes = true;
					}
				} else if(edge.getEndpoint1().equals(Endpoint.TAIL) || edge.getEndpoint1().equals(Endpoint.NULL)) {
					if (edge.getEndpoint2().equals(Endpoint.ARROW)) {
						connectionApp = DisplayCommandGraph.ARROWS;
					} else {
						if (edge.getEndpoint2().equals(Endpoint.CIRCLE))
							connectionApp = DisplayCommandGraph.DASHED_NO_ARROWS;
						else
							connectionApp = DisplayCommandGraph.NO_ARROWS; 
					}
				} else if (edge.getEndpoint1().equals(Endpoint.CIRCLE)) {
					// A circle at node1 never swaps the ends: (CIRCLE, ARROW) is dashed with an
					// arrowhead, and anything else is dashed without one.
					if (edge.getEndpoint2().equals(Endpoint.ARROW))
						connectionApp = DisplayCommandGraph.DASHED_ARROWS;
					else
						connectionApp = DisplayCommandGraph.DASHED_NO_ARROWS;
				}
				
				if (switchNodes) {
					String tmp = from;
					from = to;
					to = tmp;
				}
				// Incremented before use, so ids start at 1, and each connection and its
				// appearance entry get the same id.
				connectionCounter = connectionCounter + 1;
				writer.write("<connection id=\"" + connectionCounter + "\"" + " from-id=\"" + from + "\" to-id=\"" + to + "\"");
				if (isBiDirectional) //Bi-Directional
					writer.write(" isBidirectional=\"true\"/>\n");
				else
					writer.write("/>\n");
				
				if (connectionApp == DisplayCommandGraph.ARROWS)
					connectionAppearancebuf = connectionAppearancebuf.concat("<connection-appearance " + "id=\"" + connectionCounter + "\"" +
								" style=\"solid\" thickness=\"2\" " +
								"type=\"straight\" arrowhead=\"yes\"/>\n");
				else if (connectionApp == DisplayCommandGraph.NO_ARROWS)
					connectionAppearancebuf = connectionAppearancebuf.concat("<connection-appearance " + "id=\"" + connectionCounter + "\"" +
								" style=\"solid\" thickness=\"2\" " +
								"type=\"straight\" arrowhead=\"no\"/>\n");
				else if (connectionApp == DisplayCommandGraph.DASHED_ARROWS)
					connectionAppearancebuf = connectionAppearancebuf.concat("<connection-appearance " + "id=\"" + connectionCounter + "\"" +
								" style=\"dashed\" thickness=\"2\" " +
								"type=\"straight\" arrowhead=\"yes\"/>\n");
				else
					connectionAppearancebuf = connectionAppearancebuf.concat("<connection-appearance " + "id=\"" + connectionCounter + "\"" +
								" style=\"dashed\" thickness=\"2\" " +
								"type=\"straight\" arrowhead=\"no\"/>\n");
				System.out.println("Edge: " + i + " " + from + " -> " + to);
			}
			writer.write("</connection-list>");		
			connectionAppearancebuf = connectionAppearancebuf.concat("</connection-appearance-list>\n");
			writer.write(connectionAppearancebuf);
			writer.write(cxlbttm);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inserts one proposition per edge into mstr, styling nodes and connections from CodeStyles
	 * and reporting progress in a dialog. An edge whose endpoint1 is not ARROW, TAIL, NULL or
	 * CIRCLE inserts nothing.
	 */
	public void makeAndDisplayGraph(CMapComponent mstr) {		
		InstancePropositionHelper helper = 
				new InstancePropositionHelper(mstr, RefactorMod.getRefactorMod()._core);

		StyleSheet classSheet = 
			CodeStyles.getClassNodeStyles();
		StyleSheet instSheet = 
			CodeStyles.getIndividualNodeStyles();
		List edges = new java.util.ArrayList(_graph.getEdges());
		int size = edges.size();
		CoreProgressDialog dlg = new CoreProgressDialog("Displaying Results",
				"Building result graph", "", 2, mstr.getContainingCoreWnd(), false);
		// The range is the edge count, and after each edge the loop reports its zero-based index
		// against that count.
		dlg.setRange(0, size);
		dlg.setVisible(true);
		for (int i = 0; i < size; ++i) {	
			Edge edge = (Edge)edges.get(i);
			String from = edge.getNode1().getName();
			String to = edge.getNode2().getName();
			System.out.println("Edge: " + i + " " + from + " -> " + to);
			StyleSheet ss1 = instSheet;
			// A "sub:" prefix marks a class node: e.g. "sub:Animal" becomes "Animal", styled with
			// the class sheet; other names get the individual sheet.
			if (from.startsWith("sub:")) {
				ss1 = classSheet;
				from = from.substring(4);
			}
			StyleSheet ss2 = instSheet;
			if (to.startsWith("sub:")) {
				ss2 = classSheet;
				to = to.substring(4);
			}
			StyleSheet arrowStyle = null;
			StyleSheet arrowStyleBi = null;
			if (edge.getEndpoint1().equals(Endpoint.ARROW)) {
				if (edge.getEndpoint2().equals(Endpoint.ARROW))
				{
					arrowStyle = CodeStyles.getBiDirectionalConnectionsStyles();
					arrowStyleBi = CodeStyles.getBiDirectionalConnectionsStyles();
				} else {
					// The style sheets swap along with the names, so each node keeps its own style
					// after the direction is reversed.
					String tmp = from;
					from = to;
					to = tmp;
					StyleSheet tss1 = ss1;
					ss1 = ss2;
					ss2 = tss1;
					arrowStyle = CodeStyles.getToFromConnectionsStyles();
					arrowStyleBi = CodeStyles.getToFromConnectionsStyles();
					if (edge.getEndpoint2().equals(Endpoint.CIRCLE)) {
						// A circle at the far end keeps the reversed direction but sets the line
						// style key to NO_ARROWS.
						arrowStyle.put("nlk.base.graphicalconnection.line.style", new Integer(DisplayCommandGraph.NO_ARROWS));
						arrowStyleBi.put("nlk.base.graphicalconnection.line.style", new Integer(DisplayCommandGraph.NO_ARROWS));
					}
				}
				// Both the two-arrow case and the swapped case are inserted with the same three
				// sheets: source node, target node, connection.
				helper.insertProposition(from, to, new StyleSheet[] {ss1, ss2, arrowStyle});
			} else if(edge.getEndpoint1().equals(Endpoint.TAIL) || edge.getEndpoint1().equals(Endpoint.NULL)) {
				if (edge.getEndpoint2().equals(Endpoint.ARROW)) {
					arrowStyle = CodeStyles.getToFromConnectionsStyles();
					arrowStyleBi = CodeStyles.getToFromConnectionsStyles();
				} else {
					arrowStyle = CodeStyles.getNoArrowsConnectionsStyles();
					arrowStyleBi = CodeStyles.getNoArrowsConnectionsStyles();
					if (edge.getEndpoint2().equals(Endpoint.CIRCLE)) {
						arrowStyle.put("nlk.base.graphicalconnection.line.style", new Integer(DisplayCommandGraph.NO_ARROWS));
						arrowStyleBi.put("nlk.base.graphicalconnection.line.style", new Integer(DisplayCommandGraph.NO_ARROWS));
					} 
				}
				helper.insertProposition(from, to, new StyleSheet[] {ss1, ss2, arrowStyle});
			} else if (edge.getEndpoint1().equals(Endpoint.CIRCLE)) {
				if (edge.getEndpoint2().equals(Endpoint.ARROW)) {
					arrowStyle = CodeStyles.getToFromConnectionsStyles();
					arrowStyleBi = CodeStyles.getToFromConnectionsStyles();
				} else {
					arrowStyle = CodeStyles.getNoArrowsConnectionsStyles();
					arrowStyleBi = CodeStyles.getNoArrowsConnectionsStyles();
				}
				// With a circle at node1, the line style key is set to NO_ARROWS whatever
				// endpoint2 is.
				arrowStyle.put("nlk.base.graphicalconnection.line.style", new Integer(DisplayCommandGraph.NO_ARROWS));
				arrowStyleBi.put("nlk.base.graphicalconnection.line.style", new Integer(DisplayCommandGraph.NO_ARROWS));
				helper.insertProposition(from, to, new StyleSheet[] {ss1, ss2, arrowStyle});
				
			}
			dlg.updateUnitsCompleted(i, size);
		}
		dlg.setVisible(false);
	}

	/**
	 * Node-table schema with one String column, "label", defaulting to the empty string; the
	 * static block below adds the column at class load.
	 */
	public static final Schema LABEL_SCHEMA = new Schema();
    static {
        LABEL_SCHEMA.addColumn("label", String.class, "");
    }

    /**
     * Matches the schema's column name, and GraphView is given it as the field to label nodes by.
     */
    public static final String LABEL = "label";


	
}
