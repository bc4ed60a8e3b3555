// Stand-in for the host program's nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt: plain, only the members the modules call.
package nlk.event.cmap;

import core.base.Module;
import nlk.base.MIMEType;

/**
 * Asks the map windows to leave drops of the MIME type _mimeType to the modules.
 */
public class IgnoreMIMETypeForCMapDroppedObjectEvt extends CMapEvt {
	public MIMEType _mimeType;

	public IgnoreMIMETypeForCMapDroppedObjectEvt() {
		super(null);
	}

	public IgnoreMIMETypeForCMapDroppedObjectEvt(Module module) {
		super(module);
	}
}
