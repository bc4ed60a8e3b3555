// Stand-in for the host program's nlk.util.DragOverListener: plain, only the members the modules call.
package nlk.util;

import java.awt.dnd.DropTargetDragEvent;

/**
 * Asked, while something is dragged over a map, which drop action it accepts there
 * (a DnDConstants action, ACTION_NONE when it does not care).
 */
public interface DragOverListener {
	public int getDropAction(DropTargetDragEvent dtde);
}
