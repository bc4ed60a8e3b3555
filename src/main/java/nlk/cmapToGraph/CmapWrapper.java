package nlk.cmapToGraph;

import core.base.Core;
import core.base.Module;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.util.CMapComponent;

/**
 * Builds a ConceptMap and GraphicalConceptMap from a Graph and
 * provides mapping between the cmap components and the
 * Vertexes/Edges they were created from.
 * <P>
 * The values for X, Y, and StyleSheet are copied once when the
 * wrapper is created and need to be kept in sync manually.
 */
public class CmapWrapper
{
   Graph _g;
   Core _core;
   Module _mod;

   // Return values
   ConceptMap _cmap;
   GraphicalConceptMap _gcmap;
   CMapComponent _cmapComp;

   // Used for translation of vertices to nodes (and vice versa).
   Hashtable _vertexToNode, _nodeToVertex; 
   Hashtable _edgeToGConnection, _gconnectionToEdge;

   Hashtable _bigNodeInfos;
   Hashtable _allNodeInfos;

   /**
    * Combine a Graph and reference objects, a structure that links together
    * raw data with pointers to key processing resources.
    */
   public CmapWrapper (Graph g, Core core, Module mod)
   {
      if (g == null) { throw new IllegalArgumentException("Null graph"); }

      if (core == null)
      {
         throw new IllegalArgumentException("Null core object"); 
      }

      if (mod == null)
      {
         throw new IllegalArgumentException("Null mod object"); 
      }

      _mod = mod;
      _core = core;
      _g = g;
      _vertexToNode = new Hashtable();
      _nodeToVertex = new Hashtable();

      _edgeToGConnection = new Hashtable();
      _gconnectionToEdge = new Hashtable();

      _bigNodeInfos = new Hashtable();
      _allNodeInfos = new Hashtable();

      _cmap = new ConceptMap();
      _gcmap = new GraphicalConceptMap(_cmap);
      try
      { 
         // Any failure to set the 500 by 500 canvas is silently ignored, and building the map
         // continues.
         _gcmap.setCanvasHeight(500);
         _gcmap.setCanvasWidth(500); 
      }
      catch (Exception e) { }
      
      // Fetched once so the big node pass below can look up each node's graphical view in this
      // map.
      ObjectId gcmapId = _gcmap.getId(); // For adding BigNode components

      // Create a concept or linking phrase for every vertex in the graph

      Vertex v;
      CmapNodeInfo inf;

      // First pass: every vertex becomes a concept or linking phrase, so that every edge's
      // endpoints already have nodes before the second pass looks them up.
      for (v = _g.getFirstVertex(); v != null; v = v.getNextVertex())
      {
         Object data = v.getObject();
         String label = null;
         StyleSheet ss = null;
         Node node = null;
         inf = null;

         if (data instanceof CmapNodeInfo)
         {
            inf = (CmapNodeInfo) data;
            label = inf.getLabel();
            ss = inf.getStyleSheet();
         }
         else // Just a label string
         {
            // A vertex with no data is labelled with its id, and any other non-CmapNodeInfo object
            // by its toString.
            label = data == null ? ("" + v.getId()) : data.toString();
         }

         try
         {
            GraphicalNode gn = null;

            if (v.isLinking())
            {
               GraphicalLinkingPhrase glp =
                     addLinkingPhraseToGCmap(_gcmap, label);

               // Checking ss for null only matters for plain-label vertices, because
               // CmapNodeInfo.getStyleSheet never returns null.
               if (ss != null)
               {
                  glp.setStyleSheet(ss);
               }

               gn = glp;

               _vertexToNode.put(v, glp.getLinkingPhraseRef());
               _nodeToVertex.put(glp.getLinkingPhraseRef(), v);
            }
            else
            {
               GraphicalConcept gc = addConceptToGCmap(_gcmap, label);

               if (ss != null)
               {
                  gc.setStyleSheet(ss);
               }

               gn = gc;

               _vertexToNode.put(v, gc.getConceptRef());
               _nodeToVertex.put(gc.getConceptRef(), v);
            }

            node = gn.getNodeRef();
            // Copy the bag entries and position onto the node
            if (inf != null)
            {
               Node n = gn.getNodeRef();
               Enumeration e = inf.getBagKeys();

               while (e.hasMoreElements())
               {
                  Object key = e.nextElement();
                  // Bag keys and values are both stored as strings, so a null value in the bag
                  // throws here and is caught below.
                  n.put(key.toString(), inf.get(key).toString());
               }

               gn.setX(inf.getX());
               gn.setY(inf.getY());

               // Recorded for every info so the big node pass can find the node built for each
               // contained info.
               _allNodeInfos.put(inf, node);
               if (inf.isBigNode()) // Save up stuff to be converted
               {
                  _bigNodeInfos.put(inf, node);
               }
            }
         }
         catch (Exception exc)
         {
            msg("Xcp adding node for Vertex " + v.getId() + ", label=" 
                     + label);
            exc.printStackTrace();
         }
      } // eof all vertexes loop

      // Create a connection for every edge

      for (v = _g.getFirstVertex(); v != null; v = v.getNextVertex())
      {
         // Null if this vertex failed in the first pass; addConnectionToGCmap then rejects the
         // null and the edge is logged and skipped.
         Node from = (Node) _vertexToNode.get(v);

         for (Edge e = v.getFirstEdgeOut(); e != null; 
                                     e = e.getNextOutEdge())
         {
            Object data = e.getEdgeObject();
            StyleSheet ss = null;
            Vertex to = null;

            // Edges whose object is not a CmapConnInfo get a connection with no style sheet set.
            if (data instanceof CmapConnInfo)
            {
               ss = ((CmapConnInfo) data).getStyleSheet();
            }

            to = e.getTarget();
            Node toNode = (Node) _vertexToNode.get(to);

            try
            {
               GraphicalConnection gconn =
                     addConnectionToGCmap(_gcmap, from, toNode);
   
               if (ss != null)
               {
                  gconn.setStyleSheet(ss);
               }

               _edgeToGConnection.put(e, gconn);
               _gconnectionToEdge.put(gconn, e);
            }
            catch (Exception ex)
            {
               msg("Could not add Connection between " + v.getObject() 
                     + " and " + to.getObject());
               ex.printStackTrace();
            }
         }
      }

      // Now to convert the bignodes: add their contained nodes
      // and mark them as expanded.

      Enumeration e = _bigNodeInfos.keys();
      while (e.hasMoreElements())
      {
         Object key = e.nextElement();
         inf = (CmapNodeInfo) key;
         Node bigNode = (Node) _bigNodeInfos.get(inf);
         Vector containedNodes = inf.getVContainedNodes();

         if (containedNodes == null)
         {
            continue;
         }

         for (int i=0; i<containedNodes.size(); ++i)
         {
            try
            {
               CmapNodeInfo containedInf = 
                     (CmapNodeInfo) containedNodes.elementAt(i);

               Node insideNode = (Node) _allNodeInfos.get(containedInf);

               // Contained infos that were never attached to a vertex have no node and are
               // skipped.
               if (insideNode != null)
               {
                  bigNode.addNodeToBigNode(insideNode);
               }
            }
            catch (Exception ex) { } //no-op
         }
               // Set the expandedStatus
         try
         {
            GraphicalNode gn =
                  (GraphicalNode) bigNode.getGraphicalRepRef(gcmapId);
            gn.setExpandedStatus(true);
         }
         catch (Exception ex)
         {
            msg("Could not set big node's expanded status to true: ");
            ex.printStackTrace();
         }
      }
   }
      

