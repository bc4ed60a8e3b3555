/*
 * Builds one Jena OWL ontology model from a set of namespace strings, reading each namespace as a
 * URL (retrying with an ".owl" suffix) and keeping a failure message per namespace. The
 * Swing-facing calls choose a display class from a context string, store the caller's URL set as
 * the current selection and pass this manager to that class. The iterator methods then list model
 * resources whose namespace, the URI up to and including '#', is in that selection. A dirty flag,
 * set after each successful read and each model rebuild, makes getLintPellet reload its checker
 * lazily.
 */
package nlk.code.oc;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Filter;

import java.awt.FlowLayout;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nlk.code.Constants;
import nlk.code.lint.LintPellet;
import nlk.code.owlimport.OWLImportMod;

public class OntologyContentsManager {
    /**
     * Read by the namespace filter when an iterator is consumed and replaced on every
     * display-class build; after construction it is the same Set object as myNamespaces, so
     * namespaces added later also become selected until the field is reassigned.
     */
    public Set _currentlySelectedOntURLs;

    public static String INSTANCE_CONTEXT = "InstanceContext";

    public static String CLASS_CONTEXT = "ClassContext";

    /**
     * Creates a new instance of OntologyContentsManager
     */
    public OntologyContentsManager(Set aListOfNscs) {
        // The caller's set itself is kept, so the add and remove methods change the caller's set
        // too.
        myNamespaces = aListOfNscs;
        odm = new OntDocumentManager();
	// With import processing on, reading a document also reads the ontologies it imports into the
	// same model.
	odm.setProcessImports(true);

        // The spec is kept in a field so the removal path can build a fresh empty model with the
        // same settings and document manager.
        oms = new OntModelSpec(OntModelSpec.OWL_MEM);
        oms.setDocumentManager(odm);
        _mySemanticSpace = ModelFactory.createOntologyModel(oms, null);

        String itemString;
        for (Object eachItem : aListOfNscs) {
            itemString = (String) eachItem;
            if (itemString.indexOf(':') >= 0) { // abbreviation here
                itemString = itemString.substring(itemString.indexOf(':') + 1, itemString.length());
            }
            // Null means the read succeeded; any other value is the text of the failure.
            String msg = addOntology(itemString);
            if (msg != null) {
                myMessagesPerNamespace.put(itemString, msg);
            }
        }
         
        _currentlySelectedOntURLs = aListOfNscs;
    }

    public boolean namespaceExistsInSemanticSpace(String someNamespace) {
        if (!someNamespace.endsWith("#")) {
            someNamespace += '#';
        }
        if (myNamespaces.contains(someNamespace)) {
            return true;
        }

        return false;
    }

    /**
     * Returns "Already exists" without reading again; otherwise the namespace joins the set before
     * the read, so it stays in the set even when the read fails, and the returned message (null on
     * success) is also stored.
     */
    public String addNamespaceToSemanticSpace(String someNamespace) {
        if (!someNamespace.endsWith("#")) {
            someNamespace += "#";
        }
        if (myNamespaces.contains(someNamespace)) {
            return "Already exists";
        }

        myNamespaces.add(someNamespace);
        String result = addOntology(someNamespace);
        if (result != null) {
            myMessagesPerNamespace.put(someNamespace, result);
        }

        return result;
    }

    /**
     * A fresh empty model replaces the old one and every remaining namespace is read again,
     * because the removed namespace's statements are not taken out one by one; the message map is
     * not cleared, and null is returned after a removal.
     */
    public String removeNamespaceToSemanticSpace(String someNamespace) {
        if (!someNamespace.endsWith("#")) {
            someNamespace += '#';
        }
        if (!myNamespaces.contains(someNamespace)) {
            return "Does not exist";
        }

        myNamespaces.remove(someNamespace);
        //
        // reinitialize the semantic space and rebuild it based off the ns list.
        //
        _mySemanticSpace = ModelFactory.createOntologyModel(oms, null);
        // Set even if every re-read fails, because the checker still holds the replaced model.
        _needsUpdate = true;
        
        String itemString;
        for (Object eachItem : myNamespaces) {
            itemString = (String) eachItem;
            if (itemString.indexOf(':') >= 0) { // abbreviation here
                itemString = itemString.substring(itemString.indexOf(':') + 1, itemString.length());
            }
            String msg = addOntology(itemString);
            if (msg != null) {
                myMessagesPerNamespace.put(itemString, msg);
            }
        }

        return null;
    }

