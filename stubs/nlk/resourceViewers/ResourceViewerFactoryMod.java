// Stand-in for the host program's resource viewer factory module: plain, it answers the viewer events the modules post.
package nlk.resourceViewers;

import java.util.Hashtable;

import core.base.Core;
import core.base.Module;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.resourceViewers.textViewer.TextViewer;

/**
 * The resource viewer factory: it keeps the viewers registered by MIME type
 * (RegisterResourceViewerEvt) and shows a resource in a window of the viewer of its type
 * (ShowResourceInWnd_Res_ResInfoEvt, ShowResourceInWnd_ResReaderEvt), answering with a
 * ResourceWndShownEvt. A map with no registered viewer is shown in a map window; a text with
 * none in the text viewer; other resources in the system's viewer (the external viewer).
 */
public class ResourceViewerFactoryMod implements Module
{
	protected Core _core;
	/** MIME type -> ResourceViewer */
	protected Hashtable _viewers = new Hashtable();

	public void initialize(Core core) throws Exception
	{
		_core = core;
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
	}

	public void addEvtHandlers() throws Exception
	{
		_core.registerForModuleEvt(this, new RegisterResourceViewerEvt(), this, "handleRegisterResourceViewerEvt", 17);
		_core.registerForModuleEvt(this, new ShowResourceInWnd_Res_ResInfoEvt(), this,
			"handleShowResourceInWnd_Res_ResInfoEvt", 17);
		_core.registerForModuleEvt(this, new ShowResourceInWnd_ResReaderEvt(), this,
			"handleShowResourceInWnd_ResReaderEvt", 17);
	}

	public void addDSInstances() throws Exception
	{
	}

	public void getFromCore() throws Exception
	{
	}

	public void initCompleted()
	{
	}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{
	}

	public void finalCleanup()
	{
	}

	public String getName()
	{
		return "Resource Viewer Factory";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return "Shows resources with the viewers registered for their MIME types.";
	}

	public String getAuthorAddress()
	{
		return "";
	}

	public void handleRegisterResourceViewerEvt(RegisterResourceViewerEvt evt)
	{
		_viewers.put(evt.mt, evt.resViewer);
	}

	/** @return the viewer registered for the MIME type, or null */
	protected ResourceViewer getViewer(MIMEType mt)
	{
		return mt == null ? null : (ResourceViewer)_viewers.get(mt);
	}

	/**
	 * @return the viewer used when none is registered: the text viewer for texts, the external
	 *         viewer for web shortcuts (text/x-url) and the rest
	 */
	protected ResourceViewer getDefaultViewer(MIMEType mt) throws Exception
	{
		if (mt != null && mt.getMajorType().equals("text") && !mt.getMinorType().equals("x-url"))
			return new TextViewer(this, _core);
		return (ResourceViewer)Class.forName("nlk.resourceViewers.externalViewer.ExternalViewer")
			.getConstructor(new Class[] {Core.class}).newInstance(new Object[] {_core});
	}

	public void handleShowResourceInWnd_Res_ResInfoEvt(ShowResourceInWnd_Res_ResInfoEvt evt)
	{
		ResourceWndShownEvt rep = new ResourceWndShownEvt(this);
		try {
			MIMEType mt = evt.resInfo == null ? null : evt.resInfo.getResourceMIMETypeRef();
			ResourceViewer viewer = getViewer(mt);
			if (viewer != null)
				rep.resWnd = viewer.getWindowWithDisplayedResource(evt.resource, evt.resInfo, null, evt.viewHints, null);
			else if (evt.resource instanceof ConceptMap) {
				ConceptMap map = (ConceptMap)evt.resource;
				GraphicalConceptMap gcm = (GraphicalConceptMap)map.getSelectedGraphicalRepRef();
				if (gcm == null)
					gcm = new GraphicalConceptMap(map);
				rep.resWnd = new CMapWnd(_core, gcm, evt.resInfo, evt._bSetVisible);
			}
			else
				rep.resWnd = getDefaultViewer(mt).getWindowWithDisplayedResource(evt.resource, evt.resInfo, null,
					evt.viewHints, null);
		}
		catch (Exception xcp) {
			xcp.printStackTrace();
		}
		evt.reply(rep);
	}

	public void handleShowResourceInWnd_ResReaderEvt(ShowResourceInWnd_ResReaderEvt evt)
	{
		ResourceWndShownEvt rep = new ResourceWndShownEvt(this);
		try {
			ResourceInfo info = evt.resReader.getResourceInfo();
			MIMEType mt = info == null ? null : info.getResourceMIMETypeRef();
			ResourceViewer viewer = getViewer(mt);
			if (viewer != null) {
				// the viewer may hand back its window unshown (the instances viewer does)
				rep.resWnd = viewer.getWindowWithDisplayedResource(evt.resReader, null, evt.viewHints, new Hashtable());
				if (rep.resWnd != null)
					rep.resWnd.setVisible(true);
			}
			else if (mt != null && mt.equals(new MIMEType("x-cmap", "x-storable"))) {
				ConceptMap map = (ConceptMap)evt.resReader.readResource();
				GraphicalConceptMap gcm = (GraphicalConceptMap)map.getSelectedGraphicalRepRef();
				if (gcm == null)
					gcm = new GraphicalConceptMap(map);
				rep.resWnd = new CMapWnd(_core, gcm, info, true);
			}
			else
				rep.resWnd = getDefaultViewer(mt).getWindowWithDisplayedResource(evt.resReader, null,
					evt.viewHints, null);
		}
		catch (Exception xcp) {
			xcp.printStackTrace();
		}
		evt.reply(rep);
	}
}
