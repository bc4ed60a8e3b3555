package nlk.code.oc;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import nlk.code.lint.LintPellet;

public class JTreeOntologyContents implements OntologyContents, DragSourceListener, DragGestureListener {
    protected String    _qn;
    protected JTree            _tree;
	protected OntModel myPelletModel;
	protected LintPellet myLintPellet;
	protected Set unsetConcepts; 
    protected OntologyContentsManager _myOntologyContentsManager;
    /** Tree nodes, one per category.  Null nodes are not shown. */
    protected DefaultMutableTreeNode _classNode;    // set when the tree is built
    protected DefaultMutableTreeNode _indivNode = null;     // if item added, make non-null
    protected DefaultMutableTreeNode _dataPropNode = null;  // if item added, make non-null
    protected DefaultMutableTreeNode _objPropNode = null;   // if item added, make non-null
    
    OntClass owlThing; 
    OntClass owlNothing;

    /** Display type: "flat", "hierarchy" or "classprop". */
    String _type = "flat";
    
    /** Constructor:  classifies the model but does NOT build the tree */
    public JTreeOntologyContents(String qn, String type, OntologyContentsManager ocm) {
        super();
        _myOntologyContentsManager = ocm;
        _qn = qn;
        _type = type;
		
		myLintPellet = ocm.getLintPellet();
		myPelletModel = myLintPellet.getPelletModel();
		// The model is classified right away in the constructor, so the equivalence and subclass
		// lists read later show the inferred hierarchy.
		myLintPellet.classifyModel();
    	owlThing = myPelletModel.getOntClass(OWL.Thing.getURI());
    	owlNothing = myPelletModel.getOntClass(OWL.Nothing.getURI());

    }// ()
    
    /** Returns tree with ontology contents. */
    public JComponent getOntologyContents() {

        // return old tree if already built
        if (_tree != null) return _tree;

        // set the component
        _classNode = new DefaultMutableTreeNode("Classes");

        // "hierarchy" and "classprop" leave the individual and property nodes null, so
        // makeComponent adds only the class node. Any other value, not just "flat", gives the flat
        // view.
        if (_type.equals("hierarchy"))
            buildClassHierarchy(_classNode);
        
        else if (_type.equals("classprop")){
        	buildClassHierarchy(_classNode);
        }

        // flat display (default)
        else {
            _indivNode  = new DefaultMutableTreeNode("Individuals");
            _dataPropNode = new DefaultMutableTreeNode("Datatype Properties");
            _objPropNode = new DefaultMutableTreeNode("Object Properties");
        
            addToNode( _classNode, 
                       sortExtendedIterator( _myOntologyContentsManager.getAllClasses() ) );
            addToNode( _indivNode, 
                       sortExtendedIterator( _myOntologyContentsManager.getAllInstances() ) );
            addToNode( _dataPropNode,  
                       sortExtendedIterator( _myOntologyContentsManager.getDatatypeProperties() ) );
            addToNode( _objPropNode, 
                       sortExtendedIterator( _myOntologyContentsManager.getObjectProperties() ) );
            
        }// .. else

        // finish setting the component
        makeComponent( new DefaultMutableTreeNode(_qn) );  // main tree
        return _tree;

    }// getOntologyContents()
    
    /** 
     *aligningOntologies version of tree
     */
    public DefaultMutableTreeNode getAlignmentTree(String root) {
    	// This overwrites _classNode, so after a call here drags from the earlier tree's class
    	// branch no longer match and get no flavor.
    	_classNode = new DefaultMutableTreeNode(root);          

    		Vector classList = sortExtendedIterator( _myOntologyContentsManager.getAllClasses() );
    		for(int i=0; i<classList.size(); i++){
    			_classNode.add(getNodeAndProperties((String) classList.elementAt(i)));
    		}
    	
    	return _classNode;

    }// getAlignmentTree

