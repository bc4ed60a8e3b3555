// Stand-in for the host program's nlk.event.cmap.CMapEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
 * Base of the events about a concept map shown in a CMapComponent. Events that share an
 * _actionId form one undo step; _undoEvents holds the events that take a change back.
 */
public class CMapEvt extends ModuleEvt {
	/** An action id that keeps the change out of the undo list. */
	public static final ObjectId ignoreActionId = new ObjectId("ignoreActionId");

	public ObjectId _actionId;
	public CMapComponent _cmapComp;
	public GraphicalEntity _ge;
	public Vector _undoEvents = new Vector();
	public boolean _bRepaintRequested;
	public String _name;
	public boolean _bUndoable = true;

	public CMapEvt() {
		super(null);
	}

	public CMapEvt(Module module) {
		super(module);
	}

	public CMapEvt(Module module, boolean undoable) {
		super(module);
		_bUndoable = undoable;
	}
}
