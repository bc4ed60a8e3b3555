// Stand-in for the host program's nlk.base.ObjectId: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;
import java.util.UUID;

/**
 * The identity of a resource, folder, server or map entity. Two ids are equal when their
 * strings are equal, so an id can be a Hashtable key.
 */
public class ObjectId implements Serializable {

	/**
	 * Makes a fresh id that no other id shares.
	 */
	public ObjectId() {
		_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * Makes the id written as the given string (e.g. "ge:" + another id).
	 */
	public ObjectId(String id) {
		_id = id;
	}

	public boolean equals(Object o) {
		return (o instanceof ObjectId) && _id.equals(((ObjectId) o)._id);
	}

	public int hashCode() {
		return _id.hashCode();
	}

	public String toString() {
		return _id;
	}

	protected String _id;
}
