package nlk.refactor;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PositionalEntity;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.folderBrowser.FBTree;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.FolderNode;
import nlk.folderBrowser.PlaceNode;
import nlk.folderBrowser.ViewNode;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * initialize stores this instance in the static _this, so getRefactorMod and every event built
 * with _this as its source refer to the most recently initialized instance.
 */
public class RefactorMod implements Module {

    /**
     * Set in initialize; every menu, handler registration and event post goes through it, so no
     * other method works before initialize has run.
     */
    public Core _core;

    /**
     * Must run before newMap or newCMap: it fills defaultStyleSheet with each graphical type's
     * default styles, and those methods copy that sheet into every map they build.
     */
    public void initialize(Core core) throws Exception {
        _core = core;
        // getRefactorMod and every event posted with _this as its source depend on this
        // assignment.
        _this = this;
        defaultStyleSheet.setName("Default");
        GraphicalConcept.addDefaultStyles(defaultStyleSheet);
        GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
        GraphicalConnection.addDefaultStyles(defaultStyleSheet);
        GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
        GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
        GraphicalResourceLink.addDefaultStyles(defaultStyleSheet);
    }

    public String getName() {
        return "Refactor";
    }

    public String getVersion() {
        return "Refactor Module - Version 0.1.0";
    }

    public String getDescription() {
        return "Refactoring functions for cmaps.";
    }

    public void registerDSTypes() throws Exception {
    }

    public void registerPopupTypes() throws Exception {
    }

    /**
     * Each command is added under the same label to both the single-concept popup and the
     * multiple-entities popup. The labels must match exactly the menu specs registered in
     * addEvtHandlers and compared in handleCreateEvt and handleSelectTree.
     */
    public void addMenus() throws Exception {

        // One MenuItemParams object serves both popups before it is replaced for the next command;
        // the action-code constant is its second argument.
        MenuItemParams MI =
                new MenuItemParams("Create Map from Selection",
                        MON_CMAP_CopySelectedIntoNewCMap,
                        null);
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Create Map from Selection",MI);
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Create Map from Selection",MI);
        MI =
                new MenuItemParams("Remove Selection and Make Link",
                        MON_CMAP_MoveSelectedIntoNewCMap,
                        null);
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Remove Selection and Make Link",MI);
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Remove Selection and Make Link",MI);
        MI =
                new MenuItemParams("Enclose Selection in Nested Node",
                        MON_CMAP_EncloseSelectionInNestedNode,
                        null);
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Enclose Selection in Nested Node",MI);
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Enclose Selection in Nested Node",MI);


        MI =
                new MenuItemParams("Select subtree",
                        MON_CMAP_SelectSubtree,
                        null);
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Select subtree",MI);
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Select subtree",MI);
        MI =
                new MenuItemParams("Select suptree",
                        MON_CMAP_SelectSuptree,
                        null);
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Select suptree",MI);
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Select suptree",MI);

        MI =
                new MenuItemParams("Select children",
                        MON_CMAP_SelectChildren,
                        null);
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Select children",MI);
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Select children",MI);
        MI =
                new MenuItemParams("Select parents",
                        MON_CMAP_SelectParents,
                        null);
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Select parents",MI);
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Select parents",MI);
        MI =
                new MenuItemParams("Select connected component",
                        MON_CMAP_SelectConnectedComp,
                        null);
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Select connected component",MI);
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Select connected component",MI);




        // Cleanup is a submenu added to both popups, but its four items are added only to the
        // multiple-entities popup, under paths of the form Cleanup/<item>, and they use plain
        // codes 1 to 4 rather than the constants.
        MenuParams M = new MenuParams("Cleanup", MON_CMAP_Cleanup, KeyEvent.VK_C);
    _core.addPopupMenu(this, "CMapWndConceptPopup", "Cleanup", M);
    M = new MenuParams("Cleanup", MON_CMAP_Cleanup, KeyEvent.VK_C);
    _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup","Cleanup", M);
    MI =  new MenuItemParams("Graph Layout", 1, null);
    _core.addPopupMenuItem(this,  "CMapWndMultipleEntitiesPopup", "Cleanup/Graph Layout", MI);
    MI =  new MenuItemParams("Hierarchy Layout", 2, null);
    _core.addPopupMenuItem(this,  "CMapWndMultipleEntitiesPopup", "Cleanup/Hierarchy Layout", MI);
    MI =  new MenuItemParams("Shrink", 3, null);
    _core.addPopupMenuItem(this,  "CMapWndMultipleEntitiesPopup", "Cleanup/Shrink", MI);
    MI =  new MenuItemParams("Expand", 4, null);
    _core.addPopupMenuItem(this,  "CMapWndMultipleEntitiesPopup", "Cleanup/Expand", MI);


    }

