// Stand-in for the host program's nlk.event.cmap.CMapAddLinkingPhraseEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * Request: add the linking phrase _ge (a GraphicalLinkingPhrase) to the map of _cmapComp.
 */
public class CMapAddLinkingPhraseEvt extends CMapEntityEvt {
	public CMapAddLinkingPhraseEvt() {
		super(null);
	}

	public CMapAddLinkingPhraseEvt(Module module) {
		super(module);
	}
}