    private DefaultMutableTreeNode getNodeAndProperties(String node){
    	DefaultMutableTreeNode thisNode = new DefaultMutableTreeNode(node);
    	// Each class node gets one child per property URI that LintPellet reports for it.
    	Set nodeProperties = myLintPellet.getProperties(node);
    	Iterator iter = nodeProperties.iterator();
    	Property prop;
    	while(iter.hasNext()){
    		prop = (Property) iter.next();
    		thisNode.add(new DefaultMutableTreeNode(prop.getURI()));
    	}
   		
    	
    	return thisNode;
    	
    }

    // ------------------------------------------------------------------
    // Individual Specific Information

    public JComponent getExistingOntologyInformationForClass(String className, 
        Set classes){
     	// Every context-specific variant returns the same cached whole-ontology tree and ignores
     	// its arguments.
     	return this.getOntologyContents();
     }// ()
     
     
     public JComponent getExistingOntologyInformationForInstance(String name, 
         Set classes, HashMap domains){
      	return this.getOntologyContents();
      }// ()
      
      public JComponent getExistingOntologyInformationForProperty(String type, 
         Set range, String dom, String manual, String restricted){
      	return this.getOntologyContents();
      }// ()
     
 
     public JComponent getPossibleOntologyContentsForClass(String name, Set types) {
     	return this.getOntologyContents();
     }// ()
     
     public JComponent getPossibleOntologyContentsForInstance(String name, Set types, HashMap domains) {
     	return this.getOntologyContents();
     }// ()
     
     
     public JComponent getPossibleOntologyContentsForProperty(String type,Set domain,String dom,String manual, String restricted) {
     	return this.getOntologyContents();
     }// ()
     // ------------------------------------------------------------------
     // Construction

     /** Makes component into tree.  This is also where to add sub-nodes. */
     private void makeComponent(DefaultMutableTreeNode top) {
         // finish building the tree
         if (_classNode != null) top.add(_classNode);
         if (_indivNode != null) top.add(_indivNode);
         if (_dataPropNode != null) top.add(_dataPropNode);
         if (_objPropNode != null) top.add(_objPropNode);
         _tree = new JTree(top);
         // Registering with ToolTipManager is required, or the tooltips the renderer sets would
         // never show.
         ToolTipManager.sharedInstance().registerComponent(_tree);
         _tree.setVisible(true);
         _tree.setRootVisible(true);
         _tree.setCellRenderer(new PrefixTreeCellRenderer());
         // drag-and-drop
         DragSource dragSource = DragSource.getDefaultDragSource();
         // The tree is only a drag source, and only for copy. This object is both the gesture
         // listener and the source listener.
         dragSource.createDefaultDragGestureRecognizer(_tree,
             DnDConstants.ACTION_COPY,
             this);
     }// makeComponent()

