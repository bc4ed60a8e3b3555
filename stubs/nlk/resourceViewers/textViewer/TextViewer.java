// Stand-in for the host program's nlk.resourceViewers.textViewer.TextViewer: plain, only the members the modules call.
package nlk.resourceViewers.textViewer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;
import edu.uwf.exception.GenericXcp;
import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;

/**
 * Shows a text resource, read from a URL or a resource reader, in a read-only text area.
 */
public class TextViewer implements ResourceViewer
{
	protected Module _module;
	protected Core _core;

	public TextViewer(Module module, Core core)
	{
		_module = module;
		_core = core;
	}

	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp
	{
		try {
			InputStream in = url.openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return textComponent(out.toString("UTF-8"));
		}
		catch (Exception xcp) {
			throw GenericXcp.convertToGeneric(xcp);
		}
	}

	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp
	{
		return getComponentWithDisplayedResource(url, (MIMEType)null, progReporter, sourceNote, options);
	}

	/** A Resource object is no text: nothing to show. */
	public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mimeType,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp
	{
		return null;
	}

	/** A Resource object is no text: nothing to show. */
	public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo ri,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp
	{
		return null;
	}

	public JComponent getComponentWithDisplayedResource(ResourceReader resourceReader,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp
	{
		try {
			byte[] all = new byte[(int)resourceReader.getResourceLength()];
			int off = 0;
			byte[] buffer = new byte[8192];
			int n;
			while (off < all.length && (n = resourceReader.readResourceBytes(buffer, 0, Math.min(buffer.length, all.length - off))) > 0) {
				System.arraycopy(buffer, 0, all, off, n);
				off += n;
			}
			resourceReader.closeResource();
			return textComponent(new String(all, 0, off, "UTF-8"));
		}
		catch (Exception xcp) {
			throw GenericXcp.convertToGeneric(xcp);
		}
	}

	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp
	{
		return showInWnd(getComponentWithDisplayedResource(url, ri, progReporter, sourceNote, options),
			ri == null ? url.toString() : ri.getResourceName());
	}

	public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo ri,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp
	{
		return null;
	}

	public ResourceWnd getWindowWithDisplayedResource(ResourceReader resourceReader,
		ProgressReporter progReporter, String sourceNote, Hashtable options) throws GenericXcp
	{
		return showInWnd(getComponentWithDisplayedResource(resourceReader, progReporter, sourceNote, options),
			resourceReader.getResourceInfo().getResourceName());
	}

	private JComponent textComponent(String text)
	{
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setCaretPosition(0);
		return new JScrollPane(area);
	}

	private ResourceWnd showInWnd(JComponent comp, String title)
	{
		ResourceWnd wnd = new ResourceWnd(_core, "TextViewerWnd");
		wnd.setTitle(title);
		wnd.getContentPane().add(comp);
		wnd.setSize(500, 600);
		wnd.setVisible(true);
		return wnd;
	}
}
