// Stand-in for the host program's nlk.dtservice.DiscussionThread: plain, only the members the modules call.
package nlk.dtservice;

import java.io.Serializable;
import java.util.Vector;

import nlk.dtservice.data.message.Message;
import nlk.dtservice.data.message.MessageHeader;

/**
 * A discussion thread attached to a resource: its messages in the order they were posted.
 */
public class DiscussionThread implements Serializable {

	protected Vector _messages = new Vector();

	public void addMessage(Message m) {
		_messages.add(m);
	}

	/**
	 * Returns the headers of the messages whose subject contains the filter text, or of all
	 * messages when the filter is null.
	 */
	public MessageHeader[] getHeaders(String subjectFilter) {
		Vector v = new Vector();
		for (int i = 0; i < _messages.size(); i++) {
			MessageHeader h = ((Message) _messages.get(i)).getHeader();
			if (subjectFilter == null || (h.getSubject() != null && h.getSubject().indexOf(subjectFilter) >= 0))
				v.add(h);
		}
		return (MessageHeader[]) v.toArray(new MessageHeader[v.size()]);
	}

	/**
	 * Returns the message with the id, or null.
	 * @param markRead whether the reader has now read it (not tracked here)
	 */
	public Message getMessage(String msgId, boolean markRead) {
		for (int i = 0; i < _messages.size(); i++) {
			Message m = (Message) _messages.get(i);
			if (m.getHeader().getMsgId().equals(msgId))
				return m;
		}
		return null;
	}
}
