// Stand-in for the host program's nlk.util.SimpleCMapComp: plain, only the members the modules call.
package nlk.util;

import java.util.Enumeration;

import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;

/**
 * A map component that is never shown: it works out the graphical data (sizes) of the entities
 * of a map freshly read, as drawing would.
 */
public class SimpleCMapComp extends CMapComponent {
	public SimpleCMapComp(GraphicalConceptMap gcm) {
		super(gcm);
	}

	/**
	 * Computes the graphical data of every entity of the map.
	 */
	public void redrawMap() {
		DrawingContext dc = getDrawingContext();
		for (Enumeration e = getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			try {
				ge.computeGraphicalData(dc);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
