/*
 * Turns the options of a parsed service description into a scrollable panel of input controls
 * wrapped in an OptionDialog. Each call to getOptionsDialog rebuilds the control list from the
 * wrapped service's current options.
 */
package nlk.code.layout;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.jorphan.gui.JLabeledChoice;
import org.apache.jorphan.gui.JLabeledTextField;

public class ServiceOptions 
{
	CmapService _cms;
	Vector _components;
	public ServiceOptions(CmapService cms)
	{
		_cms = cms;
	}
	/**
	 * Options with listed values become a choice box of the value names. Options without values
	 * become a text field pre-filled with the option's default. Controls are stacked top to bottom
	 * in option order.
	 */
	public OptionDialog getOptionsDialog()
	{
		 
		_components = new Vector();
		Vector options = _cms.getOptions();
		Option option;
		Enumeration optionEnum = options.elements();
		while (optionEnum.hasMoreElements())
		{
			option = (Option) optionEnum.nextElement();
			Vector optionValues = option.getValues();
			if (optionValues.size() > 0)
			{
				String[] choices = new String[optionValues.size()];
				Value value;
				Enumeration valueEnum = optionValues.elements();
				int i = 0;
				int defaultIndex = -1;
				while (valueEnum.hasMoreElements())
				{
					value = (Value) valueEnum.nextElement();
					choices[i] = value.getName();
					JLabel label = new JLabel(value.getName());
					label.setToolTipText(value.getDesc());
					// When several values carry a default, the last one wins: for values a, b
					// (default), c (default), defaultIndex ends at 2.
					if (value.getDefault() != null)
					{
						defaultIndex=i;
					}
					i++;
				}
				JLabeledChoice ltf = new JLabeledChoice(option.getName(),choices);
				if (defaultIndex > 0) 
					ltf.setText(choices[defaultIndex]);
				_components.add(ltf);
			}
			else
			{
				JLabeledTextField component = new JLabeledTextField(option.getName());
				component.setText(option.getDefault());
				_components.add(component);
			}
			
		}
		OptionDialog dialog = new OptionDialog();
		// create a container
		JPanel holder = new JPanel();
		BoxLayout boxLayout = new BoxLayout(holder,BoxLayout.Y_AXIS);
		holder.setLayout(boxLayout);
		// get the components
		// add them to the container
		Enumeration comps = _components.elements();
		JComponent c;
		while (comps.hasMoreElements())
		{
			c = (JComponent) comps.nextElement();
			holder.add(c);
		}
		holder.setVisible(true);
		// set dialog content
		JScrollPane sp = new JScrollPane(holder);
		
		dialog.addContent(sp);
		return dialog;
	}
}