   /**
    * A constructor helper method: creates a GraphicalConcept and a Concept.
    * It sets the conceptMapRef of the gconcept and adds the concept to
    * the cmap's concepts Vector.
    */
   public static GraphicalConcept addConceptToGCmap(GraphicalConceptMap gcmap,
      String label)
      throws Exception
   {
      if (gcmap == null || label == null)
      {
         throw new IllegalArgumentException("Null parameter(s)");
      }

      ConceptMap cmap = gcmap.getConceptMapRef();
      Concept c = new Concept(label);
      GraphicalConcept gc = new GraphicalConcept(c);
      // The concept is added to the map before its graphical view is linked, then registered under
      // the graphical map so getGraphicalRepRef finds it later.
      cmap.addConceptRef(c);
      gc.setGraphicalConceptMapRef(gcmap);
      c.addGraphicalRepRef(gcmap, gc);

      return gc;
   }

   /**
    * A constructor helper method: creates a GraphicalLinkingPhrase and a
    * LinkingPhrase. It sets the conceptMapRef of the glp and adds the
    * linking phrase to the cmap.
    */
   public static GraphicalLinkingPhrase addLinkingPhraseToGCmap(
                                          GraphicalConceptMap gcmap,
      String label)
      throws Exception
   {
      if (gcmap == null || label == null)
      {
         throw new IllegalArgumentException("Null parameter(s)");
      }

      ConceptMap cmap = gcmap.getConceptMapRef();

      if (cmap == null)
      {
         throw new IllegalStateException(
                           "Null cmap in the GraphicalConceptMap");
      }

      LinkingPhrase p = new LinkingPhrase(label);
      cmap.addLinkingPhraseRef(p);

      GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(p);
      glp.setGraphicalConceptMapRef(gcmap);
      p.addGraphicalRepRef(gcmap, glp);
 
      return glp;
   }

