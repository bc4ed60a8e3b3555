package nlk.styleSheets;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

/**
 * A node of the named style tree: a style sheet (a leaf that allows no children), a style sheet
 * group (which allows children), or neither for the hidden root.
 */
public class SSLeaf extends DefaultMutableTreeNode {

	/** The style sheet of this node, or null. */
	public StyleSheet _ss = null;

	/** The style sheet group of this node, or null. */
	public StyleSheetGroup _ssg = null;

	/** Whether a group node was expanded when the tree last switched to another map. */
	public boolean _isVisible = false;

	/**
	 * The root node.
	 */
	public SSLeaf() {
		super();
	}

	public SSLeaf(StyleSheet ss) {
		// A sheet node allows no children, so the tree always draws it as a leaf.
		super(ss, false);
		_ss = ss;
	}

	public SSLeaf(StyleSheetGroup ssg) {
		// A group node allows children, so it is not drawn as a leaf even while it has none.
		super(ssg, true);
		_ssg = ssg;
	}

	/**
	 * @return the name of the sheet or group, null for an unnamed sheet and the root
	 */
	public String getLabel() {
		if (_ss != null)
			return _ss.getName();
		if (_ssg != null)
			return _ssg.getName();
		return null;
	}

	public String toString() {
		String label = getLabel();
		// An unnamed sheet and the root show an empty label rather than "null".
		return label == null ? "" : label;
	}
}
