// Stand-in for the host program's nlk.dtservice.data.message.MessageHeader: plain, only the members the modules call.
package nlk.dtservice.data.message;

import java.io.Serializable;

/**
 * The header of one message of a discussion thread: its id, sender and subject.
 */
public class MessageHeader implements Serializable {

	protected String _msgId;
	protected Sender _sender;
	protected String _subject;

	public MessageHeader(String msgId, Sender sender, String subject) {
		_msgId = msgId;
		_sender = sender;
		_subject = subject;
	}

	public String getMsgId() {
		return _msgId;
	}

	public Sender getSender() {
		return _sender;
	}

	public String getSubject() {
		return _subject;
	}
}
