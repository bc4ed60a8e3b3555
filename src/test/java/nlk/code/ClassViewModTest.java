package nlk.code;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import att.grappa.GrappaPanel;
import nlk.Program;
import nlk.cmap.CMapWnd;

/**
 * The class view of a map, laid out by Graphviz dot and shown in a Grappa panel.
 */
public class ClassViewModTest
{
	/** File > NewClassView draws one edge for each "are" link, and none for other phrases. */
	@Test
	public void newClassViewFromMap() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		Program.core().chooseMenuItem(wnd, "File/NewClassView");
		// The view writes classView.dot to the working directory; it is deleted here so a later
		// test cannot read a stale file. "pos=" shows dot has laid the graph out.
		String dot = new String(Files.readAllBytes(Paths.get("classView.dot")), "UTF-8");
		Files.delete(Paths.get("classView.dot"));
		assertTrue(dot, dot.contains("Dog -> Pet") && dot.contains("Cat -> Pet") && dot.contains("pos="));
		assertFalse(dot, dot.contains("Rex"));
		GrappaPanel panel = null;
		// Keeps the first showing frame that holds a Grappa panel.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && panel == null)
				panel = Program.find(f, GrappaPanel.class, null);
		assertNotNull(panel);
	}

	/** A label with a quote is written escaped, so dot lays out the view and the program goes on. */
	@Test
	public void newClassViewOfQuotedLabel() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		// Only the in-memory label changes; the store is not saved.
		CodeModTest.concept(wnd.getCMapComponentInFocus(), "Dog").getConceptRef().setLabel("Dog \"Canis\"");
		Program.core().chooseMenuItem(wnd, "File/NewClassView");
		String dot = new String(Files.readAllBytes(Paths.get("classView.dot")), "UTF-8");
		Files.delete(Paths.get("classView.dot"));
		// DOT quoting: the label is written as "Dog \"Canis\"".
		assertTrue(dot, dot.contains("\"Dog \\\"Canis\\\"\" -> Pet") && dot.contains("pos="));
	}

	/** Folder browser File > NewClassView draws the "are" links of every map in the selected folder. */
	@Test
	public void newClassViewFromFolder() throws Exception
	{
		Program.select("Views");
		Program.core().chooseMenuItem(Program.folderBrowser(), "File/NewClassView");
		String dot = new String(Files.readAllBytes(Paths.get("classView.dot")), "UTF-8");
		Files.delete(Paths.get("classView.dot"));
		assertTrue(dot, dot.contains("Cow -> Animal") && dot.contains("Dog -> Pet"));
		assertFalse(dot, dot.contains("Rex"));
		// Closes every showing view frame, including those left by the other tests.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && Program.find(f, GrappaPanel.class, null) != null)
				f.dispose();
	}
}
