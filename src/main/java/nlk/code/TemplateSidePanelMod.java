/*
 * Adds a template list to the side panel of each concept map window and turns templates dropped on
 * a map into map entities. When a side panel is created, a TemplateDNDList is built, shown behind
 * a button of type BUTTON_TYPE and kept per window in _panelsControlTable. When a drop carrying
 * template data lands on the map background or on a concept, the dragged entities are cloned,
 * shifted so the template root sits at the drop point, and given labels whose namespace prefixes
 * are remapped to the target map's. They are then posted to the core as one add event. A drop on a
 * concept first asks the core to replace that concept with the template root, and to merge
 * template linking phrases with phrases of the same label already attached to it. initialize must
 * run before addEvtHandlers, because both handlers post through the stored core.
 */
package nlk.code;

import core.base.Core;
import core.base.Module;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.code.nssp.NameSpaceSidePanel;
import nlk.code.owlimport.NameSpaceTable;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableTemplate;
import nlk.util.CMapComponent;

/**
 * This is the TemplateSidePanelMod that inserts a panel in the Side Panel of the 
 * CMapWnd.
 */

public class TemplateSidePanelMod implements Module{
	/**
	 * Holds only the list created most recently; each new window's side panel overwrites it, so
	 * the list for each window is looked up in _panelsControlTable.
	 */
	protected TemplateDNDList myTemplatelist = null;
	
	public void initialize(Core core) throws Exception{
		_core= core;
	}
	
	public void addEvtHandlers() throws Exception{
		// Handlers are named here by strings, so renaming handleCMapSidePanelEvt or
		// handleCMapDroppedObjectEvt means changing these strings too.
		_core.registerForModuleEvt(
			this,
			new CMapSidePanelEvt(), 
			this, 
			"handleCMapSidePanelEvt", 
			18);

		_core.registerForModuleEvt(
			this, 
			new CMapDroppedObjectEvt(), 
			this,
			"handleCMapDroppedObjectEvt",
			9);
	}
	
	public void addMenus() throws Exception{}
	
	public String getName(){
		return "TemplateSidePanelMod";
	}
	
	public String getVersion(){
		return "1.0";
	}
	
	public String getDescription(){
		return "TemplateSidePanelMod";
	}
	
	public String getAuthorAddress(){
		return "templates@mail.example";
	}
	
	public boolean okToTerminate(){
		return true;
	}
	
	public void registerDSTypes() throws Exception{}
	
	public void registerPopupTypes() throws Exception{}
	
	public void addDSInstances() throws Exception{}
	
	public void getFromCore() throws Exception{}
	
	public void initCompleted(){}
	
	public void preliminaryCleanup() throws Exception{
		
	}
	
	public void finalCleanup(){}

	/**
	 * Handles drop events carrying template data.
	 */
	public void handleCMapDroppedObjectEvt(CMapDroppedObjectEvt cde){
		// Drops that offer neither template flavor are left alone here.
		Transferable transferable=cde._dtde.getTransferable();
		if (transferable.isDataFlavorSupported(TransferableTemplate._templateFlavor) ||
			transferable.isDataFlavorSupported(TransferableTemplate._transferableTemplateFlavor)){
			try {
				Vector tmp = (Vector)transferable.getTransferData(TransferableTemplate._templateFlavor);
				// A drag that carries no element (its proposition is gone from its map) adds nothing.
				if (tmp.isEmpty())
					return;
				SearchResult sr = (SearchResult)
					transferable.getTransferData(TransferableTemplate._templateSRFlavor);
				String rootLabel = sr.getName();
				// Templates of this panel and matching propositions dragged from their panel are
				// added alike.
				
				CMapComponent cmapComp= cde._cmc;
			   ConceptMap cmRef = cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
			   cmapComp.getScaleFactor();
			   int x = cde._dtde.getLocation().x;
			   int y = cde._dtde.getLocation().y;
			   // The drop point is converted into the map's frame before it is used for hit
			   // testing and for the offset, so both agree with entity coordinates.
			   Point locationInGCMReferenceFrame = cmapComp.ComponentToMap(new Point(x, y));

				GraphicalConcept gcRoot = (GraphicalConcept) tmp.elementAt(0);
				ConceptMap rootcmRef = gcRoot.getGraphicalConceptMapRef().getConceptMapRef();
			   NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(rootcmRef);
				// Stays empty when the source map has no namespace table, which leaves every label
				// prefix unchanged.
				Map labelMap = new Hashtable();
				if (nst != null){
					labelMap = NameSpaceTable.combineMappingsToCmap(nst, cmRef);
					// After the source mappings are combined into the target map, the namespace
					// side panel stored on that map under "nssp" is refreshed, if there is one.
					NameSpaceSidePanel nssp = (NameSpaceSidePanel) cmRef.getTrans("nssp");
					if (nssp != null)
						nssp.updateNameSpaceSPTable();
				}
			
				// The offset moves the template root onto the drop point: a drop at (300, 200)
				// with the root at (100, 50) gives (200, 150), and every clone is shifted by that
				// amount.
				int offsetX = locationInGCMReferenceFrame.x - gcRoot.getX();
				int offsetY = locationInGCMReferenceFrame.y - gcRoot.getY();
				int offsetRootLabel = 60;

				// The entity under the drop point picks the case: the map background adds the
				// template as it is, a concept gets replaced by the template root, and anything
				// else adds nothing.
				GraphicalEntity ge = cmapComp.getEntityAt(locationInGCMReferenceFrame);
				if (ge instanceof GraphicalConceptMap){
					addTemplateEntitiesToCmap(tmp, null, cmapComp, offsetX, offsetY, 0,offsetRootLabel,labelMap);
				}
				else if (ge instanceof GraphicalConcept){
					GraphicalConcept gc = (GraphicalConcept) ge;
					gc.getConceptRef();
					addTemplateEntitiesToCmap(tmp, gc, cmapComp, offsetX, offsetY,1,offsetRootLabel,labelMap);
				}
			} catch(IOException e) { e.printStackTrace();}
			  catch(UnsupportedFlavorException e) { e.printStackTrace();}
		}

	} 
	
