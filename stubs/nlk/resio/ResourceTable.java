// Stand-in for the host program's nlk.resio.ResourceTable: plain, only the members the modules call.
package nlk.resio;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * The table of every resource the local server holds: resource id (ObjectId) -> ResourceEntry.
 * An id may also be given as its string.
 */
public class ResourceTable extends Hashtable
{
	public synchronized Object get(Object key)
	{
		if (key instanceof String)
			key = new ObjectId((String)key);
		return super.get(key);
	}

	/** @return the resource ids */
	public Enumeration getKeys()
	{
		return keys();
	}
}
