// Stand-in for the host program's nlk.findTool.FindToolMod: plain, only the members the modules call.
package nlk.findTool;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;

import java.awt.Rectangle;
import java.util.Enumeration;

import nlk.base.GraphicalNode;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.util.CMapComponent;

/**
 * Finds text in the nodes of a map: the nodes whose label holds it are selected and the view
 * moves to the first of them.
 */
public class FindToolMod implements Module {
	protected static FindToolMod _this;
	protected Core _core;

	public FindToolMod() {
		if (_this == null)
			_this = this;
	}

	public static FindToolMod getFindToolMod() {
		if (_this == null)
			_this = new FindToolMod();
		return _this;
	}

	/**
	 * Selects every node of the component's map whose label contains the text (case left aside)
	 * and brings the first into view.
	 *
	 * @return the number of nodes found
	 */
	public int findAll(CMapComponent cmc, String text) {
		Core core = _core;
		if (core == null && cmc.getContainingCoreWnd() != null)
			core = cmc.getContainingCoreWnd().getCore();
		String t = text.toLowerCase();
		int found = 0;
		post(core, new CMapDeselectAllEntitiesEvt(this), cmc, null);
		GraphicalNode first = null;
		for (Enumeration e = cmc.getGraphicalNodes().elements(); e.hasMoreElements();) {
			GraphicalNode gn = (GraphicalNode) e.nextElement();
			String label = gn.getNodeLabel();
			if (label != null && label.toLowerCase().indexOf(t) >= 0) {
				CMapSelectEntityEvt sel = new CMapSelectEntityEvt(this);
				post(core, sel, cmc, gn);
				if (first == null)
					first = gn;
				found++;
			}
		}
		if (first != null) {
			Rectangle r = cmc.getNodeBounds(first);
			post(core, new CMapCenterViewPortEvt(this, cmc, (int) r.getCenterX(), (int) r.getCenterY()), cmc, null);
		}
		CoreWnd wnd = cmc.getContainingCoreWnd();
		if (wnd != null)
			wnd.toFront();
		return found;
	}

	protected void post(Core core, CMapEvt evt, CMapComponent cmc, GraphicalNode ge) {
		evt._cmapComp = cmc;
		evt._ge = ge;
		evt._actionId = CMapEvt.ignoreActionId;
		try {
			core.postModuleEvt(evt);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void initialize(Core core) throws Exception {
		_core = core;
		_this = this;
	}

	public String getName() {
		return "FindToolMod";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Finds text in the nodes of a map";
	}

	public String getAuthorAddress() {
		return "";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	public void addEvtHandlers() throws Exception {
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}
}
