/*
 * Plugs the Manage Instances table into the application in two roles. As a module it adds a Folder
 * Browser popup item and listens for concept-map edits. As a resource viewer it opens resources in
 * a ManageInstances view. The popup handler and the viewer methods either create a ManageInstances
 * and store it in _mi or reuse the one already there, then call one of its show methods. Map edits
 * become row or column updates on the table stored as the map component's "mi" client property, or
 * else on _mi. initialize must run first, because it sets _core and the static _this.
 */
package nlk.code.inst;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.ExtVector;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.code.owlexport.CodeOntologyFolderRecurser;
import nlk.code.owlexport.ExportSessionManager;
import nlk.event.cmap.CMapConceptTextModifiedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.code.CodeNodesTaggedEvt;
import nlk.event.code.CodeTagNodesEvt;
import nlk.folderBrowser.FBTree;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.FolderNode;
import nlk.folderBrowser.PlaceNode;
import nlk.folderBrowser.ResourceNode;
import nlk.folderBrowser.ViewNode;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

/**
 * The driver for the Manage Instances module. Looks like a Resource Viewer since it is
 * bound with ontology files
 *
 */
public class ManageInstMod implements Module, ResourceViewer {

    /**
     * The current table view. The popup handler and both getWindowWithDisplayedResource overloads
     * that fill it replace it with a new one. The component viewer methods read it, and so do the
     * edit handlers when a map component has no "mi" client property.
     */
    ManageInstances _mi = null;
    public Core _core;

    // Set-up

    public void initialize(Core core) throws Exception {
        _core = core;
        // Publishes this instance for getManageInstMod, which returns null until the core has
        // called initialize.
        _this = this;
    }

    public String getName() {
        return "Manage Instances";
    }

    public String getVersion() {
        return "Manage Instances Module - Version " + "0.1.0";
    }

    public String getDescription() {
        return "Manage instance for ontologies";
    }

    public void registerDSTypes() throws Exception {
    }

    public void registerPopupTypes() throws Exception {
    }

    public void addMenus() throws Exception {
        // Add to popup menu in FolderBrowser
        MenuItemParams item = null;
        item = new MenuItemParams("Manage Instances", 501);
        // The container name and menu path here are the same ones given to
        // registerForPopupMenuItemEvt in addEvtHandlers, which ties the chosen item to
        // handleManageInstances.
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Search/Manage Instances", item);
    }

    public void addEvtHandlers() throws Exception {
        // All three handlers use priority 18. Each handler method is named by a string, so
        // renaming one of them means changing its string here as well.
        int pri = 18;
        int pri_low = pri - 1;
        MenuItemChosenEvt evt1 = new MenuItemChosenEvt();
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Search/Manage Instances", evt1, this,
            "handleManageInstances", pri);

        CMapEvt evt2 = new CMapEntityModifiedEvt();
        _core.registerForModuleEvt(this, evt2, this, "handleModifyEntityEvt", pri);

