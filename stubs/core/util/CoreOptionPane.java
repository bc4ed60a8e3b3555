// Stand-in for the host program's core.util.CoreOptionPane: plain, only the members the modules call.
package core.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal messages and questions to the user, over JOptionPane.
 */
public class CoreOptionPane
{
	protected String _title;
	protected String _message;
	protected Component _parent;
	protected int _messageType = JOptionPane.INFORMATION_MESSAGE;
	protected String[] _responses;
	protected String _defaultResponse;

	/**
	 * A question whose answers are the responses; showMessage returns the index of the answer.
	 */
	public CoreOptionPane(String title, String message, Component parent, String[] responses,
		String defaultResponse)
	{
		_title = title;
		_message = message;
		_parent = parent;
		_responses = responses;
		_defaultResponse = defaultResponse;
	}

	public CoreOptionPane(String title, String message, String[] responses,
		String defaultResponse)
	{
		this(title, message, null, responses, defaultResponse);
	}

	/**
	 * A message of a JOptionPane message type.
	 */
	public CoreOptionPane(String title, String message, int messageType)
	{
		_title = title;
		_message = message;
		_messageType = messageType;
	}

	/**
	 * Shows the message or the question.
	 *
	 * @return the index of the chosen response, or JOptionPane.CLOSED_OPTION
	 */
	public int showMessage()
	{
		if (_responses == null) {
			JOptionPane.showMessageDialog(_parent, _message, _title, _messageType);
			return JOptionPane.CLOSED_OPTION;
		}
		return JOptionPane.showOptionDialog(_parent, _message, _title,
			JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, _responses,
			_defaultResponse);
	}

	public static void showMessage(String title, String message, int messageType)
	{
		showMessage(null, title, message, messageType);
	}

	public static void showMessage(Component parent, String title, String message,
		int messageType)
	{
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	/**
	 * @return the index of the chosen option, or JOptionPane.CLOSED_OPTION
	 */
	public static int showMessage(Component parent, String title, String message,
		Object[] options, Object initialOption)
	{
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, options, initialOption);
	}

	/**
	 * @return 0 for yes
	 */
	public static int showConfirmDialog(Component parent, Object message)
	{
		return JOptionPane.showConfirmDialog(parent, message);
	}
}
