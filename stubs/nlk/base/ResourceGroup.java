// Stand-in for the host program's nlk.base.ResourceGroup: plain, only the members the modules call.
package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;

/**
 * The resource links attached to one node.
 */
public class ResourceGroup extends Entity {

	public ResourceGroup() {
		super();
	}

	public ResourceGroup(ObjectId id) {
		super(id);
	}

	public Node getNodeRef() {
		return _node;
	}

	public void setNodeRef(Node node) {
		_node = node;
	}

	public void addResourceLinkRef(ResourceLink rl) throws DuplicateElementXcp {
		if (_links.contains(rl))
			throw new DuplicateElementXcp("Resource link already in group: " + rl.getId());
		_links.addElement(rl);
		rl.setResourceGroupRef(this);
	}

	/**
	 * Adds a link that is shown but not saved with the map.
	 */
	public void addTransientResourceLinkRef(ResourceLink rl) {
		Vector v = (Vector) getTrans("transientResourceLinks");
		if (v == null) {
			v = new Vector();
			putTrans("transientResourceLinks", v);
		}
		if (!v.contains(rl))
			v.addElement(rl);
		rl.setResourceGroupRef(this);
	}

	/**
	 * The links of the group, the transient ones included.
	 */
	public Enumeration getResourceLinkRefs() {
		Vector v = (Vector) _links.clone();
		Vector t = (Vector) getTrans("transientResourceLinks");
		if (t != null)
			v.addAll(t);
		return v.elements();
	}

	protected Node _node;
	protected Vector _links = new Vector();
}
