package nlk.indexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.util.UserInfo;

/**
 * The notification rules of a server and the notifications they raised, kept
 * in a file (serialized). applyRules records a notification for every rule
 * that matches a condition; getNotifications hands a user his notifications.
 */
public class RuleSet {

	private String _file;
	private String _serverName = "";
	private Vector _rules = new Vector();
	/** account -> Vector of notification strings */
	private Hashtable _notifications = new Hashtable();

	public RuleSet(String file) {
		_file = file;
		File f = new File(file);
		if (f.exists()) {
			try {
				// The file holds two objects, the rule Vector and then the notification Hashtable,
				// in the order writeRules writes them.
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
				_rules = (Vector) ois.readObject();
				_notifications = (Hashtable) ois.readObject();
				ois.close();
			} catch (Exception e) {
				System.out.println("RuleSet: cannot read the rules in " + file + ": " + e);
			}
		}
	}

	public void setServerName(String name) {
		_serverName = name;
	}

	public synchronized void addRule(Rule r) {
		// Rule.equals keeps duplicates out; the file is written either way.
		if (!_rules.contains(r))
			_rules.add(r);
		writeRules();
	}

	public synchronized void removeRule(Rule r) {
		_rules.remove(r);
		writeRules();
	}

	/**
	 * Records a notification for each rule asking for the condition on the
	 * resource.
	 * @return true if a rule fired
	 */
	public synchronized boolean applyRules(ObjectId resourceId, String condition, RuleJustification rj) {
		// Notifications recorded here reach the file only at the next writeRules.
		boolean fired = false;
		for (Enumeration e = _rules.elements(); e.hasMoreElements();) {
			Rule r = (Rule) e.nextElement();
			if (r.matches(resourceId, condition)) {
				Vector v = (Vector) _notifications.get(r.getAccount());
				if (v == null) {
					v = new Vector();
					_notifications.put(r.getAccount(), v);
				}
				// For example: "server: added on <resource> for <account> (<time> <user>:
				// <message>)".
				v.add(_serverName + ": " + r + " (" + rj + ")");
				fired = true;
			}
		}
		return fired;
	}

	/** Returns and clears the notifications of the user */
	public synchronized Vector getNotifications(UserInfo ui) {
		// remove both returns and clears the list. The file is rewritten only when something was
		// cleared, and a user with none gets an empty Vector, never null.
		Vector v = (Vector) _notifications.remove(ui.getAccount());
		if (v != null)
			writeRules();
		return (v == null) ? new Vector() : v;
	}

	/** Saves the rules and the pending notifications */
	public synchronized void writeRules() {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(_file));
			oos.writeObject(_rules);
			oos.writeObject(_notifications);
			oos.close();
		} catch (Exception e) {
			System.out.println("RuleSet: cannot write the rules to " + _file + ": " + e);
		}
	}
}
