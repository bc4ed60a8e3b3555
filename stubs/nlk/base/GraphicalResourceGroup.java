// Stand-in for the host program's nlk.base.GraphicalResourceGroup: plain, only the members the modules call.
package nlk.base;

import java.awt.Color;

/**
 * The drawn form of a resource group: an icon beside its graphical node.
 */
public class GraphicalResourceGroup extends PositionalEntity {

	public GraphicalResourceGroup(ObjectId id) {
		super(id);
	}

	public GraphicalResourceGroup(ResourceGroup rg, GraphicalNode gn) {
		super();
		_entity = rg;
		_graphicalNode = gn;
	}

	public ResourceGroup getResourceGroupRef() {
		return (ResourceGroup) _entity;
	}

	public void setResourceGroupRef(ResourceGroup rg) {
		_entity = rg;
	}

	public GraphicalNode getGraphicalNodeRef() {
		return _graphicalNode;
	}

	public void setGraphicalNodeRef(GraphicalNode gn) {
		_graphicalNode = gn;
	}

	public MIMEType getMIMETypeRef() {
		return _mimeType;
	}

	public void setMIMETypeRef(MIMEType mt) {
		_mimeType = mt;
	}

	public String getIconName() {
		return _iconName;
	}

	public void setIconName(String name) {
		_iconName = name;
	}

	/**
	 * Puts the default resource group styles into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		ss.put("nlk.base.graphicalresourcegroup.background.color", new ExtColor(Color.white));
	}

	protected GraphicalNode _graphicalNode;
	protected MIMEType _mimeType;
	protected String _iconName;
}
