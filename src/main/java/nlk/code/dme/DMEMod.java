/*
 * Adds a "Tools/Call DME" item to the concept-map window and runs a data-mining experiment when it
 * is chosen. handleCallDME exports the focused concept map to an RDF/XML file, reads it back into
 * an in-memory OWL model and reads each Experiment instance's input data and algorithm settings.
 * When the input data has a transformation type, a DataSetManager filters it using select, exclude
 * and substitute actions that getDSMAction builds. The resulting CSV conversation data then feeds
 * a WDL or RSF run through ExperimentFacade, and a non-empty result graph is shown as a new
 * concept map with an autolayout request. initialize must run before addMenus and addEvtHandlers,
 * because both use _core and _i18N.
 */
package nlk.code.dme;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import edu.cmu.command.algorithms.ConversationData;
import edu.cmu.command.algorithms.DataUtils;
import edu.cmu.command.experiment.RsfExperiment;
import edu.cmu.command.experiment.WdlExperiment;
import edu.cmu.command.facade.ExperimentFacade;
import edu.cmu.command.ui.CommandDesktop;
import edu.cmu.tetrad.graph.Graph;
import edu.uwf.ds.graph.AutolayoutParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import nlk.code.dme.dsm.DataSetManager;
import nlk.code.dme.dsm.ExcludeAction;
import nlk.code.dme.dsm.SelectAction;
import nlk.code.dme.dsm.SubstituteAction;
import nlk.code.owlexport.CodeCmapParser;
import nlk.code.owlexport.ExportErrorsDlg;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

public class DMEMod implements Module 
{
	/**
	 * Loads translated strings, including the menu label and the module description.
	 */
	private I18N					_i18N;
	/**
	 * Set in initialize; used to add the menu item, register the handler and post the autolayout
	 * event.
	 */
	private Core					_core;
	private DMEMod                  _DMEMod;
	/**
	 * Replaced for each input-data resource that needs transforming; getDSMAction adds actions to
	 * it, so it must be assigned before getDSMAction is called.
	 */
	private DataSetManager          _dsm;

	/**
	 * Codes passed to getDSMAction to pick which acceptance action to build from each statement.
	 */
	private static final int SELECT     = 1;
	private static final int EXCLUDE    = 2;
	private static final int SUBSTITUTE = 3;
	
	/* (non-Javadoc)
	 * @see core.base.Module#initialize(core.base.Core)
	 */
	public void initialize(Core coreIn) throws Exception 
	{		
		/* I18N object that will manage translations and resultant properties stuff */
		_i18N = new I18N("nlk.code.encodings.DMEMod");

		/* Save a reference to the Core for further communication with it */
		_core = coreIn;
		_DMEMod = this;
		
		/* No need to get anything from the Core */
	}

	/* (non-Javadoc)
	 * @see core.base.Module#registerDSTypes()
	 */
	public void registerDSTypes() throws Exception {		
		/* Do nothing */
	}

	/* (non-Javadoc)
	 * @see core.base.Module#registerPopupTypes()
	 */
	public void registerPopupTypes() throws Exception {		
		/* Do nothing */
	}

	/* (non-Javadoc)
	 * @see core.base.Module#addMenus()
	 */
	public void addMenus() throws Exception {
		/* Register a menu item */
		MenuItemParams mip = new MenuItemParams(_i18N.getString("DMEInvoke"), 611);
		// The menu path must match the one in addEvtHandlers, or the chosen item would not reach
		// handleCallDME.
		_core.addWndMenuItem(this, "CMapWnd", "Tools/Call DME", mip);
	}

	/* (non-Javadoc)
	 * @see core.base.Module#addEvtHandlers()
	 */
	public void addEvtHandlers() throws Exception {		

		/* Menu item in the CMap window menu bar */
		int menuNum = 17;
		int menuBase = 17;

		MenuItemChosenEvt miEvt;
		// The handler is named by a string, so it must match the public method handleCallDME
		// exactly.
		miEvt = new MenuItemChosenEvt();		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/Call DME", miEvt, this, "handleCallDME",menuBase);
	}

