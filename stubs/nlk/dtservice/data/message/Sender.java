// Stand-in for the host program's nlk.dtservice.data.message.Sender: plain, only the members the modules call.
package nlk.dtservice.data.message;

import java.io.Serializable;

/**
 * The person who sent a message.
 */
public class Sender implements Serializable {

	protected String _fullName;

	public Sender(String fullName) {
		_fullName = fullName;
	}

	public String getFullName() {
		return _fullName;
	}
}
