/*
 * Handles the layout menu command for the concept map window in focus. handleLayout shows an
 * options dialog and reads its fields through getMyComponents into a table keyed by field label,
 * then builds LayoutSettings from it. It runs Layout.layout on the map and re-imports the returned
 * CXL. The result opens as a new map whose resource info is derived from the original. showDotFile
 * separately parses a DOT file, optionally running the layout engine on it first, and shows it in
 * a scrollable Grappa panel inside its own frame.
 */
package nlk.code.layout;

import att.grappa.Graph;
import att.grappa.GraphParserException;
import att.grappa.GrappaPanel;
import att.grappa.Parser;

import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.code.ClassViewGrappaAdapter;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponentWndInterface;
import nlk.xml.CXLImporter;

import org.apache.jorphan.gui.JLabeledChoice;
import org.apache.jorphan.gui.JLabeledTextField;

/*
 Interface to the layout objects.
*/

public class LayoutGUI {
	/**
	 * Replaced on each handleLayout call; showDotFile reads its algorithm setting when autolayout
	 * is true, so that path needs a handleLayout call first.
	 */
	Layout _layout;

	private void showDotFile(String dot, boolean autolayout) {
		System.out.println("You press InitItem: Displaying graph");

		String filename;
		if (dot == null) {
			filename = new File("tmp/rh.dot").getAbsolutePath();
		} else {
			filename = new File(dot).getAbsolutePath();
		}

		try {
			if (autolayout) {
				// The engine's output goes to filename, which for a given dot is that same path
				// made absolute, so the laid-out graph overwrites the input before it is parsed.
				Process p = Runtime.getRuntime().exec(_layout._settings.algorithm + " -o " + filename + " " + dot);
				// Blocks until the engine exits so the parser below reads the finished file rather
				// than a partial one.
				p.waitFor();
			}

			Parser parser = new Parser(new FileInputStream(filename));
			try {
				parser.parse();
			} catch (Exception e) {
				System.err.println("Exception: " + e.getMessage());
				e.printStackTrace(System.err);
				System.exit(1);
			}

			Graph graph = parser.getGraph();
			GrappaPanel gp = new GrappaPanel(graph);

			gp.addGrappaListener(new ClassViewGrappaAdapter());
			// Without scale-to-fit the graph keeps its own size and the scroll pane below provides
			// panning.
			gp.setScaleToFit(false);

			graph.setEditable(true);

			// 7 counts nodes, edges and subgraphs
			System.out.println("The graph contains "+graph.countOfElements(7) + " elements.");

			JFrame frame = new JFrame();
			frame.setSize(500, 500);

			JScrollPane pane = new JScrollPane();

			frame.getContentPane().add(pane);

			pane.setViewportView(gp);
			frame.setVisible(true);
			graph.repaint();

		} catch (GraphParserException gpe) {
			System.out.println("Problem with the parser");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}


	public void handleLayout(MenuItemChosenEvt e) {

		ConceptMap				conceptMap = null;

		CoreWnd					component = null;
		String					layoutSettings = "";
		CMapComponentWndInterface  cIf = null;

		System.out.println("event " + e);

		// Check the GUI object that we currently have in focus
		
		System.out.println("menucontainer " + e.menuContainer);

		String xml = "";

		// Only windows implementing CMapComponentWndInterface are handled; any other menu
		// container leaves the method without doing anything.
		if (e.menuContainer instanceof CMapComponentWndInterface) {
			
			cIf = (CMapComponentWndInterface)(CoreWnd)e.menuContainer;

			// A fresh Layout starts with default settings, which are replaced at 813 once the
			// dialog returns values.
			_layout = new Layout();

			// Get the cmap we want to modify

			conceptMap = cIf.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();

			OptionDialog od = ServiceMod.getServiceOptions(e.menuSpec).getOptionsDialog();

			// Put form data into a hash table

			od.addListener(new OptionListener () {

				// Maps each labeled choice or text field found anywhere in the panel from its
				// label to its current text; if two fields share a label, the later one in
				// component order wins.
				public Object packageOptions(JPanel p) {
                			Hashtable results = new Hashtable();
                			Vector l = getMyComponents(p, new Class[] {JLabeledChoice.class, JLabeledTextField.class});
                			for (int i = 0; i < l.size(); i++) {
                    			if (l.elementAt(i) instanceof JLabeledChoice) {
                        				JLabeledChoice choice = (JLabeledChoice)l.elementAt(i);
                        				System.out.println("Choice: " + choice.getLabel() + " " + choice.getText());
                        				results.put(choice.getLabel(), choice.getText());
                    			} else if (l.elementAt(i) instanceof JLabeledTextField) {
                        				JLabeledTextField field = (JLabeledTextField)l.elementAt(i);
                        				System.out.println("Choice: " + field.getLabel() + " " + field.getText());
                        				results.put(field.getLabel(), field.getText());
                    			}
                			}
                			return results;
				}

			});
			od.setTitle("Layout Options");
			od.pack();
			od.setVisible(true);
			Vector results = od.getResults();

			// With no results the map is left untouched and no layout is run.
			if (results != null) {
				// Do the actual layout with the chosen settings.

				LayoutSettings		ls = new LayoutSettings((Hashtable)results.elementAt(0));
				_layout._settings = ls;

				long start = System.currentTimeMillis();
				try {
					// Layout.layout writes the new x and y into the graphical nodes of conceptMap
					// itself before encoding it, so the map on screen is moved as well as copied.
					xml = _layout.layout(conceptMap);
				} catch (Exception ex) {
					System.out.println("Error running web service proxy " + ex);
                			ex.printStackTrace();
					
					CoreOptionPane.showMessage("Error in Layout", "There was an error contacting the Autolayout Web Service", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				long elapsed = System.currentTimeMillis() - start;
				System.out.println("*****Layout took " + elapsed + " msec.");

				ResourceInfo  ri = null;

				try {
					// Show the laid out map as a new map based on the original resource info

					ConceptMap cmNew = CXLImporter.getDecodedMap(new ByteArrayInputStream(xml.getBytes()));

					ResourceInfo  old = conceptMap.getResourceInfoRef();
					// The copy keeps description, owner and MIME type; for a map named Birds the
					// new name is "Birds layout", with creator AUTOLAYOUT.
					String name = old.getResourceName() + " layout";
					String descr = old.getResourceDescription();
					String owner = old.getResourceOwner();
					String creator = "AUTOLAYOUT";
					MIMEType mime = old.getResourceMIMETypeRef();

					ri = new ResourceInfo(name, descr, owner, creator, mime);
					RefactorMod.getRefactorMod().showCMC(cmNew, ri);
				} catch (Exception ex) {
					CoreOptionPane.showMessage("Error in Layout", "There was an error importing the map returned from autolayout", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}

	}

	/**
	 * Depth-first search of the component tree that returns matches in component order, or null
	 * when nothing matches. A component that is an instance of two listed classes is added once
	 * for each class.
	 */
	public Vector getMyComponents (Container panel, Class[] classes) {
		Vector v = null;
		Component[] comp = panel.getComponents();
		if (comp != null) {
			boolean done;
			for (int i = 0; i < comp.length; i++) {
				done = false;
				for (int c = 0; c < classes.length; c++) {
					if (classes[c].isInstance(comp[i])) {
						if (v == null)
							v = new Vector();
						v.add(comp[i]);
						done = true;
					}
				}
				// Only containers that matched none of the classes are searched, so fields nested
				// inside a matching component are not collected.
				if (!done && comp[i] instanceof Container) {
					Vector l = getMyComponents((Container)comp[i], classes);
					if (l != null) {
						// The child vector is reused as the result when nothing has been found
						// yet; otherwise its elements are appended in order.
						if (v == null) {
							v = l;
						} else {
							Enumeration e = l.elements();
							while (e.hasMoreElements()) {
								v.add(e.nextElement());
							}
						}
					}
				}
			}
		}
		return v;
	}
	
}
