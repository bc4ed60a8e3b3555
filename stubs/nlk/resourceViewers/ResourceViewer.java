// Stand-in for the host program's nlk.resourceViewers.ResourceViewer: plain, only the members the modules call.
package nlk.resourceViewers;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;

import core.util.ProgressReporter;
import edu.uwf.exception.GenericXcp;
import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;

/**
 * A viewer of resources of some MIME types. It is registered with the resource viewer factory
 * through a RegisterResourceViewerEvt, and shows a resource either as a component or in a window.
 */
public interface ResourceViewer
{
	/** Gets a JComponent (using the ProgressReporter if necessary to report load progress) */
	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp;

	/** Gets a JComponent (using the ProgressReporter if necessary to report load progress) */
	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp;

	/** Gets a JComponent (using the ProgressReporter if necessary to report load progress) */
	public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mimeType,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp;

	/** Gets a JComponent (using the ProgressReporter if necessary to report load progress) */
	public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo ri,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp;

	/** Gets a JComponent (using the ProgressReporter if necessary to report load progress) */
	public JComponent getComponentWithDisplayedResource(ResourceReader resourceReader,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp;

	/** Gets a ResourceWnd (using the ProgressReporter if necessary to report load progress) */
	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp;

	/** Gets a ResourceWnd (using the ProgressReporter if necessary to report load progress) */
	public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo ri,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp;

	/** Gets a ResourceWnd (using the ProgressReporter if necessary to report load progress) */
	public ResourceWnd getWindowWithDisplayedResource(ResourceReader resourceReader,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp;
}
