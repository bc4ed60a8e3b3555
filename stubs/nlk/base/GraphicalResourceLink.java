// Stand-in for the host program's nlk.base.GraphicalResourceLink: plain, only the members the modules call.
package nlk.base;

/**
 * The drawn form of a resource link: an entry of its resource group's list.
 */
public class GraphicalResourceLink extends PositionalEntity {

	public GraphicalResourceLink(ObjectId id) {
		super(id);
	}

	public GraphicalResourceLink(ResourceLink rl, MIMEType mt) {
		super();
		_entity = rl;
		_mimeType = mt;
	}

	public ResourceLink getResourceLinkRef() {
		return (ResourceLink) _entity;
	}

	public void setResourceLinkRef(ResourceLink rl) {
		_entity = rl;
	}

	public GraphicalResourceGroup getGraphicalResourceGroupRef() {
		return _graphicalResourceGroup;
	}

	public void setGraphicalResourceGroupRef(GraphicalResourceGroup grg) {
		_graphicalResourceGroup = grg;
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
	 * Puts the default resource link styles into ss.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		String p = "nlk.base.graphicalresourcelink.";
		ss.put(p + "background.color", new ExtColor(255, 255, 225));
		ss.put(p + "text.font.name", "Verdana");
		ss.put(p + "text.font.size", new Integer(11));
		ss.put(p + "text.font.style", new Integer(0));
	}

	protected GraphicalResourceGroup _graphicalResourceGroup;
	protected MIMEType _mimeType;
	protected String _iconName;
}
