package nlk.code.layout;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.ProcessRunner;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

/**

	Various layout algorithms to arrange the nodes in a concept map
	into a visually pleasing pattern.

*/


public class Layout {

	public LayoutSettings	_settings;

	public Layout() {
		super();
		_settings = new LayoutSettings();
	}

	public Layout(LayoutSettings s) {
		super();
		_settings = s;
	}

	/**
		Top level interface to layout.  This accepts a
		String in CXL form and returns a String in CXL form.  The underlying
		objects are ConceptMap instances.
	*/
	public String layout(String cmap) {
		System.out.println(cmap);
		// getBytes() encodes with the platform default charset, so the importer receives the CXL
		// text in that charset.
		ConceptMap cm = CXLImporter.getDecodedMap(new ByteArrayInputStream(cmap.getBytes()));
		System.out.println("CMap title " + cm.getResourceInfoRef().getResourceName());
		System.out.println("  concepts " + cm.getNumConcepts());
		System.out.println("   phrases " + cm.getNumLinkingPhrases());

		// Always use the hierarchical mode

		_settings.setMode("hier");

		return layout(cm);
	}

	/**
	 * Lay out the map and return it encoded as CXL, or an error element
	 * if the layout tool did not complete.
	 */
	public String layout(ConceptMap cm) {

		// layoutToCM returns null only when the layout tool run fails. A failure while reading its
		// output is only logged, and the partly moved map is still exported.
		if (layoutToCM(cm) != null)
			return CXLExporter.getEncodedMap(cm);
		
		return "<error name=\"Could not complete in time.  Try again with a longer timeout\"/>";
	}

