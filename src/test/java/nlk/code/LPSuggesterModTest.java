package nlk.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import nlk.Program;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * Linking-phrase suggestions while a linking phrase is edited.
 */
public class LPSuggesterModTest
{
	/**
	 * Returns the first linking phrase whose label equals the given one. It throws
	 * IllegalArgumentException carrying the label when the map has none, so a missing fixture
	 * fails at once.
	 */
	static GraphicalLinkingPhrase phrase(CMapComponent cmc, String label)
	{
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalLinkingPhrase && label.equals(((GraphicalLinkingPhrase) ge).getNodeLabel()))
				return (GraphicalLinkingPhrase) ge;
		}
		throw new IllegalArgumentException(label);
	}

	/** @return the list of the last suggestion box showing (waiting up to five seconds for one), or null */
	public static JList box() throws Exception
	{
		JList list = null;
		// At most 50 passes with a 100 ms sleep between them bounds the wait at about five
		// seconds. The loop stops at the first pass that finds a list.
		for (int i = 0; i < 50 && list == null; i++) {
			// An empty task on the event thread lets pending Swing work, such as showing the box,
			// finish before the windows are scanned.
			SwingUtilities.invokeAndWait(() -> {});
			// Each matching window overwrites list, so the last showing box in Window.getWindows()
			// order is returned.
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof core.base.CoreJWindow)
					list = Program.find(w, JList.class, null);
			if (list == null)
				Thread.sleep(100);
		}
		return list;
	}

	/** Hands a key event to the listeners of the label editor, as a key stroke in it does. */
	static void key(final JTextArea editor, final int id, final int code, final char ch) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// The listeners are called directly rather than the event being posted, so the editor
			// needs no focus. The event carries no modifiers and time 0.
			KeyEvent e = new KeyEvent(editor, id, 0, 0, code, ch);
			for (KeyListener l : editor.getKeyListeners())
				if (id == KeyEvent.KEY_PRESSED)
					l.keyPressed(e);
				else
					l.keyTyped(e);
		});
		// A second empty pass lets work the listeners queued on the event thread run before the
		// caller checks the result.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Editing a phrase shows the box (defaults plus the map's labels); typing scrolls to a match and Tab takes it. */
	@Test
	public void typeAndTakeSuggestion() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		final CMapComponent cmc = wnd.getCMapComponentInFocus();
		final GraphicalLinkingPhrase lp = phrase(cmc, "chases");
		SwingUtilities.invokeAndWait(() -> cmc.startTextEdit(lp));
		JList list = box();
		assertNotNull("no suggestion box", list);
		String shown = list.getModel().toString();
		assertTrue(shown, shown.contains("same as") && shown.contains("chases"));
		final JTextArea editor = Program.find(cmc, JTextArea.class, null);
		SwingUtilities.invokeAndWait(() -> editor.setText("sa"));
		// The direct listener call does not insert the 'a'. The listeners see the text "sa" set
		// just before, which is a prefix of "same as".
		key(editor, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'a');
		assertEquals("same as", list.getSelectedValue());
		key(editor, KeyEvent.KEY_PRESSED, KeyEvent.VK_TAB, '\t');
		assertEquals("same as", lp.getNodeLabel());
		// Ends the edit so that box(), which scans every showing window, finds no box left over
		// from this test.
		SwingUtilities.invokeAndWait(() -> cmc.stopTextEdit(true));
	}
	/** Down previews each suggestion in turn: "are" with "at least" becomes "<property>\nat least\n<n>", and the placeholder stays for "at most". */
	@Test
	public void previewReformatsLabel() throws Exception
	{
		CMapWnd wnd = Program.openMap("Views/Pets.cxl");
		final CMapComponent cmc = wnd.getCMapComponentInFocus();
		final GraphicalLinkingPhrase lp = phrase(cmc, "are");
		SwingUtilities.invokeAndWait(() -> cmc.startTextEdit(lp));
		final JTextArea editor = Program.find(cmc, JTextArea.class, null);
		// Order matters: each Down previews the next entry, so this array must follow the box's
		// entry order.
		String[] expected = {"<property>\n(DataTypeProperty)", "<property>\n(ObjectProperty)", "are", "<property>\nat least\n<n>", "<property>\nat most\n<n>"};
		for (String label : expected) {
			key(editor, KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
			assertEquals(label, lp.getNodeLabel());
		}
		SwingUtilities.invokeAndWait(() -> cmc.stopTextEdit(true));
	}
}
