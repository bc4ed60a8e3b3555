// Stand-in for the host program's nlk.dtservice.data.message.Message: plain, only the members the modules call.
package nlk.dtservice.data.message;

import java.io.Serializable;

/**
 * One message of a discussion thread: its header and its text.
 */
public class Message implements Serializable {

	protected MessageHeader _header;
	protected String _message;

	public Message(MessageHeader header, String message) {
		_header = header;
		_message = message;
	}

	public MessageHeader getHeader() {
		return _header;
	}

	/** The text of the message. */
	public String getMessage() {
		return _message;
	}
}
