// Stand-in for the Grappa graph library's att.grappa.GrappaAdapter: plain, only the members the modules call.
package att.grappa;

/**
 * Receives the mouse clicks and tooltip requests of a GrappaPanel. The plain behaviour selects
 * the clicked element and shows an element's label (or name) as its tip.
 */
public class GrappaAdapter {
	public void grappaClicked(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) {
		panel.setSelected(elem);
	}

	public String grappaTip(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) {
		if (elem == null)
			return subg == null ? null : subg.getName();
		String label = elem.getAttr("label");
		if (label == null || label.equals("\\N"))
			return elem.getName();
		return label.replace("\\N", elem.getName());
	}
}
