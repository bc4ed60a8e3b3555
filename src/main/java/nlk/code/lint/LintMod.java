/*
 * Adds a "Check Exportability" item to the concept-map window's Tools menu. When the item is
 * chosen, the focused map is exported to a temporary OWL file. If the export produced listed
 * errors, they are shown in a dialog. Otherwise the file goes through a consistency check, and a
 * LintWindow opens with that result plus the construction errors found by scanning every concept.
 * _core is set in initialize and then used by addMenus and addEvtHandlers, so initialize must run
 * before them; most other Module lifecycle methods do nothing.
 */
package nlk.code.lint;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.code.owlexport.CodeCmapParser;
import nlk.code.owlexport.ExportErrorsDlg;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

public class LintMod implements Module {


	/** Our reference to Core */
	private Core _core = null; 
	public void initialize(Core core) throws Exception {
		_core = core;

	}

	public void registerDSTypes() throws Exception {
		
	}

	public void registerPopupTypes() throws Exception {
		
	}

	public void addMenus() throws Exception {
		MenuItemParams mip2 = new MenuItemParams("Check Exportability", 
				612);
		// The path "Tools/checkExport" must match the one registered in addEvtHandlers, or
		// choosing the item reaches no handler.
		_core.addWndMenuItem(this, "CMapWnd", "Tools/checkExport",mip2);
	
	}

	public void addEvtHandlers() throws Exception {
		int ic = 17;
		MenuItemChosenEvt mice = new MenuItemChosenEvt();
		// The handler is named by string, so renaming handleCheckExport must be matched here.
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/checkExport",
				mice, this, "handleCheckExport", ic);

	}


	public void addDSInstances() throws Exception {

	}

	public void getFromCore() throws Exception {

	}

	public void initCompleted() {
		

	}


	public String getName() {
		return "LintMod";
	}

	public String getVersion() {
		return "0.1";
	}

	public String getDescription() {
		return "Module to check for unexportable content in ontologies";
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
		
	}

	public void finalCleanup() {
		
	}

	public String getAuthorAddress() {
		return null;
	}

	/**
	 * Casts the event's menu container to CMapComponentWndInterface to find the map in focus. It
	 * writes that map as RDF/XML-ABBREV through CodeCmapParser into tmpSav.owl in the working
	 * directory. Any exception raised along the way is printed and reported in an error dialog
	 * instead of propagating.
	 */
	public void handleCheckExport(MenuItemChosenEvt miEvt) {
		// get the CMapComponent
		CMapComponentWndInterface cmapCompWndIf = (CMapComponentWndInterface) miEvt.menuContainer;
		CMapComponent selCMapComp = cmapCompWndIf.getCMapComponentInFocus();
		
		selCMapComp.getGraphicalConceptMapRef().getConceptMapRef();
		
		// generate a file to save it 
		File tmpfile = new File("tmpSav.owl");
		// The checker is given the file's URI string, not a plain path.
		String withFilePrefix = tmpfile.toURI().toString();
		try {
			FileOutputStream fos = 
				new FileOutputStream(tmpfile);
			
			// save the contents as OWL
			CodeCmapParser cmapParser = new CodeCmapParser(
					selCMapComp,
					fos,
					"RDF/XML-ABBREV");
			// exportOk turns false only when the errors dialog actually lists something. For
			// example, with 3 parser exceptions of which the dialog lists 0, the checks still run.
			boolean exportOk = true; 
			
			// check for errors encountered during export
			if (cmapParser.getExceptions().size() > 0) {
				System.out.println("# Exceptions: " + cmapParser.getExceptions().size());
			
				// only show the dialog if it lists any exceptions
				boolean showDlg = true;
				ExportErrorsDlg eed = new ExportErrorsDlg(
						selCMapComp.getContainingCoreWnd(),
						cmapParser.getExceptions(),
						selCMapComp);
				if (eed._eep.getNumListedExceptions() == 0)
					showDlg = false;
				if (showDlg) {
					exportOk = false;
					eed.setVisible(true);
				}
			}
			
			// run the checks only if no export errors were shown
			if (exportOk) {
				// The stream is closed before the checker reads the file, so the whole export is
				// on disk when the check starts.
				fos.close();
				
				// create the lint query object
				LintPellet lp = new LintPellet();
				// check for inconsistency
				String result = lp.checkOntology(withFilePrefix);
				
				// create the lint window
				LintWindow win = new LintWindow(_core, lp);
				win.setVisible(true);
				
				// show the data in it
				win.setText(result);
				
				// list the construction errors, each referring to a gn in the graph
				getConstructionErrors(win, selCMapComp);
			
			}
		}
		catch (Exception ex) {
			System.out.println("\n\n\nXCP exporting: ");
			ex.printStackTrace();
			JOptionPane.showMessageDialog( selCMapComp.getContainingCoreWnd().getDialogParentFrame(),
					"Exception generated while trying to write Cmap Ontology:\n" +
					ex.getMessage(),
					"Exception ", JOptionPane.ERROR_MESSAGE);

		}
			
		
	}

	/**
	 * node_type may hold one type as a String or several in an ExtVector. It is matched by
	 * equality or containment, and any other value, including a missing one (null), gives false.
	 */
	private boolean hasOrIsType(Concept con, String type) {
		Object valu = con.get("node_type");
		if (valu instanceof String) {
			String sTy = (String) valu;
			return sTy.equals(type);
		}
		else if (valu instanceof ExtVector) {
			ExtVector vTy = (ExtVector) valu;
			return vTy.contains(type);
		}
		return false;
	}
	/**
	 * Walks every concept and flags each one typed "literal" that has outgoing connections. Each
	 * error records the concept's graphical node and the component, so a double-click in the
	 * window can select it. When nothing is flagged, a single entry with null node and component
	 * is added, which the window's double-click handler ignores.
	 */
	private void getConstructionErrors(LintWindow lw, CMapComponent cmp) {
		int errFound = 0;
	
		ConceptMap cm = cmp.getGraphicalConceptMapRef().getConceptMapRef();
	
		Enumeration els = cm.getConceptRefs(); 
		
		while (els.hasMoreElements()) {
			Concept c0 = (Concept) els.nextElement();
			// Only the first graphical representation is used; nextElement needs every concept to
			// have at least one.
			GraphicalConcept gc = (GraphicalConcept) c0.getGraphicalRepRefs().nextElement();
		
			if (hasOrIsType(c0, "literal") && c0.hasOutgoingConnections()) {
				lw.addError(
						new ConstructionError(
								"Literal " +  c0.getLabel() +  " cannot have outgoing links", gc, cmp));
				errFound++;
			}	
		}
		
		if (errFound == 0) {
			lw.addError(new ConstructionError("No errors found", null, null));
		}
	
	}
	
}
