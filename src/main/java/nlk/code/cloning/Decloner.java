package nlk.code.cloning;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import nlk.autolayout.GraphsFromCmap;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.code.MonitoredTask;
import nlk.code.owlimport.NameSpaceTable;
import nlk.code.owlimport.OWLImportMod;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

public class Decloner extends MonitoredTask
{
  CMapWnd cmwnd;
  GraphicalConceptMap gcmap;
  CMapComponent cmc;
  GraphsFromCmap graphs;

  public class Inner
   {
     Vertex v;
     hvInfo hvi;
     public Inner(Vertex v_, hvInfo hi_) {v = v_; hvi = hi_;}
     public Vertex getVertex() {return v;}
     public hvInfo getHvInfo() {return hvi;}
   }


    // the constructor just passes all the buck to the superclass.
    public Decloner (CMapWnd parentWindow_, String taskName_, String messageString_,
		     boolean isCancelable_, int ticks_, int intervalms_) 
    { super(parentWindow_, taskName_, messageString_, isCancelable_, ticks_, intervalms_);}

    public void doTask ()
    {
	String homeUrl = null;
	File file = null;
	try {
	    // get the cmc in focus and the cmap and graph it
	    cmc = ((CMapWnd) parentWnd).getCMapComponentInFocus();
	    gcmap = cmc.getGraphicalConceptMapRef();
	    ConceptMap cmap = gcmap.getConceptMapRef();

	    this.graphs = new GraphsFromCmap(gcmap, cmc);
	    msg("Here we have the graph from the cmap");
	    msg("Size of graph: " + graphs.getGraph().getNumVertices());
	    
	    decloneGraph();

	    // decloneGraph returns early on cancel and leaves vertices still holding Inner objects, so
	    // no window may be built from that graph.
	    if (isCancelled()) return;
	    // Web origin sets homeUrl and File origin sets file, both read from the same URL key; any
	    // other origin leaves both null.
	    if (cmap.get("Key describing origin of the cmap ontology") != null)
	      {
		if ((cmap.get("Key describing origin of the cmap ontology")).equals("Ontology loaded from the Web"))
		  homeUrl = (String) cmap.get("URL of the original ontology");
		else
		  if ((cmap.get("Key describing origin of the cmap ontology")).equals("Ontology loaded from File"))
		    file = new File((String) cmap.get("URL of the original ontology"));
	      }
	    OWLImportMod.createCodeCMapWindowFromGraph(graphs.getGraph(),   NameSpaceTable.getMappingsFromCmap(gcmap.getConceptMapRef()), this, homeUrl, file);
	} catch (Exception e) {
	    // Any failure is shown in an error dialog over the progress dialog and is also printed.
	    JOptionPane.showMessageDialog(this.getProgressDlg(), e.getMessage(), "Decloner Exception",
					  JOptionPane.ERROR_MESSAGE);
	    e.printStackTrace();
	}
    }


