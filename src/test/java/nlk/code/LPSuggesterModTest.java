package nlk.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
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
 * A13: linking-phrase suggestions while a linking phrase is edited.
 */
public class LPSuggesterModTest
{
	static GraphicalLinkingPhrase phrase(CMapComponent cmc, String label)
	{
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalLinkingPhrase && label.equals(((GraphicalLinkingPhrase) ge).getNodeLabel()))
				return (GraphicalLinkingPhrase) ge;
		}
		throw new IllegalArgumentException(label);
	}

	/** @return the list of the last suggestion box showing, or null */
	static JList box()
	{
		JList list = null;
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof core.base.CoreJWindow)
				list = Program.find(w, JList.class, null);
		return list;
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
		SwingUtilities.invokeAndWait(() -> {
			editor.setText("s");
			editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'));
		});
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("same as", list.getSelectedValue());
		SwingUtilities.invokeAndWait(() -> editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t')));
		assertEquals("same as", lp.getNodeLabel());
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
		String[] expected = {"<property>\n(DataTypeProperty)", "<property>\n(ObjectProperty)", "are", "<property>\nat least\n<n>", "<property>\nat most\n<n>"};
		for (String label : expected) {
			SwingUtilities.invokeAndWait(() -> editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
			assertEquals(label, lp.getNodeLabel());
		}
		SwingUtilities.invokeAndWait(() -> cmc.stopTextEdit(true));
	}
}
