package nlk.indexer;

import java.io.Serializable;
import java.util.Date;

/**
 * Why a condition was raised on a resource: who caused it, with a message,
 * and when.
 */
public class RuleJustification implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _user;
	private String _message;
	private Date _time;

	public RuleJustification(String user, String message) {
		_user = user;
		_message = message;
		// The time is taken when the justification is made, not when it is printed.
		_time = new Date();
	}

	public String toString() {
		return _time + " " + _user + ": " + _message;
	}
}