    public JComponent getOntologyContents(String contextType, String jComponentName, Set aUrlSet) {
        return getOntologyContents(contextType, jComponentName, null, aUrlSet);
    }

    /**
     * The three-argument overloads pass null for paral; an unknown contextType gives a panel with
     * a label instead of null.
     */
    public JComponent getOntologyContents(String contextType, String jComponentName, String paral, Set aUrlSet) {
        OntologyContents oContent = null;

        // This also replaces the shared selection with aUrlSet, which changes what later iterator
        // calls from any caller return.
        oContent = initOntologyContentComponent(contextType, jComponentName, paral, aUrlSet);

        if (oContent == null) {
            System.out.println("Unknown OC Type");
            JPanel panel = new JPanel(new FlowLayout());
            panel.add(new JLabel("Unknown Ontology components type."));

            return panel;
        }

        return oContent.getOntologyContents();

    }

    /**
     * Like the five methods after it, this builds the display class through the overload without
     * paral and forwards its remaining arguments to the matching method of that class.
     */
    public JComponent getPossibleOntologyContentsForInstance(String contextType, String jComponentName, Set aUrlSet,
            String instanceName, Set parentClasses, HashMap potentialRelations) {
        OntologyContents oContent = null;

        oContent = initOntologyContentComponent(contextType, jComponentName, aUrlSet);

        if (oContent == null) {
            System.out.println("Unknown OC Type");
            JPanel panel = new JPanel(new FlowLayout());
            panel.add(new JLabel("Unknown Ontology components type."));

            return panel;
        }

        return oContent.getPossibleOntologyContentsForInstance(instanceName, parentClasses, potentialRelations);

    }

    public JComponent getPossibleOntologyContentsForClass(String contextType, String jComponentName, Set aUrlSet,
            String className, Set parentClasses) {
        OntologyContents oContent = null;

        oContent = initOntologyContentComponent(contextType, jComponentName, aUrlSet);

        if (oContent == null) {
            System.out.println("Unknown OC Type");
            JPanel panel = new JPanel(new FlowLayout());
            panel.add(new JLabel("Unknown Ontology components type."));

            return panel;
        }

        return oContent.getPossibleOntologyContentsForClass(className, parentClasses);

    }

    public JComponent getPossibleOntologyContentsForProperty(String contextType, String jComponentName, Set aUrlSet,
            String relName, Set onProperties, String relDomain, String relRange, String itemStr1) {
        OntologyContents oContent = null;

        oContent = initOntologyContentComponent(contextType, jComponentName, aUrlSet);

        if (oContent == null) {
            System.out.println("Unknown OC Type");
            JPanel panel = new JPanel(new FlowLayout());
            panel.add(new JLabel("Unknown Ontology components type."));

            return panel;
        }

        return oContent.getPossibleOntologyContentsForProperty(relName, onProperties, relDomain, relRange, itemStr1);

    }

    public JComponent getExistingOntologyInformationForInstance(String contextType, String jComponentName, Set aUrlSet,
            String instanceName, Set parentClasses, HashMap potentialRelations) {
        OntologyContents oContent = null;

        oContent = initOntologyContentComponent(contextType, jComponentName, aUrlSet);

        if (oContent == null) {
            System.out.println("Unknown OC Type");
            JPanel panel = new JPanel(new FlowLayout());
            panel.add(new JLabel("Unknown Ontology components type."));

            return panel;
        }

        return oContent.getExistingOntologyInformationForInstance(instanceName, parentClasses, potentialRelations);

    }

    public JComponent getExistingOntologyInformationForClass(String contextType, String jComponentName, Set aUrlSet,
            String className, Set parentClasses) {
        OntologyContents oContent = null;

        oContent = initOntologyContentComponent(contextType, jComponentName, aUrlSet);

        if (oContent == null) {
            System.out.println("Unknown OC Type");
            JPanel panel = new JPanel(new FlowLayout());
            panel.add(new JLabel("Unknown Ontology components type."));

            return panel;
        }

        return oContent.getExistingOntologyInformationForClass(className, parentClasses);

    }