   /**
    * Creates a Connection from node1 to node2 and its GraphicalConnection
    * in the given GraphicalConceptMap. Both nodes must already have
    * graphical representations in the GraphicalConceptMap.
    */
   public static GraphicalConnection addConnectionToGCmap(
      GraphicalConceptMap gcmap,
      Node node1,
      Node node2)
      throws Exception
   {
      if (gcmap == null || node1 == null || node2 == null)
      {
         throw new IllegalArgumentException("Null parameter(s)");
      }

      ConceptMap cmap = gcmap.getConceptMapRef();

      if (cmap == null)
      {
         throw new IllegalStateException(
                           "Null cmap in the GraphicalConceptMap");
      }

      GraphicalNode gn1 = (GraphicalNode) 
                              node1.getGraphicalRepRef(gcmap.getId());
      GraphicalNode gn2 = (GraphicalNode) 
                              node2.getGraphicalRepRef(gcmap.getId());

      // Both endpoints must already be in this graphical map, or the connection would have nothing
      // to be drawn between.
      if (gn1 == null || gn2 == null)
      {
         throw new IllegalStateException(
            "Graphical node(s) not found in GraphicalConceptMap");
      }

      Connection conn = new Connection(node1, node2);
      // The connection is recorded on both nodes and in the map, so the removal methods below can
      // undo it from either end.
      node1.addOutgoingConnectionRef(conn);
      node2.addIncomingConnectionRef(conn);

      GraphicalConnection gconn = new GraphicalConnection(conn);
      conn.addGraphicalRepRef(gcmap, gconn);

      gconn.setFirstGraphicalNodeRef(gn1);
      gconn.setSecondGraphicalNodeRef(gn2);

      cmap.addConnectionRef(conn);

      return gconn;
   }

   /**
    * Removes a node from a GraphicalConceptMap, its parent CMap object,
    * and the connections attached to it.
    * @param n Must be a part of the GraphicalConceptMap.
    */
   public static Object removeNodeFromGCmap(
      GraphicalConceptMap gcmap,
      Node n)
      throws Exception
   {
      ObjectId gcmapId = gcmap.getId();
      ConceptMap cmap = gcmap.getConceptMapRef();

      // Connections go first while the node is still in the map, so no connection is left pointing
      // at a removed node.
      removeInConnections(n, cmap, gcmap);
      removeOutConnections(n, cmap, gcmap);

      if (n instanceof LinkingPhrase)
      {
         cmap.removeLinkingPhrase(n.getId());
      }
      else if (n instanceof Concept)
      {
         cmap.removeConcept(n.getId());
      }

      // Throws NullPointerException if the node has no view in this graphical map.
      return gcmap.remove(n.getGraphicalRepRef(gcmapId).getId());
   }