  /**
   * Merges vertices whose normalized labels match into the first one seen. It makes three passes:
   * it wraps each vertex object in Inner, merges the duplicates, then turns every vertex object
   * into a CmapNodeInfo.
   */
  private void decloneGraph()
  {
    Graph g = this.graphs.getGraph();
    Hashtable decloned = new Hashtable();
    msg("Input graph    has " + g.getNumVertices() + " vertices");
    /*
      go over all vertices and change their objects to my inner class holding
      the current object...
    */
    {
      // The hashtable stores Inner, so a later duplicate can reach the vertex it merges into
      // through getVertex.
      Vertex v;
      v = g.getFirstVertex();
      while (v != null) {
        hvInfo hi = (hvInfo) v.getObject();
	Inner i = new Inner(v, hi);
	v.setObject(i);
	v = v.getNextVertex();
      }
    }



    {
      Vertex v;

      v = g.getFirstVertex();
      while (v != null) {
        if (isCancelled()) return;
	hvInfo hi;
        String label;
	Node ni;
	Inner i1, i2;
	Node n1, n2;

	i1 = (Inner) v.getObject();
	hi = i1.getHvInfo();
	ni = (Node) hi.getObject();
	try {
	  // Matching is done on the normalized label, so labels that are equal after normalization are
	  // merged.
	  label = GeneralUtils.normalizeString(ni.getLabel(), true);
	  i2 = (Inner) decloned.get(label);

	  boolean whichFirstNode = label.startsWith("Things\nwhich");

	  // Linking, anonymous and "Things\nwhich" nodes are never put under their label and are
	  // never removed here.
	  if ( i2 == null || v.isLinking() || isAnon(ni) || whichFirstNode )
	  {
		  // no earlier node with this label: remember it under its label,
		  // unless it is a node that must not be merged
		  if ( !(v.isLinking() || isAnon(ni) || whichFirstNode) )
			  decloned.put( label, i1 );
	  }
	  else
	  {
		  Vertex v2;
		  int id1, id2;

		  // n2 is the first node in this hashtable entry
		  n2 = (Node) i2.getHvInfo().getObject();
		  	  
		  // remember the vertex i2 represents
		  v2 = i2.getVertex();
		  
		  // remember ids of both vertices
		  id1 = v2.getId();
		  // id1 is the kept vertex v2, and id2 is v, which is removed once its edges and
		  // properties are moved.
		  id2 = v.getId();

		  // move all incoming edges of v to v2
		  Edge e;
		  for (e = v.getFirstEdgeIn(); e != null; ) {
			  Vertex src = e.getSource();
			  try {
				  // When addEdge throws, that edge is logged and skipped, and the merge goes on.
				  g.addEdge(src.getId(), id1, e.getEdgeObject());
			  } catch (Exception ex) {
				  msg("Warning: incoming edge overlap when decloning for vertex " + label);
			  }
			  e = e.getNextInEdge();
		  }
		  // move all outgoing edges of v to v2
		  for (e = v.getFirstEdgeOut(); e != null; ) {
			  Vertex trg = e.getTarget();
			  try {
				  g.addEdge(id1, trg.getId(), e.getEdgeObject());
			  } catch (Exception ex) {
				  msg("Warning: outgoing edge overlap when decloning for vertex " + label);
			  }
			  e = e.getNextOutEdge();
		  }
		  
		  // copy all properties of v into v2
		  n1 = (Node) i1.getHvInfo().getObject();
		  Enumeration en = n1.getKeys();
		  while (en.hasMoreElements()) {
			  String key = (String) en.nextElement();
			  // Properties of v overwrite any property with the same key already on the kept node.
			  n2.put(key, n1.get(key));
		  }
		  
		  // finally, delete v
		  g.removeVertex(id2);
	  }
	} catch (Exception ex) {ex.printStackTrace();}
	
	v = v.getNextVertex();
      }
    }

    {
      Vertex v;

      // now transform all vertices back into the CmapNodeInfo format...
      ObjectId gcmid = this.gcmap.getId();

      v = g.getFirstVertex();
      while (v != null)
      {
        if (isCancelled()) return;
        Inner i = (Inner) v.getObject();
        hvInfo hi = i.getHvInfo();
        StyleSheet ss = null;
        Node n;
        int x = 0, y = 0;

        n = (Node) hi.getObject();
        try {
          // If this lookup fails, the node keeps a null style sheet and position 0,0.
          GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRef(gcmid);
          ss = gn.getStyleSheet();
          x = gn.getX();
          y = gn.getY();
        } catch (Exception e) {e.printStackTrace();}

        CmapNodeInfo cni = new CmapNodeInfo(n.getLabel(), ss, x, y);
        Enumeration en = n.getKeys();
        while (en.hasMoreElements()) {
          String key = (String) en.nextElement();
          cni.put(key, n.get(key));
        }
	v.setObject(cni);
        v = v.getNextVertex();
      }
    }
    msg("Decloned graph has " + g.getNumVertices() + " vertices");
  }



    /**
     * True only when the "anonymous" property is exactly "TRUE"; a missing value, another value,
     * or an exception gives false.
     */
    protected static boolean isAnon (Node n)
    {
	try {
	    String yesString = (String) n.get("anonymous");
	    if ("TRUE".equals(yesString))
		return true;
	    else
		return false;
	} catch (Exception ignore) {}
	return false;
    }



    protected void msg (String m)
    {System.out.println("Decloner: " + m);}
}
