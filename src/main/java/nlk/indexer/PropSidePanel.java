package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.code.PropositionDNDList;

/**
 * The "Matching Propositions" side panel: words typed in its field are looked
 * up in the propositions of the indexed maps (the proposition Documents the
 * indexer writes when "index.propositions" is set, whose concepts and linking
 * phrase are in "field1", "field2" and "field3"); each matching proposition
 * is listed with its map and can be dragged onto the map.
 */
public class PropSidePanel extends JPanel {

	private Core _core;
	private Module _module;
	private JTextField _words = new JTextField();
	private PropositionDNDList _list;

	public PropSidePanel(Core core, Module module) {
		super(new BorderLayout());
		_core = core;
		_module = module;
		I18N i18n = IndexerMod.getIndexerMod()._i18n;
		_list = new PropositionDNDList(module);
		JButton search = new JButton(i18n.getString("propSearch"));
		ActionListener doSearch = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search(_words.getText().trim());
			}
		};
		search.addActionListener(doSearch);
		_words.addActionListener(doSearch);
		JPanel top = new JPanel(new BorderLayout());
		top.add(_words, BorderLayout.CENTER);
		top.add(search, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(_list), BorderLayout.CENTER);
	}

	/** Searches the local index for propositions holding the words */
	public void search(final String words) {
		// A field that is empty after trimming starts no search.
		if (words.length() == 0)
			return;
		// The search runs off the event thread so the panel stays responsive; only the model
		// update goes back to the event thread.
		new Thread("PropSidePanel search") {
			public void run() {
				// The words are put in parentheses so all of them are matched against each field,
				// e.g. "dog bone" gives field1:(dog bone) OR field2:(dog bone) OR field3:(dog
				// bone).
				String q = "(" + words + ")";
				CMQuery.init();
				final Vector results = CMQuery.submitLocal("cmProp:x AND (field1:" + q
						+ " OR field2:" + q + " OR field3:" + q + ")");
				// Swing models are changed on the event thread; the list's model is taken to be a
				// ResultTableModel.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						((ResultTableModel) _list.getModel()).setResults(results);
					}
				});
			}
		}.start();
	}
}