	/**
	 * Scans the incoming connections first, then the outgoing ones, checking both ends of each
	 * connection, and returns the first linking phrase whose label equals phraseL, or null. gn
	 * must be a GraphicalConcept or the cast fails.
	 */
	public Node getMatchingPhrase(GraphicalNode gn, String phraseL, boolean bIncoming, boolean bOutgoing){
		GraphicalConcept gcNodeBase = (GraphicalConcept)gn;
		if (bIncoming){
			for (Enumeration eC = gcNodeBase.getNodeRef().getIncomingConnectionRefs(); eC.hasMoreElements();){
				Connection c = (Connection)eC.nextElement();
				Node n1 = c.getFirstNodeRef();
				Node n2 = c.getSecondNodeRef();
				if (n1 instanceof LinkingPhrase && n1.getLabel().equals(phraseL))
					return n1;
				if (n2 instanceof LinkingPhrase && n2.getLabel().equals(phraseL))
					return n2;
			}
		}
		
		if (bOutgoing){
			for (Enumeration eC = gcNodeBase.getNodeRef().getOutgoingConnectionRefs(); eC.hasMoreElements();){
				Connection c = (Connection)eC.nextElement();
				Node n1 = c.getFirstNodeRef();
				Node n2 = c.getSecondNodeRef();
				if (n1 instanceof LinkingPhrase && n1.getLabel().equals(phraseL))
					return n1;
				if (n2 instanceof LinkingPhrase && n2.getLabel().equals(phraseL))
					return n2;
			}	
		}
		return null;
	}
	
