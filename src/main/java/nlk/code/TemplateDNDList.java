/*
 * Shows the names of the templates returned by TemplateMod for "template:x" as a list that can be
 * dragged onto concept maps. When a drag starts, the list looks up the dragged name in _templateHt
 * and reads that template's concept map. It gathers the map's graphical entities, root concept
 * first, and sends them off in a TransferableTemplate. The list also registers itself as a
 * DragOverListener, so map components ask it, through getDropAction, which drop to allow. A drop
 * is refused by edit mode, copied onto a concept, or moved elsewhere.
 */
package nlk.code;

import core.base.Module;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableTemplate;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;

public class TemplateDNDList extends JList 
		implements DragOverListener,
				DragSourceListener, 
				DragGestureListener
{
	private static final long serialVersionUID = -9210731148555352294L;

	//-------------------------------------------------------------------------
	public  TemplateDNDList()
	{		
		// This constructor builds no drag source and registers no listener, so a list made this
		// way never starts a drag.
		_templateHt = new Hashtable();		
	}
	
    //-------------------------------------------------------------------------                
	public TemplateDNDList(Module mod, ResourceInfo resInfo)
	{	    	
		_module = mod;
				
		Vector ver = null;
		
		setModel(new DefaultListModel());
		// Maps each template name to its search result; the key vector supplies the names shown,
		// and those names are later used as keys back into this table.
		_templateHt = TemplateMod.getTemplateMod().getTemplates("template:x");
		ver = TemplateMod.getTemplateMod().getKeyVector(_templateHt);
		setListData(ver);
			
		//Init drag source
		_dragSource = new DragSource();
		// The recognizer calls dragGestureRecognized on this list for copy or move gestures on it.
		_dragSource.createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_COPY_OR_MOVE, this);
		// Registering here lets map components ask getDropAction whether a drop is allowed.
		CMapListener.addDragOverListener(this);	
	}

	//-------------------------------------------------------------------------		
	public void dragGestureRecognized(DragGestureEvent e)
	{				
		// locationToIndex gives the row nearest the drag origin, and that row's name is the key
		// into _templateHt.
		String templateName = (String)this.getModel().
									getElementAt(locationToIndex(e.getDragOrigin()));
		if(templateName != null)
		{
			Vector templateVec = getNodesToDrag(templateName);
			
			try
			{
				SearchResult sr = (SearchResult)_templateHt.get(templateName);
								
				// This list is passed as the DragSourceListener, and all its callbacks are empty.
				_dragSource.startDrag(e, 
						DragSource.DefaultMoveDrop, 
						new TransferableTemplate(sr, templateVec), 
						this);				
			}	
		    catch(InvalidDnDOperationException idoe)
		    {    
		    	idoe.printStackTrace();
		    }
		}
	}
	
    //-------------------------------------------------------------------------        	
	private Vector getNodesToDrag(String templateName)
	{		
		Vector templateVec = new Vector();
		
		ResourceSearchResult rsr = 
			(ResourceSearchResult)_templateHt.get(templateName);
        
	    // The resource id is upper-cased before the lookup, while the server and owner ids are
	    // used as given.
	    ObjectId sid = new ObjectId(rsr.getSid());	    
	    ObjectId pid = new ObjectId(rsr.getPid());
	    ObjectId rid = new ObjectId(rsr.getRid().toUpperCase());		
		ObjectId mySid = PrivServer.getPrivServer().getServerId();						
		
		ResourceReader  resReader;
		
		try
		{   				
			//Read canned search template	
			System.out.println("TemplateDNDList::Reading template...");
			// A template held by another server is read through the indexer with guest
			// credentials; otherwise the local server reads it directly.
			if(!sid.equals(mySid))			
				resReader = IndexerMod.getIndexerMod().
				getResourceReader(sid, pid, rid, "guest", "guest");
			else			
				resReader = PrivServer.getPrivServer().
				getResourceReader(pid, rid);
			
			if (resReader == null) 
			{	
                System.out.println("Could not get resource reader for " + pid +
                                   ", " + rid);
				// Returning null here sends a null entity vector into the TransferableTemplate
				// built by dragGestureRecognized.
				return null;		
            }    		
    		
			ConceptMap cMap = (ConceptMap)resReader.readResource();
			// Wrapping the selected graphical representation lets its entities be walked in one
			// enumeration.
			CMapComponent compCMap = new 
			  CMapComponent((GraphicalConceptMap)cMap.getSelectedGraphicalRepRef());
			GraphicalConcept gcRoot = null;
			
			//Get the root
			Concept rootConcept = cMap.getRootConceptRef();	
			// When the map names no root concept, the top-most concept stands in for it.
			if (rootConcept == null)
				rootConcept = findRootConcept(compCMap);
			ObjectId idRoot = rootConcept.getId();
			
			// Concepts other than the root are added in enumeration order, and so are other
			// entities; the graphical concept map itself is skipped.
			for(Enumeration e = compCMap.getGraphicalEntities(); 
							e.hasMoreElements();) 
			{
				Object go = e.nextElement(); 
				if(go instanceof GraphicalConcept) 
				{
					GraphicalConcept gc = (GraphicalConcept)go;
					if(gc.getConceptRef().getId().equals(idRoot))			
					{
						//root is added to front of vector below
						gcRoot = gc;
					}
					else						
						templateVec.addElement(gc);
				}				
				else if (!(go instanceof GraphicalConceptMap)) 				
					templateVec.addElement(go);
				//don't add graphical concept map		
			}
			
			//now set root type and add to front
			if(gcRoot != null)
			{		
				// Putting the root at index 0 lets a receiver find it without searching.
				templateVec.insertElementAt(gcRoot, 0);
				
				// The tag records the root's link directions. With both kinds it becomes "incoming
				// outgoing", with only incoming links "incoming ", with only outgoing ones
				// "outgoing", and with none "".
				String stTemplateDir = "";
				if (gcRoot.getConceptRef().hasIncomingConnections())
				{
					stTemplateDir = "incoming ";
				}
				if (gcRoot.getConceptRef().hasOutgoingConnections())
				{
					stTemplateDir += "outgoing";
				}
				gcRoot.put("templateDir", stTemplateDir);				
			}	
			else
			{
				System.out.println("could not find root");
			}
		} 
		catch(IOException ioe) 
		{
			// After an I/O or resource error the vector is still returned, holding whatever was
			// gathered before the failure.
			ioe.printStackTrace();
		}
		catch(ResioXcp resioXcp) 
		{
			resioXcp.printStackTrace();
		}
		
		return templateVec;		
	}
	
    // Find the root by searching for top-most GraphicalConcept in map.
    //-------------------------------------------------------------------------       
	private Concept findRootConcept(CMapComponent cmap)
	{
		GraphicalConcept rootGc = null;
		// The concept with the smallest y wins. Because the test is strict, the first one
		// enumerated wins a tie, and a concept with y of 99999 or more is never chosen.
		int topY = 99999;
		for(Enumeration e = cmap.getGraphicalEntities(); 
				e.hasMoreElements();)
		{
			GraphicalEntity entity = (GraphicalEntity)e.nextElement();
			if(entity instanceof GraphicalConcept)
			{
				GraphicalConcept gc = (GraphicalConcept)entity;
				int gcy = gc.getY();
				if(gcy < topY) 
				{
					topY = gcy;
					rootGc = gc;
				}
			}
		}
		return rootGc.getConceptRef();
	}

    // DragOverListener methods
    //-------------------------------------------------------------------------   
	public int getDropAction(DropTargetDragEvent dtde)
	{
		// The cursor position is turned into map coordinates so the entity under it can be found.
		DropTarget dt = (DropTarget)dtde.getSource();		
		CMapComponent cmc = (CMapComponent)dt.getComponent();		
		return getDropAction(cmc, 
							cmc.getEntityAt(cmc.ComponentToMap(dtde.getLocation())),
							dtde.getCurrentDataFlavorsAsList(),
							dtde.getSourceActions());
	}
	
    //-------------------------------------------------------------------------       
	public int getDropAction(CMapComponent cmc,
							GraphicalEntity ge,
							List flavors,
							int    sourceActions)
	{
		// Allow drops if in proper edit mode
		if ((cmc.getEditMode() != 0) &&
			(cmc.getEditMode() != 4) &&
			((cmc.getEditMode() != 3)
			 || (cmc.getEditModeModuleList().contains(getName())) == false))			 	
		{		
			// Drops are allowed only in edit modes 0 and 4, or in mode 3 when this list's name
			// appears in the component's edit-mode module list.
			return DnDConstants.ACTION_NONE;
		}
		
		// A template dropped on a concept is a copy, and anywhere else, including empty space, it
		// is a move.
		if (flavors.contains(TransferableTemplate._transferableTemplateFlavor)) 
		{		
			if(ge instanceof GraphicalConcept) 
			{
				return DnDConstants.ACTION_COPY;
			} 
			else 
			{
				return DnDConstants.ACTION_MOVE;
			} 			
		}	
		return DnDConstants.ACTION_NONE;
	}
	
    // DragSourceListener methods
    //-------------------------------------------------------------------------       
	public void dragDropEnd(DragSourceDropEvent dsde)
	{
	}
	
    //-------------------------------------------------------------------------       
    public void dragEnter(DragSourceDragEvent dsde)
	{
	}
							  
    //-------------------------------------------------------------------------       
	public void dragOver(DragSourceDragEvent dsde)
	{
	}
	
    //-------------------------------------------------------------------------       	
	public void dragExit(DragSourceEvent dsde)
	{
	}
	
    //-------------------------------------------------------------------------       	
	public void dropActionChanged(DragSourceDragEvent dsde)
	{
	}
	
	// Member data
    //-------------------------------------------------------------------------       
	protected Module _module = null;
	/**
	 * Shared with the drag code, which casts each value to a search result when it builds a drag.
	 */
	public    Hashtable _templateHt;
	/**
	 * This stays null unless the two-argument constructor runs.
	 */
	protected DragSource _dragSource = null;
}