    public JComponent getExistingOntologyInformationForProperty(String contextType, String jComponentName, Set aUrlSet,
            String relName, Set onProperties, String relDomain, String relRange, String itemStr1) {
        OntologyContents oContent = null;

        oContent = initOntologyContentComponent(contextType, jComponentName, aUrlSet);

        if (oContent == null) {
            System.out.println("Unknown OC Type");

            JPanel panel = new JPanel(new FlowLayout());
            panel.add(new JLabel("Unknown Ontology components type."));

            return panel;
        }

        return oContent.getExistingOntologyInformationForProperty(relName, onProperties, relDomain, relRange, itemStr1);

    }

    /**
     * The live map is returned; keys are namespaces as passed to addOntology, either shortened
     * after ':' or ending in '#'.
     */
    public Map getCurrentMessages() {
        return myMessagesPerNamespace;
    }

    /**
     * After a removal a different model object is returned, so a reference kept from an earlier
     * call still points to the replaced model.
     */
    public Model getOntologyContents() {
        return _mySemanticSpace;
    }

    /**
     * The checker is rebuilt only when a read has succeeded or the model was replaced since the last build, so repeated
     * calls reuse one instance.
     */
    public LintPellet getLintPellet() {
        if (_needsUpdate) {
            _lintPellet = null;
            _lintPellet = new LintPellet();
            _lintPellet.loadModel(_mySemanticSpace);
            _needsUpdate = false;
        }
        return _lintPellet;
    }
    
    private OntologyContents initOntologyContentComponent(String contextType, String jComponentName, Set aUrlSet) {
        return initOntologyContentComponent(contextType, jComponentName, null, aUrlSet);
    }

    /**
     * The match ignores case; only the tree, combo and list classes receive paral, and null is
     * returned for any other context string.
     */
    private OntologyContents initOntologyContentComponent(String contextType, String jComponentName, String paral, Set aUrlSet) {
        // The selection is replaced before the type check, so an unknown context string still
        // changes it.
        _currentlySelectedOntURLs = aUrlSet;

        if (contextType.toLowerCase().equals("jmenu")) {
            return new JMenuOntologyContents(jComponentName, this);
        }

        if (contextType.toLowerCase().equals("jtree")) {
            return new JTreeOntologyContents(jComponentName, paral, this);
        }

        if (contextType.toLowerCase().equals("jtable")) {
            return new JTableOntologyContents(jComponentName, this);
        }

        if (contextType.toLowerCase().equals("jcombo")) {
            return new JComboOntologyContents(jComponentName, paral, this);
        }

        if (contextType.toLowerCase().equals("jlist")) {
            return new JListOntologyContents(jComponentName, paral, this);
        }

        return null;

    }
    
    /**
     * Accepts blank nodes; used with filterDrop so anonymous classes such as restrictions are left
     * out of class listings.
     */
    private Filter _anonFilter = new Filter() {
        public boolean accept(Object o) {
            return ((Resource) o).isAnon();
        }

    };
    private Filter _currentlySelectedOntURLsFilter =
            new Filter() {
                public boolean accept(Object o) {
                    String u = ((Resource) o).getURI();
                    String ns = "";
                    if (u != null && u.indexOf('#') >= 0) {
                        ns = u.substring(0, u.indexOf('#') + 1);
                    }
                    // The field is read each time an element is tested, and the Jena iterators
                    // filter lazily, so changing the selection while an iterator is partly
                    // consumed affects the elements still to come.
                    return _currentlySelectedOntURLs.contains(ns);
                }
            };
    public ExtendedIterator getAllClasses() {
        return _mySemanticSpace.listClasses().filterDrop(_anonFilter).filterKeep(_currentlySelectedOntURLsFilter);
    }

    public ExtendedIterator getAllInstances() {
        return _mySemanticSpace.listIndividuals().filterKeep(_currentlySelectedOntURLsFilter);
    }

