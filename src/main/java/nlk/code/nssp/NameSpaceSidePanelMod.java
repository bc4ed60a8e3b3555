/*
 * Adds a name space side panel to concept map windows and two concept popup items, "Show Parents"
 * and "Show Instances". When a side panel creation event arrives, addComponentToSidePanel builds a
 * NameSpaceSidePanel for the focused map component, stores it on the concept map under the key
 * "nssp", and installs it behind a side panel button. Both popup items go to handleShow. It reads
 * the selected concept's COMMENT_DISPLAY value, asks the stored panel for superclasses or
 * instances, turns each resource URI into a prefixed name with changeURLtoQname, and shows the
 * names as suggestions at the node. initialize must run before the registration methods, because
 * they use _core.
 */
package nlk.code.nssp;

import com.hp.hpl.jena.rdf.model.Resource;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import nlk.base.ConceptMap;
import nlk.base.ExtHashtable;
import nlk.base.GraphicalConcept;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.code.CodeMod;
import nlk.code.LPSuggesterModHelper;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * This is the mod object for handling population of the Name Space
 * Side Panel.
 */

public class NameSpaceSidePanelMod implements Module
{

    /**
     * Main panel of the most recently built name space side panel; each new side panel replaces
     * it.
     */
    JPanel _NSPanel = null;

    /** used to find me in a static context  */
    private static NameSpaceSidePanelMod _this;

    /**
     * Stores the core and makes this instance reachable statically.
     */
    public void initialize(Core core) throws Exception
    {
        // Every registration and menu method below goes through _core, so the core must call this
        // first.
        _core = core;
        // Holds the last initialized instance, which getNSSPM hands out.
        _this = this;
    }

