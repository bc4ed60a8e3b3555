// Stand-in for the host program's nlk.base.PartWriterData: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;

/**
 * One extra part of a resource: its part name, MIME type and the file holding its bytes.
 */
public class PartWriterData implements Serializable {

	public PartWriterData(String partName, String mimeType, String filename) {
		_partName = partName;
		_mimeType = mimeType;
		_filename = filename;
	}

	public String getPartName() {
		return _partName;
	}

	public String getFilename() {
		return _filename;
	}

	protected String _partName;
	protected String _mimeType;
	protected String _filename;
}