    public ExtendedIterator getDatatypeProperties() {
        return _mySemanticSpace.listDatatypeProperties().filterKeep(_currentlySelectedOntURLsFilter);
    }

    public ExtendedIterator getObjectProperties() {
        return _mySemanticSpace.listObjectProperties().filterKeep(_currentlySelectedOntURLsFilter);
    }

    public ExtendedIterator getRootClasses() {
        // Unlike the other listings, neither the anonymous filter nor the namespace filter is
        // applied here.
        return _mySemanticSpace.listHierarchyRootClasses();
    }

    public ExtendedIterator getSubclassesOf(OntClass theClass) {
        // The true argument limits the listing to direct subclasses before the two filters are
        // applied.
        return theClass.listSubClasses(true).filterDrop(_anonFilter).filterKeep(_currentlySelectedOntURLsFilter);
    }

    /**
     * The document manager and spec are created once in the constructor and shared by every model
     * this manager builds.
     */
    @SuppressWarnings(value = "unchecked")
    OntDocumentManager odm;
    @SuppressWarnings(value = "unchecked")
    OntModelSpec oms;
    @SuppressWarnings(value = "unchecked")
    private Set myNamespaces = new HashSet();
    @SuppressWarnings(value = "unchecked")
    OntModel _mySemanticSpace;
    @SuppressWarnings(value = "unchecked")
    Map myMessagesPerNamespace = new Hashtable();
    @SuppressWarnings(value = "unchecked")
    LintPellet _lintPellet;
    /**
     * Starts true so the first getLintPellet call builds a checker.
     */
    private boolean _needsUpdate = true;
    String _curentMessage;

@SuppressWarnings(value = "unchecked")
    private String addOntology(String someNamespace) {
        for (int i = 0; i < Constants.WELL_KNOWN_NSPREFIXES.length; i++) {
            // Compared with the namespace as given, trailing '#' included, before any stripping; a
            // match returns a message and reads nothing.
            if (Constants.WELL_KNOWN_NSPREFIXES[i][0].equals(someNamespace)) {
                return "This is a namespace without corresponding content;\n it defines basic vocabulary";
            }

        }
        String namespaceTest = someNamespace;
        if (namespaceTest.endsWith("#")) {
            namespaceTest = namespaceTest.substring(0, namespaceTest.length() - 1);
            System.out.println("Removing ending hashmark " + namespaceTest);
        }
        System.out.println("Trying " + namespaceTest);
        String msg = tryURLToOntology(namespaceTest);
        // The retry happens only after a failure and only when the name does not end in "owl",
        // ".rdf" or ".rdfs"; the "owl" test has no dot, so any name ending in those letters is
        // never retried.
        if (msg != null && // there was a failure
                (!namespaceTest.endsWith("owl") &&
                !namespaceTest.endsWith(".rdf") &&
                !namespaceTest.endsWith(".rdfs"))) {
            System.out.println("Adding .owl suffix");
            msg = tryURLToOntology(namespaceTest + ".owl");
        }

        return msg;
    }

    /**
     * The URL constructor rejects bad syntax; openConnection only creates a connection object, so
     * the network fetch happens inside read, and any failure there falls into one of the catch
     * blocks.
     */
    private String tryURLToOntology(String someNamespace) {
        String msg = null;
        try {
            URL url = new URL(someNamespace);
            url.openConnection();
            String format = OWLImportMod.determineOntologyFormat(someNamespace);

            _mySemanticSpace.read(someNamespace, // use the original argument
                    format);
            // Reached only when read returns without throwing, so a failed read leaves the checker
            // as it was.
            _needsUpdate = true;
        } catch (FileNotFoundException fnfe) {
            msg = "Could not find file and specified URL.\n" + someNamespace;
        } catch (MalformedURLException mue) {
            msg = "This namespace has an incorrect url";
        } catch (SocketTimeoutException ste) {
            msg = "The Socket timed out trying to connect to " + someNamespace;
        } catch (IOException ioe) {
            msg = "This is a namespace does not correspond to the active content on the server;\n got error when trying to open connection.";
        } catch (Throwable t) {
            msg = "error loading ontology";
        }

        System.out.println("Trying " + someNamespace + " returning " + msg);
        return msg;
    }

}