	/* (non-Javadoc)
	 * @see core.base.Module#addDSInstances()
	 */
	public void addDSInstances() throws Exception {		
		/* Do nothing */
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getFromCore()
	 */
	public void getFromCore() throws Exception {
		/* Do nothing */
	}

	/* (non-Javadoc)
	 * @see core.base.Module#initCompleted()
	 */
	public void initCompleted() {
		/* Do nothing */
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getName()
	 */
	public String getName() {
		return "DME Module";
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getVersion()
	 */
	public String getVersion() {
		String version = "$Revision: 1.7 $";

		// Cuts the revision keyword and trailing marker: "$Revision: 1.7 $" has length 16, and
		// substring(11, 14) gives "1.7".
		return version.substring(11, version.length() - 2);
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getDescription()
	 */
	public String getDescription() {
		return _i18N.getString("module_description");
	}

	/* (non-Javadoc)
	 * @see core.base.Module#okToTerminate()
	 */
	public boolean okToTerminate() {
		return true;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#preliminaryCleanup()
	 */
	public void preliminaryCleanup() throws Exception {
	}

	/* (non-Javadoc)
	 * @see core.base.Module#finalCleanup()
	 */
	public void finalCleanup() {		
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getAuthorAddress()
	 */
	public String getAuthorAddress() {
		return  "module-author@mail.example";		
	}

	/**
	 * Strips a datatype suffix from a literal's text, for example "0.5^^...#double" becomes "0.5".
	 */
	public String fixLiteralString(String input)
	{
		int index = input.indexOf("^");
		// Only a '^' after the first character cuts the text; a string without '^', or one
		// starting with it, is returned unchanged.
		if (index > 0)
		{
			return input.substring(0,index);
		} 
		return input;
	}
	
	public void handleCallDME(MenuItemChosenEvt evt)
	{
		CMapComponent mainCmap = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();		
		mainCmap.getGraphicalConceptMapRef().getConceptMapRef();
		
		// Relative path, resolved against the working directory; it is written first and then read
		// back as the OWL model.
		String exportFile = "experiment.out";					
		// -1 marks a setting not given; when the property is absent, -1 is passed to the WDL
		// experiment unchanged.
		double windowWidth     	    =  -1;
		int overlap                 =  -1;
		double wdlThreshold         =  -1;
		boolean topicAnalysisEnabled = false;
		double wordThreshold    	= -1;
		double topicThreshold   	= -1;

		URL outputUrl = null;
		
		// Stays empty when no algorithm individual is read, which ends in the "Could not recognize
		// algorithm type" message.
		String algorithmName = ""; 

		// RSF settings stay as text until the run; an empty or null value makes Integer.parseInt
		// throw NumberFormatException, which the RSF branch catches.
		String seedThreshold = "";
		String extendThreshold = "";
		String minInterval = "";
		String maxInterval = "";

		// Every error exit below hides the dialog before showing a message.
		CoreProgressDialog cpd = new CoreProgressDialog("Running Experiment","Reading experiment map","",1,false);
		cpd.setAlwaysOnTop(true);
		cpd.setVisible(true);
		
		try 
		{
			try {
				FileOutputStream fosExport = new FileOutputStream(exportFile);

				CodeCmapParser ccp;

				// Writes the focused concept map to the stream in RDF/XML-ABBREV form, collecting
				// conversion problems instead of stopping.
				ccp = new CodeCmapParser(mainCmap,fosExport,"RDF/XML-ABBREV");

				int visExceptions = 1;
				// The error dialog is shown only when its panel lists at least one exception;
				// export problems do not stop the experiment.
				if (ccp.getExceptions().size() > 0)
				{
					System.out.println("# Exceptions: " + ccp.getExceptions().size());
					ExportErrorsDlg eed = new ExportErrorsDlg(mainCmap.getContainingCoreWnd(), ccp.getExceptions(),mainCmap);
					if (eed._eep.getNumListedExceptions() == 0)
					{
						visExceptions = 1;
					} else
					{
						visExceptions = 0;
						eed.setVisible(true);
					}
				}

				// Closing before the read below makes sure the written content is flushed to the
				// file.
				fosExport.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			OntModel base = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
			try {
				// Jena reads by URI, so the local file path is turned into a file URL.
				URL baseUrl = new File(exportFile).toURI().toURL();					
				base.read(baseUrl.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}						
			// Without the Experiment class in the exported map there is nothing to run, so
			// processing stops here.
			OntClass dmeExperiment = base.getOntClass("http://cmap.ihmc.us/coe/dme.owl#Experiment");
			if (dmeExperiment == null)
			{
				cpd.setVisible(false);
				cpd.dispose();
				CoreOptionPane.showMessage("Error processing Experiment", "No experiments of type \"http://cmap.ihmc.us/coe/dme.owl#Experiment\" were defined.", JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// outputUrl, algorithmName and every parameter are overwritten by each instance, so
			// only the values of the last instance reach the run after the loop.
			ExtendedIterator i = dmeExperiment.listInstances();
			while (i.hasNext())
			{
				Individual di = (Individual)i.next();
				System.out.println("Instance: " + di.toString());
				
				Property ip = base.getProperty("http://cmap.ihmc.us/coe/dme.owl#inputData");
				Property ap = base.getProperty("http://cmap.ihmc.us/coe/dme.owl#hasAlgorithm");
				Property substituteProperty = base.getProperty("http://cmap.ihmc.us/coe/dme.owl#substitute");
				Property excludeProperty    = base.getProperty("http://cmap.ihmc.us/coe/dme.owl#exclude");
				Property selectProperty     = base.getProperty("http://cmap.ihmc.us/coe/dme.owl#select");
				Property includeProperty    = base.getProperty("http://cmap.ihmc.us/coe/dme.owl#include");
				Property dataFile           = base.getProperty("http://cmap.ihmc.us/coe/dme.owl#dataFile");

				System.out.println("ip = " + ip + " ap = " + ap);
				// getPropertyValue returns null when the individual has no such property.
				RDFNode inputDataNode = di.getPropertyValue(ip);
				RDFNode algorithmNode = di.getPropertyValue(ap);
				if (inputDataNode == null)
				{
					cpd.setVisible(false);
					cpd.dispose();
					CoreOptionPane.showMessage("Error processing Experiment", "Could not recognize input data", JOptionPane.INFORMATION_MESSAGE);					
					return;
				}
				// A literal input leaves outputUrl as it was, so for the first instance it leads
				// to the "Could not create the output file" message.
				if (inputDataNode.isLiteral())
				{					
					System.out.println("Input data is a literal");
				}  else if (inputDataNode.isResource())
				{
					System.out.println("Input data has further specification ");
					// The cast relies on Jena's resource nodes being ResourceImpl instances.
					ResourceImpl ri = (ResourceImpl)inputDataNode;

					Iterator<Statement> si = ri.listProperties();
					while (si.hasNext())
					{
						Statement ss = si.next();
						System.out.println(ss.toString());
					}
					// A data file is required for resource input; without it the experiment stops.
					RDFNode dataFileNode = safeGetProperty(ri,dataFile);
					if (dataFileNode == null)
					{
						cpd.setVisible(false);
						CoreOptionPane.showMessage("Error processing Data set", "Error geting transformed data list from " + ri.toString(), JOptionPane.INFORMATION_MESSAGE);					
						return;
					} 
					String dataFileName = fixLiteralString(dataFileNode.toString());
					Property rdfType = base.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
					// The rdf:type picks the route: none gives no output, DataSet uses the file
					// name directly as the data URL, and any other type sends the file through
					// DataSetManager.
					RDFNode rdfTypeNode = safeGetProperty(ri,rdfType);
					if (rdfTypeNode == null)
					{
						outputUrl = null;
					} else if (rdfTypeNode.equals(base.getOntClass("http://cmap.ihmc.us/coe/dme.owl#DataSet")))
					{
						// The file name must be an absolute URL here; otherwise
						// MalformedURLException goes to the outer handler, which shows its
						// message.
						outputUrl = new URL(dataFileName);
					} else
					{

						// A new manager per resource, so actions from an earlier instance do not
						// carry over.
						_dsm = new DataSetManager(dataFileName);

						// now process
						RDFNode selectResource     = safeGetProperty(ri,selectProperty);
						RDFNode excludeResource    = safeGetProperty(ri,excludeProperty);
						RDFNode substituteResource = safeGetProperty(ri,substituteProperty);

						// The include statements of the select, exclude and substitute resources
						// become actions; a missing resource adds nothing.
						getDSMAction(selectResource,     includeProperty,SELECT);
						getDSMAction(excludeResource,    includeProperty,EXCLUDE);
						getDSMAction(substituteResource, includeProperty,SUBSTITUTE);

						cpd.updateUpperMessage("Processing data set");
						try {
							// Applies the collected actions to the data file and returns the URL
							// of the processed output.
							outputUrl = _dsm.process();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							cpd.setVisible(false);
							CoreOptionPane.showMessage("Error processing Data set", "Could not find the data set", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}

				} // if (inputDataNode.isResource())


				// Catches every route that produced no data URL: no rdf:type, or a literal input
				// on the first instance.
				if (outputUrl == null)
				{					
					cpd.setVisible(false);
					cpd.setVisible(false);
					cpd.dispose();
					CoreOptionPane.showMessage("Error processing Data set", "Could not create the output file", JOptionPane.INFORMATION_MESSAGE);					
					return;
				}

				cpd.updateUpperMessage("Setting algorithm parameters");
				// A literal algorithm leaves algorithmName unchanged, so the type check before the
				// run rejects it.
				if (algorithmNode.isLiteral())
				{					
					System.out.println("Algorithm is a literal");
				}  else if (algorithmNode.isResource())
				{
					System.out.println("Algorithm has further specification ");
					// Views the node as an individual; its local name selects the algorithm, so
					// "...#WDL" gives "WDL".
					Individual indiv = algorithmNode.as(Individual.class);
					algorithmName = indiv.getLocalName();
					System.out.println("Algorithm name is " + algorithmName);
					// Only prints the literal-valued settings for tracing; the values used are
					// read individually below.
					StmtIterator ssi = indiv.listProperties();
					while (ssi.hasNext())
					{
						Statement ss = ssi.next();
						String name = ss.getPredicate().getLocalName();
						RDFNode algValueNode = ss.getObject();
						if (algValueNode.isLiteral())
						{
							System.out.println("Alg is " + name + " " + fixLiteralString(algValueNode.toString()) );
						}
					} // while (ssi.hasNext())
					String value = null;
					if (algorithmName.equals("WDL"))
					{
						// A missing WDL setting keeps -1, and malformed text throws
						// NumberFormatException, which the outer handler reports.
						value = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#hasWindowWidth"); 
						if (value != null)
							windowWidth = Double.parseDouble(value);
						value = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#hasOverlap");
						if (value != null)
							overlap = Integer.parseInt(value);
						value = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#hasWDLThreshold");
						if (value != null)
							wdlThreshold = Double.parseDouble(value);
					} else if (algorithmName.equals("RSF"))
					{
						// getStringValue returns null for a missing setting, which the run later
						// turns into a parse error.
						seedThreshold    = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#hasSeedThreshold");
						extendThreshold  = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#hasExtendThreshold");
						minInterval      = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#hasMinInterval");
						maxInterval      = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#hasMaxInterval");						
					} else
					{
						cpd.setVisible(false);
						cpd.dispose();
						CoreOptionPane.showMessage("Error processing Experiment", "Could not recognize algorithm type", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// Topic-analysis settings are read for both algorithms and keep their defaults
					// when absent.
					value = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#topicAnalysisEnabled");
					if (value != null)
						topicAnalysisEnabled = Boolean.parseBoolean(value);
					value = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#hasWordThreshold");
					if (value != null)
						wordThreshold = Double.parseDouble(value);
					value = getStringValue(indiv,base,"http://cmap.ihmc.us/coe/command.owl#hasTopicThreshold");
					if (value != null)
						topicThreshold = Double.parseDouble(value);	
					
				} // if (algorithmNode.isResource())
				System.out.println("Input data is " + fixLiteralString(inputDataNode.toString()));
				System.out.println("Algorithm is " + algorithmNode);
			}
			
			cpd.updateUpperMessage("Beginning Experiment...");
			try
			{
				ExperimentFacade facade = new ExperimentFacade();

				// View in UI
				CommandDesktop exp = facade.getExperimentUi();
				// The same listener watches both the desktop and the facade.
				DMEExperimentListener listener = new DMEExperimentListener(exp);
				exp.addExperimentListener(listener);
				facade.addExperimentListener(listener);

				// Load the conversation data
				final ConversationData data = DataUtils.loadConversationDataCsv(outputUrl);
				data.setName("Scenario 1");
				exp.getDataDisplay().setData(data);
				exp.getDataFrame(data).setTitle("COE Data (" + data.getName() + ")");
				Preferences.userRoot().put("data", "scenario1");

				Graph result = null;
				if (algorithmName.equals("WDL"))
				{				
					result = facade.runWdlExperiment(new WdlExperiment(data, data.getActors(), data.getTopics(),
							windowWidth, overlap, wdlThreshold, topicAnalysisEnabled, wordThreshold, topicThreshold));
				} else if (algorithmName.equals("RSF")) 
				{
					try
					{
						// Text such as "3" parses to 3; Integer.parseInt(null) throws
						// NumberFormatException, caught here, but Double.parseDouble(null) throws
						// NullPointerException, which the outer handler reports.
						result = facade.runRsfExperiment(new RsfExperiment(data, data.getActors(), data.getTopics(),
								Integer.parseInt(seedThreshold), Integer.parseInt(extendThreshold), Double.parseDouble(minInterval),
								Double.parseDouble(maxInterval), topicAnalysisEnabled, wordThreshold, topicThreshold));

					} catch (NumberFormatException nfe)
					{
						cpd.setVisible(false);
						cpd.dispose();
						CoreOptionPane.showMessage("Error processing Experiment", "Exception reading algorithm parameters " + seedThreshold + "," + extendThreshold + "," + minInterval + "," + maxInterval, JOptionPane.INFORMATION_MESSAGE);					
						return;
					}
				} else
				{
					cpd.setVisible(false);
					cpd.dispose();
					CoreOptionPane.showMessage("Error processing Experiment", "Could not recognize algorithm type " + algorithmName, JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				// An empty graph is reported instead of opening an empty map.
				if (result.getNumNodes() == 0) {
					cpd.setVisible(false);
					cpd.dispose();
					CoreOptionPane.showMessage("Finished Experiment", "The experiment produced no results.", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				cpd.updateUpperMessage("Displaying results...");					
				// Display
				DisplayCommandGraph displayGraph = new DisplayCommandGraph(result);
				final CMapComponent cMapDisplay = displayGraph.show();

				// Fixed hierarchical layout settings for the result map; the spacing values are in
				// the layout component's units.
				AutolayoutParameters autolayoutParams = new AutolayoutParameters();

				autolayoutParams._lpLayering         = true;
				autolayoutParams._horizHierarchy     = false;				
				autolayoutParams._levelExpansionEnabled = false;
				autolayoutParams._hierarchicalMethod = true;
				autolayoutParams._verbose            = false;
				autolayoutParams._lineShape = 1;
				autolayoutParams._minSpacingX = 32;
				autolayoutParams._minSpacingY = 48;

				AutolayoutReqEvt alEvt;
				alEvt = new AutolayoutReqEvt(this, cMapDisplay, autolayoutParams);
				try {
					// Layout failures are only printed; the result map stays open without layout.
					_core.postModuleEvt(alEvt);
				} catch (EvtHandlersFailedXcp e1) {
					e1.printStackTrace();
				} catch (InvalidParameterXcp e1) {
					e1.printStackTrace();
				}

				cpd.setVisible(false);					
				
				System.out.println("Done with experiment.");
				
			} catch (Exception e) 
			{
				e.printStackTrace();
				// Rethrown so the outer handler hides the dialog and shows the message.
				throw e;
			}
			
		} catch (Throwable e)
		{
			cpd.setVisible(false);
			cpd.dispose();
			CoreOptionPane.showMessage("Error processing Experiment", "Msg: " + e.getMessage(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
	}

	/**
	 * Each statement of which with the given property makes one action: its object's text is the
	 * name acted on, and the subject, which is which itself, gives the replacement name for
	 * SUBSTITUTE.
	 */
	private void getDSMAction(RDFNode which, Property substituteProperty, int type)
	{
		// A null or literal node adds nothing, and a type code that matches no case is ignored.
		if (which != null && which.isResource())
		{
			ResourceImpl csir = (ResourceImpl)which;
			StmtIterator ii = csir.listProperties(substituteProperty);
			while (ii.hasNext())
			{
				Statement stt = ii.nextStatement();
				String oldName = stt.getObject().toString();
				String newName = stt.getSubject().toString();
				switch (type)
				{
				case SUBSTITUTE : 
					System.out.println("Substitute " + oldName + " with " + newName); 
					_dsm.addAcceptanceAction(new SubstituteAction(oldName,newName));
					break;
				case SELECT : 
					System.out.println("Select " + oldName);
					_dsm.addAcceptanceAction(new SelectAction(oldName));
					break;
				case EXCLUDE :
					System.out.println("Exclude " + oldName);
					_dsm.addAcceptanceAction(new ExcludeAction(oldName));															
					break;
				}
			}
		}		
	}
	
	/**
	 * Returns null when name is null or the individual lacks the property; otherwise it returns
	 * the value's text without its datatype suffix.
	 */
	public String getStringValue(Individual indiv, Model base, String name)
	{
		if (name == null)
			return null;
		RDFNode node = indiv.getPropertyValue(base.getProperty(name));
		if (node == null)
			return null;
		return fixLiteralString(node.toString());
	}
	
	/**
	 * Prints every statement about the resource, one per line, for tracing.
	 */
	private void showProperties(ResourceImpl ri)
	{
		StmtIterator i = ri.listProperties();
		while (i.hasNext())
		{
			Statement ss = i.nextStatement();
			System.out.println(ss);
		}		
	}
	
	/**
	 * Returns null for a null resource, a null property or a missing statement; when there are
	 * several values, Jena's getProperty returns only one of them.
	 */
	private RDFNode safeGetProperty(ResourceImpl ri, Property property)
	{
		if (ri == null || property == null)
		{
			return null;
		}
		Statement ss = ri.getProperty(property);
		if (ss == null)
			return null;
		return ss.getObject();
	}
}