     /** Must provide:  toString() for node viewing. */
     public class URLTreeCellRenderer extends DefaultTreeCellRenderer {
       // inherits Icon (rarely used) and optional tool-tip text (used more)
       @Override
       public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
           Object displayValue = value;
           if (value instanceof DefaultMutableTreeNode) {
               // This cast assumes every user object is a String. A node holding a Set would throw
               // a ClassCastException, which is why makeComponent installs PrefixTreeCellRenderer
               // instead.
               String uri = (String) ((DefaultMutableTreeNode)value).getUserObject();
               // strip cryptic NS prefix and put it in the tooltip
               int hash = uri.indexOf("#");
               if (hash >= 0) {
                   String suffix = uri.substring(hash+1);
                   displayValue = suffix;
               }// if
               if (leaf)
                   setToolTipText(uri);
           }// if
           return super.getTreeCellRendererComponent(tree, 
                                                     displayValue, 
                                                     selected, 
                                                     expanded, 
                                                     leaf, 
                                                     row,
                                                     hasFocus);
       }
     }// class

     /** Must provide:  toString() for node viewing. */
     public class PrefixTreeCellRenderer extends DefaultTreeCellRenderer {
       // inherits Icon (rarely used) and optional tool-tip text (used more)
       @Override
       public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
           // do superclass stuff, then override
           super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
           DefaultMutableTreeNode myValue = (DefaultMutableTreeNode)value;
           Object userObj = myValue.getUserObject();
           // set strings
           Set resourceSet;
           if (userObj instanceof Set) {
               resourceSet = (Set) myValue.getUserObject();
           } else if (userObj instanceof String) {
               resourceSet = new HashSet();
               resourceSet.add(userObj);
           } else {
               // Other user objects keep whatever text and icon the superclass already set.
               return this;
           }// else..if
           // code to do actual rendering starts here
           String uri = "";
           String singleUri = null;
           if( resourceSet.size() > 1 )
               uri += "[";
           Iterator resourceSetIt = resourceSet.iterator();
           OntResource resource = null;
           // This assumes the set has at least one element. An empty Set user object would throw
           // NoSuchElementException here.
           Object thingy = resourceSetIt.next();
           // handle strings:  easy to process
           if (thingy instanceof String) {
               singleUri = (String) thingy;
               // strip cryptic NS prefix and put it in the tooltip
               int hash = singleUri.indexOf("#");
               if (hash >= 0) {
                   String suffix = singleUri.substring(hash+1);
                   singleUri = suffix;
               }// if
               if (leaf)
                   setToolTipText(singleUri);
           } else {
               // HANDLE ALL OTHER CASES AS OntResource
               resource = (OntResource) thingy;  // OntResOK
           // uri can only be "" or "[" at this point. With more than one resource the "[" prefix
           // is stripped off along with everything before the '#'. The tooltip shows the cut name
           // and not the full URI.
           singleUri = uri + myPelletModel.shortForm(resource.getURI()); // OntResOK
           // strip cryptic NS prefix and put it in the tooltip
           int hash = singleUri.indexOf("#");
           if (hash >= 0) {
               String suffix = singleUri.substring(hash+1);
               singleUri = suffix;
           }// if
           if (leaf)
               setToolTipText(singleUri);
           // A class that is a named equivalent of owl:Nothing is drawn in red. It throws if
           // unsetConcepts was never built.
           if (unsetConcepts.contains(resource))
        	   setForeground(Color.RED);
           }// else..else
           // The remaining equivalents are appended as " = name" using only shortForm, with no '#'
           // stripping. For example, {A, B} renders as "a:A = b:B]" when the first name had no
           // '#'.
           while( resourceSetIt.hasNext() ) {
               resource = (OntResource) resourceSetIt.next();  // OntResOK
               singleUri += " = ";
               singleUri += myPelletModel.shortForm(resource.getURI());
          }// while
          if( resourceSet.size() > 1 )
              singleUri += "]";
          // get rid of the initial : if it exists
          if (singleUri.startsWith(":") )
              singleUri = singleUri.substring( 1, singleUri.length() );
        
          super.setText(singleUri);
          // Every node gets the closed-folder icon, leaves included.
          super.setIcon(super.getDefaultClosedIcon());

          return this;
       }
     }// class

     /** Adds Vector of strings to a tree node. */
     private void addToNode(DefaultMutableTreeNode node, Vector items) {
         if (items != null) {
             for (int i = 0; i < items.size(); i++) {
                 // anonymous classes are skipped
                 Object o = items.elementAt(i);
                 // Anonymous OntClass items are skipped. In practice items come from
                 // sortExtendedIterator and are Strings, so this test never drops anything.
                 if( !( (o instanceof OntClass)  &&  ( ((OntClass)o).isAnon() )) ) { // OntResOK
                     node.add(new DefaultMutableTreeNode(items.elementAt(i).toString()));
                 }// if
             }// for
         }// if
     }// addToNode()

     /** Converts Iterator into sorted Vector of strings. */
     private Vector sortExtendedIterator(ExtendedIterator e) {
         if (e != null) {
        	
             Vector answer = new Vector();
             // put in vector
             while (e.hasNext()) {
                 // Items are turned into their toString form before sorting. A null iterator
                 // returns null, and addToNode then treats that as nothing to add.
                 answer.add( e.next().toString() );  // convert Object into String URI
             }// while
             Collections.sort(answer, new StripPrefixComparator());
             return answer;   // may be empty
         } else {
             return null;     // null means wrong
         }// else
     }// sortExtendedIterator

     /** Returns +, 0, or - depending on lexical ordering, */
     public class StripPrefixComparator implements Comparator {
         public String removePrefix(String uri) {
             int index = uri.indexOf("#");
             if (index < 0)
                 return uri;
             else
                 return uri.substring(index+1);
         }// removePrefix()
         public int compare(Object x, Object y) {
             String s1 = removePrefix((String) x);
             String s2 = removePrefix((String) y);
             // Ordering ignores the namespace and letter case. "a#Zebra" comes before "b#apple"?
             // No: "apple" < "zebra", so b#apple comes first.
             return s1.toLowerCase().compareTo(s2.toLowerCase());
         }// compare()
     }// class

     // ------------------------------------------------------------------
     // Hierarchical Traversal of Classes

     /**
      * Top-level routine for hierarchical viewing.
      * Unsatisfiable classes are shown under owl:Nothing.
      */
     private void buildClassHierarchy(DefaultMutableTreeNode jenaOnt) {

	 		// Computed only here, yet the PrefixTreeCellRenderer reads it for every OntResource
	 		// node, so a tree that never passes through the hierarchy build leaves it null when
	 		// such a node is rendered. Named classes equivalent to owl:Nothing are the
	 		// unsatisfiable ones.
	 		unsetConcepts = collectOntResources(owlNothing.listEquivalentClasses());
	 		
         DefaultMutableTreeNode root2 = createClassTree(owlThing);
         // Nothing Stuff
         Iterator unsetIt = unsetConcepts.iterator();
         // The owl:Nothing branch is built only if at least one unsatisfiable class exists.
         if (unsetIt.hasNext()) {
             DefaultMutableTreeNode nothingNode =
                 createSingletonNode(owlNothing);
             while (unsetIt.hasNext()) {
                 OntClass next = (OntClass) unsetIt.next();
                 // owlNothing is likely one of its own equivalents. It is skipped here so it does
                 // not show up as a child of itself.
                 if (next.equals(owlNothing))
                     continue;
                 nothingNode.add(createSingletonNode(next));
             }// while
             root2.add(nothingNode);
         }// if

         jenaOnt.add(root2);

     }// buildClassHierarchy

     /** Returns Set of elements in iterator.
     *
     * <p>
     * Strips out anonymous classes,
     * which are weird and must be processed specially.
     *
     * @param iterator Iterator, normally for OntClass elements
     *                 from a listSubClass or similar call
     */
     private Set collectOntResources(Iterator iterator) {
         Set answer = new HashSet();
         while (iterator.hasNext()) {
        	 OntResource obj = (OntResource) iterator.next();
            // HashSet uses .equals(Object)
         	if (obj.isAnon())
         		continue;
         	answer.add(obj);
         }// while
         return answer;
     }// collectOntResources

     /** version that short circuits loops */
     DefaultMutableTreeNode createClassTree(OntClass ontClassRoot) {
         // Unsatisfiable classes return null and so are left out of the owl:Thing branch;
         // buildClassHierarchy lists them again under owl:Nothing. A null root gives a null
         // result, which callers must check.
         if ( unsetConcepts.contains(ontClassRoot) ) { return null; }
         DefaultMutableTreeNode answer = createClassNode(ontClassRoot);
         Set classesadded = new HashSet();
         Iterator subIt = ontClassRoot.listSubClasses(true);
         while( subIt.hasNext() ) {
             OntClass subClass = (OntClass) subIt.next();
             if (!subClass.isAnon())
             {
                 // This skips only classes already gathered under this parent. The same class
                 // under two parents still shows up in both branches.
                 if (classesadded.contains(subClass) )
                     continue;
                 DefaultMutableTreeNode subTree =
                     createClassTree(subClass);
                 
                 // In "classprop" mode every statement of the subclass whose predicate URI starts
                 // with a selected ontology URL becomes a property node with its object as the
                 // single child. It is attached to the subclass node, and only when that node is
                 // shown. When one predicate matches two selected URLs, it is added twice.
                 if (_type.equals("classprop") && subTree != null){
                	 StmtIterator statementIter = subClass.listProperties();
                	 while(statementIter.hasNext()){
                		 Triple stat = statementIter.nextStatement().asTriple();
                		 Node value = stat.getObject();
                 		 Node property = stat.getPredicate();
                 		 
                 		 // The result is discarded, so this call changes nothing shown.
                 		 myPelletModel.shortForm(property.toString());
                 		 

                 		 // only properties from the selected ontologies are shown
                 		 for (String url : (Set<String>) _myOntologyContentsManager._currentlySelectedOntURLs) {
                 			if (property.toString().startsWith(url)) {
                 				DefaultMutableTreeNode addNode = new DefaultMutableTreeNode(property.toString());
                 				addNode.add(new DefaultMutableTreeNode(value.toString()));
                 				subTree.add(addNode);
                 			}
                 		 }
                	 }//while
                 }//if classprop
                 
                 if (subTree != null) {
                     answer.add(subTree);
                     // The child's user object is its set of named equivalent classes, so each
                     // member is marked added. A later subclass from the same group is then
                     // skipped instead of being shown as a second copy.
                     classesadded.addAll((Set)subTree.getUserObject());
                 }
             }// if
         }
         
         
         // Add any directly attached singletons
         Iterator indivIt = ontClassRoot.listInstances();
         while( indivIt.hasNext() )
             answer.add(createSingletonNode((OntResource) indivIt.next()));
         return answer;
     }// createClassTree

     /** Creates singleton node. */
     DefaultMutableTreeNode createSingletonNode(OntResource obj) {
          return new DefaultMutableTreeNode(Collections.singleton(obj));
     }// createSingletonNode

     /** Creates collected node for a set of equivalent classes. */
     DefaultMutableTreeNode createClassNode(OntClass obj) {
         Set s = collectOntResources(obj.listEquivalentClasses()); 
         DefaultMutableTreeNode oneClass =
             new DefaultMutableTreeNode(s);
         return oneClass;
     }// createClassNode

     // -----------------------------------------------------------------

     /** Start drag when appropriate condition is found. */
     public void dragGestureRecognized( DragGestureEvent dge ) {

         // find what was selected
         // needed to ensure drag is meaningful
         Point location = dge.getDragOrigin();
         TreePath tp = _tree.getPathForLocation(location.x, location.y);
         if (tp != null) {
             DefaultMutableTreeNode node =
                 (DefaultMutableTreeNode) tp.getLastPathComponent();
             if (node != null) {
                 // walk up the tree to find which category was dragged from,
                 // just to know what kind of flavor to use for the data
                 DefaultMutableTreeNode parent =
                     (DefaultMutableTreeNode) node.getParent();
                 if (parent != null) {
                     Vector visited = new Vector();  // safety against cycles
                     DataFlavor selectedFlavor = null;
                     // The search climbs toward the root until it meets one of the category nodes,
                     // which are compared by identity and not by label. The node with no parent is
                     // never checked. When nothing matches, selectedFlavor stays null and no drag
                     // begins. The visited list stops the climb if the parent links form a cycle.
                     while ( (parent.getParent() != null) && (!visited.contains(parent)) && (selectedFlavor == null) ) {
                         visited.add(parent);
                         // only test for identity
                         if (parent == _classNode) {
                             selectedFlavor = OntologyClassURLFlavor;
                         } else if (parent == _indivNode) {
                             selectedFlavor = OntologyIndividualURLFlavor;
                         } else if (parent == _dataPropNode) {
                             selectedFlavor = OntologyDatatypePropertyURLFlavor;
                         } else if (parent == _objPropNode) {
                             selectedFlavor = OntologyObjectPropertyURLFlavor;
                         } else {
                             // keep looking up the tree
                             parent = (DefaultMutableTreeNode) parent.getParent();
                         }// else..else
                     }// while loop to find flavors
                     if (selectedFlavor != null) {
                         Object obj = node.getUserObject();
                         String dragString = "";
                         // A hierarchy node holds a Set of equivalent classes, and only the first
                         // element that set's iterator returns is dragged. Flat nodes hold the URI
                         // String itself.
                         if( obj instanceof Set ) {
                           Set set = (Set) obj;
                           Object first = set.iterator().next();
                           dragString = first.toString();
                           if (selectedFlavor == OntologyClassURLFlavor && !(first instanceof OntClass))
                               selectedFlavor = OntologyIndividualURLFlavor;
                         } else {
                           dragString = (String) node.getUserObject();
                         }// else..if
                         dge.startDrag(null,
                             new OntologyTransferable(dragString, selectedFlavor),
                             this);
                     }// if (found flavor)
                 } //if parent != null
             }// if node != null
         }// if path != null
     }// dragGesture...

     /** Flavors for the dragged ontology URIs. */
     public static final DataFlavor OntologyClassURLFlavor =
         new DataFlavor("x-ontology-url/x-class",
                        "Ontology Class URL");
     public static final DataFlavor OntologyIndividualURLFlavor =
         new DataFlavor("x-ontology-url/x-individual",
                        "Ontology Individual URL");
     public static final DataFlavor OntologyDatatypePropertyURLFlavor =
         new DataFlavor("x-ontology-url/x-datatype-prop",
                        "Ontology Datatype Property URL");
     public static final DataFlavor OntologyObjectPropertyURLFlavor =
         new DataFlavor("x-ontology-url/x-object-prop",
                        "Ontology Object Property URL");

     /** Transferable object consisting of URI String. */
     public class OntologyTransferable implements Transferable {

         protected DataFlavor _dataFlavors[] = new DataFlavor[1];
         protected String     _data = null;

         /** Constructor:  stores data for later delivery. */
         public OntologyTransferable(String data, DataFlavor flavor) {
             super();
             _dataFlavors[0] = flavor;
             _data = data;           
         }// ()

         public Object getTransferData(DataFlavor flavor)
             throws UnsupportedFlavorException, IOException {
             if (!isDataFlavorSupported(flavor))
                 throw new UnsupportedFlavorException(flavor);
             return _data;
         }// getTransferData()

         public DataFlavor[] getTransferDataFlavors() {
             return _dataFlavors;
         }// getTransferDataFlavors()

         public boolean isDataFlavorSupported(DataFlavor flavor) {
             // Exactly one flavor is supported: the category flavor picked when the drag began.
             if (flavor.equals(_dataFlavors[0]))
                 return true;
             else
                 return false;
         }// isDataFlavorSupported()

     }// OntologyTransferable class

     // ----------------------
     // DND changes as user drags

     /** Changes cursor. */
     public void dragEnter(DragSourceDragEvent dsde) {
         dragOver(dsde);
     }// dragEnter()

     /** Changes cursor by response to this "on top of" something. */
     public void dragOver(DragSourceDragEvent dsde) {
      // The copy cursor shows only when the target accepts exactly ACTION_COPY. Otherwise the
      // cursor is reset to the platform default.
      if (dsde.getTargetActions()==DnDConstants.ACTION_COPY) {
         dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
      } else {
         dsde.getDragSourceContext().setCursor(null);
      }
   }// dragOver()

     public void dropActionChanged(DragSourceDragEvent dsde) { }

     public void dragExit(DragSourceEvent dsde) {
         dsde.getDragSourceContext().setCursor(null);
     }// dragExit()

     public void dragDropEnd(DragSourceDropEvent event) {}
}// JTreeOntologyContents class