	/**
	 * A wrapper for a file-based interface to the DOT tools.
	 *
	 */
	public ConceptMap layoutToCM(ConceptMap cm) {

		String layoutXML = "";

		// Get the concept map into a standard format
		// that can be handled by DOT

		createDotFile("conceptMap.dot" , cm);

		// Call autolayout

		if (autolayout("conceptMap.dot", "autoLayout.dot")) {

			// Parse the returned DOT file

			try {

				Hashtable 			positions;

				// Graphviz's y goes up for every engine, the map's y goes down
				positions = getDotPositions("autoLayout.dot", true);

				createCxlFile("autoLayout.dot");

				// Modify the positions in the original

				Point			p = null;
				String			id;
				Enumeration		e = positions.keys();

				Enumeration				gerefs;
				GraphicalEntity			ge;
				GraphicalNode			gn;

				while (e.hasMoreElements()) {
					id = (String)e.nextElement();

					p = (Point)positions.get(id);

					// Get the element associated with this id

					gerefs = cm.getEntityRef(new ObjectId(id)).getGraphicalRepRefs();

					while (gerefs.hasMoreElements()) {
						ge = (GraphicalEntity)gerefs.nextElement();

						if (ge instanceof GraphicalNode) {
							gn = (GraphicalNode)ge;

							// Coordinates are applied as Graphviz wrote them, in points, with no
							// rescaling by the screen resolution used for the node sizes.
							gn.setX(p.x);
							gn.setY(p.y);

						} else {
							System.out.println("Ge " + id + " is not a node.");
						}


					}

				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ItemNotFoundXcp e) {
				e.printStackTrace();
			} catch (InvalidParameterXcp e) {
				e.printStackTrace();
			}

			return cm;
		}
		return null;
	}

	/**
	 * Create the DOT commands to run the autolayout and direct the output.
	 */
	private boolean autolayout(String infile, String outfile) {
		// algorithm names the Graphviz engine executable. A false result from run() makes
		// layout(ConceptMap) return the error element.
		String cmd = _settings.algorithm + " -o " + outfile + " " + infile;
		
		ProcessRunner	p = new ProcessRunner(cmd, _settings.timeout);
		return p.run();
	}


	/**
	 * Fix up the label to remove chars we don't want.
	 *
	 */
	private String getCleanLabel(Node n) {
		// Replace newlines and tabs with spaces, and quote the quotes
		return n.getLabel().replace('\n', ' ').replace('\t', ' ').replace("\"", "\\\"");
	}

	/**
	 * Return the screen resolution in dpi (dots per inch), or 96 if it
	 * cannot be determined.
	 *
	 */
	public double getScreenResolution() {
		double r;
		// Toolkit throws in a headless JVM, so any failure falls back to 96 dpi.
		try {
			 r = (double)Toolkit.getDefaultToolkit().getScreenResolution();

			 System.out.println("Resolution is " + r);

		} catch (Throwable e) {
			System.out.println("Error getting screen resolution");
			r = 96.0;
		}
		return r;
	}

	/**
	 * Write the preamble to a *.dot file.  This info will tell the DOT tools
	 * about parameters for controlling the graph layout.
	 *
	 */
	private void createDotFile(String filename, ConceptMap cm) {

		System.out.println("Dumping a DOT file of concept map " + cm.getResourceInfoRef().getResourceName());

		FileWriter fw = null;
		// DOT node sizes are in inches, so pixel bounds are divided by res. A box 192 px wide at
		// 96 dpi is written as width 2.0.
		double res = getScreenResolution();

		try {
			File outfile = new File(filename);

			System.out.println("Output file is " + outfile.getAbsolutePath()
					+ " R: " + outfile.canRead()
					+ " W: " + outfile.canWrite());

			 fw = new FileWriter(outfile.getAbsolutePath());
			fw.write("digraph \"Test Graph\" {\n");
			fw.write("edge [ style = \"linewidth(1)\" ];\n");
			// size caps the drawing at 8.5 by 11 inches; larger layouts are scaled down by
			// Graphviz.
			fw.write("graph [	size = \"8.5,11\",\n");
			fw.write("ranksep = " + _settings.ranksep + ",\n");
			fw.write("center = " + _settings.center + ",\n");
			fw.write("rankdir = " + _settings.rankdir + ",\n");
			fw.write("mode = " + _settings.mode + ",\n");
			fw.write("model = " + _settings.model + ",\n");
			fw.write("orientation = " + _settings.orientation + ",\n");
			fw.write("overlap = " + _settings.overlap + ",\n");
			fw.write("splines = " + _settings.splines + ",\n");
			fw.write("fixedsize = true ];\n");
			// \N makes Graphviz use the node name as its label; each node statement below
			// overrides this with its own label.
			fw.write("node [	label = \"\\N\" ];\n");
			fw.write("node [    shape = box ];\n");


			Connection		cl;
			Node			n1;
			Node			n2;

			DrawingContext		dc;
			dc = new DrawingContext();

			Vector		roots = findRoots(cm);

						// Write out all concepts
			Enumeration clength = cm.getConceptRefs();
			boolean		isRoot;
			while (clength.hasMoreElements()) {
				isRoot = false;
				
				Concept conceptRef = (Concept) clength.nextElement();
				if (roots.contains(conceptRef))
					isRoot = true;
				
				writeNode(conceptRef ,
						dc, res, fw, isRoot);
			}

						// Write out all linking phrases
			Enumeration linkingPhraseRefs = cm.getLinkingPhraseRefs();
			while (linkingPhraseRefs.hasMoreElements()) {
				writeNode(
						(Node)linkingPhraseRefs.nextElement() ,
						dc, res, fw);
			}

			// Write out all relationships

			Enumeration connectionRefs = cm.getConnectionRefs();
			while (connectionRefs.hasMoreElements()) {
				cl = (Connection)connectionRefs.nextElement();

				// Get two nodes of cl.

				n1 = cl.getFirstNodeRef();
				n2 = cl.getSecondNodeRef();

				// && binds tighter than ||, so this matches a concept and an "are" phrase in
				// either order. The match on "are" is exact and case-sensitive. For these pairs
				// the edge is written from the second node to the first.
				if (n1 instanceof Concept && n2 instanceof LinkingPhrase && n2.getLabel().equals("are") ||
						n1 instanceof LinkingPhrase && n2 instanceof Concept && n1.getLabel().equals("are")) {

					// Handle the "A are B" cases to make our graph more readable

					fw.write("\"" + n2.getId().toString() +
							"\" -> \"" + n1.getId().toString() + "\" ; \n");

				} else if (n1 instanceof LinkingPhrase && n2 instanceof LinkingPhrase) {

					// We have a connection between two linking phrases.

					fw.write("\"" + n1.getId().toString() +
							 "\" -> \"" + n2.getId().toString() + "\"  ; \n");

				} else {

					// The "standard" A - rel - B case

					fw.write("\"" + n1.getId().toString() +
							 "\" -> \"" + n2.getId().toString() + "\" ; \n");
				}
			}

			fw.write("\n}");
			fw.close();

		} catch (IOException ioe) {
			// The error is only logged, so layoutToCM still runs the layout tool on whatever the
			// file holds.
			System.err.println("Error writing preamble to dot file " + ioe);
		}

	}

	/**
	 * Find the root nodes.  Root means any node that does not have an
	 * incoming connections
	 * 
	 *
	 */
	private Vector findRoots(ConceptMap cm) {
		Vector		roots = new Vector();
		
		Concept conceptRef;
		Enumeration clength = cm.getConceptRefs();
		while (clength.hasMoreElements()) {
			conceptRef = (Concept) clength.nextElement();
			if (!conceptRef.hasIncomingConnections())
				roots.add(conceptRef);
		}		
		return roots;
	}

	/**
	 * Write an entry in the DOT file for the given node.  This includes
	 * all size info placed on the node.  This method handles nodes that are
	 * concepts or linking phrases.
	 *
	 *
	 */
	private void writeNode(Node node, DrawingContext ctx, double res, FileWriter fw) throws IOException {
		writeNode(node, ctx, res, fw, false);
	}
	
	/**
	 * The last graphical rep wins. A node with no reps is written with width and height of -1.0.
	 * Every rep must be a GraphicalNode or the cast throws.
	 */
	private void writeNode(Node node, DrawingContext ctx, double res, FileWriter fw, boolean isRoot) throws IOException {
		GraphicalNode				gn;
		Enumeration					numberOfGraphicalRefs;
		double						labelHeight, labelWidth;
		labelHeight = -1.0;
		labelWidth = -1.0;


		// Here we take the last graphical rep we can find

		numberOfGraphicalRefs = node.getGraphicalRepRefs();
		while (numberOfGraphicalRefs.hasMoreElements()) {
			gn = (GraphicalNode) numberOfGraphicalRefs.nextElement();


			Rectangle r = gn.getBounds(ctx);

			// compute the width in inches by dividing by
			// the number of pixels per inch on the screen.

			labelWidth = r.getWidth() / res;
			labelHeight = r.getHeight() / res;
		}
		
		// just put the height and width of the label on the node

		fw.write("\"" +
				node.getId().toString() + "\" [label=\""
				+ getCleanLabel(node) + "\", width=\""
				+ labelWidth + "\", height=\""
				+ labelHeight + "\"] ; \n");
	}


	/**
	 * Older variant of createDotFile that writes each concept together
	 * with the nodes of its outgoing and incoming connections.
	 */
	private void createDotFile2(String filename, ConceptMap cm) {

		System.out.println("Dumping a DOT file of concept map " + cm.getResourceInfoRef().getResourceName());

		FileWriter fw = null;
		Connection					cl;
		Node						rc1;
		Node						rc2;
		GraphicalConcept			gc;
		GraphicalNode				gn;
		Enumeration					numberOfGraphicalRefs;
		Enumeration					conRefs;
		double						labelHeight, labelWidth;
		double res = getScreenResolution();

		try {
			File outfile = new File(filename);

			System.out.println("Output file is " + outfile.getAbsolutePath()
					+ " R: " + outfile.canRead()
					+ " W: " + outfile.canWrite());

			 fw = new FileWriter(outfile.getAbsolutePath());
			fw.write("digraph \"Test Graph\" {\n");
			fw.write("edge [ style = \"linewidth(1)\" ];\n");
			fw.write("graph [	size = \"8.5,11\",\n");
			fw.write("center = " + _settings.center + ",\n");
			fw.write("rankdir = " + _settings.rankdir + ",\n");
			fw.write("mode = " + _settings.mode + ",\n");
			fw.write("model = " + _settings.model + ",\n");
			fw.write("orientation = " + _settings.orientation + ",\n");
			fw.write("overlap = " + _settings.overlap + ",\n");
			fw.write("splines = " + _settings.splines + ",\n");
			fw.write("pack = " + _settings.pack + ",\n");
                	fw.write("pack = compress,\n");
			fw.write("fixedsize = true ];\n");
			fw.write("node [	label = \"\\N\" ];\n");
			fw.write("node [    shape = box ];\n");

			DrawingContext		dc;
			dc = new DrawingContext();

			Enumeration clength = cm.getConceptRefs();
			while (clength.hasMoreElements()) {
				Concept conceptRef = (Concept) clength.nextElement();

				// Get the width and height rendered on THIS graphical node

				labelHeight = -1.0;
				labelWidth = -1.0;
				numberOfGraphicalRefs = conceptRef.getGraphicalRepRefs();
				while (numberOfGraphicalRefs.hasMoreElements()) {
					gc = (GraphicalConcept) numberOfGraphicalRefs.nextElement();

					Rectangle r = gc.getBounds(dc);

					// compute the width in inches by dividing by
					// the number of dots per inch on the screen.

					labelWidth = r.getWidth() / res;
					labelHeight = r.getHeight() / res;
				}

				// just put the height and width of the label.

				fw.write("\"" +
						conceptRef.getId().toString() + "\" [label=\""
						+ getCleanLabel(conceptRef) + "\", width=\""
						+ labelWidth + "\", height=\""
						+ labelHeight + "\"] ; \n");

				// Write out an entry for each outgoing connection.  This should really be extracted into
				// a private method.

				conRefs = conceptRef.getOutgoingConnectionRefs();
				while (conRefs.hasMoreElements()) {
					cl = (Connection)conRefs.nextElement();
					rc1 = cl.getSecondNodeRef();

					numberOfGraphicalRefs = rc1.getGraphicalRepRefs();
					while (numberOfGraphicalRefs.hasMoreElements()) {
						gn = (GraphicalNode) numberOfGraphicalRefs.nextElement();

						Rectangle r = gn.getBounds(dc);

						// compute the width in inches by dividing by
						// the number of dots per inch on the screen.

						labelWidth = r.getWidth() / res;
						labelHeight = r.getHeight() / res;
					}

					// A node reached through several connections is written once per connection;
					// in DOT, the later statement's attributes override the earlier ones.
					fw.write("\"" +
							rc1.getId().toString() + "\" [label=\""
							+ getCleanLabel(rc1) + "\", width=\""
							+ labelWidth + "\", height=\""
							+ labelHeight + "\"] ; \n");

					fw.write("\"" +
							conceptRef.getId().toString() + "\" -> \"" + rc1.getId().toString() + "\" ; \n");
				}

				conRefs = conceptRef.getIncomingConnectionRefs();
				while (conRefs.hasMoreElements()) {
					cl = (Connection)conRefs.nextElement();
					rc2 = cl.getFirstNodeRef();

					numberOfGraphicalRefs = rc2.getGraphicalRepRefs();
					while (numberOfGraphicalRefs.hasMoreElements()) {
						gn = (GraphicalNode) numberOfGraphicalRefs.nextElement();

						Rectangle r = gn.getBounds(dc);

						// compute the width in inches by dividing by
						// the number of dots per inch on the screen.

						labelWidth = r.getWidth() / res;
						labelHeight = r.getHeight() / res;
					}

					fw.write("\"" +
							rc2.getId().toString() + "\" [label=\""
							+ getCleanLabel(rc2) + "\", width=\""
							+ labelWidth + "\", height=\""
							+ labelHeight + "\"] ; \n");

					fw.write("\"" +
							rc2.getId().toString() + "\" -> \"" + conceptRef.getId().toString() + "\" ; \n");
				}
			}

			fw.close();

		} catch (IOException ioe) {
			System.err.println("Error writing preamble to dot file " + ioe);
		}

	}

	/**
	 * Get a list of the positions of the various nodes in a graph.  The input
	 * is assumed to be a DOT file.  If flip is set, the y coordinates are
	 * mirrored against the largest y found.
	 *
	 */
	private Hashtable getDotPositions(String dotFile, boolean flip) throws FileNotFoundException {

		Hashtable		results = new Hashtable();
		BufferedReader	br = new BufferedReader(new FileReader(dotFile));
		String			s = null;

		int xmax = -1;
		int ymax = -1;

		try {

			s = br.readLine().replace('\t', ' ').trim();

			while (s != null) {

				// Put the whole command that spans multiple lines onto a single line

				while (!s.endsWith(";")) {
					String temp = br.readLine();

					if (temp != null) {
						s += temp.replace('\t', ' ').trim();
					} else {
						// This sentinel ends the join when the file ends mid-statement. It never
						// matches the node test, and the next readLine returns null.
						s = "endoffile;";
					}
				}

				// Handle node lines

				if ((s.startsWith("\"") || !s.startsWith("node") && s.indexOf("->") < 0) && s.indexOf("label") > 0) {  // Graphviz leaves ids that need no quotes unquoted

					String key, xVal, yVal, sub1;
					int sub2;

					// Get the key for this node

					sub1 = s.startsWith("\"") ? s.substring(1) : s;
					// The key ends at the closing quote, or at the first space for an unquoted id.
					// For "n1" [label="x", pos="27,18"]; the key is n1.
					sub2 = s.startsWith("\"") ? sub1.indexOf("\"") : sub1.indexOf(" ");

					key = sub1.substring(0, sub2);

					// Get the rest of the dot line (after the name) and find the position coordinates

					sub1 = sub1.substring(sub2 + 1);
					sub2 = sub1.indexOf("pos=\"");

					// Get to just what is between the quotes in pos=""

					sub1 = sub1.substring(sub2).substring(5);
					sub2 = sub1.indexOf("\"");

					// Find the comma then grab the two substrings

					sub1 = sub1.substring(0, sub2);
					sub2 = sub1.indexOf(",");

					int x;
					int y;

					xVal = sub1.substring(0, sub2);
					yVal = sub1.substring(sub2 + 1);

					// The cast truncates toward zero: "27.5" becomes 27.
					x = (int) Double.parseDouble(xVal);  // Graphviz may write fractional points
					y = (int) Double.parseDouble(yVal);

					if (x > xmax) xmax = x;
					if (y > ymax) ymax = y;

					// Add the id of the node and the x and y positions to the hashtable

					results.put(key, new Point(x, y));
				}

				s = br.readLine();

				if (s != null)
					s = s.replace('\t', ' ').trim();
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		if (flip) {

			Enumeration		e = results.keys();

			String			id;
			Point			pt;

			while (e.hasMoreElements()) {
				id = (String)e.nextElement();
				pt = (Point)results.get(id);

				// For example, with ymax 300 a node at y 50 moves to 250. The Point is changed in
				// place.
				pt.y = ymax - pt.y;

				// Replacing the value of an existing key leaves the table's structure unchanged,
				// so the enumeration carries on.
				results.put(id, pt);
			}

		}

		return results;
	}

	/**
	 * Get a list of the positions of the various nodes in a graph.  The input
	 * is assumed to be a DOT file.
	 *
	 */
	private Hashtable getDotPositions(String dotFile) throws FileNotFoundException {

		return getDotPositions(dotFile, false);

	}

	/**
	 * Meant to convert a DOT file that has been run through autolayout
	 * into CXL.  Not implemented yet.
	 * 
	 */
	private String createCxlFile(String dotFile) {

		return "to be implemented";
	}

}
