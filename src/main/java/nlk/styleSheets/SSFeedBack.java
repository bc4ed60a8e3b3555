package nlk.styleSheets;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nlk.base.StyleSheet;

/**
 * The small form of the style palette, shown while the named style tree (SSPanel) is hidden: the
 * last message about the named styles and a button that shows the tree again.
 */
public class SSFeedBack extends JPanel {

	/** Message kind: a named style was added. */
	public static final int ADDED = 1;

	protected SSPanel _ssPanel;
	protected StyleSheetMod _styleMod;
	/**
	 * A single space keeps the label at a text line's height while there is no message yet.
	 */
	protected JLabel _message = new JLabel(" ");

	public SSFeedBack(StyleSheetMod styleMod, SSPanel ssPanel) {
		_styleMod = styleMod;
		_ssPanel = ssPanel;
		setLayout(new BorderLayout(6, 0));
		setBorder(new EmptyBorder(4, 4, 4, 4));
		JButton show = new JButton(_styleMod._i18nNamedSS.getString("showNamedStyles"));
		show.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Swaps this short form for the tree, then packs the palette to fit the tree.
				setVisible(false);
				_ssPanel.setVisible(true);
				_styleMod._stylePalette.pack();
			}
		});
		add(show, BorderLayout.WEST);
		add(_message, BorderLayout.CENTER);
	}

	/**
	 * Shows a message about a named style.
	 * @param ss the style
	 * @param detail more text to show after the message, or null
	 * @param kind ADDED
	 */
	public void showMessage(StyleSheet ss, Object detail, int kind) {
		String name = ss.getName() == null ? _styleMod._i18nNamedSS.getString("defaultMapStyleName") : ss.getName();
		// The bundle key is built from the kind: ADDED gives "feedBackMsg1". The name fills its
		// first parameter.
		String text = _styleMod._i18nNamedSS.getString("feedBackMsg" + kind, new String[] { name });
		if (detail != null)
			text = text + " " + detail;
		_message.setText(text);
		// The tooltip shows the whole text when the label cuts it off.
		_message.setToolTipText(text);
	}
}