	/**
	 * Returns a two-element vector, first the graphical form of the matching existing phrase and
	 * then glp, which becomes the merge request; it returns null when gn is null, when no phrase
	 * matches, or when that phrase has no graphical form in gn's container.
	 */
	public Vector getNodesToMerge(GraphicalNode gn, GraphicalLinkingPhrase glp, boolean bIncoming, boolean bOutgoing){
		Vector returnV = null;
		GraphicalConcept gcNodeBase = (GraphicalConcept) gn;
		if (gcNodeBase == null)
			return null;
			
		//We need to figure out if there is a linking phrase with the same label
		//connected to the gcNodeBase
		
		ObjectId gcId = gcNodeBase.getGraphicalContainerId();
		Node phraseNode = getMatchingPhrase(gn, glp.getLinkingPhraseRef().getLabel(), bIncoming, bOutgoing);
		GraphicalEntity gcMergeCandidate = null;

		if (phraseNode == null)
			return null;
		
		try {
			// The existing phrase is looked up in the same graphical container as the root; if it
			// is not found, the error is printed and the result stays null.
			gcMergeCandidate = phraseNode.getGraphicalRepRef(gcId);
		} catch (ItemNotFoundXcp inf){
			inf.printStackTrace();
		}
		
		if (gcMergeCandidate != null){
			returnV = new Vector();
			returnV.add(gcMergeCandidate);
			returnV.add(glp);
		}
		
		return returnV;
	}
	   /**
        * Adds all the entities in "templateEntities" to the given concept map.
        */
   public void addTemplateEntitiesToCmap(Vector templateEntities,
        GraphicalNode baseNode,
        CMapComponent cmc,
        int offsetX, int offsetY, int bNodeDropped, int offsetRootLabel,
        Map labelMap){
        // templateEntities must not be null, and a null labelMap only works when no node label
        // contains a colon after its first character.
        if (cmc == null) throw new NullPointerException("cmc");

        try {
            GraphicalNode gcRoot = null;
            // A single action id groups the replacement and the final add event; each merge gets
            // its own id.
            ObjectId actionId = new ObjectId();
            Hashtable htclonedEntities = new Hashtable();
            Vector clonedEntities = new Vector();
        	int count = 0;
        	boolean bIncoming = false;
        	boolean bOutgoing = false;
            System.out.println("addTemplateEntitiesToCmap::TemplateEntities has " + templateEntities.size() + " elements.");
			//Map namespace prefixes in the template labels to those of the cmap
			for (Enumeration e = templateEntities.elements(); e.hasMoreElements();)
			{
				GraphicalEntity ge = (GraphicalEntity) e.nextElement();
				// The same table is passed to every copy call, so all clones made for one drop
				// share it.
				GraphicalEntity clone = (GraphicalEntity) ge.copyForGUICutCopyPaste(htclonedEntities);
				if (clone instanceof GraphicalNode)
				{
					GraphicalNode gcClone = (GraphicalNode) clone;
					gcClone.setX(gcClone.getX() + offsetX);
					gcClone.setY(gcClone.getY() + offsetY);
					String conceptLabel = gcClone.getNodeLabel();
					// Only a colon after the first character counts as a prefix; with labelMap
					// {"a"→"b"}, "a:Person" becomes "b:Person", while an unmapped prefix keeps the
					// label as it was.
					if (conceptLabel.indexOf(':') > 0){
						String prefix = conceptLabel.substring(0, conceptLabel.indexOf(':'));
						if (labelMap.containsKey(prefix)){
							conceptLabel = (String) labelMap.get(prefix) + ":" + conceptLabel.substring(conceptLabel.indexOf(':') + 1,conceptLabel.length());
						}
						gcClone.getNodeRef().setLabel(conceptLabel);
					}
					
					
					// When dropped on a concept, only the first node clone becomes the root; count
					// then stops this branch from being taken again.
					if (baseNode != null && count == 0){
						
						//we need to see if the node is a simple class or
						//if it's a bignode
						if (gcClone.getNodeRef().isBigNode()){
							gcClone.getNodeRef().getNodeWithinBigNodeRefs();
						}
						
						String restrictedLabel = replaceTemplateLabel(baseNode.getNodeLabel(), conceptLabel);
						gcClone.getNodeRef().setLabel(restrictedLabel);
						count++;
						gcRoot = gcClone;
						// A value starting with "incoming" enables matching on incoming
						// connections, and any value containing "outgoing" enables outgoing ones,
						// so one value can enable both.
						String templateDir = (String) gcClone.get("templateDir");
						if (templateDir != null){
							if (templateDir.startsWith("incoming"))
								bIncoming = true;
							if (templateDir.indexOf("outgoing") >= 0)
								bOutgoing = true;
						}
						//throw event to replace the base node with the template root
						CMapReplaceEntityEvt cmapReplEntEvt= new CMapReplaceEntityEvt();
						cmapReplEntEvt._actionId = actionId;
						cmapReplEntEvt._ge= baseNode;
						cmapReplEntEvt._geNew = gcClone;
						cmapReplEntEvt._cmapComp = cmc;
						_core.postModuleEvt(cmapReplEntEvt);
					} else {
						if (clone instanceof GraphicalLinkingPhrase){
							//Merge with a matching linking phrase already connected to the root
							Vector gcsToMerge = getNodesToMerge(gcRoot, (GraphicalLinkingPhrase) clone, bIncoming, bOutgoing);
							if (gcsToMerge != null){
								CMapMergeNodesEvt mergeEvt2 = new CMapMergeNodesEvt(this);
								mergeEvt2._actionId = new ObjectId();
								mergeEvt2._bRepaintRequested = true;
								mergeEvt2._cmapComp = cmc;
								mergeEvt2._ge = gcClone;
								mergeEvt2._vNodesToMerge = gcsToMerge;
								CMapNodesMergedEvt mergedEvt = new CMapNodesMergedEvt();

								// The merge is posted through a synchronizer that expects one
								// CMapNodesMergedEvt in reply before the loop carries on with the
								// next entity.
								EventSynchronizer mnEvtSync = new EventSynchronizer(_core, this);
								mnEvtSync.addEventToPost(mergeEvt2);
								mnEvtSync.addExpectedReplyEvent(mergedEvt);
								mnEvtSync.setNrExpectedReplies(1);
								mnEvtSync.setTimeout(-1);
								mnEvtSync.go(0L, 17);
								// After each merge, every clone processed later is placed a
								// further 100 units to the right.
								offsetX += 100;
							}
						}
					}
				
					clonedEntities.add(gcClone);
				} else {
					clonedEntities.add(clone);
				}
			}
			
			
			// All clones, the root included, go to the map in one event under the shared action
			// id, after any replacement and merges have been posted.
			CMapAddVectorOfEntitiesEvt cmapaddvofEntEvt = new CMapAddVectorOfEntitiesEvt(this);
			cmapaddvofEntEvt._actionId = actionId;
			cmapaddvofEntEvt._vEntities = clonedEntities;
			cmapaddvofEntEvt._cmapComp = cmc;
			_core.postModuleEvt(cmapaddvofEntEvt);
        }	catch (InvalidParameterXcp ipxcp){
			ipxcp.printStackTrace();
		}	catch (EvtHandlersFailedXcp ehfxcp){
			ehfxcp.printStackTrace();
		}   catch (nlk.exception.InvalidParameterXcp ipxcp2){
				ipxcp2.printStackTrace();
		}	catch (CloneXcp cxcp){
				cxcp.printStackTrace();
		}
   }

