// Stand-in for the host program's nlk.event.cmap.CMapDroppedObjectEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import java.awt.dnd.DropTargetDropEvent;
import nlk.util.CMapComponent;

/**
 * An object was dropped (_dtde) on _cmc over the entity _ge (the map itself on empty space). A handler that uses the drop sets _bWasHandledAlready.
 */
public class CMapDroppedObjectEvt extends CMapEntityEvt {
	public DropTargetDropEvent _dtde;
	public CMapComponent _cmc;
	public boolean _bWasHandledAlready;

	public CMapDroppedObjectEvt() {
		super(null);
	}

	public CMapDroppedObjectEvt(Module module) {
		super(module);
	}
}
