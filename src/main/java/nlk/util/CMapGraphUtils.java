package nlk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;

/** 
  * Wrapper class for miscellaneous operations specifically involving
  * the graph data structure of {@link nlk.base.ConceptMap}. <br>
  *
  * Examples: <ul>
  * <li> finds the topmost concepts in a graph</li> 
  * </ul>
  * 
  * @see nlk.base.ConceptMap
  * @see nlk.base.Concept
  */
public class CMapGraphUtils {

//===========================================================================
// constructors
//===========================================================================

  private CMapGraphUtils() {
  }

//===========================================================================
// methods
//===========================================================================

  /**
    * Analyzes the graph structure of a cmap and tries to find
    * its root concepts.  A root concept of a {@link ConceptMap cmap} 
    * is defined as a topmost {@link Concept} of the cmap graph.
    * A graph might have more than one root concept.
    */
  public static Vector<Concept> getRootConcepts(ConceptMap cmap) {
    
    //1.- analyze the cmap: get a dictionary where each concept is keyed and
    //    its list of children concepts are its values
    Hashtable dict_concepts = new Hashtable();

    //iterate through the cmap's concepts
    for(Enumeration concepts = cmap.getConceptRefs(); 
                                  concepts.hasMoreElements(); ) {
      // Only concepts with at least one connection enter the table, so an isolated concept is
      // never reported as a root.
      Concept concept = (Concept) concepts.nextElement();

      //skip all concepts without connections
      if (!concept.hasIncomingConnections() && 
            !concept.hasOutgoingConnections())
        continue;    

      //get that concept's list of children concepts
      Vector children_concepts = getChildConcepts(concept);

      //store the number of children as a transient attribute
      concept.putTrans("orig_num_children", 
                        children_concepts.size());

      //map the concept to its children
      dict_concepts.put(concept, children_concepts);
    }

    //2.- drop childless concepts which are children of some other concept
    pruneTable(dict_concepts);

    //2b.- drop what a concept named in no list leads to, even on a cycle below it (A->B->C->B),
    //which the picks of step 3 would otherwise resolve by Hashtable order
    for (Object key : new Vector(dict_concepts.keySet()))
      if (dict_concepts.containsKey(key) && !isChild(dict_concepts, key))
        dropReachable(dict_concepts, (Vector) dict_concepts.get(key), key);

    //3.- pick the concept with the largest original number of children,
    //among those still some concept's child (a cycle with nothing above it),
    //take it out of every list of children, drop what it leads to and prune
    //again, until no such concept is left.
    Concept topmost_concept = null;
    do {
      // Starts below zero so that a concept with zero original children can still be picked when
      // every remaining key has none.
      int num_max_children = -1;
      topmost_concept = null;

      for(Enumeration concepts = dict_concepts.keys();  
                                    concepts.hasMoreElements(); ) {
        Concept this_concept = (Concept) concepts.nextElement();
  
        int num_this_children = 
              ((Integer) this_concept.getTrans("orig_num_children")).intValue(); 
        // The test uses >=, so on a tie the key enumerated last wins; Hashtable order is not
        // insertion order, and the pick among equal counts can differ between runs.
        if (num_this_children >= num_max_children && isChild(dict_concepts, this_concept)) {
          num_max_children = num_this_children;
          topmost_concept = this_concept;
        }
      }  

      //remove the topmost concept from every list of children containing it
      for(Enumeration values = dict_concepts.elements();  
                                    values.hasMoreElements(); ) {
        // Every child list holding the picked concept loses it, so it is no longer a child and
        // what it leads to is dropped below, as in step 2b.
        Vector links = (Vector) values.nextElement();
        while (links.remove(topmost_concept))
          ;
      }
      if (topmost_concept != null)
        dropReachable(dict_concepts, (Vector) dict_concepts.get(topmost_concept), topmost_concept);
    } while (pruneTable(dict_concepts) || topmost_concept != null);

    // The keys left once pruning stops changing the table are the roots; an empty cmap or one with
    // no connections gives an empty vector.
    Vector retv = new Vector();
    retv.addAll(dict_concepts.keySet());
    
    //release transient attributes
    for(Enumeration concepts = cmap.getConceptRefs();  
                           concepts.hasMoreElements(); ) 
      ((Concept) concepts.nextElement()).removeTrans("orig_num_children");    

    return retv;
  }

