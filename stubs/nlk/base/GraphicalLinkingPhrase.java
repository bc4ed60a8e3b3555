// Stand-in for the host program's nlk.base.GraphicalLinkingPhrase: plain, only the members the modules call.
package nlk.base;

import java.awt.Color;

/**
 * The drawn form of a linking phrase.
 */
public class GraphicalLinkingPhrase extends GraphicalNode {

	public GraphicalLinkingPhrase(LinkingPhrase lp) {
		super(lp);
	}

	public GraphicalLinkingPhrase(ObjectId id) {
		super(id);
	}

	public LinkingPhrase getLinkingPhraseRef() {
		return (LinkingPhrase) _entity;
	}

	public void setLinkingPhraseRef(LinkingPhrase lp) {
		_entity = lp;
	}

	protected String getStylePrefix() {
		return "nlk.base.graphicallinkingphrase";
	}

	/**
	 * Puts the default linking phrase styles into ss: plain text on a transparent box.
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		String p = "nlk.base.graphicallinkingphrase.";
		ss.put(p + "text.font.name", "Verdana");
		ss.put(p + "text.font.size", new Integer(12));
		ss.put(p + "text.font.style", new Integer(0));
		ss.put(p + "text.color", new ExtColor(Color.black));
		ExtColor bg = new ExtColor(Color.white);
		bg.setTransparent(true);
		ss.put(p + "background.color", bg);
		ExtColor line = new ExtColor(Color.black);
		line.setTransparent(true);
		ss.put(p + "line.color", line);
		ss.put(p + "insets", new ExtInsets(2, 2, 2, 2));
	}
}
