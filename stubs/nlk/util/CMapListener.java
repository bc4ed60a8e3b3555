// Stand-in for the host program's nlk.util.CMapListener: plain, only the members the modules call.
package nlk.util;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Vector;

/**
 * Keeps the listeners that decide whether a drag over a map component may be dropped there.
 */
public class CMapListener {
	protected static Vector _dragOverListeners = new Vector();

	public static void addDragOverListener(DragOverListener l) {
		if (!_dragOverListeners.contains(l))
			_dragOverListeners.addElement(l);
	}

	/**
	 * @return the first drop action a listener accepts for the drag, else ACTION_NONE
	 */
	public static int getDropAction(DropTargetDragEvent dtde) {
		Object[] ls = _dragOverListeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			try {
				int action = ((DragOverListener) ls[i]).getDropAction(dtde);
				if (action != DnDConstants.ACTION_NONE)
					return action;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return DnDConstants.ACTION_NONE;
	}
}
