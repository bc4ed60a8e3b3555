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
import java.awt.dnd.DropTargetDragEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.ResultTableModel;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableTemplate;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;

/**
 * Table of matching propositions. Dragging a row starts a move of that result together with the
 * graphical elements of its proposition in its concept map.
 */
public class PropositionDNDList extends JTable 
  implements DragOverListener, DragSourceListener, DragGestureListener {
	
	/**
	 * Maps a result key (its row's first column) to its SearchResult: the table model's lookup
	 * table of the results shown.
	 */
	private Hashtable _propHt;
	
	public PropositionDNDList(Module m) {
		super();
		_module = m;
		
		setModel(new ResultTableModel(IndexerMod._this._i18n));
		_propHt = ((ResultTableModel) getModel()).getResultsByName();
		
		_dragSource = new DragSource();
		_dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
		
		CMapListener.addDragOverListener(this);
	}

		
	 /**
     * required by DragGestureListener
     */
	
	public void dragGestureRecognized(DragGestureEvent e) {
		
		// The key is the first column of the row under the drag point.
		String key = (String)this.getModel().getValueAt(rowAtPoint(e.getDragOrigin()), 0);
		if (key != null) {
			Vector nodes = getNodesToDrag(key);
			// Nodes may be null when no resource reader was found, and the transferable is still
			// built with it.
			_dragSource.startDrag(e, DragSource.DefaultMoveDrop, new TransferableTemplate((SearchResult)_propHt.get(key),nodes), this);		
		}
	}
	 
	 
	 /**
	  * Returns the matching proposition's graphical elements: its first concept first, then its
	  * other concept, its linking phrase and its connections. Returns null when no reader is
	  * available, and a partial or empty list if reading throws.
	  */
	 private Vector getNodesToDrag(String key) {
		 Vector nodes = new Vector();
		 
		 ResourceSearchResult match = (ResourceSearchResult)_propHt.get(key);
		 
		 ObjectId serverId = new ObjectId(match.getSid());
		 ObjectId projectId = new ObjectId(match.getPid());
		 // Only the resource id is upper-cased before lookup. The server id is built but not used.
		 ObjectId resId = new ObjectId(match.getRid().toUpperCase());

		 try {
			 System.out.println("PropositionDNDList::Reading template...");
			 ResourceReader rr = PrivServer.getPrivServer().getResourceReader(projectId, resId);
			 if (rr == null) {
				 System.out.println("Could not get resource reader for " + projectId + ", " + resId);
				 return null;
			 }
			 else {
				 ConceptMap cm = (ConceptMap)rr.readResource();

				 CMapComponent tmpCMapComponent = new CMapComponent( (GraphicalConceptMap)cm.getSelectedGraphicalRepRef() );
				 GraphicalConcept rootConcept = null;
				 
				 // Only the matching proposition is dragged, its first concept as the root.
				 Vector prop = getProposition(cm, match);
				 Concept crootConcept = prop.isEmpty() ? null : (Concept)prop.firstElement();
				 
				 if (crootConcept == null) {
					  // try to find root graphically
					  crootConcept = findRootConcept(tmpCMapComponent);
				 }
				 // If the map no longer holds the proposition, the root falls back to the topmost
				 // concept, but no element is taken below and the drag carries none.
				 ObjectId rootId = crootConcept.getId();
						 
				 Enumeration gElements = tmpCMapComponent.getGraphicalEntities();
				 while(gElements.hasMoreElements() ) {
					 Object o = gElements.nextElement();
					 if (!prop.contains(((GraphicalEntity)o).getEntityRef()))
						 continue;
					 if (o instanceof GraphicalConcept) {
						 GraphicalConcept conc = (GraphicalConcept)o;
						 if ( ( conc.getConceptRef().getId() ).equals(rootId) )
							 rootConcept = conc;
						 else	nodes.addElement(conc);		// others concepts
					 }
					 else 
						 if( !(o instanceof GraphicalConceptMap) ) 
							 nodes.addElement(o);
				 }
				 
				 // A root that is missing from the graphical elements leaves the list without its
				 // leading root.
				 if ( rootConcept != null )
					 nodes.insertElementAt(rootConcept, 0);			// the root first
				 else 
					 System.out.println("could not find root");
			 }
		 }
		 catch(java.io.IOException e) {
			 e.printStackTrace();
		 }
		 catch(ResioXcp re) {
			 re.printStackTrace();
		 }
		 
		 return nodes;
	 }
	 
	 
	 /**
	  * Returns the proposition of the map that the result was indexed for (its fields "field1",
	  * "field2" and "field3": first concept, linking phrase, last concept), as its first concept,
	  * linking phrase (none where two concepts are joined directly), last concept and connections;
	  * empty when the map no longer holds it.
	  */
	 private Vector getProposition(ConceptMap cm, ResourceSearchResult match) {
		 String[] fields = { match.getIndexedData("field1"), match.getIndexedData("field2"), match.getIndexedData("field3") };
		 for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) {
			 Concept c = (Concept)e.nextElement();
			 for (Enumeration out = c.getOutgoingConnectionRefs(); out.hasMoreElements() && indexed(c).equals(fields[0]);) {
				 Connection k = (Connection)out.nextElement();
				 Node n = k.getSecondNodeRef();
				 if (n instanceof Concept && fields[1].equals("") && indexed(n).equals(fields[2]))
					 return new Vector(Arrays.asList(new Object[] { c, n, k }));
				 if (!(n instanceof LinkingPhrase) || !indexed(n).equals(fields[1]))
					 continue;
				 for (Enumeration out2 = n.getOutgoingConnectionRefs(); out2.hasMoreElements();) {
					 Connection k2 = (Connection)out2.nextElement();
					 if (k2.getSecondNodeRef() instanceof Concept && indexed(k2.getSecondNodeRef()).equals(fields[2]))
						 return new Vector(Arrays.asList(new Object[] { c, n, k2.getSecondNodeRef(), k, k2 }));
				 }
			 }
		 }
		 return new Vector();
	 }

	 /** @return the label as the index holds it, line breaks as spaces */
	 private static String indexed(Node n) {
		 return n.getLabel().replace('\r', ' ').replace('\n', ' ');
	 }

	 /**
	  * Picks the topmost concept, the one with the smallest y. On a tie the first one found wins.
	  * Concepts at y 99999 or more are never picked, and with none picked the call fails on null.
	  */
	 private Concept findRootConcept(CMapComponent tmpCMapComponent) {
		 
		 int xmin = 99999;
		 int ymin = 99999;
		 GraphicalConcept rConcept = null;
		 
		 Enumeration gElements = tmpCMapComponent.getGraphicalEntities();
		 while(gElements.hasMoreElements() ) {
			 GraphicalEntity o = (GraphicalEntity)gElements.nextElement();
			 if (o instanceof GraphicalConcept) {
				 GraphicalConcept conc = (GraphicalConcept)o;
				 if (conc.getY() < ymin) {
					 ymin = conc.getY();
					 rConcept = conc;
				 }
			 }
		 }
		 return rConcept.getConceptRef();
	 }
	 
	/**
	     * @see java.awt.dnd.DragSourceListener#dropActionChanged(DragSourceDragEvent)
	     */
	    public void dropActionChanged(DragSourceDragEvent dsde) {
	    }

	    /**
	     * required by DragSourceListener
	     * @see java.awt.dnd.DragSourceListener#dragDropEnd(DragSourceDropEvent)
	     */
	    public void dragDropEnd(DragSourceDropEvent dnde) {
	    }

	    /**
	     * required by DragSourceListener
	     * @see java.awt.dnd.DragSourceListener#dragEnter(DragSourceDragEvent)
	     */

	    public void dragEnter(DragSourceDragEvent dsde) {
	    }
	    
	    /**
	     * required by DragSourceListener
	     * @see java.awt.dnd.DragSourceListener#dragOver(DragSourceDragEvent)
	     */
	    

	    public void dragOver(DragSourceDragEvent dsde) {
	    }
	

	    

	    public void dragExit(DragSourceEvent e) {
	    }
    
    /**
     * Accepts a drop only when the drag carries the template flavor, and then only as a move.
     */
    public int getDropAction(DropTargetDragEvent dte) {
		  java.util.List list = dte.getCurrentDataFlavorsAsList();
			if (list.contains(TransferableTemplate._transferableTemplateFlavor)){
			    System.out.println("Drop action is Move");
			    return DnDConstants.ACTION_MOVE;
			} else {
			    return DnDConstants.ACTION_NONE;
			}
		}

    private DragSource _dragSource = null;
    private Module _module = null;
 		
	
		
}
