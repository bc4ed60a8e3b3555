/*
 * Event holding a tag type, a table of tag values and a vector of entities to change in public
 * fields; no constructor sets them, so they stay null until assigned, and each constructor only
 * forwards to CMapEntityEvt.
 */
package nlk.event.code;

import core.base.Module;

import java.util.Hashtable;
import java.util.Vector;

import nlk.event.cmap.CMapEntityEvt;

public class CodeTagNodesEvt extends CMapEntityEvt {

	/**
	 * Raw Hashtable, so the code fixes no key or value types.
	 */
	public Hashtable _tagValues;
	public String _tagType;
	public Vector _gEntitiesToChange;
	
	public CodeTagNodesEvt() {
		super(null);
	}
   
	public CodeTagNodesEvt(Module module) {
		super(module);
	}

	public CodeTagNodesEvt(Module module, boolean undoable) {
		super(module, undoable);
	}
   
}