        CMapEvt evt3 = new CMapEntityAddedEvt();
        _core.registerForModuleEvt(this, evt3, this, "handleEntityAddedEvt", pri);
    }

    /**
     * Reacts to three kinds of modified-entity event, told apart by instanceof, and ignores every
     * other kind. Tag changes are only printed. A renamed concept rewrites every table row that
     * uses it as an object value. A renamed linking phrase updates that phrase's column.
     */
    public void handleModifyEntityEvt(CMapEvt evt) {
        if (evt instanceof CodeNodesTaggedEvt) {
            CodeNodesTaggedEvt ctn = (CodeNodesTaggedEvt)evt;
            // Each undo event of a tag change holds the graphical nodes that changed and, keyed by
            // node id, their new type values.
            for (int j = 0; j < ctn._undoEvents.size(); j++) {
                CodeTagNodesEvt ctnAlt = (CodeTagNodesEvt)ctn._undoEvents.elementAt(j);
                for (int i = 0; i < ctnAlt._gEntitiesToChange.size(); i++) {
                    GraphicalNode gn = (GraphicalNode)ctnAlt._gEntitiesToChange.elementAt(i);
                    ExtVector v = (ExtVector)ctnAlt._tagValues.get(gn.getId()); // this is where the new type is stored
                    System.out.println("Changed node " + gn.getNodeLabel() + " to type " + v);
                }
            }

        } else if (evt instanceof CMapConceptTextModifiedEvt) {
            CMapConceptTextModifiedEvt ctn = (CMapConceptTextModifiedEvt)evt;
            System.out.println("New text is " + ctn._text);
            // the undo event holds the previous text value
            CMapModifyConceptTextEvt ctnAlt = (CMapModifyConceptTextEvt)ctn._undoEvents.firstElement();
            Concept cncpt = (Concept)ctn._ge.getEntityRef();
            String cvalue = (String)cncpt.get("COMMENT_DISPLAY");
            // r0 to r3 are parallel: index i of each belongs to one table row. All four are
            // appended together, so they always have the same length.
            Vector r0 = new Vector();
            Vector r1 = new Vector();
            Vector r3 = new Vector();
            Vector r2 = new Vector();
            if (cncpt.hasOutgoingConnections()) {
                // outgoing connections are not handled
            }
            // Walks concept ← connection ← linking phrase ← connection ← subject. Each subject
            // found this way owns a row whose object value is the renamed concept.
            if (cncpt.hasIncomingConnections()) {
                Enumeration e_lp = cncpt.getIncomingConnectionRefs();
                while (e_lp.hasMoreElements()) {
                    Connection conn = (Connection)e_lp.nextElement();
                    // Assumes that the first node of each incoming connection of a concept is a
                    // linking phrase; any other node type fails this cast.
                    LinkingPhrase lp = (LinkingPhrase)conn.getFirstNodeRef();
                    Enumeration e = lp.getIncomingConnectionRefs();
                    while (e.hasMoreElements()) {
                        Connection conn_lp = (Connection)e.nextElement();
                        Node n = conn_lp.getFirstNodeRef();
                        // Only concept subjects yield a row; other node kinds reached through the
                        // phrase are skipped.
                        if (n instanceof Concept) {
                            Concept c = (Concept)n;
                            System.out.println("update " + c.getLabel() + " " + lp.getLabel() + " "
                                + cncpt.getLabel());
                            // lets get the values for the listed instance
                            String p = (String)c.get("COMMENT_DISPLAY");
                            r0.add(p); // concept value
                            p = (String)lp.get("COMMENT_DISPLAY");
                            r1.add(p); // lp value
                            p = (String)cncpt.get("COMMENT_DISPLAY");
                            r3.add(p); // old name value
                            p = updateURI(p, ctn._text);
                            r2.add(p); // new name value
                        }
                    }
                }
                // now update the table
                for (int i = 0; i < r0.size(); i++) {
                    String u0 = (String)r0.elementAt(i);
                    String u1 = (String)r1.elementAt(i);
                    String u2 = (String)r2.elementAt(i);
                    String u3 = (String)r3.elementAt(i);
                    // Looked up for each row. A table stored on the map component wins over _mi.
                    // If neither exists, the row update is dropped.
                    Object o = evt._cmapComp.getClientProperty("mi");
                    if (o != null) {
                        ManageInstances m = (ManageInstances)o;
                        m.updateTableRow(u0, u1, u2, u3);
                    } else if (_mi != null) {
                        _mi.updateTableRow(u0, u1, u2, u3);
                    }
                }
            }
        } else if (evt instanceof CMapLinkingPhraseTextModifiedEvt) {
            CMapLinkingPhraseTextModifiedEvt ctn = (CMapLinkingPhraseTextModifiedEvt)evt;
            System.out.println("New LP text is " + ctn._text);
            // The same lookup order as for rows: the map component's "mi" table first, then _mi.
            Object o = evt._cmapComp.getClientProperty("mi");
            if (o != null) {
                ManageInstances m = (ManageInstances)o;
                m.updateTableCol((LinkingPhrase)ctn._ge.getEntityRef());
            } else if (_mi != null) {
                _mi.updateTableCol((LinkingPhrase)ctn._ge.getEntityRef());
            }
        }
    }

    /**
     * Replaces the local part of a stored value and keeps its fixed part. If the value has "^^",
     * the new text goes before it: "42^^xsd:int" with "43" gives "43^^xsd:int". Otherwise the part
     * up to and including the first '#' is kept. A null old value returns the new text unchanged.
     */
    public String updateURI(String oldValue, String newStringPart) {
        if (oldValue != null) {
            int pos = oldValue.indexOf("^^");
            if (pos >= 0) {
                return newStringPart + oldValue.substring(pos);
            } else {
                pos = oldValue.indexOf("#");
                // With no '#', pos is -1, so substring(0, 0) is empty and only the new text is
                // returned.
                return oldValue.substring(0, pos + 1) + newStringPart; // get the namespace
            }
        }
        return newStringPart;
    }

    /**
     * Does the same concept-rename traversal as handleModifyEntityEvt, but it always writes to
     * _mi, so _mi must be set. It also casts every subject to Concept without checking.
     */
    public void handleChangeTypeEvt(CMapEvt evt) {
        if (evt instanceof CMapConceptTextModifiedEvt) {
            CMapConceptTextModifiedEvt ctn = (CMapConceptTextModifiedEvt)evt;
            System.out.println("New text is " + ctn._text);
            Concept cncpt = (Concept)ctn._ge.getEntityRef();
            if (cncpt.hasOutgoingConnections()) {
                // outgoing connections are not handled
            }
            if (cncpt.hasIncomingConnections()) {
                Enumeration e_lp = cncpt.getIncomingConnectionRefs();
                while (e_lp.hasMoreElements()) {
                    Connection conn = (Connection)e_lp.nextElement();
                    LinkingPhrase lp = (LinkingPhrase)conn.getFirstNodeRef();
                    Enumeration e = lp.getIncomingConnectionRefs();
                    while (e.hasMoreElements()) {
                        Connection conn_lp = (Connection)e.nextElement();
                        Concept c = (Concept)conn_lp.getFirstNodeRef();
                        // lets get the values for the listed instance
                        String p0 = (String)cncpt.get("COMMENT_DISPLAY");
                        String p1 = updateURI(p0, ctn._text);
                        String p2 = (String)c.get("COMMENT_DISPLAY");
                        String p3 = (String)lp.get("COMMENT_DISPLAY");
                        // The argument order matches the row update in handleModifyEntityEvt:
                        // subject value, phrase value, new object value, old object value.
                        _mi.updateTableRow(p2, p3, p1, p0);
                    }
                }
            }
        }
    }

    public void handleEntityAddedEvt(CMapEvt evt) {
        System.out.println("Added an Entity");
    }

    /**
     * Opens a table for each resource selected in the Folder Browser tree. It does nothing if the
     * menu is not a popup or if nothing is selected.
     */
    public void handleManageInstances(MenuItemChosenEvt evt) {
        System.out.println("Manage");
        if (!(evt.menuContainer instanceof CorePopup)) {
            return;
        }
        JComponent comp = ((CorePopup)evt.menuContainer).getPopupComponent();
        // Assumes the popup was raised on an FBTree; another component type fails this cast.
        FBTree tree = (FBTree)comp;
        System.out.println("Type is " + comp.getClass());
        // now get the rid that has been selected
        TreePath[] tph = tree.getSelectionPaths();
        if (tph == null) {
            return;
        }
        System.out.println("length of tree paths is " + tph.length);
        ResourceInfo[] ri = new ResourceInfo[tph.length];
        String[] ssubdir = new String[tph.length];

        for (int an = 0; an < tph.length; an++) {
            Object[] nodes = tph[an].getPath();
            // Assumes every selected path has at least two components, because nodes[1] is read.
            System.out.println("Type is " + nodes[0].getClass() + " " + nodes[1].getClass());
            Object obj = tph[an].getLastPathComponent();
            ViewNode node = (ViewNode)nodes[0];
            // A resource gives its own info, and anything else, such as a place, null.
            if (obj instanceof ResourceNode) {
                ri[an] = ((ResourceNode)obj).getResourceInfo();
            } else {
                ri[an] = null;
            }
            ssubdir[an] = null;
        }
        // A new ManageInstances replaces _mi before anything is shown. Later edit events whose map
        // has no "mi" property then reach this new table. Each non-null resource is shown in turn,
        // and the rest are only logged.
        _mi = new ManageInstances(_core, this);
        for (int an = 0; an < tph.length; an++) {
            if (ri[an] != null) {
                _mi.show(ri[an], null);
            } else {
                System.out.println("RI " + an + " is null");
            }
        }
    }

    // object members
    /**
     * I18N instance for the module.
     */
    public I18N _i18n = null;
    /**
     * Static handle set by initialize and returned by getManageInstMod.
     */
    public static ManageInstMod _this = null;
    /**
     * Keyed by the listener itself, so adding the same listener twice leaves one entry.
     */
    private Hashtable _listeners = new Hashtable();
    CMapComponent _cmc = null;
    CoreWnd _cwnd = null;

    public void initI18N() {
        if (_i18n == null) {
            _i18n = new I18N(this);
        }
    }

    /**
     * Responsible for any handling that needs to occur when the core inits have been completed.
     */
    public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception {
        System.out.println("++++++++++++++++++++Core inits have been completed in Manage Instances Module++++++++++++++++++++++++++++++++");
    }

    /**
     * Used to define new drag-and-drop instances that this module handles.
     */
    public void addDSInstances() throws Exception {
    }

    public void getFromCore() throws Exception {
    }

    /**
     * Notifies the module that it has been initialized
     */
    public void initCompleted() {
        System.out.println("Done. \n<Refactor Module> Hello. Init is completed.");
    }

    /**
     * This method asks the module if it threads are started and running.
     * typical of this are: service threads that are running that may not
     * want to be stopped even though a terminate call is issued
     *
     * @return whether or not it is safe to attempt to terminate.
     */
    public boolean okToTerminate() {
        // Always true: this module reports nothing that should delay termination.
        return true;
    }

    /**
     * This method is called before stopping any of the modules using
     * a terminate call.
     */
    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }

    /**
     * Returns an email address that identifies the author of the module, for the user.
     */
    public String getAuthorAddress() {
        return "module.author@mail.example";
    }

    // Get and Set Methods

    public void addListener(CMapServerListener cmci) {
        _listeners.put(cmci, cmci);
    }

    public static ManageInstMod getManageInstMod() {
        return _this;
    }

    public ManageInstances get_mi() {
        return _mi;
    }

    public void set_mi(ManageInstances instances) {
        _mi = instances;
    }

    /**
     * Maps each selected tree path to a ResourceInfo. A place gives its root folder, a folder
     * gives its own info, and any other node gives null. The result has one slot per selected
     * path, and the method returns null when nothing is selected.
     */
    ResourceInfo[] getSelectedFromTree(FolderBrowserWnd wnd) {
        FBTree tree = (FBTree)wnd.getComponentShowing();
        ResourceInfo[] ri = null;
        // now get the rid that has been selected
        TreePath[] tph = tree.getSelectionPaths();
        if (tph == null) {
            return null;
        }
        System.out.println("length of tree paths is " + tph.length);
        ri = new ResourceInfo[tph.length];
        String[] ssubdir = new String[tph.length];

        for (int an = 0; an < tph.length; an++) {
            Object[] nodes = tph[an].getPath();
            System.out.println("Type is " + nodes[0].getClass() + " " + nodes[1].getClass());
            Object obj = tph[an].getLastPathComponent();
            ViewNode node = (ViewNode)nodes[0];
            if (obj instanceof PlaceNode) {
                PlaceNode pnode = (PlaceNode)obj;
                // For a place, the root folder's info is used and the place label is held as the
                // subdirectory.
                ri[an] = pnode.getPlaceInfo().getRootFolderInfo();
                ssubdir[an] = pnode.getLabel();
            } else if (obj instanceof FolderNode) {
                ri[an] = ((FolderNode)obj).getResourceInfo();
                ssubdir[an] = null;
            } else {
                ri[an] = null;
                ssubdir[an] = null;
            }
        }
        return ri;
    }

    // ///////////////////////////Resource Loader implementation
    /** Get a JComponent (using the ProgressReporter if necessary to report load progress */
    @Override
    public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType,
        ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {
        // This overload shows nothing and returns null.
        return null;
    }

    /** Get a JComponent (using the ProgressReporter if necessary to report load progress */
    @Override
    public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri,
        ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {

        // will just open file ri with a table for the data

        Object o = options.get("RL_GRAPHICAL_NODE_PARENT");
        // Given a parent graphical node, the table opens on a tab named by that node's
        // COMMENT_DISPLAY value, or by its label if that value is null.
        if (o != null) {
            GraphicalNode gn = (GraphicalNode)o;
            Node nref = gn.getNodeRef();
            String tab = (String)nref.get("COMMENT_DISPLAY");
            if (tab == null) {
                tab = nref.getLabel();
            }
            // Reuses the existing _mi, so a popup choice or a window request must have created it
            // first. The options table must also be non-null.
            return _mi.show(ri, tab);
        } else {
            return _mi.show(ri, null);
        }
    }

    /** Get a JComponent (using the ProgressReporter if necessary to report load progress */
    public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mimeType,
        ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {
        return null;
    }

    /** Get a JComponent (using the ProgressReporter if necessary to report load progress */
    public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo ri,
        ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {
        // will just open file ri with a table for the data
        Object o = options.get("RL_GRAPHICAL_NODE_PARENT");
        if (o != null) {
            GraphicalNode gn = (GraphicalNode)o;
            Node nref = gn.getNodeRef();
            String tab = (String)nref.get("COMMENT_DISPLAY");
            if (tab == null) {
                tab = nref.getLabel();
            }
            return _mi.show(ri, tab);
        } else {
            return _mi.show(ri, null);
        }
    }

    /** Get a JComponent (using the ProgressReporter if necessary to report load progress */
    public JComponent getComponentWithDisplayedResource(ResourceReader resourceReader,
        ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {
        return null;
    }

    /** Get a ResourceWnd (using the ProgressReporter if necessary to report load progress */
    public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri,
        ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {
        return null;
    }

    /** Get a ResourceWnd (using the ProgressReporter if necessary to report load progress */
    public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo ri,
        ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {
        // will just open file ri with a table for the data
        _mi = new ManageInstances(_core, this);
        Object o = options.get("RL_GRAPHICAL_NODE_PARENT");
        CMapComponent cwnd = null;
        if (o != null) {
            GraphicalNode gn = (GraphicalNode)o;
            Node nref = gn.getNodeRef();
            String tab = (String)nref.get("COMMENT_DISPLAY");
            if (tab == null) {
                tab = nref.getLabel();
            }
            cwnd = _mi.show(ri, tab, false);
        } else {
            cwnd = _mi.show(ri, null, false);
        }
        // The returned window is the core window that contains the component from show, cast to
        // ResourceWnd.
        return (ResourceWnd)cwnd.getContainingCoreWnd();
    }

    /**
     * Exports the ontology folder to an OWL file at the given path.
     *
     * @return whether the export succeeded
     */
    public boolean generateOWLFile(String fibFile, ResourceInfo rid) {
        // The syntax name is passed to the recurser, which writes the export in that RDF
        // serialization.
        String syntaxName = "RDF/XML-ABBREV";
        try {
            FileOutputStream outputStream = new FileOutputStream(fibFile);
            CodeOntologyFolderRecurser recurser = new CodeOntologyFolderRecurser(
                new ExportSessionManager(_core, this), rid, outputStream,
                syntaxName);
            recurser.startRecursion("Creating OWL file from Ontology folder "
                + rid.getResourceName());
            // Blocks until the recursion thread finishes, so true is returned only after the
            // export has run.
            recurser._thread.join();
            return true;
        } catch (Exception e) {
            System.out.println("\n\n\nXCP exporting: ");
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Exception generated while exporting Ontology:\n"
                + e.getMessage(), "Exception ", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /** Get a ResourceWnd (using the ProgressReporter if necessary to report load progress */
    public ResourceWnd getWindowWithDisplayedResource(ResourceReader resourceReader, ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp {
        // Each call replaces _mi with a new table, so earlier windows no longer receive edits
        // routed through _mi.
        _mi = new ManageInstances(_core, this);
        ResourceInfo ri = resourceReader.getResourceInfo();
        String pname = "";
        String urls = "";
        java.net.URL url = null;
        try {
            url = resourceReader.getURLToResource();
            // A resource with no URL leaves urls empty; the OWL export below then supplies it.
            if (url!=null) urls = url.toExternalForm();
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            // A malformed URL aborts the call and no window is returned.
            return null;
        }
        Object o = options.get("RL_GRAPHICAL_NODE_PARENT");
        CMapComponent cwnd = null;
        if (o != null) {
            GraphicalNode gn = (GraphicalNode)o;
            ObjectId rsguid = (ObjectId)gn.getGraphicalConceptMapRef().getConceptMapRef().get("The RID of the hidden cmap containing the owlfile part");
        }

        // With no URL, the resource's project folder is exported to a temporary OWL file, and that
        // file's URL is used instead.
        if (url == null) {
            ResourceInfo a2 = PrivServer.getPrivServer().getResourceInfo(ri.getCachedProjectId());
            //generate a temp owl file 
            String fopName2 = CMapSettings.getCMapSettings().getWorkingDirectory() + File.separator
                + 'I' + a2.getResourceName() + ".owl";
            // The file goes in the working directory, named 'I' plus the project name: a project
            // "Animals" gives "<working dir>/IAnimals.owl". If the export fails, null is returned
            // and no window opens.
            if (!generateOWLFile(fopName2, a2)) return null;
            try {
                urls = new File(fopName2).toURL().toExternalForm();
            } catch (java.net.MalformedURLException me) {
                me.printStackTrace();
                return null;
            }
        } 
        if (o != null) {
            GraphicalNode gn = (GraphicalNode)o;
            Node nref = gn.getNodeRef();
            String tab = (String)nref.get("COMMENT_DISPLAY");
            if (tab == null) {
                tab = nref.getLabel();
            }
            // The URL string, whether taken from the reader or from the generated file, is handed
            // to show together with the tab name.
            cwnd = _mi.show(ri, tab, urls, false);
        } else {
            cwnd = _mi.show(ri, null, urls, false);
        }

        return ((ResourceWnd)cwnd.getContainingCoreWnd());
    }
}
