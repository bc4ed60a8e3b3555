// Stand-in for the host program's nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;

/**
 * The text of the linking phrase _ge was set to _text.
 */
public class CMapLinkingPhraseTextModifiedEvt extends CMapEntityTextModifiedEvt {
	public CMapLinkingPhraseTextModifiedEvt() {
		super(null);
	}

	public CMapLinkingPhraseTextModifiedEvt(Module module) {
		super(module);
	}
}
