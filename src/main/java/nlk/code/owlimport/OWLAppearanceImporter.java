package nlk.code.owlimport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Node;
import nlk.xml.CXLImporter;

/**
 * A simple importer for extracting appearance information from CXL
 * maps.
 * 
 * It reads nodes and connections, but only looks at geometry.
 */
public class OWLAppearanceImporter extends CXLImporter
{
  /**
   * Creates an OWLAppearanceImporter to read the given stream which is
   * an InputStream containing XML data in CXL format.
   * @param in - the stream to read the data from
   */
  public OWLAppearanceImporter(InputStream in)
  {
    super(in);
  }

  /**
   * Records the label of a concept under its id.
   * @param nodeId - the Id of this node
   * @param nodeLabel - the label of this node
   */
  @Override
  public void addConcept(String nodeId, String timestamp, String nodeLabel, String cmapId, String bgColor, String textColor)
  {
    _nodes.put(nodeId, nodeLabel);
  }

  /**
   * Records the label of a linking phrase under its id.
   * @param nodeId - the Id of this node
   * @param nodeLabel - the label of this node
   */
  @Override
  public void addLinkingPhrase(String nodeId, String timestamp, String nodeLabel, String cmapId, String bgColor, String textColor)
  {
    _nodes.put(nodeId, nodeLabel);
  }

  /**
   * Records the location of a concept as "x,y" under its id.
   * @param nodeId - the Id of the node
   * @param x - the x location of the node
   * @param y - the y location of the node
   */
  public void addConceptAppearance (String nodeId, String x, String y, String widthRef, String heightRef,
                                    String width, String height, String lineWidth, String round,
                                    String bgAlpha, String bgColor, String bgc1, String bgc2,
                                    String fgColor, String borderColor, String serif, String boldStyle,
                                    String italicsStyle, String font, String textSize, String strike, String underline)
  {
    // Only position is kept, stored as the string "x,y". Size, colour and font are ignored.
    _appearances.put(nodeId, x + "," + y);
  }

  /**
   * Records the location of a linking phrase as "x,y" under its id.
   * @param nodeId - the Id of the node
   * @param x - the x location of the node
   * @param y - the y location of the node
   */
  public void addLinkingPhraseAppearance (String nodeId, String x, String y, String widthRef, String heightRef,
                                          String width, String height, String lineWidth, String round,
                                          String bgAlpha, String bgColor, String bgc1, String bgc2,
                                          String fgColor, String borderColor, String serif, String boldStyle,
                                          String italicsStyle, String font, String textSize, String strike, String underline)
  {
    _appearances.put(nodeId, x + "," + y);
  }


  /**
   * Records that the nodes fromId and toId are connected, in both directions.
   * @param connectionId - the ID of this connection
   * @param timestamp - a timestamp recording when this connection was added to the map
   * @param fromId - the ID of the source of the connection
   * @param toId - the ID of the destination of the connection
   */
  @Override
  public void addConnection(String connectionId, String timestamp, String fromId, String toId, String direction)
  {
    // Connections are stored in both directions so neighbour lookups need not care about link
    // direction.
    HashSet cons = (HashSet)_connections.get(fromId);

    if (cons == null)
    {
      cons = new HashSet();
      _connections.put(fromId, cons);
    }

    cons.add(toId);
    cons = (HashSet)_connections.get(toId);

    if (cons == null)
    {
      cons = new HashSet();
      _connections.put(toId, cons);
    }

    cons.add(fromId);
  }

  /**
   * Groups source node ids under a key made of the node's label and the set of its neighbours'
   * labels. Vector equality compares contents, so nodes with identical surroundings share one key.
   * Nodes with no connections are left out.
   */
  public Hashtable getNodeTable()
  {
    Hashtable nodeTable = new Hashtable();
    for (Iterator i = _nodes.keySet().iterator(); i.hasNext(); )
    {
      String id = (String)i.next();
      HashSet cons = (HashSet)_connections.get(id);
      if (cons == null) continue;
      HashSet neighborLabels = new HashSet();
      for (Iterator j = cons.iterator(); j.hasNext(); )
      {
        String neighborId = (String)j.next();
          neighborLabels.add(_nodes.get(neighborId));
      }
      Vector key = new Vector();
      key.addElement(_nodes.get(id));
      key.addElement(neighborLabels);
      Vector ids = (Vector)nodeTable.get(key);
      if (ids == null)
      {
        ids = new Vector();
        nodeTable.put(key, ids);
      }
      ids.addElement(id);
    }
    return nodeTable;
  }