   /**
    * Removes a Connection from the GraphicalConceptMap. The Nodes
    * it refers to are updated as well.
    */
   public static void removeConnectionFromGCmap(
      GraphicalConceptMap gcmap,
      Connection conn)
      throws Exception
   {
      ObjectId gcmapId = gcmap.getId();
      ObjectId connId = conn.getId();

      // Both end nodes drop the connection before the map does, keeping node and map connection
      // lists in step.
      conn.getFirstNodeRef().removeOutgoingConnection(connId);
      conn.getSecondNodeRef().removeIncomingConnection(connId);

      gcmap.getConceptMapRef().removeConnection(connId);
      gcmap.remove(((GraphicalConnection) 
               conn.getGraphicalRepRef(gcmapId)).getId());
   }

   private static void removeInConnections(Node node, ConceptMap cmap,
      GraphicalConceptMap gcmap)
      throws Exception
   {
      ObjectId gcmapId = gcmap.getId();
      Enumeration e = node.getIncomingConnectionRefs();

      while (e.hasMoreElements())
      {
         Connection c = (Connection) e.nextElement();
         GraphicalConnection gconn = 
               (GraphicalConnection) c.getGraphicalRepRef(gcmapId);

         // Each connection is removed from both ends, the concept map and the graphical map, the
         // same four places addConnectionToGCmap put it.
         node.removeIncomingConnection(c.getId());
         c.getFirstNodeRef().removeOutgoingConnection(c.getId());

         cmap.removeConnection(c.getId());
         gcmap.remove(gconn.getId());
      }
   }

   private static void removeOutConnections(Node node, ConceptMap cmap,
      GraphicalConceptMap gcmap)
      throws Exception
   {
      ObjectId gcmapId = gcmap.getId();
      Enumeration e = node.getOutgoingConnectionRefs();

      while (e.hasMoreElements())
      {
         Connection c = (Connection) e.nextElement();
         GraphicalConnection gconn = 
               (GraphicalConnection) c.getGraphicalRepRef(gcmapId);

         node.removeOutgoingConnection(c.getId());
         c.getSecondNodeRef().removeIncomingConnection(c.getId());

         cmap.removeConnection(c.getId());
         gcmap.remove(gconn.getId());
      }
   }


   /**
    * Return the Node associated with v, or null if not found.
    */
   public Node getNodeForVertex(Vertex v)
   {
      if (v == null)
      {
         throw new IllegalArgumentException("Null vertex");
      }

      return (Node) _vertexToNode.get(v);
   }

   /**
    * @param node Must be associated with a vertex object.
    */
   public Vertex getVertexForNode(Node node)
   {
      if (node == null)
      {
         throw new IllegalArgumentException("Null node");
      }

      return (Vertex) _nodeToVertex.get(node);
   }

   /**
    * Returns the GConn associated with the Edge, or null.
    * It is perfectly acceptable to have edges that don't
    * have visual representations.
    */
   public GraphicalConnection getGConnectionForEdge(Edge e)
   {
      if (e == null)
      {
         throw new IllegalArgumentException("Null Edge");
      }

      return (GraphicalConnection) _edgeToGConnection.get(e);
   }

   /**
    * Returns the Edge associated with a GraphicalConnection, or null.
    */
   public Edge getEdgeForGConnection(GraphicalConnection gc)
   {
      if (gc == null)
      {
         throw new IllegalArgumentException("Null GraphicalConnection");
      }

      return (Edge) _gconnectionToEdge.get(gc);
   }

   public ConceptMap getCmap() { return _cmap; }
   /**
    * Never assigned in this class, so this always returns null.
    */
   public CMapComponent getCMapComponent() { return _cmapComp; }
   public Graph getGraph() { return _g; }


   protected static void msg(String pMsg) 
   {
      System.out.println("nlk.cmapToGraph.CmapWrapper: " + pMsg);
   }
}
