// Stand-in for the host program's us.ihmc.swing.MoreInfoPanel: plain, only the members the modules call.
package us.ihmc.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows a main component with a "More Info" button under it; the button shows or hides an
 * extra component (for example a hint text) below.
 */
public class MoreInfoPanel extends JPanel {

	protected Component _mainComponent;
	protected JComponent _moreInfo;
	protected JButton _toggle;

	public MoreInfoPanel(Component mainComponent, JComponent moreInfo) {
		super(new BorderLayout());
		_mainComponent = mainComponent;
		_moreInfo = moreInfo;
		add(mainComponent, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_toggle = new JButton("More Info >>");
		buttonRow.add(_toggle);
		south.add(buttonRow, BorderLayout.NORTH);
		south.add(moreInfo, BorderLayout.CENTER);
		moreInfo.setVisible(false);
		add(south, BorderLayout.SOUTH);

		_toggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean show = !_moreInfo.isVisible();
				_moreInfo.setVisible(show);
				_toggle.setText(show ? "<< Less Info" : "More Info >>");
				Window w = SwingUtilities.getWindowAncestor(MoreInfoPanel.this);
				if (w != null)
					w.pack();
			}
		});
	}
}
