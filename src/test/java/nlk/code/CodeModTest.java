package nlk.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import java.util.Enumeration;

import org.junit.Test;

import core.base.Core;
import core.base.CorePopup;
import nlk.Program;
import nlk.base.Concept;
import nlk.base.ExtColor;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.code.oc.JTreeOntologyContents;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.CMapComponent;

/**
 * The ontology-editing jobs of CodeMod, run from the program's start.
 */
public class CodeModTest
{
	/**
	 * Throws instead of returning null, so a missing label fails at the lookup; the first match in
	 * entity order is returned.
	 */
	public static GraphicalConcept concept(CMapComponent cmc, String label)
	{
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalConcept && label.equals(((GraphicalConcept) ge).getConceptRef().getLabel()))
				return (GraphicalConcept) ge;
		}
		throw new IllegalArgumentException(label);
	}

	/**
	 * First entity of that class in the component's order; throws when there is none.
	 */
	static GraphicalEntity find(CMapComponent cmc, Class type)
	{
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (type.isInstance(ge))
				return ge;
		}
		throw new IllegalArgumentException(type.getName());
	}

	/** Clicks (or double clicks) the map at the node's place, as the mouse does. */
	static void click(final CMapComponent cmc, int x, int y, int count) throws Exception
	{
		// Map coordinates are turned into component coordinates. The press carries
		// BUTTON1_DOWN_MASK and the release none, as a real click; count 2 makes it a double
		// click. No MOUSE_CLICKED is sent.
		final Point p = cmc.MapToComponent(x, y);
		final int n = count;
		SwingUtilities.invokeAndWait(() -> {
			cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, n, false, MouseEvent.BUTTON1));
			cmc.dispatchEvent(new MouseEvent(cmc, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, n, false, MouseEvent.BUTTON1));
		});
	}

	static void select(CMapComponent cmc, GraphicalNode gn) throws Exception
	{
		// getX and getY are map coordinates, as click expects.
		click(cmc, gn.getX(), gn.getY(), 1);
	}

	/** Waits for a map window, not among those before, that shows a concept with that label. */
	static CMapWnd newWindow(Vector before, String label) throws Exception
	{
		// 400 rounds of 50 ms, about 20 s, since the window must also show the concept.
		for (int i = 0; i < 400; i++) {
			Vector now = Program.windows("CMapWnd");
			now.removeAll(before);
			for (int j = 0; j < now.size(); j++)
				if (((CMapWnd) now.elementAt(j)).isVisible()
					&& concepts(((CMapWnd) now.elementAt(j)).getCMapComponentInFocus(), label).size() > 0)
					return (CMapWnd) now.elementAt(j);
			Thread.sleep(50);
		}
		throw new IllegalStateException("no new map window with " + label);
	}

	/** Folder browser File > New Ontology refuses an empty name, then makes the folder and the map with its root. */
	@Test
	public void newOntology() throws Exception
	{
		final Core core = Program.core();
		final FolderBrowserWnd fb = Program.folderBrowser();
		Vector before = Program.windows("CMapWnd");
		// On its own thread because the menu opens a modal dialog and chooseMenuItem would not
		// return until it closed.
		Program.async(() -> core.chooseMenuItem(fb, "File/newOntology"));
		final Dialog dlg = Program.dialog("New Ontology");
		// OK with an empty name opens a modal message from the OK handler, so it is pressed on
		// another thread and the message answered here.
		Program.async(() -> Program.press(dlg, "OK"));
		Program.press(Program.dialog("Please enter a name"), "OK");
		SwingUtilities.invokeAndWait(() -> {
			// The first text field is the name; in the first table, row 0 holds the prefix in
			// column 0 and its URI in column 1.
			Program.find(dlg, JTextField.class, null).setText("Reptiles");
			JTable ns = Program.find(dlg, JTable.class, null);
			ns.setValueAt("rep", 0, 0);
			ns.setValueAt("http://example.org/reptiles#", 0, 1);
		});
		Program.press(dlg, "OK");
		CMapWnd wnd = newWindow(before, "Reptiles");
		Concept root = concept(wnd.getCMapComponentInFocus(), "Reptiles").getConceptRef();
		assertTrue(String.valueOf(root.get("node_type")).contains("root"));
		assertEquals("TRUE", root.getConceptMapRef().get("IS_ONTOLOGY_CMAP"));
		// The window's project is the new "Reptiles" folder.
		assertEquals(Program.resource("Reptiles").getResourceId(), wnd.getResourceInfo().getCachedProjectId());
		// the map knows the dialog's name spaces
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		drop(cmc, new Point(200, 200), DataFlavor.stringFlavor, "rep:Gecko");
		assertEquals("http://example.org/reptiles#Gecko", concept(cmc, "rep:Gecko").getConceptRef().get("COMMENT_DISPLAY"));
	}

	/** New Ontology with a name in use, clicked in the window: the store's refusal is shown to the user. */
	@Test
	public void newOntologyNameInUse() throws Exception
	{
		Vector before = Program.windows("CMapWnd");
		// The root is selected so the ontology is made where "Animals" exists.
		Program.select("");
		// Goes through the visible labels and does not wait, as the dialog is modal.
		Program.click(Program.folderBrowser(), "File", "New Ontology...");
		final Dialog dlg = Program.dialog("New Ontology");
		SwingUtilities.invokeAndWait(() -> Program.find(dlg, JTextField.class, null).setText("Animals"));
		Program.press(dlg, "OK");
		Dialog error = Program.dialog("could not be created");
		assertTrue(Program.text(error), Program.text(error).contains("A folder named Animals exists"));
		Program.press(error, "OK");
		// the code goes on to open the ontology map all the same
		Program.core().destroyWnd(newWindow(before, "Animals"));
	}

	/** Edit > Change to Property Conn and Change to Class Conn restyle the selected connection. */
	@Test
	public void changeConnectionKind() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		GraphicalConnection conn = (GraphicalConnection) find(cmc, GraphicalConnection.class);
		cmc.selectGraphicalEntity(conn);
		// The line type is compared against the style sets CodeStyles gives for each kind of
		// connection.
		String key = "nlk.base.graphicalconnection.line.type";
		core.chooseMenuItem(wnd, "Edit/changeToPropertyConn");
		assertEquals(CodeStyles.getDomainRangeConnectionsStyles().get(key), conn.getStyleSheet().get(key));
		core.chooseMenuItem(wnd, "Edit/changeToClassConn");
		assertEquals(CodeStyles.getClassConnectionsStyles().get(key), conn.getStyleSheet().get(key));
	}

	/** Edit > Clone makes a tagged copy per connection; Edit > Unclone merges them back. */
	@Test
	public void cloneAndUnclone() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		select(cmc, concept(cmc, "Animal"));
		// The enable vote is checked first, so a disabled item fails here rather than doing
		// nothing.
		assertTrue(wnd.getMenuItemEnableVote(CodeMod._mod, "Edit/clone"));
		core.chooseMenuItem(wnd, "Edit/clone");
		Vector clones = concepts(cmc, "Animal");
		// Expected one copy per connection of Animal, each tagged with a cloneId.
		assertEquals(2, clones.size());
		GraphicalConcept first = (GraphicalConcept) clones.firstElement();
		assertNotNull(first.getConceptRef().get("cloneId"));
		// Uncloning one copy merges all of them back into a single node.
		select(cmc, first);
		core.chooseMenuItem(wnd, "Edit/unclone");
		assertEquals(1, concepts(cmc, "Animal").size());
	}

	static Vector concepts(CMapComponent cmc, String label)
	{
		Vector v = new Vector();
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			Object ge = e.nextElement();
			if (ge instanceof GraphicalConcept && label.equals(((GraphicalConcept) ge).getConceptRef().getLabel()))
				v.add(ge);
		}
		return v;
	}

	/** Edit > Name this Class nests a "things which" node in a new class big node with its label. */
	@Test
	public void nameThisClass() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		// The label holds a newline and is matched exactly.
		GraphicalConcept tw = concept(cmc, "Things\nwhich");
		select(cmc, tw);
		assertTrue(wnd.getMenuItemEnableVote(CodeMod._mod, "Edit/nameThisClass"));
		core.chooseMenuItem(wnd, "Edit/nameThisClass");
		Node big = tw.getConceptRef().getParentBigNodeRef();
		assertNotNull(big);
		int labels = 0;
		for (Enumeration e = big.getNodeWithinBigNodeRefs(); e.hasMoreElements();)
			if (((Node) e.nextElement()).get(CodeMod.CODE_NN_LABEL) != null)
				labels++;
		assertEquals(1, labels);
	}

	/** A text colour given by another module to a class big node (made from the several-entities popup) goes to its label too. */
	@Test
	public void bigNodeLabelFollowsTextStyles() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		select(cmc, concept(cmc, "Things\nwhich"));
		core.chooseMenuItem(Program.popup("CMapWndMultipleEntitiesPopup", wnd), "nameThisClass");
		Vector v = concepts(cmc, "NewClass");
		// Both the big node and its label read "NewClass"; the big node is taken to come first in
		// entity order.
		GraphicalConcept big = (GraphicalConcept) v.firstElement(), label = (GraphicalConcept) v.lastElement();
		assertNotNull(label.getConceptRef().get(CodeMod.CODE_NN_LABEL));
		// Built by hand as another module would post it, with a fresh action id and no source.
		CMapAddStylesEvt evt = new CMapAddStylesEvt(null);
		evt._cmapComp = cmc;
		evt._ge = big;
		evt._actionId = new ObjectId();
		evt._styles = new StyleSheet();
		evt._styles.put("nlk.base.graphicalconcept.text.color", new ExtColor(255, 0, 0));
		core.postModuleEvt(evt);
		// Checked right after posting, so the style must reach the label before postModuleEvt
		// returns.
		assertEquals(new ExtColor(255, 0, 0), label.getStyleSheet().get("nlk.base.graphicalconcept.text.color"));
	}

	/** Show Tags prints the types of the selected concept or linking phrase. */
	@Test
	public void showTags() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		// Output is captured in buf and restored in finally, even when an item throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			select(cmc, concept(cmc, "Things\nwhich"));
			core.chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "Change/showtags");
			select(cmc, (GraphicalNode) find(cmc, GraphicalLinkingPhrase.class));
			core.chooseMenuItem(Program.popup("CMapWndLinkingPhrasePopup", wnd), "showtags");
		}
		finally {
			System.setOut(out);
		}
		// Printed as "label: [tags]"; the linking phrase "are" has no tags.
		assertTrue(buf.toString(), buf.toString().contains("Things\nwhich: [Class, things which]"));
		assertTrue(buf.toString(), buf.toString().contains("are: []"));
	}

	/** Show in Ontology opens the term's ontology, served on localhost, as a map cached in "Cache". */
	@Test
	public void showInOntology() throws Exception
	{
		Core core = Program.core();
		// Own server on a free localhost port; any path gets zoo.owl. Stopped in finally.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			byte[] owl = Files.readAllBytes(Paths.get("src/test/resources/nlk/code/zoo.owl"));
			ex.sendResponseHeaders(200, owl.length);
			ex.getResponseBody().write(owl);
			ex.close();
		});
		server.start();
		try {
			CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
			CMapComponent cmc = wnd.getCMapComponentInFocus();
			GraphicalConcept lion = concept(cmc, "Lion");
			// The URI is read from COMMENT_DISPLAY; the fragment names the term.
			lion.getConceptRef().put("COMMENT_DISPLAY", "http://localhost:" + server.getAddress().getPort() + "/zoo.owl#Lion");
			select(cmc, lion);
			Vector before = Program.windows("CMapWnd");
			core.chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "showinontology");
			CMapComponent shown = newWindow(before, "Lion").getCMapComponentInFocus();
			// the term gets selected in the window that shows the ontology
			Object term = concept(shown, "Lion");
			// The selection can arrive after the window shows; up to 10 s.
			for (int i = 0; i < 200 && !Collections.list(shown.getSelectedGraphicalEntitys()).contains(term); i++)
				Thread.sleep(50);
			assertTrue(Collections.list(shown.getSelectedGraphicalEntitys()).contains(term));
			Object cached = null;
			// The cached copy can be written after the window opens; resource throws until it
			// exists. Up to 5 s.
			for (int i = 0; i < 100 && cached == null; i++) {
				try {
					cached = Program.resource("Cache/zoo.owl");
				}
				catch (IllegalArgumentException ex) {
					Thread.sleep(50);
				}
			}
			assertNotNull(cached);
		}
		finally {
			server.stop(0);
		}
	}

	/** A term whose ontology is not there ends at the fetch's message, with the progress dialog closed and no map. */
	@Test
	public void showInOntologyOfMissingOntology() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		GraphicalConcept tiger = concept(cmc, "Tiger");
		// serve() answers 404 for this path, as no such class-path resource exists.
		tiger.getConceptRef().put("COMMENT_DISPLAY", Program.serve() + "nlk/code/none.owl#Tiger");
		select(cmc, tiger);
		Vector before = Program.windows("CMapWnd");
		core.chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "showinontology");
		Program.press(Program.dialog("Ontology Import Exception"), "OK");
		boolean open = true;
		// The sleep in the update part runs after each round; the loop ends once no ProgressDlg
		// shows, or after about 10 s.
		for (int i = 0; i < 200 && open; i++, Thread.sleep(50)) {
			open = false;
			for (java.awt.Window w : java.awt.Window.getWindows())
				open |= w instanceof ProgressDlg && w.isShowing();
		}
		// Equal vectors mean the same windows in the same order, so no map was opened.
		assertTrue(!open && Program.windows("CMapWnd").equals(before));
	}

	/** The popup's Literal > Type and Literal > Lang items annotate a literal's text. */
	@Test
	public void literalTypeAndLanguage() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		GraphicalConcept five = concept(cmc, "5");
		select(cmc, five);
		core.chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "Literal/Type/xsd:int");
		// The type is added on a new line in parentheses: "5" becomes "5\n(xsd:int)".
		assertEquals("5\n(xsd:int)", five.getConceptRef().getLabel());
		GraphicalConcept hello = concept(cmc, "hello");
		select(cmc, hello);
		core.chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "Literal/Lang/fra");
		assertEquals("hello\n(fra)", hello.getConceptRef().getLabel());
	}

	/** A new map window gets edit mode 4; an added concept gets a URI and "Class"; a text edit recomputes the URI. */
	@Test
	public void automaticTagging() throws Exception
	{
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		final CMapComponent cmc = wnd.getCMapComponentInFocus();
		// The mode can be set after the window shows; up to 5 s.
		for (int i = 0; i < 100 && cmc.getEditMode() != 4; i++)
			Thread.sleep(50);
		assertEquals(4, cmc.getEditMode());
		// A double click at (300, 320) is expected to add a concept labelled "????".
		click(cmc, 300, 320, 2);
		final GraphicalConcept added = concept(cmc, "????");
		assertEquals("http://example.org/zoo#????", added.getConceptRef().get("COMMENT_DISPLAY"));
		assertTrue(String.valueOf(added.getConceptRef().get("node_type")).contains("Class"));
		SwingUtilities.invokeAndWait(() -> {
			Program.find(cmc, JTextArea.class, null).setText("ex:Bear");
			cmc.stopTextEdit(true);
		});
		assertEquals("http://example.org/ex#Bear", added.getConceptRef().get("COMMENT_DISPLAY"));
		// Plain dropped text is tagged the same way as typed text.
		drop(cmc, new Point(100, 360), DataFlavor.stringFlavor, "ex:Wolf");
		assertEquals("http://example.org/ex#Wolf", concept(cmc, "ex:Wolf").getConceptRef().get("COMMENT_DISPLAY"));
	}

	/** Nodes copied to a map that binds their prefix to another name space get a new prefix. */
	@Test
	public void pasteRemapsPrefixes() throws Exception
	{
		Core core = Program.core();
		CMapWnd zoo = Program.openMap("Code/Zoo.cxl");
		select(zoo.getCMapComponentInFocus(), concept(zoo.getCMapComponentInFocus(), "ex:Bear"));
		core.chooseMenuItem(zoo, "Edit/copy");
		CMapWnd farm = Program.openMap("Code/Farm.cxl");
		core.chooseMenuItem(farm, "Edit/paste");
		CMapComponent cmc = farm.getCMapComponentInFocus();
		// Farm binds ex to another name space, so the pasted prefix becomes ex1.
		assertEquals(1, concepts(cmc, "ex1:Bear").size());
		// "<namespace>" maps prefixes to name space URIs.
		assertEquals("http://example.org/ex#", ((Hashtable) cmc.getGraphicalConceptMapRef().getConceptMapRef().get("<namespace>")).get("ex1"));
	}

	/** The concept popup's Change > Individual retags and restyles the node; Undo gives back its type tag and its style. */
	@Test
	public void changeNodeTypeAndUndo() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		GraphicalConcept tiger = concept(cmc, "Tiger");
		select(cmc, tiger);
		// Kept to compare after the change and after undo.
		Object shape = tiger.getStyleSheet().get("nlk.base.graphicalconcept.border.shape");
		core.chooseMenuItem(Program.popup("CMapWndConceptPopup", wnd), "Change/changeToIndividual");
		assertEquals("[individual]", String.valueOf(tiger.getConceptRef().get("node_type")));
		// Objects.equals, since the shape may be null.
		assertFalse(java.util.Objects.equals(shape, tiger.getStyleSheet().get("nlk.base.graphicalconcept.border.shape")));
		core.chooseMenuItem(wnd, "Edit/undo");
		assertEquals("[Class]", String.valueOf(tiger.getConceptRef().get("node_type")));
		assertEquals(shape, tiger.getStyleSheet().get("nlk.base.graphicalconcept.border.shape"));
	}

	/** A class dropped from an ontology tree on the map becomes a tagged concept; an individual dropped on a concept renames it. */
	@Test
	public void dropFromOntologyTree() throws Exception
	{
		CMapWnd wnd = Program.openMap("Code/Zoo.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		// A class dropped on an empty place gets a prefix for its name space: birds:Eagle.
		drop(cmc, new Point(100, 320), JTreeOntologyContents.OntologyClassURLFlavor, "http://example.org/birds#Eagle");
		Concept eagle = concept(cmc, "birds:Eagle").getConceptRef();
		assertEquals("http://example.org/birds#Eagle", eagle.get("COMMENT_DISPLAY"));
		assertTrue(String.valueOf(eagle.get("node_type")).contains("Class"));
		GraphicalConcept lion = concept(cmc, "Lion");
		// Dropped at the lion's own point, so the individual lands on that concept.
		drop(cmc, cmc.MapToComponent(lion.getX(), lion.getY()), JTreeOntologyContents.OntologyIndividualURLFlavor, "http://example.org/ex#Leo");
		assertEquals("ex:Leo", lion.getConceptRef().getLabel());
		assertEquals("http://example.org/ex#Leo", lion.getConceptRef().get("COMMENT_DISPLAY"));
		assertEquals("[individual]", String.valueOf(lion.getConceptRef().get("node_type")));
	}

	/** Drops the text of that flavor on the map component, as a drag from the ontology tree ends. */
	static void drop(final CMapComponent cmc, Point p, final DataFlavor flavor, final String uri) throws Exception
	{
		// Offers only the given flavor; getTransferData returns the text whatever flavor is asked.
		final Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { flavor }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return flavor.equals(f); }
			public Object getTransferData(DataFlavor f) { return uri; }
		};
		// getTransferable is overridden because the stock one asks the drop context, which holds
		// no drag here.
		final DropTargetDropEvent dtde = new DropTargetDropEvent(cmc.getDropTarget().getDropTargetContext(), p,
			DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() { return t; }
		};
		// drop is called directly on the event thread; no drag enter or over events come before
		// it.
		SwingUtilities.invokeAndWait(() -> cmc.getDropTarget().drop(dtde));
	}

	/** The styles come from codestyles.txt (literals have their own border shape); an unknown node type is refused. */
	@Test
	public void codeStyles() throws Exception
	{
		Program.core();
		String shape = "nlk.base.graphicalconcept.border.shape";
		// assertEquals(Object, Object) with a boxed Integer, so the stored value must be an
		// Integer.
		assertEquals(3, CodeStyles.getNodeStyles("literal").get(shape));
		assertEquals(2, CodeStyles.getNodeStyles("things which").get(shape));
		try {
			// A type with no styles throws, with exactly this message.
			CodeStyles.getNodeStyles("property");
			fail();
		}
		catch (Exception ex) {
			assertEquals("Invalid node type", ex.getMessage());
		}
	}
}
