// Stand-in for the host program's nlk.base.SerializingObjectFreezer: plain, only the members the modules call.
package nlk.base;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes an object to a stream by Java serialization.
 */
public class SerializingObjectFreezer {

	public SerializingObjectFreezer(OutputStream os) {
		_os = os;
	}

	/**
	 * Writes obj (and everything it holds) to the stream.
	 */
	public void saveObjectAsNew(Object obj) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(_os);
		oos.writeObject(obj);
		oos.flush();
	}

	protected OutputStream _os;
}