  /**
   * For the given ConceptMap, returns a table that maps the IDs of the
   * nodes in the ConceptMap to appearance information.
   *
   * @param cmap a ConceptMap whose node IDs should be mapped
   */
  public Hashtable getNodeAppearanceTable(ConceptMap cmap)
  {
    Hashtable appearanceTable = new Hashtable();
    Hashtable nodeTable = getNodeTable();
    // Linking phrases are matched the same way as concepts.
    ArrayList nodes = Collections.list(cmap.getConceptRefs());
    nodes.addAll(Collections.list(cmap.getLinkingPhraseRefs()));
    for (Iterator i = nodes.iterator(); i.hasNext(); )
    {
      Node node = (Node)i.next();
      ArrayList conns = Collections.list(node.getOutgoingConnectionRefs());
      int outgoing = conns.size();
      conns.addAll(Collections.list(node.getIncomingConnectionRefs()));
      HashSet neighborLabels = new HashSet();
      int numNode = 0;
      for (Iterator j = conns.iterator(); j.hasNext(); ++numNode)
      {
        Connection con = (Connection)j.next();
        Node other;
        // The first 'outgoing' entries in conns come from the outgoing list, so their neighbour is
        // the second node. The rest are incoming, so their neighbour is the first node.
        if (numNode < outgoing)
        {
          other = con.getSecondNodeRef();
        }
        else
        {
            other = con.getFirstNodeRef();
        }
        neighborLabels.add(other.getLabel());
      }
      Vector key = new Vector();
      key.addElement(node.getLabel());
      key.addElement(neighborLabels);
      Vector ids = (Vector)nodeTable.get(key);
      // A node with no matching label and neighbourhood gets no appearance.
      if (ids == null) continue;
      String id = null;
      if (ids.size() == 1)
      {
        id = (String)ids.firstElement();
      }
      else
      {
        id = matchOriginalNodeId(node, ids);
        // A matched id is removed so that a later duplicate node with the same key cannot claim it
        // again.
        if (id != null) ids.remove(id);
      }
      if (id == null) continue;
      String appearance = (String)_appearances.get(id);
      if (appearance != null)
      {
        appearanceTable.put(node.getId(), appearance);
      }
      else
      {
          System.err.println("no appearance found for node " + ids.firstElement());
      }
    }
    return appearanceTable;
  }

  /**
   * Tries to find the actual ID of the originating OWL node for duplicate
   * nodes by looking at their surroundings.
   *
   */
  private String matchOriginalNodeId(Node node, Vector ids)
  {
    // A copy is made so that removing candidates here does not change the caller's vector.
    Vector chosenIds = new Vector(ids);
    HashSet visited2 = new HashSet();
    HashSet matchingNodes = new HashSet();
    matchingNodes.add(node);
    Hashtable matchingNodeMap = new Hashtable();
    for (Iterator i = ids.iterator(); i.hasNext(); )
    {
      String id = (String)i.next();
      Vector v = new Vector();
      HashSet nodes = new HashSet();
      nodes.add(id);
      v.addElement(nodes);
      v.addElement(new HashSet());
      matchingNodeMap.put(id, v);
    }
    while (chosenIds.size() > 1)
    {
      HashSet nextNodes = new HashSet();
      for (Iterator i = matchingNodes.iterator(); i.hasNext(); )
      {
        Node node2 = (Node)i.next();
        nextNodes.addAll(getUnvisitedNeighbors(node2, visited2));
      }
      HashSet nextNodeLabels = getNodeNames(nextNodes);
      for (Iterator i = chosenIds.iterator(); i.hasNext(); )
      {
        String id = (String)i.next();
        Vector v = (Vector)matchingNodeMap.get(id);
        HashSet ids2 = (HashSet)v.elementAt(0);
        HashSet visited = (HashSet)v.elementAt(1);
        HashSet nextIds2 = new HashSet();
        for (Iterator j = ids2.iterator(); j.hasNext(); )
        {
          String id2 = (String)j.next();
            nextIds2.addAll(getUnvisitedNeighbors(id2, visited));
        }
        HashSet nextNames2 = getOriginalNodeNames(nextIds2);
        if (!nextNodeLabels.equals(nextNames2))
        {
          i.remove();
          // The loop stops as soon as a single candidate is left. Comparing further rings could
          // remove it too.
          if (chosenIds.size() == 1) break;
        }
        else
        {
          ids2.clear();
          ids2.addAll(nextIds2);
        }
      }
      matchingNodes.clear();
      matchingNodes.addAll(nextNodes);
      if (matchingNodes.isEmpty()) break;
    }
    return (String)chosenIds.firstElement();
  }

