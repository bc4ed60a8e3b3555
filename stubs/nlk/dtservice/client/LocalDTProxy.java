// Stand-in for the host program's nlk.dtservice.client.LocalDTProxy: plain, only the members the modules call.
package nlk.dtservice.client;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import nlk.base.ObjectId;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.message.Message;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.message.Sender;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ResourceEntry;

/**
 * Reads the discussion threads of the local store. A thread is a resource file in
 * properties form: "message.count", then for each message n (from 0) "message.n.id",
 * "message.n.sender", "message.n.subject" and "message.n.text".
 */
public class LocalDTProxy {

	public DiscussionThread getDiscussionThread(ObjectId folderId, ObjectId resourceId, String account,
			String password) throws Exception {
		ResourceEntry entry = PrivServer.getPrivServer().getEntry(resourceId);
		if (entry == null)
			throw new ResioXcp(38, "No discussion thread with the id " + resourceId);
		Properties p = new Properties();
		InputStream is = new FileInputStream(entry.getFile());
		try {
			p.load(is);
		} finally {
			is.close();
		}
		DiscussionThread dt = new DiscussionThread();
		int count = Integer.parseInt(p.getProperty("message.count", "0").trim());
		for (int i = 0; i < count; i++) {
			String prefix = "message." + i + ".";
			MessageHeader h = new MessageHeader(p.getProperty(prefix + "id", String.valueOf(i)),
					new Sender(p.getProperty(prefix + "sender", "")), p.getProperty(prefix + "subject", ""));
			dt.addMessage(new Message(h, p.getProperty(prefix + "text", "")));
		}
		return dt;
	}
}
