/*
 * Shows style sheets and style sheet groups in a tree and moves them by drag and drop. As a drop
 * target, it starts a LoadResource for each dragged folder entry whose MIME type marks a style
 * sheet or a group. It hands drags of its own TransferableSS nodes to addStyle, which finds the
 * target group and inserts through SSPanel. As a drag source, it packs the selected nodes into a
 * TransferableSS with a drawn preview image. It also records their parent in _parent, so addStyle
 * ignores a drop back onto that same parent. The tree's cut and copy actions are replaced by one
 * shared action that passes copying to StyleSheetMod.
 */
package nlk.styleSheets;

import core.base.Core;
import core.util.CoreOptionPane;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.GraphicalConceptMap;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheetGroup;
import nlk.exception.InvalidParameterXcp;
import nlk.folderBrowser.MyTreeSelectionModel;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

class SSTree extends JTree
        implements DropTargetListener, DragSourceListener, DragGestureListener, Autoscroll {

    /**
     * Core taken from the module in the constructor; passed on to each LoadResource started by a
     * drop.
     */
    protected Core _core = null;
    /**
     * Owning module, which supplies the current concept map, the i18n strings, the duplicate check
     * and copy handling.
     */
    protected StyleSheetMod _mod = null;
    /**
     * Panel whose _top model root stands for the ungrouped level, and which performs the actual
     * node insertions.
     */
    protected SSPanel _ssPanel = null;

    /** Margin for autoscrolling. */
    private int _margin = 12;

    /** Parent source node for the drag operation */
    protected MutableTreeNode _parent;

    /**
     * Reads mod._core at once, so mod must not be null. Registers this tree as its own drop
     * target, as the drag gesture listener for copy, move or link gestures, and as an
     * autoscroller.
     */
    public SSTree(DefaultTreeModel model, StyleSheetMod mod, SSPanel ssPanel) {
        super(model);

        _mod = mod;
        _core = _mod._core;
        _ssPanel = ssPanel;

        // Drag and Drop
        new DropTarget(this, this);
        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(
                this, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, this);
        this.setAutoscrolls(true);

        // set the one and only selector
        this.setSelectionModel(new MyTreeSelectionModel());

        // disable copy & cut menu stuff, handled by mod
        if (_dummyAction == null) {
            // The action is stored statically and made only when none exists yet. It is an inner
            // instance of the first tree built, so its handleStyleTreeCopy call reaches that
            // tree's module.
            _dummyAction = new DummyAction();
        }
        ActionMap am = this.getActionMap();
        // Keys are matched by their toString text, so both the "cut" and "copy" bindings end up
        // running handleStyleTreeCopy.
        Object[] keys = am.allKeys();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].toString().equals("cut") || keys[i].toString().equals("copy")) {
                am.put(keys[i], _dummyAction);
            }
        }
    }

    // Implementation of the DropTargetListener interface
    @Override
    public void dragEnter(DropTargetDragEvent e) {
        // On entry only a link drop is offered, whatever flavors are carried; dragOver then
        // narrows this per flavor.
        e.acceptDrag(DnDConstants.ACTION_LINK);
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    /**
     * Gives ACTION_LINK when the drag carries the TransferableSS, folder entries or plain string
     * flavor, else ACTION_NONE, which refuses the drop. For example, a drag offering only a file
     * list flavor yields ACTION_NONE.
     */
    private int getAcceptType(DropTargetDragEvent e) {
        int rett = DnDConstants.ACTION_NONE;

        List flavorList = e.getCurrentDataFlavorsAsList();
        if (flavorList.contains(TransferableSS.TSS_FLAVOR)) {
            rett = DnDConstants.ACTION_LINK;
        } else if (flavorList.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR)
                || flavorList.contains(DataFlavor.stringFlavor)) {
            rett = DnDConstants.ACTION_LINK;
        }

        return rett;
    }

    @Override
    public void dragOver(DropTargetDragEvent e) {
        e.acceptDrag(getAcceptType(e));
        Point pt = e.getLocation();

        // Selecting the row under the pointer highlights the drop target; over empty space the
        // path is null, which clears the selection.
        setSelectionPath(getPathForLocation(pt.x, pt.y));
    }

    @Override
    public void drop(DropTargetDropEvent e) {
        try {
            Transferable tr = e.getTransferable();

            // Folder entries are checked first, so a drag offering both flavors is handled as a
            // resource load, not as an internal move.
            if (tr.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
                Vector frameList = (Vector)
                        tr.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);

                boolean acceptedOne = false;
                boolean rejectedOne = false;

                // iterate through the files
                ResourceInfo ri;
                ViewEntry ent;
                // Each element is cast to ViewEntry; a failed cast ends the loop in the catch
                // below.
                for (int i = 0; i < frameList.size(); i++) {
                    ent = null;
                    ent = (ViewEntry) frameList.get(i);
                    ri = (ResourceInfo) ent.getResourceInfo().clone();

                    if (ri != null) {
                        // style sheet
                        if (ri.getResourceMIMETypeRef()
                                .toString()
                                .equalsIgnoreCase("x-cmapstylesheet/x-storable")) {
                            // the tree node that the drop happened on
                            Point pt = e.getLocation();
                            // A style sheet is loaded toward the node under the drop point; the
                            // path is null when the drop lands below the last row.
                            TreePath tpath = getPathForLocation(pt.x, pt.y);

                            LoadResource lr =
                                    new LoadResource(
                                            _core, ri, _mod, tpath, SSTree.this);
                            lr.start();

                            acceptedOne = true;
                        } else if (ri.getResourceMIMETypeRef()
                                .toString()
                                .equalsIgnoreCase("x-cmapstylesheetgroup/x-storable")) {
                            // A group is loaded with no target path, so the drop position plays no
                            // part for groups.
                            LoadResource lr =
                                    new LoadResource(_core, ri, _mod, null, SSTree.this);
                            lr.start();

                            acceptedOne = true;
                        } else {
                            // Entries of any other MIME type are skipped, but they are counted so
                            // the user can be warned.
                            rejectedOne = true; // one or more of the files does not have the correct
                            // mime type for the loader to load
                        }
                    }
                }
                // One accepted entry is enough to accept the whole drop; loading has only been
                // started by then, not finished.
                if (acceptedOne) {
                    e.acceptDrop(DnDConstants.ACTION_LINK);
                    e.dropComplete(true);
                } else {
                    e.rejectDrop();
                }

                // The warning tells a partial load (some entries skipped) apart from a drop where
                // no entry was a style sheet or group.
                if (rejectedOne) {
                    if (acceptedOne) {
                        CoreOptionPane.showMessage(
                                _mod._i18nNamedSS.getString("warningNotAllDNDSoucesAreStyles_Title"),
                                _mod._i18nNamedSS.getString("warningNotAllDNDSoucesAreStyles_Msg"),
                                JOptionPane.ERROR_MESSAGE);

                    } else {
                        CoreOptionPane.showMessage(
                                _mod._i18nNamedSS.getString("warningNoDNDSoucesAreStyles_Title"),
                                _mod._i18nNamedSS.getString("warningNoDNDSoucesAreStyles_Msg"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }

            } else if (tr.isDataFlavorSupported(TransferableSS.TSS_FLAVOR)) {
                // An internal move is accepted before its data is read.
                e.acceptDrop(DnDConstants.ACTION_LINK);

                // get the data in the correct type
                Vector ssLeafList = (Vector) tr.getTransferData(TransferableSS.TSS_FLAVOR);
                // get node where the drop happened
                Point pt = e.getLocation();
                TreePath tpath = getPathForLocation(pt.x, pt.y);
                addStyle(tpath, ssLeafList);
            } else {
                System.out.println("no flavor supported rejecting Drop");
                e.rejectDrop(); // flavor not supported
            }
        } catch (Exception ex) {
            // Any failure while reading or casting transfer data is only printed.
            System.out.println("Printing exception in SSTree::drop");
            ex.printStackTrace();
        }
    }

    /**
     * Resolves a parent node and insertion index from the path, and finds the StyleSheetGroup that
     * parent stands for. It then asks SSPanel to insert each style sheet leaf unless the module
     * reports a match already in that group. Group leaves are re-added through addStyleGroup
     * instead. Returns with no change when no concept map is current.
     */
    public void addStyle(TreePath pathWhereToInsert, Vector leavesToInsert) {
        // get the current GraphicalConceptMap
        GraphicalConceptMap gcm = _mod.getCurrentGraphicalConceptMap();
        if (gcm == null) {
            return; // just in case
        }

        MutableTreeNode parent;
        int index = 0;

        StyleSheetGroup ssg;

        if (pathWhereToInsert != null) {
            DefaultMutableTreeNode node;
            node = (DefaultMutableTreeNode) (pathWhereToInsert.getLastPathComponent());

            // A leaf that disallows children is a style, so styles go before it in its parent:
            // dropping on a group's third child gives index 2. Otherwise the node is a group or
            // the root, and styles are appended: a group with 4 children gives index 4.
            if (node.isLeaf() && !node.getAllowsChildren()) {
                // we caught a style node, not a style group node
                parent = (MutableTreeNode) node.getParent();
                index = parent.getIndex(node);
            } else {
                parent = node;
                index = node.getChildCount();
            }
            // A drop onto the same parent recorded by the last drag gesture does nothing, so no
            // reordering happens within one group.
            if (_parent == parent) {
                return;
            }

            // we added to "no grouped stylesheets stylesheet group"
            if (parent == _ssPanel._top.getRoot()) {
                ssg = gcm.getStyleSheetGroupByName("//*@!#$%%^&*()() No Grouped StyleSheets @");
                if (ssg == null) {
                    // If no group has the reserved name, a second spelling is looked up. A group
                    // found that way is removed and re-added under the first spelling; if neither
                    // exists, a new group is made.
                    ssg = gcm.getStyleSheetGroupByName("//*@\ufffd!#$%%^&*()() No Grouped StyleSheets @\ufffd");
                    try {
                        if (ssg == null) {
                            ssg = new StyleSheetGroup();
                        } else {
                            gcm.removeStyleSheetGroup(ssg);
                        }
                        ssg.setName("//*@!#$%%^&*()() No Grouped StyleSheets @");
                        gcm.addStyleSheetGroup(ssg);
                    } catch (Exception agge) {
                        agge.printStackTrace();
                    }
                }
            } else {
                // Any non-root parent is cast to SSLeaf, and its _ssg is the group to insert into.
                ssg = ((SSLeaf) parent)._ssg;
            }
        } else {
            // try to get the group holding the ungrouped style sheets
            ssg = gcm.getStyleSheetGroupByName("//*@!#$%%^&*()() No Grouped StyleSheets @");
            if (ssg == null) {
                ssg = gcm.getStyleSheetGroupByName("//*@\ufffd!#$%%^&*()() No Grouped StyleSheets @\ufffd");

                try {
                    if (ssg == null) {
                        ssg = new StyleSheetGroup();
                    } else {
                        gcm.removeStyleSheetGroup(ssg);
                    }
                    ssg.setName("//*@!#$%%^&*()() No Grouped StyleSheets @");
                    gcm.addStyleSheetGroup(ssg);
                } catch (Exception agge) {
                    agge.printStackTrace();
                }
            }

            // Without a path, styles are appended at top level after the root's last child.
            parent = (DefaultMutableTreeNode) _ssPanel._top.getRoot();
            // append to top node
            index = parent.getChildCount();
        }

        // add the styles to the correct place
        Vector v = new Vector();
        // The same index is passed for every leaf, since it is never advanced inside the loop.
        for (int e = 0; e < leavesToInsert.size(); e++) {
            SSLeaf sl = (SSLeaf) leavesToInsert.get(e);
            if (sl._ss != null) {
                if (sl._ss.getName() != null) // just in case
                {
                    // is there not already a style with the same name and from the same file and
                    // type
                    if (!_mod.compareNameAndObject(sl._ss, null, ssg, false)) {
                        _ssPanel.addStyle(
                                sl._ss,
                                (DefaultMutableTreeNode) parent,
                                index,
                                true);
                    }
                }
            } else if (sl._ssg != null) {
                // Group leaves always go to position 0, whatever the drop point.
                _ssPanel.addStyleGroup(sl._ssg, 0, true);
            }
        }

        if (v.size() > 0) {
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    // Implementation of the DragGestureListener interface
    @Override
    public void dragGestureRecognized(DragGestureEvent e) {
        // prevent editing while we drag
        this.setEditable(false);

        // Collects every selected node; with no selection no drag starts.
        Vector v = new Vector();
        TreePath[] selpath = this.getSelectionPaths();
        if (selpath == null) {
            return;
        }
        for (int i = 0; i < selpath.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selpath[i].getLastPathComponent();
            // _parent is overwritten for each node, so with several selected nodes the last one
            // decides it. Only isLeaf is tested here, so an empty group counts as a leaf and
            // records its parent.
            if (node.isLeaf()) {
                // we caught a style node, not a style group node
                _parent = (MutableTreeNode) node.getParent();
            } else {
                _parent = node;
            }

            v.addElement(node);
        }

        if (v.size() > 0) {

            try {
                TransferableSS t = new TransferableSS(v);

                // Both _parent and every dragged node are cast to SSLeaf.
                SSLeaf parent = (SSLeaf) _parent;
                Object[] nodes = v.toArray();

                Object nodeOrg = null;
                Object nodeDest = null;

                // Begin of Drag Image Creation
                BufferedImage bufferedImage =
                        new BufferedImage(300, 19 * nodes.length, BufferedImage.TYPE_INT_ARGB);

                Graphics2D g2d = bufferedImage.createGraphics();

                // set the font to be used to write the child leaf icons
                g2d.setFont(getFont().deriveFont(Font.PLAIN, 12f));

                g2d.setColor(Color.BLACK);

                String name;
                for (int i = 0; i < nodes.length; i++) {
                    SSLeaf node = (SSLeaf) nodes[i];
                    // The style icon is drawn for nodes holding a style sheet and the folder icon
                    // for others, each at x 8 at the top of its row.
                    g2d.drawImage(
                            (node._ss != null)
                                    ? SSPanel._styleSheetIcon.getImage()
                                    : SSPanel._folderIcon.getImage(),
                            8,
                            i * 19,
                            null);
                    // An empty or null label falls back to the localized default name.
                    name = node.getLabel();

                    if (name == null || name.length() == 0) {
                        name = _mod._i18nNamedSS.getString("defaultMapStyleName");
                    }

                    // Text starts at x 26 on baseline 12 + 19·i, so the second row's baseline is
                    // at 31.
                    g2d.drawString(name, 26, (12 + (19 * i)));
                }

                // A null cursor leaves the cursor choice to the drag source listener methods; the
                // image is anchored at offset 0,0.
                e.startDrag(null, bufferedImage, new Point(0, 0), t, this);

            } catch (InvalidParameterXcp xcp) {
                // On this exception the trace is printed and no drag is started.
                xcp.printStackTrace();
            }
        }
    }

    // Implementation of the DragSourceListener interface
    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        // re-enable editing
        this.setEditable(true);
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
        // Copy and link targets both show the move-drop cursor. Since the actions are compared
        // with ==, a combined set such as copy plus link falls to the default cursor.
        if (dsde.getTargetActions() == DnDConstants.ACTION_COPY) {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        } else if (dsde.getTargetActions() == DnDConstants.ACTION_LINK) {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        } else {
            dsde.getDragSourceContext().setCursor(null);
        }
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
        // Leaving a target restores the default cursor.
        dse.getDragSourceContext().setCursor(null);
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        // Applies the same cursor rule as dragEnter on every move.
        if (dsde.getTargetActions() == DnDConstants.ACTION_COPY) {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        } else if (dsde.getTargetActions() == DnDConstants.ACTION_LINK) {
            dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        } else {
            dsde.getDragSourceContext().setCursor(null);
        }
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    // Implementation of the Autoscroll interface
    @Override
    public void autoscroll(Point cursorLocn) {
        // Get the row nearest to the current drag point
        int row = getClosestRowForLocation(cursorLocn.x, cursorLocn.y);

        // Determine whether the pointer is near the bottom or
        //   top of the tree
        Rectangle bounds = getBounds();

        if (cursorLocn.y + bounds.y <= _margin) {
            // Need to scroll up
            row = row < 1 ? 0 : row - 1;
            scrollRowToVisible(row);
        } else {
            // Need to scroll down
            row = row < (getRowCount() - 1) ? row + 1 : row;
            scrollRowToVisible(row);
        }
    }

    @Override
    public Insets getAutoscrollInsets() {
        // Insets are the distances from the tree's edges to its parent's visible area, plus the
        // margin. For a tree at y -100 with height 500 in a viewport at y 0 with height 200, top
        // is 112 and bottom is 212.
        Rectangle outer = getBounds();
        Rectangle inner = getParent().getBounds();
        return new Insets(
                inner.y - outer.y + _margin,
                inner.x - outer.x + _margin,
                outer.height - inner.height - inner.y + outer.y + _margin,
                outer.width - inner.width - inner.x + outer.x + _margin);
    }

    /**
     * Bound to both cut and copy, so either key runs the module's copy handling and nothing is
     * removed from the tree.
     */
    public class DummyAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            _mod.handleStyleTreeCopy();
        }
    }

    // alloc once
    // dummy action
    protected static DummyAction _dummyAction = null;
}