    /**
     * Binds popup labels to handlers by method name, so renaming handleCreateEvt,
     * handleSelectTree, handleShrink, handleExpand, handleGraphLayout or handleHierarchyLayout
     * breaks the binding without a compile error. All three creation commands share
     * handleCreateEvt and all five selection commands share handleSelectTree; both of these tell
     * their commands apart by event.menuSpec.
     */
    public void addEvtHandlers() throws Exception {
        int ACTION = 18;
        int viewAction = 17;

    // A single MenuItemChosenEvt instance is passed as the event prototype for every registration
    // below.
    MenuItemChosenEvt MIE = new MenuItemChosenEvt();
    _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
            "Create Map from Selection", MIE, this,
            "handleCreateEvt", ACTION);
    _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
            "Remove Selection and Make Link", MIE, this,
            "handleCreateEvt", ACTION);

        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
                "Enclose Selection in Nested Node", MIE, this,
                "handleCreateEvt", ACTION);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
                "Select subtree", MIE, this,
                "handleSelectTree", ACTION);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
                "Select suptree", MIE, this,
                "handleSelectTree", ACTION);
        _core.registerForPopupMenuItemEvt(this,"CMapWndConceptPopup",
                "Select children", MIE, this,
                "handleSelectTree", ACTION);
        _core.registerForPopupMenuItemEvt(this,"CMapWndConceptPopup",
                "Select parents", MIE, this,
                "handleSelectTree", ACTION);
        _core.registerForPopupMenuItemEvt(this,"CMapWndConceptPopup",
                "Select connected component", MIE, this,
                "handleSelectTree", ACTION);
        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup",
                "Select subtree", MIE, this,
                "handleSelectTree", ACTION);
        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup",
                "Select suptree", MIE, this,
                "handleSelectTree", ACTION);
        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup",
                "Select children", MIE, this,
                "handleSelectTree", ACTION);
        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup",
                "Select parents", MIE, this,
                "handleSelectTree", ACTION);
        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup",
                "Select connected component", MIE, this,
                "handleSelectTree", ACTION);
		_core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup",
                "Create Map from Selection", MIE, this,
                "handleCreateEvt", ACTION);
        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup",
                "Remove Selection and Make Link", MIE, this,
                "handleCreateEvt", ACTION);

        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup",
                "Enclose Selection in Nested Node", MIE, this,
                "handleCreateEvt", ACTION);
        // The Cleanup items are registered only on the multiple-entities popup, matching where
        // addMenus placed them.
        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup","Cleanup/Shrink",
                MIE, this, "handleShrink", ACTION);
        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup","Cleanup/Expand",
        MIE, this, "handleExpand", ACTION);

        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup", "Cleanup/Graph Layout",
                MIE, this, "handleGraphLayout", ACTION);
        _core.registerForPopupMenuItemEvt(this,
                "CMapWndMultipleEntitiesPopup",
                "Cleanup/Hierarchy Layout", MIE, this,
                "handleHierarchyLayout", ACTION);

    }


    /**
     * Each call scales the selection by a further 10 percent toward its center;
     * stretchSelectedNodes explains how repeated calls add up.
     */
    public void handleShrink(MenuItemChosenEvt event) {
        System.out.println("You chose shrink");
        stretchSelectedNodes(event, -0.10);
    }

    /**
     * Each call scales the selection by a further 10 percent away from its center, adding to
     * earlier Shrink or Expand steps on the same selection.
     */
    public void handleExpand(MenuItemChosenEvt event) {
        System.out.println("You chose expand");
        stretchSelectedNodes(event, 0.10);
    }

    /**
     * Holds one selected entity and its position at the start of the current stretch sequence, so
     * each new scale is applied to the original coordinates instead of compounding the rounding of
     * earlier steps.
     */
    public class StretchInfo {
        public StretchInfo(){}

        PositionalEntity pe = null;
        Point ptOrigPos = new Point();

    }

    /**
     * Entities in the current stretch sequence; the new selection is compared with this set to
     * decide whether to keep adding to the current factor or to start over.
     */
    private Vector vStretchEntitys = new Vector();
    /**
     * Parallel to vStretchEntitys: element i holds the starting position of entity i. Set to null
     * when a stretch finds nothing to move.
     */
    private Vector vStretchInfos = new Vector();
    /**
     * Center of the combined bounds of the selection when the sequence started; every scaling step
     * is taken around this point.
     */
    private Point ptCenter;
    /**
     * Total scale factor applied so far in the current sequence, where 1.0 means the original
     * layout.
     */
    private double dLastPercent;

    /**
     * Scales the selected positional entities around the center of their combined bounds. dPercent
     * is an increment added to the running total, so three Expand clicks give factors 1.1, 1.2 and
     * 1.3 (not 1.1 cubed), and a Shrink after them gives 1.2. New positions are always computed
     * from the positions captured when the sequence started.
     */
    protected void stretchSelectedNodes(MenuItemChosenEvt event,double dPercent) {
        // Falls back to the component used by the previous handler when the menu container is
        // neither a popup nor a map window.
        CMapComponent cmc = _cmc;
        if (event.menuContainer instanceof CorePopup) {
            CorePopup popup = (CorePopup)event.menuContainer;
            // A popup yields the component it was opened on, and the window comes from the popup;
            // a map window yields its component in focus.
            _cmc = cmc = (CMapComponent) popup.getPopupComponent();
            _cwnd = popup.getComponentsWindow();
        }
        else if (event.menuContainer instanceof CMapComponentWndInterface) {
            _cwnd = (CoreWnd)event.menuContainer;
            _cmc = cmc = ((CMapComponentWndInterface)_cwnd).getCMapComponentInFocus();
        }
        Enumeration e = cmc.getSelectedGraphicalEntitys();
        DrawingContext dc = cmc.getDrawingContext();
        
        //Determine whether we can just stretch from our previous vector of
        //stretch info, or if we need to recompute it.
        boolean bRecompute = false;
        boolean bStretchX = true;
        boolean bStretchY = true;
        
        // Only PositionalEntity selections move. Any one missing from the remembered set forces a
        // restart of the sequence.
        Vector vEntitys = new Vector();
        while (e.hasMoreElements()) {
            Object ent = e.nextElement();
            if (ent instanceof PositionalEntity) {
                vEntitys.add(ent);
                if (!vStretchEntitys.contains(ent)) {
                    bRecompute = true;
                }
            }
        }
        // The size check catches a selection that shrank to a subset: with {A,B,C} remembered and
        // {A,B} selected, every contains test passes but the sizes differ.
        if (vEntitys.size() != vStretchEntitys.size()) {
            bRecompute = true;
        }

        // On a restart the total factor goes back to 1.0 and each entity's current position and
        // bounds are captured; the center of the union of the bounds becomes the pivot. Example:
        // bounds spanning x 0..100 and x 200..300 give a center x of 150.
        if (bRecompute) {
            ptCenter = null;
            dLastPercent = 1.0;
            Rectangle rctBounds = null;
            vStretchInfos = new Vector(vEntitys.size());
            vStretchEntitys = new Vector(vEntitys.size());
            Enumeration en = vEntitys.elements();
            while (en.hasMoreElements()) {
                StretchInfo si = new StretchInfo();
                si.pe = (PositionalEntity)en.nextElement();
                si.ptOrigPos.x = si.pe.getX();
                si.ptOrigPos.y = si.pe.getY();
    
                // Each PositionalEntity is cast to GraphicalEntity to get its bounds in the
                // component's drawing context.
                Rectangle rect = ((GraphicalEntity)si.pe).getBounds(dc);
                if (rctBounds == null) {
                    rctBounds = rect;
                }
                else {
                    // Rectangle.add grows rctBounds in place to the union of every entity's
                    // bounds.
                    rctBounds.add(rect);
                }
                vStretchInfos.add(si);
                vStretchEntitys.add(si.pe);
            }
            if (rctBounds != null) {
                ptCenter = new Point((int)rctBounds.getCenterX(),(int)rctBounds.getCenterY());
            }
        }
        // With no positional entity selected there is no center: the sequence state is cleared and
        // nothing is posted.
        if (ptCenter == null || vStretchInfos == null || vStretchInfos.isEmpty()) {
            ptCenter = null;
            dLastPercent = 1.0;
            vStretchInfos = null;
            return;
        }

        //Now we know the percentage to actually change.
        dPercent = dPercent + dLastPercent;
        // At this point dPercent is the total factor, e.g. 1.0 + 0.10 = 1.1 right after a restart.
        // A restart posts with a null action id, while a continuing step carries
        // CMapEvt.ignoreActionId.
        CMapModifyVectorOfEntitiesLocationEvt evt = new CMapModifyVectorOfEntitiesLocationEvt(this);
        evt._actionId = bRecompute ? null : CMapEvt.ignoreActionId;
        evt._cmapComp = cmc;
        // _vEntities and _vExtPointValues pair up by index, so the selection must enumerate in the
        // same order as when the sequence started.
        evt._vEntities = vEntitys;
        evt._vExtPointValues = new Vector(vStretchInfos.size());

        //Compute new positions.
        for (int i = 0; i < vStretchInfos.size(); i++) {
            StretchInfo si = (StretchInfo)vStretchInfos.elementAt(i);
            ExtPoint ptNew = new ExtPoint(si.ptOrigPos.x,si.ptOrigPos.y);
            if (bStretchX) {
                // The offset from the center is multiplied by the total factor and truncated
                // toward zero. Example: x 250 with center x 150 and factor 1.1 gives 100 * 1.1 =
                // 110, so the new x is 260; with factor 0.9 it is 240.
                ptNew.x = (int)((si.ptOrigPos.x - ptCenter.x) * dPercent) + ptCenter.x;
            }
            if (bStretchY) {
                ptNew.y = (int)((si.ptOrigPos.y - ptCenter.y) * dPercent) + ptCenter.y;
            }
            evt._vExtPointValues.add(ptNew);
        }

        //Post the event
        try {
            _core.postModuleEvt(evt);
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }

        // Becomes the base that the next Shrink or Expand on the same selection adds its increment
        // to.
        dLastPercent = dPercent;

    }

    /**
     * Both layout commands go through doLayout; the only difference is the hierarchical flag
     * placed in the autolayout parameters.
     */
    public void handleHierarchyLayout(MenuItemChosenEvt event) {
        doLayout(event, true);
    }

    public void handleGraphLayout(MenuItemChosenEvt event) {
        doLayout(event, false);
    }

    /**
     * Resolves the target component the same way as stretchSelectedNodes, updating _cmc and _cwnd,
     * then lays out the current selection.
     */
    public void doLayout(MenuItemChosenEvt event, boolean boolHierarchy) {
    CMapComponent cmc = _cmc;
    if (event.menuContainer instanceof CorePopup) {
        CorePopup popup = (CorePopup) event.menuContainer;
        _cmc = cmc = (CMapComponent)popup.getPopupComponent();
        _cwnd = popup.getComponentsWindow();
    } else if (event.menuContainer instanceof CMapComponentWndInterface) {
        _cwnd = (CoreWnd)event.menuContainer;
        _cmc = cmc = ((CMapComponentWndInterface) _cwnd).getCMapComponentInFocus();
    }

    Enumeration entities = cmc.getSelectedGraphicalEntitys();
        reverseAndLayout(cmc, entities, boolHierarchy);
    }

    /**
     * Only selected linking phrases whose label is exactly "is a" or "are" count, compared
     * case-sensitively, so "Is a" or "is an" are left alone. Both the incoming and the outgoing
     * connections of such a phrase are collected and reversed once before and once after the
     * layout request.
     */
    public void reverseAndLayout(CMapComponent cmc, Enumeration entities, boolean boolHierarchy) {
    try {
        // connections through "is a" / "are" phrases are reversed for the layout and restored afterwards
        Vector vecReverse = new Vector();
        // The entities enumeration is used up by this loop.
        for (Enumeration e = entities; e.hasMoreElements(); ) {
            Object ge = e.nextElement();
            if (ge instanceof GraphicalLinkingPhrase) {
                GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) ge;
                LinkingPhrase lp = glp.getLinkingPhraseRef();
                String label = lp.getLabel();
                if (label.equals("is a") || label.equals("are")) {
                    for (Enumeration en = lp.getIncomingConnectionRefs(); en.hasMoreElements(); )
                    vecReverse.add(en.nextElement());
                    for (Enumeration en = lp.getOutgoingConnectionRefs(); en.hasMoreElements(); )
                    vecReverse.add(en.nextElement());
                }
            }
        }
        for (int i = 0; i < vecReverse.size(); i++) {
            Connection con = (Connection) vecReverse.elementAt(i);
            CMapReverseConnectionDirectionEvt revEvt = new CMapReverseConnectionDirectionEvt(_this);
            revEvt._cmapComp = cmc;
            // Only the first graphical representation of each connection is reversed; a connection
            // without one makes nextElement throw, and that exception is not one of the two caught
            // below.
            revEvt._ge = (GraphicalEntity)con.getGraphicalRepRefs().nextElement();
            revEvt._bRepaintRequested = true;
            _core.postModuleEvt(revEvt);
        }

        System.out.println("You chose handleGraphLayout");
        System.out.println("Posting AutolayoutReqEvt");
        // The layout is limited to the selection, with linking-phrase layering on, a vertical
        // rather than horizontal hierarchy, no level expansion and a minimum spacing of 25 in both
        // directions; only _hierarchicalMethod depends on the chosen command.
        AutolayoutParameters alp = new AutolayoutParameters();
        alp._applyToSelOnly = true;
        alp._applyToSelOnlyEnabled = true;
        alp._lpLayering = true;
        alp._horizHierarchy = false;
        alp._levelExpansionEnabled = false;
        alp._hierarchicalMethod = boolHierarchy;
            alp._verbose=false;
            alp._lineShape=1;
            alp._minSpacingX=25;
            alp._minSpacingY=25;
        AutolayoutReqEvt al = new AutolayoutReqEvt(_this, cmc, alp);
        _core.postModuleEvt(al);
        // Posts the same reversals a second time so each flipped connection is posted back to its
        // original direction after the layout request.
        for (int i = 0; i < vecReverse.size(); i++) {
            Connection con = (Connection) vecReverse.elementAt(i);
            CMapReverseConnectionDirectionEvt revEvt = new CMapReverseConnectionDirectionEvt(_this);
            revEvt._cmapComp = cmc;
            revEvt._ge = (GraphicalEntity)con.getGraphicalRepRefs().nextElement();
            revEvt._bRepaintRequested = true;
            _core.postModuleEvt(revEvt);
        }
    }
    catch (EvtHandlersFailedXcp exc) {
        exc.printStackTrace();
    }
    catch (InvalidParameterXcp exc) {
        exc.printStackTrace();
    }
    }


    /**
     * Acts only when invoked from a popup, and casts that popup's component to FBTree. For each
     * selected tree path it takes the resource info of a folder node and null for any other node.
     */
    public void handleCopyEvt(MenuItemChosenEvt event) {
        System.out.println("Copy Folder");
        if (!(event.menuContainer instanceof CorePopup)) return;
        FBTree t = (FBTree) ( (CorePopup) event.menuContainer).getPopupComponent();
        System.out.println("Type is " + t.getClass());
        TreePath[] paths = t.getSelectionPaths();

        if (paths!=null) {
            System.out.println("length of tree paths is " + paths.length);
            ResourceInfo rl[] = new ResourceInfo[paths.length];
            String rlobj[] = new String[paths.length];
            for (int i = 0; i < paths.length; i++) {
                TreePath p = paths[i];
                Object[] obj = p.getPath();
                System.out.println("Type is " + obj[0].getClass() + " " +obj[1].getClass());
                Object treenode =  p.getLastPathComponent();
                ViewNode an = (ViewNode)obj[0];
                if (treenode instanceof FolderNode) {
                    FolderNode fn = (FolderNode)treenode;
                    rl[i] = fn.getResourceInfo();
                    rlobj[i] = null;

                }
                else {
                    rl[i] = null;
                    rlobj[i] = null;
                }


            }
            for (int i = 0; i < rl.length; i++) {
                if (rl[i] != null) {
                    rl[i].getResourceId().toString();
                    rl[i].getCachedServerId().toString();
                    PrivServer.getPrivServer().getServerId().toString();
                }
            }

        }


    }


    /**
     * Unlike the selection handlers, this one never falls back to the previous _cmc: when the
     * container is neither a popup nor a map window, cmc stays null and _cmc is set to null.
     */
    public  void handleCreateEvt(MenuItemChosenEvt event){
        System.out.println("RefactorMod::CreateConceptMap");
        CMapComponent cmc = null;
        CorePopup popup = null;
        String s = "";
        System.out.println("event " + event);
        System.out.println("menucontainer " + event.menuContainer);
        if (event.menuContainer instanceof CorePopup) {
            popup = (CorePopup) event.menuContainer;
            cmc = (CMapComponent) popup.getPopupComponent();
            CoreWnd parent = popup.getComponentsWindow();

        }
        else if (event.menuContainer instanceof CMapComponentWndInterface) {
            CoreWnd parent = (CoreWnd) event.menuContainer;
            cmc = ((CMapComponentWndInterface) parent).getCMapComponentInFocus();
        }

        // Recorded so later handlers that fall back to _cmc act on this component.
        _cmc = cmc;
        // Dispatch by exact label: any label other than the two named here, that is "Remove
        // Selection and Make Link", moves the selection out into a new map.
        if (event.menuSpec.equals("Enclose Selection in Nested Node")) {
            copySelectedAndCreateNestedNode(cmc);
        } else if (event.menuSpec.equals("Create Map from Selection"))
            copySelectedComponents(cmc, false);
        else
            copySelectedComponents(cmc, true);
    }

    /**
     * Copies the selected components and encloses them in a new nested node
     * that is a copy of the root concept of the selection.
     * @param cmc the cmap component containing the selected components
     */
    public void copySelectedAndCreateNestedNode(CMapComponent cmc) {
        // first put the selected components in memory
        ResourceInfo oldResInfo = cmc.getGraphicalConceptMapRef().getConceptMapRef().
                getResourceInfoRef();
        // Every selected entity goes into entities, linking phrases as well as concepts; together
        // they become the contents of the new nested node.
        Enumeration en = cmc.getSelectedGraphicalEntitys();
        Hashtable listSelected = new Hashtable();
        String parentName = "Nothing selected";
        Vector entities = new Vector();

        while (en.hasMoreElements()) {
            Object o = en.nextElement();
            if (o instanceof GraphicalConcept) {
                GraphicalConcept gc = (GraphicalConcept) o;
                listSelected.put(gc.getConceptRef(), gc);
            }
            entities.add(o);
        }
        // The root is one of the selected concepts; with no concept selected it is null and the
        // method does nothing.
        Concept root = findRootConceptForSelectedEntities(cmc);
        // The same ObjectId is placed on the copy, add-concept and nesting events posted below.
        ObjectId actionId = new ObjectId();

        if (root != null) {
            // The root's first graphical representation supplies the new node's position and
            // style; validName turns the label into the new node's name.
            GraphicalConcept oldRoot = (GraphicalConcept) root.getGraphicalRepRefs().nextElement();
            String newRootname = validName(root.getLabel());
            System.out.println("Root is " + newRootname);

            CMapEvt event = new CMapCopySelectedEvt(_this);
            if (event != null) {
                event._cmapComp = cmc;
                event._actionId = actionId;
                try {
                    _core.postModuleEvt(event);
                }
                catch (Exception e) {
                    System.out.println("stack trace in RefactorMod::copySelectedComponents");
                    e.printStackTrace();
                }
            }

            // now create a new node to contain the selection
            try {
                // The new concept gets the root's sanitized label and every key and value of the
                // root, and its graphical form takes the root's coordinates and style sheet.
                Concept newRoot = new Concept(newRootname);
                // now get the properties of the concept that was selected
                Enumeration enumKeys = root.getKeys();
                while (enumKeys.hasMoreElements()) {
                    String oldKey = (String) enumKeys.nextElement();
                    newRoot.put(oldKey, root.get(oldKey));
                }
                GraphicalConcept newRGC = new GraphicalConcept(newRoot);
                newRGC.setX(oldRoot.getX());
                newRGC.setY(oldRoot.getY());
                newRGC.setStyleSheet(oldRoot.getStyleSheet());

                CMapAddConceptEvt evt = new CMapAddConceptEvt(this);
                evt._cmapComp = cmc;
                evt._ge = newRGC;
                evt._actionId = actionId;
                _core.postModuleEvt(evt);
                // The selected entities, including the original root, are placed inside the new
                // concept as a nested node; the root is among them because every selected entity
                // was added to entities.
                CMapAddVectorOfNodesToBigNodeEvt addBignodeEvt = new
                        CMapAddVectorOfNodesToBigNodeEvt(_this);
                addBignodeEvt._cmapComp = cmc;
                addBignodeEvt._actionId = actionId;
                addBignodeEvt._vNodes = entities;
                addBignodeEvt._geBigNode = newRGC;
                _core.postModuleEvt(addBignodeEvt);

            }
            catch (nlk.exception.InvalidParameterXcp exc) {
                exc.printStackTrace();
            }
            catch (EvtHandlersFailedXcp exc) {
                exc.printStackTrace();
            }
            catch (InvalidParameterXcp exc) {
                exc.printStackTrace();
            }
            // repaint all entities of the map
            CMapRepaintAllEntitiesEvt repaintevent = new CMapRepaintAllEntitiesEvt(this);
            repaintevent._cmapComp = cmc;
            try {
                _core.postModuleEvt(repaintevent);
            }
            catch (Exception exc) {
                System.out.println("stack trace in MontiorMapViewer.highlightConcept");
                exc.printStackTrace();
            }
        }

    }

    /**
     *  Copies the selected components into a new CMap.
     *
     * @param cmc
     *  @param boolMove if true, save the new CMap, delete the selection (except its root) from
     *  the original CMap and link the new CMap to the root. If false, just copy the selection
     *  to a new CMap.
     */
    public void copySelectedComponents(CMapComponent cmc, boolean boolMove) {
        // first put the selected components in memory
        ResourceInfo oldResInfo = cmc.getGraphicalConceptMapRef().getConceptMapRef().
                getResourceInfoRef();
        // listSelected maps each selected concept to its graphical form; the move branch uses it
        // to find the root's graphical node to unselect and to link.
        Enumeration en = cmc.getSelectedGraphicalEntitys();
        Hashtable listSelected = new Hashtable();
        String parentName = "Nothing selected";

        while (en.hasMoreElements()) {
            Object o = en.nextElement();
            if (o instanceof GraphicalConcept) {
                GraphicalConcept gc = (GraphicalConcept) o;
                listSelected.put(gc.getConceptRef(), gc);
            }
        }
        Concept root = findRootConceptForSelectedEntities(cmc);
        ObjectId actionId = new ObjectId();

        if (root != null) {
            String newRootname = validName(root.getLabel());
            System.out.println("Root is " + newRootname);

            // The selection is copied with the shared action id before the new map is created, and
            // is pasted into that map afterwards.
            CMapEvt event = new CMapCopySelectedEvt(_this);
            if (event != null) {
                event._cmapComp = cmc;
                event._actionId = actionId;
                try {
                    _core.postModuleEvt(event);
                }
                catch (Exception e) {
                    System.out.println("stack trace in RefactorMod::copySelectedComponents");
                    e.printStackTrace();
                }
            }
            // make a new cmap in the same place and paste the copied selection into it

            ResourceInfo resInfo = cmc.getGraphicalConceptMapRef().getConceptMapRef().
                                   getResourceInfoRef();
            // The new map is named after the sanitized root label, is placed on the same server
            // and project as the source map, and is shown in a window; it is null when no window
            // came back.
            CMapComponent destinationcmc = newMap(newRootname, resInfo.getCachedServerId(),
                                                  resInfo.getCachedProjectId());

            // paste from the clipboard into the new cmap
            CMapEvt evt = new CMapPasteFromClipboardEvt(_this);
            // The paste targets the new map, not the source component.
            evt._cmapComp = destinationcmc;
            evt._actionId = actionId;
            try {
                _core.postModuleEvt(evt);
            }
            catch (Exception e) {
                System.out.println("stack trace in RefactorMod::copySelectedComponents");
                e.printStackTrace();
            }
            // Order matters: the new map is saved first so it exists as a resource to link to, the
            // root is unselected so the delete leaves it in place, the rest of the selection is
            // deleted, and finally a resource link to the saved map is attached to the root.
            if (boolMove) {
                save(destinationcmc);
                // Taking the root out of the selection keeps it out of the delete that follows and
                // leaves it as the node that carries the link.
                cmc.unSelectGraphicalEntity((GraphicalConcept) listSelected.get(root));

                CMapEvt afterpasteevent = new CMapDeleteSelectedEntitiesEvt(_this);
                if (afterpasteevent != null) {
                    afterpasteevent._cmapComp = cmc;
                    afterpasteevent._actionId = actionId;
                    try {
                        _core.postModuleEvt(afterpasteevent);
                    }
                    catch (Exception e) {
                        System.out.println("stack trace in RefactorMod::copySelectedComponents");
                        e.printStackTrace();
                    }
                }

                try {
                    // Uses the destination map's resource info as it stands after the save,
                    // sharing the action id of the copy and delete.
                    addResourceToNode(cmc, (GraphicalConcept) listSelected.get(root), destinationcmc,
                                      actionId);
                }
                catch (Exception e) {
                    System.out.println("RefactorMod::CreateConceptMap execption adding resource to concept " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Depth -1 means no limit: the walk goes on until every reachable node has been visited.
     */
    public void getSelectedSubtree(CMapComponent cmc){
    getSelectedSubtree(cmc, -1);
    }
    /**
     * Only selected GraphicalConcepts are starting points; selected linking phrases are ignored.
     * They are copied into a vector before any walk, so nodes selected by the walk never become
     * starting points, and each starting point gets its own visited table.
     */
    public void getSelectedSubtree(CMapComponent cmc, int depth) {
        ResourceInfo parentResourceInfo= cmc.getGraphicalConceptMapRef().getConceptMapRef()
                                               .getResourceInfoRef();

        Vector v =  new Vector();
        Enumeration en = cmc.getSelectedGraphicalEntitys();
        while (en.hasMoreElements()) {

            Object o = en.nextElement();
            if (o instanceof GraphicalConcept) v.add(o);



        }
        en = v.elements();
        while (en.hasMoreElements()) {
            GraphicalNode node = (GraphicalNode) en.nextElement();
            System.out.println("Call from getSelectedSubTree");
            selectSubtree(node, depth);
        }
    }

    /**
     * Starts a downward walk at level 0 with an empty visited table.
     */
    public void selectSubtree(GraphicalNode node, int depth) {
        selectSubtree(node, new Hashtable(), depth, 0);
    }

    // the map may contain cycles, so visited nodes are tracked in hVisited
    public void selectSubtree(GraphicalNode gs, Hashtable hVisited, int depth, int level) {

        // Levels count a hop to a linking phrase as 1 and a hop to a concept as 2. With depth 1
        // (Select children) from a concept at level 0, its phrases are selected and visited at
        // level 1; there level 1 < 1 fails, so the concepts beyond them are selected but not
        // walked. A direct concept-to-concept link from level 0 is selected but not walked either,
        // because (0+1) < 1 fails.
        if (hVisited.get(gs) != null)
            return;
        Node n = gs.getNodeRef();
        // The node is marked before its connections are followed, so a cycle that leads back here
        // ends at the check above.
        hVisited.put(gs, n);
        if (n.hasOutgoingConnections()) {
            Enumeration e = n.getOutgoingConnectionRefs();
            while (e.hasMoreElements()) {
                Connection c = (Connection) e.nextElement();
                // An outgoing connection leads from its first node to its second. Every graphical
                // representation of the target is selected, even one already visited, before the
                // depth test decides whether to walk further.
                Node childnode = (Node) c.getSecondNodeRef();
                Enumeration col = childnode.getGraphicalRepRefs();
                while (col.hasMoreElements()) {
                    GraphicalNode childgs = (GraphicalNode) col.nextElement();
                    postSelect(childgs);

                    if (childgs instanceof GraphicalLinkingPhrase) {
                        // a linking phrase is one level further down
                        if (depth<0||level < depth)
                            selectSubtree(childgs, hVisited, depth, level+1);
                    }
                    else { // a concept counts as two levels further down
                        if (depth<0||(level+1)<depth)
                            selectSubtree(childgs, hVisited, depth, level+2);
                    }
                }

            }
        }
        // Incoming connections are followed backward only when they are bidirectional, so a
        // two-way link counts as downward from either end.
        if (n.hasIncomingConnections()) {
                        Enumeration e = n.getIncomingConnectionRefs();
            while (e.hasMoreElements()) {
                Connection c = (Connection) e.nextElement();
                if (c.isBidirectional()) {
                    Node childnode = (Node) c.getFirstNodeRef();
                    Enumeration col = childnode.getGraphicalRepRefs();
                    while (col.hasMoreElements()) {
                        GraphicalNode childgs = (GraphicalNode) col.nextElement();
                        postSelect(childgs);

                         if (childgs instanceof GraphicalLinkingPhrase) {
                            // a linking phrase is one level further down
                            if (depth<0||level < depth)
                                selectSubtree(childgs, hVisited, depth, level+1);
                        }
                        else { // a concept counts as two levels further down
                            if (depth<0||(level+1)<depth)
                                selectSubtree(childgs, hVisited, depth, level+2);
                        }
                    }


                }
            }
        }
    }

     /**
      * Falls back to _cmc when the container is neither a popup nor a map window. Children and
      * parents use depth 1, which selects the adjacent phrases and the concepts just beyond them.
      * Connected component runs an unlimited downward walk and then an unlimited upward walk, each
      * starting from the concepts selected at the moment it begins. An unmatched label does
      * nothing.
      */
     public void handleSelectTree(MenuItemChosenEvt event) {
        System.out.println("RefactorMod::SelectSuptree");
        CMapComponent cmc = _cmc;
        CorePopup popup = null;
        CoreWnd parent;
        String s = "";
        System.out.println("event " + event);
        System.out.println("menucontainer " + event.menuContainer);
        if (event.menuContainer instanceof CorePopup) {
            popup = (CorePopup) event.menuContainer;
            _cmc = cmc = (CMapComponent) popup.getPopupComponent();
            _cwnd = parent = popup.getComponentsWindow();

        }
        else if (event.menuContainer instanceof CMapComponentWndInterface) {
            _cwnd = (CoreWnd) event.menuContainer;
            _cmc = cmc = ((CMapComponentWndInterface) _cwnd).getCMapComponentInFocus();
        }

        if (event.menuSpec.equals("Select subtree")) {
            getSelectedSubtree(cmc);
        }
        else if (event.menuSpec.equals("Select suptree")) {
            getSelectedSuptree(cmc);
        }

        else if (event.menuSpec.equals("Select children")) {
            getSelectedSubtree(cmc,1);
        }
        else if (event.menuSpec.equals("Select parents")) {
            getSelectedSuptree(cmc,1);
        }
        else if (event.menuSpec.equals("Select connected component")) {
            getSelectedSubtree(cmc);
            getSelectedSuptree(cmc);
        }


    }

    public void getSelectedSuptree(CMapComponent cmc) {
        getSelectedSuptree(cmc, -1);
    }

    /**
     * Mirror of getSelectedSubtree: only selected concepts are starting points, and each one is
     * walked upward with its own visited table.
     */
    public void getSelectedSuptree(CMapComponent cmc, int depth) {
        ResourceInfo parentResourceInfo= cmc.getGraphicalConceptMapRef().getConceptMapRef()
                                               .getResourceInfoRef();

        Vector v = new Vector();
        Enumeration en = cmc.getSelectedGraphicalEntitys();
        while (en.hasMoreElements()) {

            Object o = en.nextElement();
            if (o instanceof GraphicalConcept) v.add(o);
        }
        en = v.elements();
        while (en.hasMoreElements()) {
            GraphicalNode node = (GraphicalNode) en.nextElement();
            System.out.println("Call from getSelectedSupTree");
            selectSuptree(node, depth);
        }
    }


    /**
     * Starts an upward walk at level 0 with an empty visited table.
     */
    public void selectSuptree(GraphicalNode node, int depth) {
        System.out.println("selectSuptree convenience function");
        selectSuptree(node, new Hashtable(), depth, 0);
    }


    /**
     * Uses the same level counting as selectSubtree, but follows incoming connections back to
     * their first node, and outgoing connections to their second node only when bidirectional.
     * With depth 1 (Select parents), the phrases pointing into the concept are selected and
     * visited at level 1, and the concepts feeding those phrases are selected without being
     * walked.
     */
    public void selectSuptree(GraphicalNode gs, Hashtable hVisited, int depth, int level) {

        if (hVisited.get(gs) != null)
            return;
        Node n = gs.getNodeRef();
        System.out.println("Working on node " + n.getLabel() + " " + level + " : " +
                           depth);
        // Marked before the connections are followed so a cycle stops at the visited check.
        hVisited.put(gs, n);
        if (n.hasIncomingConnections()) {
            Enumeration e = n.getIncomingConnectionRefs();
            while (e.hasMoreElements()) {
                Connection c = (Connection) e.nextElement();
                Node childnode = (Node) c.getFirstNodeRef();
                Enumeration col = childnode.getGraphicalRepRefs();
                while (col.hasMoreElements()) {
                    GraphicalNode childgs = (GraphicalNode) col.nextElement();
                    postSelect(childgs);

                    if (childgs instanceof GraphicalLinkingPhrase) {
                       if (depth < 0 || level < depth)
                            selectSuptree(childgs, hVisited, depth, level + 1);
                    }
                    else {
                    if (depth < 0 || (level+1) < depth)
                        selectSuptree(childgs, hVisited, depth, level + 2);
                    }

                }

            }
        }

                // A bidirectional outgoing connection also counts as upward, matching how the
                // downward walk treats bidirectional incoming ones.
                if (n.hasOutgoingConnections()) {
                                Enumeration e = n.getOutgoingConnectionRefs();
                    while (e.hasMoreElements()) {
                        Connection c = (Connection) e.nextElement();
                        if (c.isBidirectional()) {
                            Node childnode = (Node) c.getSecondNodeRef();
                            Enumeration col = childnode.getGraphicalRepRefs();
                            while (col.hasMoreElements()) {
                                GraphicalNode childgs = (GraphicalNode) col.nextElement();
                                postSelect(childgs);
            
                                 if (childgs instanceof GraphicalLinkingPhrase) {
                                    // a linking phrase is one level further up
                                    if (depth<0||level < depth)
                                    selectSuptree(childgs, hVisited, depth, level+1);
                                }
                                else { // a concept counts as two levels further up
                                    if (depth<0||(level+1)<depth)
                                    selectSuptree(childgs, hVisited, depth, level+2);
                                }
                            }
            

                        }
                    }
                }


    }


    /**
     * Targets _cmc, so it selects in whichever component the last handler resolved;
     * getSelectedSubtree and getSelectedSuptree use their cmc argument only to find starting
     * points.
     */
    public void postSelect(GraphicalNode childgs) {
        postSelect(childgs, this._cmc);
    }
    /**
     * post an instruction to select an entity.
     * @param childgs
     */
    public void postSelect(GraphicalNode childgs, CMapComponent cmc){
        CMapEntityEvt cmapEntityEvent = new CMapSelectEntityEvt(_this);
        cmapEntityEvent._cmapComp = cmc;
        cmapEntityEvent._ge = childgs;

        try {
            _core.postModuleEvt(cmapEntityEvent);
        }
        catch (Exception e) {
            System.out.println("stack trace in RefactorMod::postSelect");
            e.printStackTrace();
        }
    }

    /**
     * Links gc to the map held by otherCMapComp under a fresh action id; the link is labeled with
     * the other map's resource name.
     */
    public void addResourceToNode(CMapComponent parent, GraphicalNode gc, CMapComponent
                                  otherCMapComp) throws Exception {
        ResourceInfo otherResInfo = otherCMapComp.getGraphicalConceptMapRef().getConceptMapRef().
                                    getResourceInfoRef();
        addResourceToNode(parent, gc, otherResInfo, otherResInfo.getResourceName(), new ObjectId());

    }


    /**
     * Same as the form above, but carries the caller's action id, so in a move the link shares the
     * id of the copy, paste and delete events.
     */
    public void addResourceToNode(CMapComponent parent, GraphicalNode gc, CMapComponent
                                  otherCMapComp, ObjectId actionId) throws Exception {
        ResourceInfo otherResInfo = otherCMapComp.getGraphicalConceptMapRef().getConceptMapRef().
                                    getResourceInfoRef();
        addResourceToNode(parent, gc, otherResInfo, otherResInfo.getResourceName(), actionId);

    }


    /**
     * Unpacks the resource info into ids, name, description and MIME type; the name argument
     * becomes the link's label, while the resource's own name is passed on separately.
     */
    public void addResourceToNode(CMapComponent parent, GraphicalNode gc, ResourceInfo otherResInfo,
                                  String name, ObjectId actionId) throws Exception {
        addResourceToNode(parent, gc, otherResInfo.getCachedServerId(),
                          otherResInfo.getCachedProjectId(), otherResInfo.getResourceId(),
                          otherResInfo.getResourceName(), otherResInfo.getResourceDescription(),
                          otherResInfo.getResourceMIMETypeRef(), name, actionId);

    }


    /**
     * Makes two blocking request-reply exchanges, each with no timeout. First it asks for the
     * folder path of the target resource using the stored account, or guest/guest when no user
     * info exists; then it posts the add-link event and waits for its confirmation. An exception
     * carried by the confirmation is rethrown to the caller.
     */
    public void addResourceToNode(CMapComponent parent, GraphicalNode gc, ObjectId serverId,
                                  ObjectId proJectId, ObjectId resourceId, String oldName,
                                  String oldDescription, MIMEType oldMT, String name,
                                  ObjectId actionId) throws Exception {
        ResourceReference resRef = new ResourceReference(serverId, proJectId, resourceId);
        UserInfo userInfo = UserInfo.getUserInfo( (CMapSettings)_core.getAppSettings());
        String loginname = "guest";
        String password = "guest";

        if (userInfo != null) {
            loginname = userInfo.getAccount();
            password = userInfo.getPassword();
        }
        GetFolderPathToResourceEvt evt = new GetFolderPathToResourceEvt(this, resRef.getServerId(),
                resRef.getProjectId(), resRef.getResourceId(), loginname, password);
        EventSynchronizer sync = new EventSynchronizer(_core, _this);
        sync.addEventToPost(evt);
        sync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1); // no time out
        sync.go(0L, 17);
        GetFolderPathToResourceRepEvt repEvt = (GetFolderPathToResourceRepEvt) sync.
                                               getReplyEvent();

        // The method stops only when the lookup reported an exception and returned no path. If an
        // exception arrived together with a non-empty path, or no exception arrived at all, the
        // link is created with whatever path came back.
        if (repEvt._exception != null) {
            repEvt._exception.printStackTrace();
            if (repEvt._folderPath == null || repEvt._folderPath.equals("")) {
                System.out.println("Could not get the folder path for resource link " +
                        resRef.getAbsoluteURL());
                return;
            }
        }

        ResourceLink rl = new ResourceLink(resRef, name, oldDescription, oldName, oldMT, repEvt._folderPath);
        GraphicalResourceLink grl = new GraphicalResourceLink(rl, oldMT);
        // The link is registered against the parent component's graphical map before the add event
        // is posted.
        rl.addGraphicalRepRef(parent.getGraphicalConceptMapRef(), grl);
        CMapAddResourceLinkEvt addLinkEvt = new CMapAddResourceLinkEvt(this);
        addLinkEvt._geAddTo = gc;
        addLinkEvt._ge = grl;
        addLinkEvt._cmapComp = parent;
        addLinkEvt._actionId = actionId;
        sync = new EventSynchronizer(_core, _this);
        sync.addEventToPost(addLinkEvt);
        sync.addExpectedReplyEvent(new CMapResourceLinkAddedEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1); // no time out
        sync.go(0L, 17);
        CMapResourceLinkAddedEvt newEvt = (CMapResourceLinkAddedEvt) sync.getReplyEvent();
        if (newEvt._xcp != null) {
            throw newEvt._xcp;
        }

    }

    /**
     * A selected concept is a candidate root when none of its incoming connections comes from a
     * selected linking phrase or a selected concept. Exactly one candidate is returned as is; zero
     * candidates (e.g. a selected cycle) or several (e.g. two separate trees) fall back to the
     * topmost selected concept. Example: with A, "has" and B selected and A→has→B, B's incoming
     * connection comes from the selected phrase, so only A is a candidate.
     */
    public Concept findRootConceptForSelectedEntities(CMapComponent cmc) {
        Vector vecConcepts = new Vector();
        Vector vecLPes = new Vector();
        Vector vecRoot = new Vector();

        Enumeration e = cmc.getSelectedGraphicalEntitys();
        while (e.hasMoreElements()) {
            Object ge = e.nextElement();
            if (ge instanceof GraphicalConcept) {
                Concept con = ((GraphicalConcept) ge).getConceptRef();
                vecConcepts.add(con);
            }
            else if (ge instanceof GraphicalLinkingPhrase) {
                LinkingPhrase lp = ((GraphicalLinkingPhrase) ge).getLinkingPhraseRef();
                vecLPes.add(lp);
            }
        }

        Enumeration enVecConcepts = vecConcepts.elements();
        // a selected concept with no incoming connection from the selection is a possible root
        while (enVecConcepts.hasMoreElements()) {
            Concept selected = (Concept) enVecConcepts.nextElement();
            Enumeration enConnectionRefs = selected.getIncomingConnectionRefs();
            boolean connectedToSelection = false;
            while (enConnectionRefs.hasMoreElements()) {
                Connection conn = (Connection) enConnectionRefs.nextElement();
                //discover which node is the linking phrase
                Node first = conn.getFirstNodeRef();
                Node second = conn.getSecondNodeRef();
                LinkingPhrase lp = null;
                Concept con = null;
                if (first instanceof LinkingPhrase) {
                    lp = (LinkingPhrase) first;
                }
                else if (second instanceof LinkingPhrase)
                    lp = (LinkingPhrase) second;
                else if (first instanceof Concept) {
                    if (first != selected)
                        con = (Concept) first;
                    else if (second != selected)
                        con = (Concept) second;

                }
                if (lp != null) { // if we've found a linking phrase
                    if (vecLPes.contains(lp)) {
                        connectedToSelection = true;
                    }
                }
                else if (con != null) {
                    if (vecConcepts.contains(con)) {
                        connectedToSelection = true;
                    }
                }
            }
            if (!connectedToSelection) {
                System.out.println("Adding " + selected.getLabel() + " as a possible root.");
                vecRoot.add(selected);
            }
        }

        if (vecRoot.size() == 1) {
            System.out.println("One root found " + ( (Concept) vecRoot.elementAt(0)).getLabel());
            return (Concept) vecRoot.elementAt(0);
        }
        else {
            return findRootConceptByLocation(cmc);
        }
    }

    /**
     * Returns the selected concept with the smallest y, the topmost one; the strict comparison
     * keeps the first one enumerated on a tie. A concept at y 99999 or more is never chosen, and
     * the result is null when no concept is selected.
     */
    public Concept findRootConceptByLocation(CMapComponent cmc) {
        int leastY = 99999;
        int leastX = 99999;
        GraphicalConcept selectedGC = null;

        Enumeration enumerationGraphicalEntitys = cmc.getSelectedGraphicalEntitys();
        while (enumerationGraphicalEntitys.hasMoreElements()) {
            // Each selected element is cast to GraphicalEntity before the type test.
            GraphicalEntity ge = (GraphicalEntity) enumerationGraphicalEntitys.nextElement();
            if (ge instanceof GraphicalConcept) {
                GraphicalConcept selected = (GraphicalConcept) ge;
                if (selected.getY() < leastY) {
                    leastY = selected.getY();
                    selectedGC = selected;
                }
            }
        }
        if (selectedGC != null) {
            return selectedGC.getConceptRef();
        }
        else return null;

    }


    /**
     * Same smallest-y rule, applied to every graphical representation of every concept in the map
     * instead of to the selection.
     */
    public Concept findRootConceptByLocation(ConceptMap cm) {
        int leastY = 99999;
        int leastX = 99999;
        GraphicalConcept selectedGC = null;

        for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements(); ) {
            Concept con = (Concept) e.nextElement();

            Enumeration enumerationGraphicalEntitys = con.getGraphicalRepRefs();
            while (enumerationGraphicalEntitys.hasMoreElements()) {
                GraphicalEntity ge = (GraphicalEntity) enumerationGraphicalEntitys.nextElement();
                if (ge instanceof GraphicalConcept) {
                    GraphicalConcept selected = (GraphicalConcept) ge;
                    if (selected.getY() < leastY) {
                        leastY = selected.getY();
                        selectedGC = selected;
                    }
                }
            }
        }
        if (selectedGC != null) {
            return selectedGC.getConceptRef();
        }
        else return null;

    }


    /**
     * Asks for cm to be shown in a window with the FolderBrowser view hint and blocks until the
     * window-shown reply. Returns that window's focused map component after bringing it to front,
     * or null when no window came back or the request threw. The window is cast to CMapWnd.
     */
    public CMapComponent showCMC(ConceptMap cm, ResourceInfo ri) {
        CMapComponent result = null;
        ShowResourceInWnd_Res_ResInfoEvt evt = new ShowResourceInWnd_Res_ResInfoEvt(this);
        evt.resource = cm;
        evt.resInfo = ri;
        evt.viewHints = "FolderBrowser";

        try {
            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.addEventToPost(evt);
            sync.addExpectedReplyEvent(new ResourceWndShownEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout( -1); // no time out
            sync.go(0L, 17);
            ResourceWndShownEvt repEvt = (ResourceWndShownEvt) sync.getReplyEvent();
            if (repEvt.resWnd != null) {
                repEvt.resWnd.toFront();
                result = ( (CMapWnd) repEvt.resWnd).getCMapComponentInFocus();
            }
        }
        catch (Exception e) {
            System.out.println("stack trace in RefactorMod::handleFBMenuItemChosenEvents");
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Shows the map in a window and uses the storable cmap MIME type.
     */
    public CMapComponent newMap(String mapName, ObjectId serverId, ObjectId projectId) {
        return newMap(mapName, serverId, projectId, new MIMEType("x-cmap", "x-storable"), true);
    }


    /**
     * Builds an empty map with a copy of the default style sheet and a 500 by 500 canvas, then
     * creates its resource info. When show is true it returns the focused component of the window
     * shown, or null if none came back; when show is false it returns a new component, not
     * attached to a window, named mapNamePattern. A null serverId is replaced, together with
     * projectId, by the folder browser's current selection.
     */
    public CMapComponent newMap(String mapNamePattern, ObjectId serverId, ObjectId projectId, MIMEType mimeType, boolean show) {
        ConceptMap cmap = new ConceptMap();
        GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
        CMapComponent cmc = null;
        StyleSheet sheet = new StyleSheet();
        // Copying key by key gives the map a sheet of its own, so adding or replacing keys on it
        // leaves defaultStyleSheet unchanged; null values are skipped and the parent is shared
        // rather than copied.
        Enumeration en = defaultStyleSheet.getAllKeys();
        while (en.hasMoreElements()) { // copy the default styles
            String key = (String) en.nextElement();
            Object attr = defaultStyleSheet.get(key);
            if (attr != null)
                sheet.put(key, attr);
        }
        if (defaultStyleSheet.getParent() != null)
            sheet.setParent(defaultStyleSheet.getParent());

        gcm.setStyleSheet(sheet);
        try {
            gcm.setCanvasWidth(500);
            gcm.setCanvasHeight(500);
        }
        catch (Exception e) {
            System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
            e.printStackTrace();
        }
        if (serverId == null) {
            // These "0" ids remain in use if the selection query throws.
            GetSelectedViewNodeRepEvt repEvt = new GetSelectedViewNodeRepEvt();
            repEvt._folderId = new ObjectId("0");
            repEvt._serverId = new ObjectId("0");

            try {
                GetSelectedViewNodeEvt evt = new GetSelectedViewNodeEvt(this);
                EventSynchronizer sync = new EventSynchronizer(_core, this);
                sync.addEventToPost(evt);
                sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
                sync.setNrExpectedReplies(1);
                sync.setTimeout( -1); // no time out
                sync.go(0L, 17);
                repEvt = (GetSelectedViewNodeRepEvt) sync.getReplyEvent();
            }
            catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
                e.printStackTrace();
            }
            serverId = repEvt._serverId;
            projectId = repEvt._folderId; //folder
        }

        String name = mapNamePattern;

        ResourceInfo resInfo = new ResourceInfo(cmap, name, "", "", "", mimeType);
        try {
            resInfo.cacheServerId(serverId);
            resInfo.cacheProjectId(projectId);
        }
        catch (Exception e) {
        }

        CMapSettings settings = (CMapSettings)_core.getAppSettings();
        // Owner, creator and author are all set to the current user, but only when settings and
        // user info both exist.
        if (settings != null) {
            // set the resource info
            UserInfo userinfo = UserInfo.getUserInfo(settings);
            if (userinfo != null) {
                resInfo.setResourceOwnerInfo(userinfo.getName(), userinfo.getEmail(), userinfo.
                                             getOrganization());
                resInfo.setResourceCreatorInfo(userinfo.getName(), userinfo.getEmail(),
                                               userinfo.getOrganization());
                resInfo.setResourceAuthorInfo(userinfo.getName(), userinfo.getEmail(),
                                              userinfo.getOrganization());
            }
        }
        cmap.setResourceInfoRef(resInfo);

        if (show) {
        ShowResourceInWnd_Res_ResInfoEvt event = new ShowResourceInWnd_Res_ResInfoEvt(this);
        event.resource = cmap;
        event.resInfo = resInfo;
        event.viewHints = "FolderBrowser";
        try {

            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.addEventToPost(event);
            sync.addExpectedReplyEvent(new ResourceWndShownEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout( -1); // no time out
            sync.go(0L, 17);
            ResourceWndShownEvt repEvt = (ResourceWndShownEvt) sync.getReplyEvent();
            if (repEvt.resWnd != null) {
                repEvt.resWnd.toFront();
                cmc = ( (CMapWnd) repEvt.resWnd).getCMapComponentInFocus();
            }
        }
        catch (Exception e) {
            System.out.println("stack trace in RefactorMod::handleFBMenuItemChosenEvents");
            e.printStackTrace();
        }
        }
        else {
            cmc = new CMapComponent(gcm);
            cmc.setName(mapNamePattern);
        }
        return cmc;
    }

    public CMapComponent newCMap() {
        return newCMap(new MIMEType("x-cmap", "x-storable"));
    }

    public CMapComponent newCMap(MIMEType mt) {
        return newCMap(mt, null, true, true);
    }

    /**
     * In this form show also decides visible.
     */
    public CMapComponent newCMap(MIMEType mt, ResourceInfo resInfo, boolean show) {
        return newCMap(mt, resInfo, show, show);
    }

    public CMapComponent newCMap(MIMEType mt, ResourceInfo resInfo, boolean show, boolean visible) {
        return newCMap(mt, resInfo, show, visible, "New Template");
    }

    /**
     * Unlike newMap, the component is created up front and always returned, and any window shown
     * is attached to it with setContainingCoreWnd; the canvas is 100 by 100. Without resInfo a new
     * one named baseName is built, marked SAVED_ONCE = 1 so that save posts a plain save instead
     * of a save-as, and placed according to the folder browser's selection.
     */
    public CMapComponent newCMap(MIMEType mt, ResourceInfo resInfo, boolean show, boolean visible,
                                 String baseName) {
        ConceptMap cmap = new ConceptMap();
        GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
        CMapComponent result = new CMapComponent( (GraphicalConceptMap) gcm);
        StyleSheet sheet = new StyleSheet();

        Enumeration en = defaultStyleSheet.getAllKeys();
        while (en.hasMoreElements()) { // copy the default styles
            String key = (String) en.nextElement();
            Object attr = defaultStyleSheet.get(key);
            if (attr != null)
                sheet.put(key, attr);
        }
        if (defaultStyleSheet.getParent() != null)
            sheet.setParent(defaultStyleSheet.getParent());

        gcm.setStyleSheet(sheet);
        try {
            gcm.setCanvasWidth(100);
            gcm.setCanvasHeight(100);
        }
        catch (Exception e) {
            System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
            e.printStackTrace();
        }

        ResourceInfo newResInfo;
        if (resInfo == null) {
            // if there is no resource information we need to build it
            newResInfo = new ResourceInfo(cmap, baseName, "", "", "", new MIMEType("x-cmap",
                    "x-storable"));
            newResInfo.putTrans("SAVED_ONCE", new Integer(1));

            GetSelectedViewNodeRepEvt repEvt = new GetSelectedViewNodeRepEvt();
            repEvt._folderId = new ObjectId("0");
            repEvt._serverId = new ObjectId("0");

            try {
                GetSelectedViewNodeEvt evt = new GetSelectedViewNodeEvt(this);
                EventSynchronizer sync = new EventSynchronizer(_core, this);
                sync.addEventToPost(evt);
                sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
                sync.setNrExpectedReplies(1);
                sync.setTimeout( -1); // no time out
                sync.go(0L, 17);
                repEvt = (GetSelectedViewNodeRepEvt) sync.getReplyEvent();
            }
            catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
                e.printStackTrace();
            }
            // For a selected item that is not a folder, its folder id becomes the project; for a
            // selected folder, or when no folder id came back, the node's own resource id is used.
            newResInfo.cacheServerId(repEvt._serverId);
            if (repEvt._folderId != null && !repEvt._isFolder)
                newResInfo.cacheProjectId(repEvt._folderId);
            else
                newResInfo.cacheProjectId(repEvt._resourceId);

            // figure out the userInfo
            CMapSettings settings = (CMapSettings)_core.getAppSettings();
            if (settings != null) {
                // set the resource info
                UserInfo userinfo = UserInfo.getUserInfo(settings);
                if (userinfo != null) {
                    newResInfo.setResourceOwnerInfo(userinfo.getName(), userinfo.getEmail(),
                                                    userinfo.getOrganization());
                    newResInfo.setResourceCreatorInfo(userinfo.getName(), userinfo.getEmail(),
                            userinfo.getOrganization());
                    newResInfo.setResourceAuthorInfo(userinfo.getName(), userinfo.getEmail(),
                            userinfo.getOrganization());
                }
            }
        }
        else
            newResInfo = resInfo;
        cmap.setResourceInfoRef(newResInfo);

        if (show) {
            // A hidden map is handed to the viewer module looked up in initCompleted, which
            // supplies a window displaying it. Otherwise a show event is posted, marked not
            // visible when visible is false, and the window is brought to front only when visible
            // is true.
            if (cmvm != null && !visible) {
                // Try to divert to cmapviewermod to launch another instance of the map
                ResourceWnd rw = cmvm.getWindowWithDisplayedResource(cmap, newResInfo, null,
                                                                     "FolderBrowser",
                                                                     null);
                if (rw != null) {
                    result.setContainingCoreWnd(rw);
                }
            }
            else {
                // show the map in a resource window
                ShowResourceInWnd_Res_ResInfoEvt event = new ShowResourceInWnd_Res_ResInfoEvt(this);
                event.resource = cmap;
                event.resInfo = newResInfo;
                event.viewHints = "FolderBrowser";
                if (!visible) {
                    event._bSetVisible = false;
                }
                try {

                    EventSynchronizer sync = new EventSynchronizer(_core, this);
                    sync.addEventToPost(event);
                    sync.addExpectedReplyEvent(new ResourceWndShownEvt());
                    sync.setNrExpectedReplies(1);
                    sync.setTimeout( -1); // no time out
                    sync.go(0L, 17);
                    ResourceWndShownEvt repEvt = (ResourceWndShownEvt) sync.getReplyEvent();
                    if (repEvt.resWnd != null) {
                        if (visible) {
                            repEvt.resWnd.toFront();
                        }
                        result.setContainingCoreWnd(repEvt.resWnd);
                    }
                }
                catch (Exception e) {
                    System.out.println("stack trace in RefactorMod::handleFBMenuItemChosenEvents");
                    e.printStackTrace();
                }
            }
        }
        // The requested MIME type is set last, replacing the default cmap type that a newly built
        // resource info starts with.
        newResInfo.setResourceMIMETypeRef(mt);
        return result;
    }

    /**
     * Replaces each of ; : \ / space ? @ # with an underscore, so "is a/b" becomes "is_a_b"; a
     * null name becomes "Untitled".
     */
    public String validName(String rootname) {
        if (rootname != null) {
            String invalidChars = ";:\\/ ?@#";
            for (int i = 0; i < invalidChars.length(); i++) {
                char test = invalidChars.charAt(i);
                rootname = rootname.replace(test, '_');
            }
            return rootname;
        }

        return "Untitled";
    }

    /**
     * Uses the component's name as the file name, starts at iteration 0 and suppresses the dialog.
     */
    public boolean save(CMapComponent source) {
        return save(source, source.getName());
    }

    public boolean save(CMapComponent source, String fileName) {
        return save(source, fileName, 0);
    }

    public boolean save(CMapComponent source, String fileName, int iteration) {
        return save(source, fileName, iteration, true);
    }

    /**
     * The first save of a resource (SAVED_ONCE missing or 0) posts a background save-as and sets
     * SAVED_ONCE to 1; later saves post a plain save. It waits for the saved reply with no timeout
     * and returns false when no reply or an exception comes back. On an error reply the name is
     * bumped and SAVED_ONCE reset to 0, so the retry is again a save-as; iterations 0 to 2 give at
     * most three attempts, e.g. "Tree", "Tree-1", "Tree-2".
     */
    public boolean save(CMapComponent source, String fileName, int iteration,
                        boolean boolNoDialog) {
        try {
            fileName = validName(fileName);
            GraphicalConceptMap gcm = source.getGraphicalConceptMapRef();
            ConceptMap cm = gcm.getConceptMapRef();
            ResourceInfo resourceInfo = cm.getResourceInfoRef();
            resourceInfo.setResourceName(validName(resourceInfo.getResourceName()));
            // NODIALOG is stored as a transient property of the resource info and is not cleared
            // here.
            if (boolNoDialog)
                resourceInfo.putTrans("NODIALOG", "true");

            System.out.println("++>  Saving file " + fileName + ":" +
                               resourceInfo.getResourceName() + " at " +
                               resourceInfo.getCachedServerId() + "," +
                               resourceInfo.getCachedProjectId() + "," +
                               resourceInfo.getResourceId());
            CMapEvt evt = null;
            Integer cmapWasSaved = (Integer) resourceInfo.getTrans("SAVED_ONCE");
            if (cmapWasSaved == null || cmapWasSaved.intValue() == 0) {
                // first save: "save as" in the background
                cm.getResourceInfoRef().putTrans("SAVED_ONCE", new Integer(1));
                evt = new CMapSaveMapAsEvt(this);
            }
            else {
                evt = new CMapSaveMapEvt(this);
            }
            evt._name = resourceInfo.getResourceName();

            evt._cmapComp = source;
            if (evt instanceof CMapSaveMapAsEvt)
                ( (CMapSaveMapAsEvt) evt)._bBackground = true;

            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.addEventToPost(evt);
            sync.addExpectedReplyEvent(new CMapMapSavedEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout( -1); // no time out
            sync.go(0L, 17);
            CMapMapSavedEvt reply = (CMapMapSavedEvt) sync.getReplyEvent();
            if (reply == null) {
                return false;
            }
            if (reply._xcp == null) { // saved successfuly
                return true;
            }
            else {
                // retry under an incremented name
                System.out.println("Caught an xcp error " + reply._xcp);
                resourceInfo.setResourceName(incrementName(resourceInfo.getResourceName()));
                cm.getResourceInfoRef().putTrans("SAVED_ONCE", new Integer(0));
                // The updated resource info is put back on the map and the map back on the
                // component before the retry.
                cm.setResourceInfoRef(resourceInfo);
                gcm.setConceptMapRef(cm);
                source.setGraphicalConceptMap(gcm);
                if (iteration < 2)
                    save(source, fileName, iteration + 1);
                return true;
            }

        }
        catch (Exception e) {
            System.out.println("stack trace in RefactorMod::handleFBMenuItemChosenEvents");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds or bumps a numeric suffix after the last hyphen: "Tree" becomes "Tree-1", "Tree-1"
     * becomes "Tree-2" and "Tree-9" becomes "Tree-10". When the text after the last hyphen is not
     * an integer, "-1" is appended, so "my-map" becomes "my-map-1". A null name throws.
     */
    public static String incrementName(String oldname) {
        int index = oldname.lastIndexOf("-");
        if (index < 0)
            return oldname + "-1";
        String appendix = oldname.substring(index + 1);
        int value = 0;
        try {
            value = Integer.parseInt(appendix);
            return oldname.substring(0, index + 1) + (value + 1);
        }
        catch (Exception e) {
            return oldname + "-1";
        }

    }

    /**
     * Replaces each character that is neither a letter, a digit nor a space with a space, keeping
     * the length: "C++ (lang)" becomes "C    lang ".
     */
    public String stripChars(String input) {
        StringBuffer temp = new StringBuffer(input);
        for (int i = 0; i < temp.length(); i++) {
            if (!Character.isLetterOrDigit(temp.charAt(i)) && temp.charAt(i) != ' ') {
                temp.deleteCharAt(i);
                temp.insert(i, ' ');
            }
        }
        return temp.toString();
    }

    /**
     * Builds a search string in which each selected label is passed through stripChars and wrapped
     * in double quotes: other nodes come first, then linking phrases after an extra space.
     * Example: concepts Sun and Earth with the phrase orbits give "Sun" "Earth", then two spaces,
     * then "orbits".
     */
    private String getSelectedComponents(CMapComponent cmc) {
        System.out.println("You want to make a web search");
        String query = "";
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();

        // first put the selected components in hashtable
        Enumeration en = cmc.getSelectedGraphicalEntitys();
        Vector vConcepts = new Vector();
        Vector vOrnl = new Vector();
        Hashtable listConcepts = new Hashtable();

        // listConcepts is keyed by label, so when two concepts share a label the one enumerated
        // last is the one found for both.
        Enumeration e = cm.getConceptRefs();
        while (e.hasMoreElements()) {
            Concept concept = (Concept) e.nextElement();
            listConcepts.put(concept.getLabel(), concept);
        }

        while (en.hasMoreElements()) {
            Object o = en.nextElement();
            if (o instanceof GraphicalConcept) {
                String conceptstring = ( (GraphicalNode) o).getNodeLabel();
                vConcepts.add(conceptstring);
                Concept concept = (Concept) listConcepts.get(conceptstring);
                System.out.println("Adding selected concept " + conceptstring + " with concept " +
                                   concept);
                vOrnl.add(concept);
            }

        }
        String plusconcepts = "";
        String opTerms = "";
        Enumeration enumerationGraphicalEntitys = cmc.getSelectedGraphicalEntitys();
        while (enumerationGraphicalEntitys.hasMoreElements()) {
            GraphicalEntity ge = (GraphicalEntity) enumerationGraphicalEntitys.nextElement();
            if (ge instanceof GraphicalLinkingPhrase) {
                String terms = ( (GraphicalLinkingPhrase) ge).getNodeLabel();
                terms = stripChars(terms);
                opTerms = opTerms + "\"" + terms + "\" ";
            }
            else if (ge instanceof GraphicalNode) {
                String terms = ( (GraphicalNode) ge).getNodeLabel();
                terms = stripChars(terms);
                plusconcepts = plusconcepts + "\"" + terms + "\" ";
            }
        }

        query = "";
        // These != tests compare references; they hold only while the variable is still the
        // original literal, which is exactly when nothing has been appended.
        if (plusconcepts != "")
            query = plusconcepts;

        if (opTerms != "")
            query = query + " " + opTerms;
        System.out.println("Search String: " + query);
        return query;

    }

    /**
     * Creates the I18N helper once; later calls keep the first one.
     */
    public void initI18N() {
        if (_i18n == null) {
            _i18n = new I18N(this);
        }
    }

    public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception {
        System.out.println(
            "++++++++++++++++++++Core inits have been completed in Refactor Module++++++++++++++++++++++++++++++++");
    }

    public void addDSInstances() throws Exception {
    }

    public void getFromCore() throws Exception {
    }
    private CMapViewerMod cmvm = null;
    /**
     * Looks up the viewer module by class name; newCMap uses it for hidden windows and posts a
     * show event instead when it is null. If the lookup throws, cmvm is left null.
     */
    public void initCompleted() {

        try {
            cmvm = (CMapViewerMod) _core.getModule("nlk.cmap.CMapViewerMod");
            System.out.println("***>>> CMap View Module description = "+cmvm.getDescription());
        }
        catch (InvalidModuleNameXcp ex) {
            ex.printStackTrace();
            cmvm = null;
        }
        System.out.println("Done. \n<Refactor Module> Hello. Init is completed.");
    }

    /**
     * Never holds up termination.
     */
    public boolean okToTerminate() {
        return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }

    public String getAuthorAddress() {
        return "author@mail.example";
    }

    /**
     * Listeners are keyed by themselves, so adding the same listener twice keeps a single entry.
     */
    public void addListener(CMapServerListener csl) {
        _listeners.put(csl, csl);

    }
    /**
     * For each selected path, a place node yields its place's root folder info, a folder node its
     * own resource info and any other node null. The result is null when nothing is selected in
     * the tree.
     */
    ResourceInfo[] getSelectedFromTree(FolderBrowserWnd fb) {
            FBTree t = (FBTree) fb.getComponentShowing();

            ResourceInfo rl[] = null;
            TreePath[] paths = t.getSelectionPaths();

              if (paths != null) {
                  System.out.println("length of tree paths is " + paths.length);
                  rl = new ResourceInfo[paths.length];
                  String rlobj[] = new String[paths.length];
                  for (int i = 0; i < paths.length; i++) {
                      TreePath p = paths[i];
                      Object[] obj = p.getPath();
                      System.out.println("Type is " + obj[0].getClass() + " " +obj[1].getClass());
                      Object treenode =  p.getLastPathComponent();
                      ViewNode an = (ViewNode)obj[0];
                      if (treenode instanceof PlaceNode) {
                          PlaceNode pn = (PlaceNode) treenode;
                          rl[i] = pn.getPlaceInfo().getRootFolderInfo();
                          rlobj[i] = pn.getLabel();

                      }
                      else if (treenode instanceof FolderNode) {
                          FolderNode fn = (FolderNode)treenode;
                          rl[i] = fn.getResourceInfo();
                          rlobj[i] = null;

                      }
                      else {
                          rl[i] = null;
                          rlobj[i] = null;
                      }


                  }
              }
            return rl;
        }

    /**
     * Returns the instance stored by the most recent initialize, or null before any.
     */
    public static RefactorMod getRefactorMod() {
        return _this;
    }

    public CMapComponent get_cmc() {
        return _cmc;
    }

    /**
     * Lets other code choose the component that postSelect and the fallbacks of the handlers act
     * on.
     */
    public void set_cmc(CMapComponent cmc) {
        _cmc = cmc;
    }

    /**
     * Set only in initialize.
     */
    public static RefactorMod _this;

    private Hashtable _listeners = new Hashtable();


    ////////////////   ACTION CODES   //////////////////
    public static final int MON_CMAP_CopySelectedIntoNewCMap = 18498;

    /**
     * Each constant is given as the action code of its menu entry in addMenus, and
     * MON_CMAP_Cleanup is given to the Cleanup submenu of both popups.
     */
    public static final int MON_CMAP_EncloseSelectionInNestedNode = 18500;

    public static final int MON_CMAP_MoveSelectedIntoNewCMap = 18499;

    public static final int MON_CMAP_SelectSubtree = 18501;

    public static final int MON_CMAP_SelectSuptree = 18502;

    public static final int MON_CMAP_SelectChildren = 18503;

    public static final int MON_CMAP_SelectParents  = 18504;

    public static final int MON_CMAP_SelectConnectedComp = 18505;

    public static final int MON_CMAP_Cleanup = 18506;

    ///////////////ACTION CODES  END///////////////////

    CMapComponent _cmc = null;
    /**
     * Set alongside _cmc whenever a handler resolves its target from the menu container;
     * handleCreateEvt sets only _cmc.
     */
    CoreWnd _cwnd = null;
    /**
     * Static and shared by every instance: named "Default" and filled in initialize, then copied
     * key by key into each map built by newMap or newCMap.
     */
    public static StyleSheet defaultStyleSheet = new StyleSheet();


    /**
     * Created on first call to initI18N.
     */
    public I18N _i18n = null;

}