   /**
    * Substitutes the text from the first "<" through the first ">" with mergedNodeLabel: "part of
    * <X>" with "Car" gives "part of Car". A label without both markers comes back unchanged.
    */
   private String replaceTemplateLabel(String mergedNodeLabel, String label){
   	String returnS = label;
   	int startIndex = label.indexOf("<");
   	int endIndex = label.indexOf(">");
   	if (startIndex >= 0 && endIndex > 0){
   		returnS = label.substring(0, startIndex) + mergedNodeLabel + label.substring(endIndex + 1);
	}
	return returnS;
   }
	
	public void handleCMapSidePanelEvt(CMapSidePanelEvt evt){
			if (evt instanceof CMapSidePanelCreatedEvt)
				handleCMapSidePanelCreated((CMapSidePanelCreatedEvt) evt);
	}

	public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt evt){
		addComponentToSidePanel(evt.getOwnerCMapWnd());
	}

	protected void addComponentToSidePanel(CMapWnd cmapWnd){
      CMapSidePanel sidePanel= cmapWnd.getSidePanel();

		// A window's side panel gets the template button only once; later creation events for a
		// panel that already has it do nothing.
		if  (sidePanel.getSidePanelButton(BUTTON_TYPE)== null){
			myTemplatelist= new TemplateDNDList(this, cmapWnd.getResourceInfo());

			myTemplatelist.setMinimumSize(new Dimension(250,100));
			myTemplatelist.setPreferredSize(new Dimension(250,100));

			try{
         	sidePanel.addSidePanelButton(
					new ImageIcon(getClass().getResource("images/icons/templateSP.gif")), 
					new ImageIcon(getClass().getResource("images/icons/templateSP.gif")), 
					new ImageIcon(getClass().getResource("images/icons/templateSP.gif")), 
					"Semantic Web Templates", 
					BUTTON_TYPE, 
					myTemplatelist, 
					this, 
					4000);
			// The list is recorded only after its button was added; if the button is rejected as a
			// duplicate, the exception is ignored and the table is left unchanged.
			_panelsControlTable.put(cmapWnd, myTemplatelist);
			} catch(DuplicateElementXcp dex) {}
		}
	}

	/**	The sidePanelButton type associated with this mod. */
	static public String BUTTON_TYPE= "TemplateSidePanel";

	/**
	 * Set by initialize and used by both event registration and every event posted by this module.
	 */
	private Core _core;
	/** The key is the CMapWnd the side panel was created for, and the value is its template list. */
	protected Hashtable _panelsControlTable= new Hashtable();


}
