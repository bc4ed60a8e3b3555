package nlk.cmapToGraph;

import nlk.base.StyleSheet;

/**
 * Data attached to a graph vertex or edge that carries the appearance of
 * the map entity it stands for.
 */
public interface HasStyleSheet
{
	/**
	 * Returns the style sheet of the entity; implementations return an
	 * empty sheet rather than null.
	 */
	public StyleSheet getStyleSheet();
}
