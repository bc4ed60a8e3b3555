/*
 * A JTable cell editor for cells that hold several values. It shows a list with a text field and
 * Add and Remove buttons instead of the combo box it wraps. The list starts with the combo box's
 * items, the buttons change it in place, and getCellEditorValue packs its current contents into a
 * new JComboBox for the table to store. The editor ignores the value passed in for each edit, so
 * the list carries over from one edit to the next.
 */
package nlk.code.inst;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * MultiChoice Cell Editor.
 */
public class MultiValueCellEditor extends DefaultCellEditor {
    /**
     * The editable values; its model is a DefaultListModel, which both button handlers and
     * getCellEditorValue rely on.
     */
    private JList valueList;
    private JPanel panel1;
    private JButton removeButton;
    private JButton addButton;
    private JTextField newValueField;

    /**
     * Provide a mechanism to enter more then one encoding value at a time from the "properties" tab
     * in the manage instances gui.
     *
     * @param comboBox  this is a list with pre-existing values from a particular column in the definition
     *                  table in the manage instances gui.
     */
    public MultiValueCellEditor(JComboBox comboBox) {
        super(comboBox);
        this.$$$setupUI$$$();
        // Copies the combo box's items once, when the editor is built. Each item is cast to
        // String, so non-String items fail here.
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            ((DefaultListModel)valueList.getModel()).addElement((String)comboBox.getItemAt(i));
        }

        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = newValueField.getText();
                // Empty text is ignored, but duplicates are allowed, and the field is not cleared
                // after adding.
                if (!text.equals("")) {
                    ((DefaultListModel)valueList.getModel()).addElement(text);
                }
            }
        });
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // removeElement drops the first equal entry. With duplicate values, the entry
                // removed may not be the one selected, but the count removed stays the same.
                Object[] objects = valueList.getSelectedValues();
                // Remove selected values
                for (int i = 0; i < objects.length; i++) {
                    ((DefaultListModel)valueList.getModel()).removeElement(objects[i]);
                }

            }
        });
    }

    /**
     * The editor shows the panel of values, not the combo box it was made from.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The table, value, row and column arguments are ignored, so every cell edits the same
        // shared list.
        return panel1;
    }

    /**
     * The cell's new value: a combo box of the listed values, as the table keeps several values.
     */
    public Object getCellEditorValue() {
        // A snapshot: later changes to the list do not alter a combo box that was already
        // returned.
        return new JComboBox(((DefaultListModel)valueList.getModel()).toArray());
    }

    /**
     * Builds the editor's panel layout.
     */
    private void $$$setupUI$$$() {
        panel1 = new JPanel();
        panel1.setLayout(new GridBagLayout());
        removeButton = new JButton();
        // Button labels come from the CodeMod bundle. A missing bundle or key throws
        // MissingResourceException while the editor is being built.
        this.$$$loadButtonText$$$(removeButton, ResourceBundle.getBundle("nlk/code/encodings/CodeMod").getString("RemoveSelected"));
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        // Row 0 holds the list, spanning five columns and growing both ways. Row 1 holds the text
        // field in columns 0–2, which grows horizontally, then Add in column 3 and Remove in
        // column 4.
        gbc.gridx = 4;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(7, 10, 5, 5);
        panel1.add(removeButton, gbc);
        addButton = new JButton();
        this.$$$loadButtonText$$$(addButton, ResourceBundle.getBundle("nlk/code/encodings/CodeMod").getString("Add"));
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(7, 10, 5, 10);
        panel1.add(addButton, gbc);
        newValueField = new JTextField();
        newValueField.setMinimumSize(new Dimension(150, -1));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(7, 5, 5, 10);
        panel1.add(newValueField, gbc);
        final JScrollPane scrollPane1 = new JScrollPane();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 5;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 8, 5);
        panel1.add(scrollPane1, gbc);
        valueList = new JList(new DefaultListModel());
        scrollPane1.setViewportView(valueList);
    }

    /**
     * Sets the button text; the first single '&' marks the following character as the mnemonic.
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // Builds the visible text and records the mnemonic. For example, "Remove &Selected" gives
        // "Remove Selected", with mnemonic 'S' at index 7.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A '&' at the very end is dropped.
                if (i == text.length()) break;
                // Only the first marked character becomes the mnemonic. "&&" does not mark one; it
                // produces a literal '&', so "a&&b" gives "a&b".
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return panel1;
    }
}
