// Stand-in for the host program's nlk.base.GraphicalNode: plain, only the members the modules call.
package nlk.base;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * The drawn form of a concept or linking phrase: a box around its label. The box of a big node
 * also encloses the boxes of its nested nodes.
 */
public class GraphicalNode extends PositionalEntity {

	public GraphicalNode() {
		super();
	}

	public GraphicalNode(ObjectId id) {
		super(id);
	}

	public GraphicalNode(Node node) {
		super();
		_entity = node;
	}

	public Node getNodeRef() {
		return (Node) _entity;
	}

	/**
	 * The label of the node ("" without a node).
	 */
	public String getNodeLabel() {
		Node n = getNodeRef();
		return n == null || n.getLabel() == null ? "" : n.getLabel();
	}

	public void setLocalStyles(Vector localStyles) {
		_localStyles = localStyles;
	}

	/**
	 * Whether a big node shows its nested nodes.
	 */
	public void setExpandedStatus(boolean expanded) {
		_bExpanded = expanded;
	}

	public boolean getExpandedStatus() {
		return _bExpanded;
	}

	/**
	 * The style key prefix of this kind of node, e.g. "nlk.base.graphicalconcept".
	 */
	protected String getStylePrefix() {
		return "nlk.base.graphicalconcept";
	}

	/**
	 * The label box: the widest line and all lines in the node's font, plus the insets.
	 */
	protected Dimension getContentSize(DrawingContext dc) {
		String prefix = getStylePrefix();
		Font font = dc.getFont(prefix, _styleSheet);
		FontMetrics fm = dc.getFontMetrics(font);
		String[] lines = getNodeLabel().split("\n", -1);
		int w = 0;
		for (int i = 0; i < lines.length; i++)
			w = Math.max(w, fm.stringWidth(lines[i]));
		int h = lines.length * fm.getHeight();
		Object ins = dc.get(prefix + ".insets", _styleSheet);
		if (ins instanceof Insets) {
			Insets in = (Insets) ins;
			w += in.left + in.right;
			h += in.top + in.bottom;
		}
		return new Dimension(Math.max(w, 10), Math.max(h, 10));
	}

	/**
	 * The label box, or for a big node the box around the label box and the boxes of its
	 * nested nodes (those shown in the same graphical map).
	 */
	public Rectangle getBounds(DrawingContext dc) {
		Rectangle r = super.getBounds(dc);
		Node n = getNodeRef();
		if (n == null || !n.isBigNode() || _gcm == null)
			return r;
		Rectangle nested = null;
		for (Enumeration e = n.getNodeWithinBigNodeRefs(); e.hasMoreElements();) {
			Node inner = (Node) e.nextElement();
			try {
				Rectangle b = inner.getGraphicalRepRef(_gcm.getId()).getBounds(dc);
				nested = nested == null ? b : nested.union(b);
			}
			catch (ItemNotFoundXcp x) {
			}
		}
		if (nested == null)
			return r;
		nested.grow(BIG_NODE_MARGIN, BIG_NODE_MARGIN);
		return r.union(nested);
	}

	/**
	 * The box of the big node this node is nested in, or null when it is not nested.
	 */
	public Rectangle getBigNodeBounds(DrawingContext dc) {
		Node n = getNodeRef();
		if (n == null || n.getParentBigNodeRef() == null || _gcm == null)
			return null;
		try {
			return n.getParentBigNodeRef().getGraphicalRepRef(_gcm.getId()).getBounds(dc);
		}
		catch (ItemNotFoundXcp x) {
			return null;
		}
	}

	/**
	 * Copies the node (label, properties) and this box with fresh ids; an entity copied before
	 * under the same table is returned again.
	 */
	public Object copyForGUICutCopyPaste(Hashtable clones) throws CloneXcp {
		Object done = clones.get(_id);
		if (done != null)
			return done;
		Node n = getNodeRef();
		if (n == null)
			throw new CloneXcp("No node to copy");
		Node nCopy = (n instanceof LinkingPhrase) ? (Node) new LinkingPhrase(n.getLabel()) : new Concept(n.getLabel());
		nCopy._hashtable = (Hashtable) n._hashtable.clone();
		GraphicalNode copy = (n instanceof LinkingPhrase) ? (GraphicalNode) new GraphicalLinkingPhrase((LinkingPhrase) nCopy)
				: new GraphicalConcept((Concept) nCopy);
		copyInto(copy);
		copy._bExpanded = _bExpanded;
		copy._localStyles = _localStyles;
		clones.put(_id, copy);
		clones.put(n.getId(), nCopy);
		return copy;
	}

	static final int BIG_NODE_MARGIN = 8;
	protected Vector _localStyles;
	protected boolean _bExpanded = true;
}