  /** 
    * LinkingPhrases are traversed transparently and left out of
    * the vector returned.
    * For instance, if we have cat -> eats -> bunny 
    * the method returns bunny as the child of the cat concept. 
    *
    * @return the children concepts of a given node
    */
  public static Vector<Concept> getChildConcepts(Node a_node) {
    // A concept reached along several paths is added once per path, so the result may hold
    // duplicates and the count is a path count. Linking phrases are followed recursively, so a
    // cycle made only of linking phrases would not end.
    Vector children = new Vector();

    //collect the concepts reached through outgoing connections
    for(Enumeration ocons = a_node.getOutgoingConnectionRefs();  
                                      ocons.hasMoreElements(); ) {
  
      Connection ocon = (Connection) ocons.nextElement();

      //follow linking phrases to their concepts
      Node other_node = ocon.getSecondNodeRef();
      if (other_node instanceof Concept)
        children.add((Concept) other_node);
      else 
        if (other_node instanceof LinkingPhrase)
          children.addAll(getChildConcepts(other_node));
    }
    return children;
  }

  /** 
    * LinkingPhrases are traversed transparently and left out of
    * the vector returned.
    * For instance, if we have cat -> eats -> bunny 
    * the method returns cat as the ancestor of the bunny concept. 
    *
    * @return the ancestor concepts of a given node 
    */
  public static Vector<Concept> getAncestorConcepts(Node a_node) {

    // Mirrors getChildConcepts over incoming connections: duplicates are kept, and linking phrases
    // are walked back to the concepts feeding them.
    Vector ascendents = new Vector();

    //collect the concepts reached through incoming connections
    for(Enumeration icons = a_node.getIncomingConnectionRefs();  
                                      icons.hasMoreElements(); ) {
  
      Connection icon = (Connection) icons.nextElement();
      Node other_node = icon.getFirstNodeRef();
      if (other_node instanceof Concept)
        ascendents.add((Concept) other_node);
      else if (other_node instanceof LinkingPhrase)
        ascendents.addAll(getAncestorConcepts(other_node));
    }
    return ascendents;
  }

  public static int countChildConcepts(Node a_node) {
    return getChildConcepts(a_node).size();
  }

  public static int countAncestorConcepts(Node a_node) {
    return getAncestorConcepts(a_node).size();
  }

  /**
   * @return true when some child list of the table names the concept
   */
  private static boolean isChild(Hashtable cmap_dict, Object concept) {
    for (Enumeration values = cmap_dict.elements(); values.hasMoreElements(); )
      if (((Vector) values.nextElement()).contains(concept))
        return true;
    return false;
  }

  /**
   * Removes from the table every key reachable through the child lists, but the root.
   */
  private static void dropReachable(Hashtable cmap_dict, Vector children, Object root) {
    for (int i = 0; i < children.size(); i++) {
      Vector next = children.get(i) == root ? null : (Vector) cmap_dict.remove(children.get(i));
      if (next != null)
        dropReachable(cmap_dict, next, root);
    }
  }

  /**
   * Repeatedly removes a childless key that appears in some other key's child list, and strips it
   * from every list. Returns true if any key was removed over all passes.
   */
  private static boolean pruneTable(Hashtable cmap_dict) {
    boolean retv = false;

    boolean makes_changes = false; 
    do {
      makes_changes = false;

      //remove all concepts with no children which are children
      //of some concept
      for(Enumeration concepts1 = cmap_dict.keys();  
                          concepts1.hasMoreElements(); ) {
        Concept concept = (Concept) concepts1.nextElement();
           
        //concepts with children are ok
        Vector children = (Vector) cmap_dict.get(concept);
        if (!children.isEmpty()) 
          continue;

        //childless concept. remove from every dictionary value
        boolean removed_one = false;
          
        for(Enumeration values = cmap_dict.elements();  
                                    values.hasMoreElements(); ) {
          Vector links = (Vector) values.nextElement();
          // Removes every occurrence per list, including a concept listed twice as a child of the
          // same parent.
          while (links.remove(concept))
            removed_one = true;
        }
          
        //it was inserted in someone's list of children, so remove
        //concept as entry
        if (removed_one) {
          cmap_dict.remove(concept);
          makes_changes = true;
          // The keys enumeration is stale after removal, so the scan restarts from scratch; a
          // childless key that is nobody's child stays as a root.
          break;
        }
      }
      retv = retv || makes_changes;
    } while (makes_changes);
  
    return retv;
  } 
}
