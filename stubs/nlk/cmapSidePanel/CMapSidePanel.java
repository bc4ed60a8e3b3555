// Stand-in for the host program's nlk.cmapSidePanel.CMapSidePanel: plain, only the members the modules call.
package nlk.cmapSidePanel;

import core.base.Module;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;

import nlk.exception.DuplicateElementXcp;

/**
 * The side panel of a map window: a column of buttons, one for each panel the modules added
 * (ordered by their position), and the area that shows the panel of the pressed button.
 */
public class CMapSidePanel extends JPanel {
	protected JPanel _buttonBar = new JPanel();
	protected JPanel _content = new JPanel(new BorderLayout());
	protected Hashtable _buttons = new Hashtable();
	protected Hashtable _components = new Hashtable();
	protected Hashtable _positions = new Hashtable();
	protected Vector _types = new Vector();
	protected String _shownType;

	public CMapSidePanel() {
		super(new BorderLayout());
		_buttonBar.setLayout(new BoxLayout(_buttonBar, BoxLayout.Y_AXIS));
		add(_buttonBar, BorderLayout.EAST);
		add(_content, BorderLayout.CENTER);
		_content.setVisible(false);
	}

	/**
	 * Adds a button that shows the component; the icons are the plain, pressed and rollover
	 * looks, the label its tool tip, and pos orders the buttons.
	 *
	 * @throws DuplicateElementXcp when a button of this type is already there
	 */
	public void addSidePanelButton(Icon icon, Icon pressedIcon, Icon rolloverIcon, String label, final String type,
			Component comp, Module module, int pos) throws DuplicateElementXcp {
		if (_buttons.get(type) != null)
			throw new DuplicateElementXcp("Side panel button " + type + " is already there");
		JToggleButton b = new JToggleButton(icon);
		if (pressedIcon != null)
			b.setSelectedIcon(pressedIcon);
		if (rolloverIcon != null)
			b.setRolloverIcon(rolloverIcon);
		if (icon == null || icon.getIconWidth() <= 0)
			b.setText(label);
		b.setToolTipText(label);
		b.setName(type);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSidePanel(type.equals(_shownType) ? null : type);
			}
		});
		int i = 0;
		while (i < _types.size() && ((Integer) _positions.get(_types.elementAt(i))).intValue() <= pos)
			i++;
		_types.insertElementAt(type, i);
		_buttons.put(type, b);
		_components.put(type, comp);
		_positions.put(type, new Integer(pos));
		_buttonBar.removeAll();
		for (int j = 0; j < _types.size(); j++)
			_buttonBar.add((Component) _buttons.get(_types.elementAt(j)));
		_buttonBar.add(Box.createVerticalGlue());
		revalidate();
		repaint();
	}

	/**
	 * @return the button of that type, or null when no module added one
	 */
	public JToggleButton getSidePanelButton(String type) {
		return (JToggleButton) _buttons.get(type);
	}

	/**
	 * Shows the panel of a button type (null hides the panel area).
	 */
	public void showSidePanel(String type) {
		_shownType = type;
		_content.removeAll();
		for (int j = 0; j < _types.size(); j++) {
			String t = (String) _types.elementAt(j);
			((JToggleButton) _buttons.get(t)).setSelected(t.equals(type));
		}
		if (type != null && _components.get(type) != null) {
			_content.add((Component) _components.get(type), BorderLayout.CENTER);
			_content.setVisible(true);
		}
		else {
			_content.setVisible(false);
		}
		revalidate();
		repaint();
		fitInSplitPane();
		Component top = getTopLevelAncestor();
		if (top != null)
			top.validate();
	}

	/**
	 * Gives the panel its preferred width when it is the right side of a split pane.
	 */
	public void fitInSplitPane() {
		if (!(getParent() instanceof JSplitPane))
			return;
		JSplitPane sp = (JSplitPane) getParent();
		int w = sp.getWidth() > 0 ? sp.getWidth() : sp.getPreferredSize().width;
		sp.setDividerLocation(Math.max(0, w - getPreferredSize().width - sp.getDividerSize()));
	}

	public Dimension getMinimumSize() {
		return _buttonBar.getPreferredSize();
	}
}
