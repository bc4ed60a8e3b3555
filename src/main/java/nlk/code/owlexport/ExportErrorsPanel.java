/*
 * Turns an errors table into a single-selection list with one row per error message. Each key can
 * be a ParsedNode, a Node or any other object, and each value is a Vector of messages. Each row is
 * prefixed with the key's label, which is trimmed, cut down with noLongerThan(…, 30) and
 * normalized. A second vector runs in step with the rows and holds either the key node's graphical
 * entity in the given concept map or an empty string. Pressing or releasing the mouse on a row
 * that maps to a GraphicalNode centers the map's viewport on that node and waits for the reply. It
 * then posts a deselect-all event followed by a select event for the node.
 */
package nlk.code.owlexport;

import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;

/**.
*****************************************************************************
* Displays a list of errors encountered during export.  If an error references
* a given concept, the user can select it and the panel will send a message
* to center the concept in the canvas and select it.
*****************************************************************************
*/
public class ExportErrorsPanel
    extends JPanel
{
    /**
     * The error table passed in by the caller, keyed by node or other object, with a Vector of
     * messages per key.
     */
    Hashtable _errorsTable = null;
    Vector _elements = null;
    Vector _mapping = null;   //parallel vector to _elements.  consisting of graphical entities (or empty strings)
    /**
     * May be null; in that case cmapId stays null and no row ever maps to a graphical entity.
     */
    CMapComponent _cmc = null;

    JScrollPane _scrollPane;
    JList _list;

    public ExportErrorsPanel(Hashtable errors, CMapComponent mapComp)
    {
       _errorsTable = errors;
       _elements = new Vector();
       _mapping = new Vector();
       _cmc = mapComp;

       ObjectId cmapId = null;

       // Any failure here, including a null mapComp, leaves cmapId null, which turns off node
       // lookup for every row.
       try {  cmapId = mapComp.getGraphicalConceptMapRef().getId();   }  //mapComp may be null
       catch(Exception e) { msg("Couldn't get ID for Graphical Concept Map"); }
       
       setLayout(new BorderLayout());
       setDoubleBuffered(true);

       //fill _elements with a string for each one
       Enumeration keys = _errorsTable.keys();
       // Replaces the vector created above, so the rows start out empty.
       _elements = new Vector();
       while(keys.hasMoreElements())   //each node
       {
          Object key = keys.nextElement();
          String label;   //concept or link
          Node n = null;
          ParsedNode pn; //pnode
          GraphicalEntity ge = null;

          if(key instanceof ParsedNode)
          {
             pn = (ParsedNode) key;
             n = pn._n;
             label = pn._label;
          }
          else if(key instanceof Node)
          {
             n = (Node) key;
             label = n.getLabel();
          }
          else {
             label = key.toString();
          }

          // A graphical entity is looked up only when the key yielded a Node and the map id is
          // known. Plain-object keys always get an empty-string mapping.
          if(n != null && cmapId != null)
          {
             try {
                ge = n.getGraphicalRepRef(cmapId);
             } catch(Exception e) { msg("Couldn't find graphical entity"); ge = null; }
          }

          label = label.trim();
          label = GeneralUtils.noLongerThan(label, 30);   //shorten the label if necessary
          label = GeneralUtils.normalizeString(label);

          // Every message under this key becomes its own row. A key with three messages adds three
          // rows and three mapping entries, all with the same label and entity.
          Vector v = (Vector)_errorsTable.get(key);
          Enumeration enumStrings = v.elements();

          while(enumStrings.hasMoreElements())   //each error
          {
             try {
                Object eStr = enumStrings.nextElement();
                _elements.addElement("[" + label + "]  " + eStr);
                // One mapping entry is added for each row, so an index into the list is also a
                // valid index into _mapping.
                if(ge != null) _mapping.addElement(ge);
                else  _mapping.addElement("");
             } catch(Exception e) {}
          }
       }

       msg("# elements in list: " + _elements.size());
       
       _list = new JList(_elements);
       _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
       _list.setFixedCellWidth(380);

       _list.setFont(new Font("Courier", Font.PLAIN, 14));

       // add a mouse listener to the list so we can react to selections
       _list.addMouseListener(new MouseAdapter() {
              // Both press and release call the handler, which reads the list's current selection
              // rather than the event position.
              public void mousePressed(MouseEvent e){ handleMouseClicked(e);}
              public void mouseReleased(MouseEvent e){ handleMouseClicked(e);}
          } );

       GeneralUtils.setFontTahoma11(_list);
       _scrollPane = new JScrollPane(_list);
       _scrollPane.setMinimumSize(new Dimension(300, 200));
       _scrollPane.setPreferredSize(new Dimension(300, 200));
       _scrollPane.setAlignmentX(0);

       GridBagConstraints gbc = new GridBagConstraints();

       gbc.anchor = GridBagConstraints.NORTH;
       gbc.insets = new Insets(0,5,5,5);
       gbc.fill = GridBagConstraints.HORIZONTAL;

       gbc.gridx = 0;
       gbc.gridy = 0;
       JPanel jp = new JPanel();

       setLayout(new BorderLayout());

       add(_scrollPane, BorderLayout.CENTER);
       setBorder(BorderFactory.createEmptyBorder(5, 11, 11, 11));
    }

        /**
         * The selected row index is used directly to look up _mapping. Rows whose entry is an
         * empty string, or an entity that is not a GraphicalNode, do nothing.
         */
        private void handleMouseClicked(MouseEvent me)
        {
           try {
              final int index = _list.getSelectedIndex();
              if(index < 0) return;

              //rows without a graphical node hold an empty string
              Object mapped = _mapping.elementAt(index);
              if(!(mapped instanceof GraphicalNode)) return;
              GraphicalNode gn = (GraphicalNode) mapped;

              Rectangle bds = gn.getBounds(_cmc.getDrawingContext());
              // The viewport target is the centre of the node's bounds. For example, bounds x=100,
              // y=40, w=60, h=20 give the point (130, 50).
              Point np = new Point(bds.x + bds.width / 2, bds.y + bds.height / 2);

              //.. next center the cmap at the node
              OntologyExportMod m = (OntologyExportMod) OntologyExportMod.getModule();

              // The centering event is synchronized, so the selection events below are posted only
              // after the synchronizer returns.
              EventSynchronizer s = synchronize(m, new CMapCenterViewPortEvt(m, _cmc, np.x, np.y), new CMapCenteredViewPortEvt());

              CMapDeselectAllEntitiesEvt ne = new CMapDeselectAllEntitiesEvt(m);
              ne._cmapComp = _cmc;
              m.getCore().postModuleEvt(ne);  //does not send a reply

              CMapSelectEntityEvt le = new CMapSelectEntityEvt(m);
              le._cmapComp = _cmc;
              le._ge = gn;
              m.getCore().postModuleEvt(le);  //does not send a reply
           } catch(Exception e) {
              msg("Exception center viewport and selecting node:"); e.printStackTrace();
           }
        }

   /**
    * This counts rows, which is the total number of messages across all keys, not the number of
    * keys. The folder recurser shows the dialog only when this is non-zero.
    */
   public int getNumListedExceptions() { return(_elements.size()); }
        
   /**
    * Builds a fresh EventSynchronizer on the module's core, queues one event to post and one
    * expected reply, and runs it with go.
    */
   protected EventSynchronizer synchronize(
           OntologyExportMod module, 
           ModuleEvt eventToPost, 
           ModuleEvt expectedReply) throws Exception
   {
      EventSynchronizer s = new EventSynchronizer(module.getCore(), module);
      s.reset();
      s.addEventToPost(eventToPost);
      s.addExpectedReplyEvent(expectedReply);

      // Exactly one reply is awaited, matching the single expected reply event added above.
      int nrExpectedReplies = 1;
      s.setNrExpectedReplies(nrExpectedReplies);
      s.setTimeout(-1);
      s.go(0, 17); //wait for reply message

      return(s); 
   }
   
        /**
         * Adds the class prefix to the message and sends it through the export module's logger.
         */
        private static void msg(String s)
        {
                s = " (ExportErrorsPanel): " + s;
                OntologyExportMod.msg(s);
        }
}
// END OF FILE ***************************************************************
// ***************************************************************************
