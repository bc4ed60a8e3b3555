package nlk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import core.base.Core;
import nlk.Program;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.code.layout.Layout;
import nlk.code.layout.LayoutSettings;
import nlk.resio.PrivServer;
import nlk.serverManager.ServerManager;

/**
 * The helpers of nlk.util, called as the other modules call them.
 */
public class UtilTest
{
	/**
	 * Each call opens Plants.cxl through Program.openMap and returns the concept map of the
	 * focused component. The tests here only read that map.
	 */
	static ConceptMap plants() throws Exception
	{
		CMapWnd wnd = Program.openMap("Util/Plants.cxl");
		return wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
	}

	/**
	 * The first concept with the label wins. An unknown label throws IllegalArgumentException
	 * carrying that label, so a renamed concept fails here rather than as a null later.
	 */
	static Concept concept(ConceptMap cmap, String label)
	{
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			if (c.getLabel().equals(label))
				return c;
		}
		throw new IllegalArgumentException(label);
	}

	/**
	 * The labels are sorted so the assertions do not depend on enumeration order. The result has
	 * Vector.toString's form, e.g. "[Leaves, Roots]".
	 */
	static String labels(Vector concepts)
	{
		Vector v = new Vector();
		for (int i = 0; i < concepts.size(); i++)
			v.add(((Concept) concepts.get(i)).getLabel());
		java.util.Collections.sort(v);
		return v.toString();
	}

	/** Roots, children and ancestors of Plants have Leaves, Roots; Roots absorb Water, Minerals. */
	@Test
	public void rootsChildrenAncestors() throws Exception
	{
		ConceptMap cmap = plants();
		assertEquals("[Plants]", labels(CMapGraphUtils.getRootConcepts(cmap)));
		assertEquals("[Leaves, Roots]", labels(CMapGraphUtils.getChildConcepts(concept(cmap, "Plants"))));
		assertEquals("[Roots]", labels(CMapGraphUtils.getAncestorConcepts(concept(cmap, "Water"))));
	}

	/**
	 * Concepts are joined through a linking phrase labelled "r": one connection from the concept
	 * to the phrase, one from the phrase to the target.
	 */
	static void link(GraphicalConceptMap gcm, GraphicalConcept from, GraphicalConcept to)
	{
		GraphicalLinkingPhrase lp = CMapCreationHelper.addLinkingPhrase(gcm, "r");
		CMapCreationHelper.addConnection(from, lp, false);
		CMapCreationHelper.addConnection(lp, to, false);
	}

	/** A cycle below a root adds no root; a cycle with nothing above it gives one of its concepts. */
	@Test
	public void rootsOfMapsWithCycles() throws Exception
	{
		GraphicalConceptMap gcm = CMapCreationHelper.createCmap();
		GraphicalConcept a = CMapCreationHelper.addConcept(gcm, "A"), b = CMapCreationHelper.addConcept(gcm, "B");
		GraphicalConcept c = CMapCreationHelper.addConcept(gcm, "C");
		link(gcm, a, b);
		link(gcm, b, c);
		link(gcm, c, b);
		assertEquals("[A]", labels(CMapGraphUtils.getRootConcepts(gcm.getConceptMapRef())));
		GraphicalConcept d = CMapCreationHelper.addConcept(gcm, "D"), e = CMapCreationHelper.addConcept(gcm, "E");
		link(gcm, d, e);
		link(gcm, e, d);
		String roots = labels(CMapGraphUtils.getRootConcepts(gcm.getConceptMapRef()));
		// Which concept of the D–E cycle is reported is not fixed, so either is accepted.
		assertTrue(roots, roots.equals("[A, D]") || roots.equals("[A, E]"));
		GraphicalConcept f = CMapCreationHelper.addConcept(gcm, "F"), g = CMapCreationHelper.addConcept(gcm, "G");
		GraphicalConcept h = CMapCreationHelper.addConcept(gcm, "H"); // each linked both ways to the others
		link(gcm, f, g); link(gcm, g, f); link(gcm, g, h); link(gcm, h, g); link(gcm, f, h); link(gcm, h, f);
		// F, G and H form a cycle with nothing above it, so they add one root. That gives 3 in
		// all: A, one of D/E and one of F/G/H.
		assertEquals(3, CMapGraphUtils.getRootConcepts(gcm.getConceptMapRef()).size());
	}

	/** A new untitled map opens in a map window. */
	@Test
	public void newUntitledMapWindow() throws Exception
	{
		Core core = Program.core();
		Vector before = Program.windows("CMapWnd");
		CMapCreationHelper.createAndShowNewCMap(core, null, null);
		Vector now = Program.windows("CMapWnd");
		// Removing the windows that were already open leaves only the window this call opened,
		// whatever other tests left behind.
		now.removeAll(before);
		assertEquals(1, now.size());
		assertTrue(((CMapWnd) now.get(0)).getResourceInfo().getResourceName().startsWith("Untitled "));
	}

	/** A map built in code; two links of one type on a node share one group; bad ends give null. */
	@Test
	public void buildMapInCode() throws Exception
	{
		GraphicalConceptMap gcm = CMapCreationHelper.createCmap();
		GraphicalConcept x = CMapCreationHelper.addConcept(gcm, "X");
		GraphicalConcept y = CMapCreationHelper.addConcept(gcm, "Y");
		assertNotNull(CMapCreationHelper.addConnection(gcm, x.getConceptRef().getId(), y.getConceptRef().getId(), false));
		assertTrue(gcm.getConceptMapRef().getConnectionRefs().hasMoreElements());
		// A connection from a concept to itself is refused with null.
		assertNull(CMapCreationHelper.addConnection(x, x, false));
		MIMEType pdf = new MIMEType("application", "pdf");
		ResourceReference ref = new ResourceReference(new ObjectId(), new ObjectId(), new ObjectId());
		CMapCreationHelper.addResourceLink(x, ref, "a.pdf", "", null, pdf);
		// Both links have the MIME type application/pdf, and the assertion below expects them in a
		// single resource group.
		CMapCreationHelper.addResourceLink(x, ref, "b.pdf", "", null, pdf);
		int groups = 0;
		// The enumeration has no size, so it is counted by stepping through it.
		for (Enumeration e = x.getNodeRef().getResourceGroupRefs(); e.hasMoreElements(); e.nextElement())
			groups++;
		assertEquals(1, groups);
	}

	/** A local resource gives a file URL, a known server an http URL, an unknown one a guess. */
	@Test
	public void resourceURLs() throws Exception
	{
		ResourceInfo ri = Program.resource("Util/report.pdf");
		ObjectId rid = ri.getResourceId();
		String local = URLFormatter.generateURL(PrivServer.getPrivServer().getServerId(), rid, "report.pdf");
		assertEquals(new File(System.getProperty("cmap.store"), "Util/report.pdf").toURI().toString().replace("file:/", "file:///"), local);
		// This setting maps server id S1 to localhost:8089. The refresh makes ServerManager read
		// it before the URL is generated.
		CMapSettings.getCMapSettings().put("servers.we.test", "S1@localhost:8089");
		ServerManager.getInstance().refresh("we.test");
		// The space in "a b.cmap" is percent-encoded as %20.
		assertEquals("http://localhost:8089/rid=" + rid + "/a%20b.cmap", URLFormatter.generateURL(new ObjectId("S1"), rid, "a b.cmap"));
		// S2 is not registered, so the host becomes unknown.S2 on port 4747 with the read-resource
		// servlet path.
		assertEquals("http://unknown.S2:4747/servlet/SBReadResourceServlet?rid=" + rid + "&partName=htmltext",
			URLFormatter.generateURL(new ObjectId("S2"), rid, "x.cmap"));
	}

	/** The path of a new shell script with the given body, run as a layout program. */
	static String script(String body) throws Exception
	{
		// The script starts with #!/bin/sh and must be executable, so these tests need a Unix
		// shell. The file is removed when the JVM exits.
		File f = File.createTempFile("layout", ".sh");
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), ("#!/bin/sh\n" + body).getBytes());
		f.setExecutable(true);
		return f.getPath();
	}

	/** Layout's command that ends, one past its time-out and one that cannot start. */
	@Test
	public void layoutCommandRuns() throws Exception
	{
		ConceptMap cmap = plants();
		// Default settings use the configured layout program, which must be installed for this to
		// be non-null.
		assertNotNull(new Layout().layoutToCM(cmap));
		LayoutSettings s = new LayoutSettings();
		// The script sleeps 30 s. The 10 s bound below only holds if layoutToCM gives up at the
		// time-out instead of waiting for the process to end.
		s.timeout = 1;
		s.algorithm = script("sleep 30\n");
		long start = System.currentTimeMillis();
		assertNull(new Layout(s).layoutToCM(cmap));
		assertTrue(System.currentTimeMillis() - start < 10000);
		// A program that cannot be started gives null, not an exception.
		s.algorithm = "/no/such/layout-program";
		assertNull(new Layout(s).layoutToCM(cmap));
	}

	/** A layout command that writes much to its error stream still ends in time. */
	@Test
	public void layoutCommandWithMuchOutput() throws Exception
	{
		LayoutSettings s = new LayoutSettings();
		s.timeout = 5;
		// 30000 lines on stderr can fill the pipe. If the error stream is not read, dot blocks and
		// the 5 s time-out turns the result into null. The arguments are passed on to dot
		// unchanged.
		s.algorithm = script("seq 1 30000 >&2\nexec dot \"$@\"\n");
		assertNotNull(new Layout(s).layoutToCM(plants()));
	}

	/** A click on the resource-link item tells its listeners, who reach the linked resource. */
	@Test
	public void resourceLinkItem() throws Exception
	{
		ResourceInfo ri = Program.resource("Util/report.pdf");
		ObjectId sid = PrivServer.getPrivServer().getServerId();
		GraphicalConceptMap gcm = CMapCreationHelper.createCmap();
		GraphicalConcept x = CMapCreationHelper.addConcept(gcm, "X");
		GraphicalResourceLink grl = CMapCreationHelper.addResourceLink(x,
			new ResourceReference(sid, ri.getCachedProjectId(), ri.getResourceId()), "report", "The report", null,
			ri.getResourceMIMETypeRef());
		final CMapRLPopupMenuItem item = new CMapRLPopupMenuItem(grl, new DrawingContext());
		final Vector events = new Vector();
		item.addActionListener(e -> events.add(e));
		// This is one click (count 1) at (3,3), which the item must turn into an ActionEvent with
		// the command "Selected".
		item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_CLICKED, 0, 0, 3, 3, 1, false));
		assertEquals("Selected", ((ActionEvent) events.get(0)).getActionCommand());
		String url = URLFormatter.generateURL(sid, item.getGraphicalResourceLinkRef().getResourceLinkRef());
		// The linked resource is in the local store, so its URL ends with its store path.
		assertTrue(url, url.endsWith("/Util/report.pdf"));
	}
}
