package nlk.cmapToGraph;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.StyleSheet;
import nlk.util.GeneralUtils;

/**
 * A container describing a node, meant to be stored
 * in a Graph Vertex object.
 * <P>
 * Since it implements {@link HasStyleSheet}, it is possible
 * to attach {@link StyleSheet} data as well.
 * <P>
 * By looking at an instance stored in a Vertex a program can determine
 * X and Y position and the name label.
 */
public class CmapNodeInfo implements HasStyleSheet
{
   int _x, _y;
   String _label;
   StyleSheet _ss;
   /**
    * Stays null until a contained node is added or a vector is passed in; isBigNode treats null
    * and empty alike.
    */
   Vector _vContainedNodes; // Holds CmapNodeInfo objects
      // When non-empty, indicates  'bignode'
   Hashtable _bag;

   /**
    * @param label Node label: must not be null.
    * @param ss A {@link StyleSheet} object: can be null.
    */
   public CmapNodeInfo(String label, StyleSheet ss, int x, int y)
   {
      setLabel(label);
      setStyleSheet(ss);
      _x = x; _y = y;
      _bag = new Hashtable();
      _vContainedNodes = null;
   }

   /**
    * @param label Node label: must not be null.
    * @param ss A {@link StyleSheet} object: can be null.
    * @param containedNodes If non-empty, this node is a 'big node'
    */
   public CmapNodeInfo(String label, StyleSheet ss, int x, int y, 
                                                     Vector containedNodes)
   {
      setLabel(label);
      setStyleSheet(ss);
      _x = x; _y = y;
      _bag = new Hashtable();
      // The caller's vector is kept as is, not copied, so later changes to it also change this
      // node's contents.
      _vContainedNodes = containedNodes;
   }

   public void setLabel(String label)
   {
      if (label == null)
      {
         // The label is also what toString returns and what CmapWrapper turns into a concept or
         // linking phrase name, so it must never be null.
         throw new IllegalArgumentException("Null label");
      }

      _label = label;
   }

   public String getLabel() { return _label; }

   public void setStyleSheet(StyleSheet ss)
   {
      if (ss == null)
      {
         // An empty sheet stands in for null, matching the rule that getStyleSheet never returns
         // null.
         _ss = new StyleSheet();
      }
      else
      {
         _ss = ss;
      }
   }

   public StyleSheet getStyleSheet() { return _ss; }

   public int getX() { return _x; }
   public int getY() { return _y; }
   public void setX(int x) { _x = x; }
   public void setY(int y) { _y = y; }

   public Object put(Object key, Object value)
   {
      return _bag.put(key, value);
   }

   public Object get(Object key)
   {
      return _bag.get(key);
   }

   public Enumeration getBagKeys()
   {
      return _bag.keys();
   }

   public Vector getVContainedNodes() { return _vContainedNodes; }

   public void addContainedNode(CmapNodeInfo node)
   {
      if (_vContainedNodes == null)
      {
         _vContainedNodes = new Vector();
      }

      // Adding the same node twice is ignored; contains uses equals, which defaults to identity
      // here since equals is not overridden.
      if (_vContainedNodes.contains(node)) return;

      _vContainedNodes.add(node);
   }

   /**
    * A test to see if a node is a 'big' node or not.
    */
   public boolean isBigNode()
   {
      // True only when at least one contained node is present; a null or empty vector both mean an
      // ordinary node.
      return _vContainedNodes != null && _vContainedNodes.size() > 0;
   }

   public Object remove(Object key)
   {
      return _bag.remove(key);
   }

   public void dump()
   {
      msg("CmapNodeInfo: " + _label);
      msg("   X,Y: " + _x + ", " + _y);
      msg("   containedNodes: " + _vContainedNodes);
      msg("   bag: " + GeneralUtils.HashtableToString_keysSorted(_bag));
   }

   private static void msg(String msg)
   {
      System.out.println(msg);
   }

   public String toString() { return _label; }
}