    /**
     * Registers the popup menu handlers and the side panel event handler.
     */
    public void addEvtHandlers() throws Exception
    {

        int BOTTOM = 18;
        int TOP = 17;

        // Both items share one event object and one handler; handleShow tells them apart by
        // comparing evt.menuSpec with the item label.
        MenuItemChosenEvt show = new MenuItemChosenEvt();
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
            "Show Parents", show, this, "handleShow", BOTTOM);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
            "Show Instances", show, this, "handleShow", BOTTOM);

        // All side panel events arrive here; handleCMapSidePanelEvt keeps only creation events.
        CMapSidePanelEvt nssp = new CMapSidePanelEvt();
        _core.registerForModuleEvt(this, nssp,
            this, "handleCMapSidePanelEvt", BOTTOM);
    }

    /**
     * Adds the "Show Parents" and "Show Instances" items to the concept popup.
     */
    public void addMenus() throws Exception
    {
        // The labels must match the strings registered in addEvtHandlers and tested in handleShow,
        // where any label other than "Show Parents" is treated as "Show Instances".
        MenuItemParams show_p = new MenuItemParams("Show Parents", 18200, null);
        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Show Parents", show_p);
        MenuItemParams show_i = new MenuItemParams("Show Instances", 18201, null);
        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Show Instances", show_i);
    }

    public void registerDSTypes() throws Exception
    {
    }

    public void registerPopupTypes() throws Exception
    {
    }

    public void addDSInstances() throws Exception
    {
    }

    public void getFromCore() throws Exception
    {
    }

    public void initCompleted()
    {
    }

    public void preliminaryCleanup() throws Exception
    {
    }

    public void finalCleanup()
    {
    }

    /* from Module interface */
    public String getName()
    {
        return "Name Space Side Panel";
    }

    /* from Module interface */
    public String getVersion()
    {
        return "1.0";
    }

    /* from Module interface */
    public String getDescription()
    {
        return "Name Space Side Panel";
    }

    /* from Module interface */
    public String getAuthorAddress()
    {
        return "nssp.author@mods.example";
    }

    /* from Module interface */
    public boolean okToTerminate()
    {
        // returning false would keep the editor from exiting
        return true;
    }

    /**
     * this is the callback after a side panel is created
     * so that the name space panel can be added to it and
     * recorded in the list we maintain
     */
    public void handleCMapSidePanelEvt(CMapSidePanelEvt evt)
    {
        // Other CMapSidePanelEvt subtypes are ignored.
        if (evt instanceof CMapSidePanelCreatedEvt) {
            handleCMapSidePanelCreated((CMapSidePanelCreatedEvt) evt);
        }
    }

    public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt evt)
    {
        addComponentToSidePanel(evt.getOwnerCMapWnd());
    }

    /**
     * Returns null until initialize has run.
     */
    public static NameSpaceSidePanelMod getNSSPM()
    {
        return _this;
    }

    /**
     * Null until a side panel has been created; afterwards it holds the panel built most recently,
     * across all windows.
     */
    public NameSpaceSidePanel getNSSP()
    {
        return _nssp;
    }


    //====================================================================
    // PRIVATE METHODS/FIELDS
    //====================================================================
    private void addComponentToSidePanel(CMapWnd owner)
    {
        final CMapWnd our_owner = owner;

        // The new panel is bound to whichever map component has focus when the side panel is
        // created.
        CMapComponent cmc = our_owner.getCMapComponentInFocus();
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();

        CMapSidePanel sp = our_owner.getSidePanel();

        // Builds the panel only if this window's side panel has no button of this type yet, so
        // each window gets at most one.
        if (sp.getSidePanelButton(NameSpaceSidePanelMod.BUTTON_TYPE) == null) {
            _nssp = new NameSpaceSidePanel(cmc);
            _nssp.init();
            _NSPanel = _nssp.getMainPanel();
            _NSPanel.addComponentListener(new NameSpaceComponentListener());
            _NSPanel.setMinimumSize(new Dimension(460, 293));
            _NSPanel.setPreferredSize(new Dimension(460, 293));
            _nssp.setSplitPane(0.9);

            // handleShow finds the panel through this key on the concept map, so it works only for
            // maps that went through this method. The entry is stored before the button is added,
            // so it stays even if adding the button fails.
            cm.putTrans("nssp", _nssp);

            try {
                // The icon is resolved relative to CodeMod's class, and the same image serves all
                // three button states.
                ImageIcon ic = new ImageIcon(CodeMod._mod.getClass().getResource("images/icons/NameSpaceSP.gif"));
                sp.addSidePanelButton(ic, ic, ic,
                    "This Semantic Space", NameSpaceSidePanelMod.BUTTON_TYPE, _NSPanel, this, 4900);

                // A window is recorded only after its button was added; a DuplicateElementXcp
                // skips this step.
                _panelsControlTable.put(our_owner, _NSPanel);

            }
            catch (DuplicateElementXcp de_xcp) {
                // we've already installed one
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public void handleShow(MenuItemChosenEvt evt)
    {
        CMapComponent owner = null;
        ConceptMap cm = null;
        GraphicalConcept ge = null; // graphical element captured from our right-mouse-click
        CMapComponentWndInterface wnd = null;

        // The item can come from a popup, which supplies the clicked component, or from a map
        // window, which supplies its focused component. Any other container ends the handler
        // without doing anything.
        if (evt.menuContainer instanceof CorePopup) {
            // This is coming from a popup menu
            CorePopup cPop = (CorePopup) evt.menuContainer;
            owner = (CMapComponent) cPop.getPopupComponent();
            cPop.getComponentsWindow();
        }
        else if (evt.menuContainer instanceof CMapComponentWndInterface) {
            wnd = (CMapComponentWndInterface) (CoreWnd) evt.menuContainer;
            owner = wnd.getCMapComponentInFocus();
        }
        else {
            return;
        }

        cm = owner.getGraphicalConceptMapRef().getConceptMapRef();
        NameSpaceSidePanel nssp = (NameSpaceSidePanel) cm.getTrans("nssp");

        // Takes only the first selected entity and casts it to GraphicalConcept, so it assumes at
        // least one concept is selected.
        ge = (GraphicalConcept) owner.getSelectedGraphicalEntitys().nextElement();

        // This stored value is the key for the lookup in the panel. If it is null or empty, result
        // stays empty and no box appears.
        String commentDisplay = (String) ge.getConceptRef().get("COMMENT_DISPLAY");

        Set set = null;
        HashSet result = new HashSet();

        if ((commentDisplay != null) && (!commentDisplay.equals(""))) {
            if (evt.menuSpec.equals("Show Parents")) {
                set = nssp.getSuperClasses(commentDisplay);
            }
            else {
                set = nssp.getInstances(commentDisplay);
            }

            Iterator iter = null;
            // An empty set is handled like a null set and leads to the placeholder message below.
            if ((set != null) && (set.size() > 0)) {
                iter = set.iterator();
            }

            Object o2 = null;
            if (iter != null) {
                Resource r = null;
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    String qname = null;
                    // An element may be a HashSet, in which case its first member by iteration
                    // order is used, or a Resource. Because r is declared outside the loop, an
                    // element of any other type reuses r from the previous element; result is a
                    // set, so this adds no new entry.
                    if (obj instanceof HashSet) {
                        // get first object in set
                        o2 = ((HashSet) obj).iterator().next();
                        r = (Resource) o2;
                    }
                    else if (obj instanceof Resource) {
                        r = (Resource) obj;
                    }
                    if (r != null) {
                        qname = changeURLtoQname(cm, r.toString());

                        // result is a HashSet, so names that repeat collapse into one entry, and
                        // the order is not preserved.
                        result.add(qname);
                        System.out.println("Adding " + qname);
                    }
                }
            }
            else {
                // When nothing is found, one placeholder text is shown as the only suggestion.
                if (evt.menuSpec.equals("Show Parents")) {
                    result.add("No parents defined");
                }
                else {
                    result.add("No instances defined");
                }

            }
        }

        // result is never null here; it is empty only when COMMENT_DISPLAY was missing or empty.
        if ((result != null) && (result.size() > 0)) {
            Vector<String> reversedResults = new Vector<String>(result);
            Collections.reverse(reversedResults);

            // The helper gets the unordered result set and type "individual", for parents and for
            // instances alike.
            LPSuggesterModHelper helper = new LPSuggesterModHelper(_core, this, result);
            helper.setType("individual");
            helper.setCmapComp(owner);
            helper.setCurrentSelectedGNode(ge);
            // A start-edit event is built for the selected concept, with a fresh action id, so
            // that showBoxAtNode can place the suggestion box at that node.
            CMapStartTextEditNodeEvt e = new CMapStartTextEditNodeEvt();
            e._actionId = new ObjectId();
            e._cmapComp = owner;
            e._ge = ge;
            helper.showBoxAtNode(e);
        }
    }

    public String changeURLtoQname(ConceptMap cm, String url)
    {
        ExtHashtable namespace = (ExtHashtable) cm.get("<namespace>");
        ExtHashtable reversensaptace = (ExtHashtable) cm.get("<reversenamespace>");

        int idIndex = url.indexOf("#");
        int startNSIndex = url.lastIndexOf("/");

        // A URL with no '#' or no '/' returns -1, and one whose '#' or '/' is at index 0 returns
        // 0. Both cases give back the URL as it came in.
        if ((idIndex <= 0) || (startNSIndex <= 0)) {
            return url; // nothing to replace
        }

        String NS_abbrev = url.substring(startNSIndex + 1, idIndex);
        String NS_full = url.substring(0, idIndex + 1);
        String ID = url.substring(idIndex + 1);
        String qname = ((String) reversensaptace.get(NS_full));

        if (qname != null) {
            if (qname.equals("")) {
                return ID;
            }
            else {
                return qname + ":" + ID;
            }
        }
        else {
            return url;
        }
    }

    /**
     * All four callbacks are empty, so attaching this listener to a panel changes nothing about
     * how it behaves.
     */
    class NameSpaceComponentListener implements ComponentListener
    {

        public void componentHidden(ComponentEvent arg0)
        {
        }

        public void componentMoved(ComponentEvent arg0)
        {
        }

        public void componentResized(ComponentEvent arg0)
        {
        }

        public void componentShown(ComponentEvent arg0)
        {
        }
    }

    /**
     * Identifies this module's button on a side panel; addComponentToSidePanel uses it both to
     * check for an existing button and to add a new one.
     */
    public static String BUTTON_TYPE = "NameSpaceSidePanel";
    private Core _core;
    /**
     * Maps each owning CMapWnd to the panel installed in its side panel; entries are only added,
     * never removed.
     */
    private Hashtable _panelsControlTable = new Hashtable();
    private NameSpaceSidePanel _nssp;
}
