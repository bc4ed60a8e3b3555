// Stand-in for the host program's nlk.base.SerializingObjectDefroster: plain, only the members the modules call.
package nlk.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads back an object written by SerializingObjectFreezer.
 */
public class SerializingObjectDefroster {

	public SerializingObjectDefroster(InputStream is) {
		_is = is;
	}

	/**
	 * Reads the object (its transient values start empty).
	 */
	public Object loadObject() throws IOException, ClassNotFoundException {
		return new ObjectInputStream(_is).readObject();
	}

	protected InputStream _is;
}
