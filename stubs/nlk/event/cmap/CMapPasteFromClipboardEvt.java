// Stand-in for the host program's nlk.event.cmap.CMapPasteFromClipboardEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: paste the clipboard into _cmapComp; the pasted entities become the selection.
 */
public class CMapPasteFromClipboardEvt extends CMapEntityEvt {
	public CMapPasteFromClipboardEvt() {
		super(null);
	}

	public CMapPasteFromClipboardEvt(Module module) {
		super(module);
	}
}
