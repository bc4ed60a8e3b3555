// Stand-in for the host program's nlk.base.DrawingContext: plain, only the members the modules call.
package nlk.base;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * What is needed to measure and draw a map: the style values in force (a sheet, its parents,
 * then the defaults of each graphical class) and font metrics.
 */
public class DrawingContext {

	public DrawingContext() {
	}

	/**
	 * The style value under key for an entity styled by ss: from ss and its parents, else (for a
	 * linking phrase key) the same key of the concept kind in ss, else the default value.
	 */
	public Object get(String key, StyleSheet ss) {
		Object o = null;
		if (ss != null) {
			o = ss.get(key);
			if (o == null && key.startsWith(LP_PREFIX))
				o = ss.get(CONCEPT_PREFIX + key.substring(LP_PREFIX.length()));
		}
		if (o == null)
			o = getDefaults().get(key);
		return o;
	}

	/**
	 * Metrics of font as the screen would show it.
	 */
	public FontMetrics getFontMetrics(Font font) {
		if (_g == null) {
			BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			_g = img.createGraphics();
		}
		return _g.getFontMetrics(font);
	}

	/**
	 * The font given by the keys prefix + ".text.font.name/.size/.style" for ss.
	 */
	public Font getFont(String prefix, StyleSheet ss) {
		String name = (String) get(prefix + ".text.font.name", ss);
		Integer size = (Integer) get(prefix + ".text.font.size", ss);
		Integer style = (Integer) get(prefix + ".text.font.style", ss);
		return new Font(name == null ? "Dialog" : name, style == null ? Font.PLAIN : style.intValue(),
				size == null ? 12 : size.intValue());
	}

	/**
	 * The default style values of every graphical class.
	 */
	protected static synchronized StyleSheet getDefaults() {
		if (_defaults == null) {
			StyleSheet d = new StyleSheet();
			GraphicalConceptMap.addDefaultStyles(d);
			GraphicalConcept.addDefaultStyles(d);
			GraphicalLinkingPhrase.addDefaultStyles(d);
			GraphicalConnection.addDefaultStyles(d);
			GraphicalResourceGroup.addDefaultStyles(d);
			GraphicalResourceLink.addDefaultStyles(d);
			_defaults = d;
		}
		return _defaults;
	}

	static final String CONCEPT_PREFIX = "nlk.base.graphicalconcept.";
	static final String LP_PREFIX = "nlk.base.graphicallinkingphrase.";
	protected static StyleSheet _defaults;
	protected Graphics2D _g;
}