  /**
   * Returns all neighbors of a given node that have not yet been visited.
   *
   * @param node a CmapTools node in a map
   * @param visitedIds a set of IDs of nodes that have been visited already
   * @return a set of Nodes that are connected to the given node but have not yet been visited
   */
  private HashSet getUnvisitedNeighbors(Node node, HashSet visitedIds)
  {
    // Neighbours are marked visited as they are found, so a node reached by two paths appears in
    // only one ring.
    visitedIds.add(node.getId());
    HashSet unvisitedNeighbors = new HashSet();
    for (Enumeration i = node.getOutgoingConnectionRefs(); i.hasMoreElements(); )
    {
      Connection con = (Connection)i.nextElement();
      Node neighbor = con.getSecondNodeRef();
      if (!visitedIds.contains(neighbor.getId()))
      {
        unvisitedNeighbors.add(neighbor);
        visitedIds.add(neighbor.getId());
      }
    }
    for (Enumeration i = node.getIncomingConnectionRefs(); i.hasMoreElements(); )
    {
      Connection con = (Connection)i.nextElement();
      Node neighbor = con.getFirstNodeRef();
      if (!visitedIds.contains(neighbor.getId()))
      {
        unvisitedNeighbors.add(neighbor);
        visitedIds.add(neighbor.getId());
      }
    }
    return unvisitedNeighbors;
  }

  /**
   * Returns all neighbor ids of a given node that have not yet been visited.
   *
   * @param nodeId a CmapTools node Id in a map
   * @param visitedIds a set of IDs of nodes that have been visited already
   * @return a set of Node IDs that are connected to the node id but have not yet been visited
   */
  private HashSet getUnvisitedNeighbors(String nodeId, HashSet visitedIds)
  {
    visitedIds.add(nodeId);
    // The neighbour set is copied so that removing visited ids does not alter _connections.
    HashSet neighborIds = new HashSet((HashSet)_connections.get(nodeId));
    for (Iterator i = neighborIds.iterator(); i.hasNext(); )
    {
      String neighborId = (String)i.next();
      if (visitedIds.contains(neighborId))
      {
        i.remove();
      }
      else
      {
        visitedIds.add(neighborId);
      }
    }
    return neighborIds;
  }

  /**
   * Returns a set of the labels of the given nodes.
   *
   * @param nodes a set of CmapTools nodes
   * @return a set of Strings that represent the labels of the given nodes
   */
  private HashSet getNodeNames(HashSet nodes)
  {
    HashSet nodeLabels = new HashSet(nodes.size());
    for (Iterator i = nodes.iterator(); i.hasNext(); )
    {
      Node node = (Node)i.next();
      nodeLabels.add(node.getLabel());
    }
    return nodeLabels;
  }

  /**
   * Returns a set of the labels of the nodes represented by the given IDs.
   *
   * @param ids a set of CmapTools node IDs
   * @return a set of Strings that represent the labels of the given nodes
   */
  private HashSet getOriginalNodeNames(HashSet ids)
  {
    HashSet nodeLabels = new HashSet(ids.size());
    for (Iterator i = ids.iterator(); i.hasNext(); )
    {
      String id = (String)i.next();
      nodeLabels.add(_nodes.get(id));
    }
    return nodeLabels;
  }

  /**
   * Maps (possibly duplicated) node ids to node labels.
   */
  public Hashtable _nodes = new Hashtable();

  /**
   * Maps node ids to ids of other nodes ids they are connected to via links.
   */
  public Hashtable _connections = new Hashtable();

  /**
   * Maps (possibly duplicated) node ids to map geometry.
   */
  public Hashtable _appearances = new Hashtable();

}
