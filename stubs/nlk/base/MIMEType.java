// Stand-in for the host program's nlk.base.MIMEType: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;

import nlk.exception.InvalidParameterXcp;

/**
 * A MIME type "major/minor", e.g. x-cmap/x-storable.
 */
public class MIMEType implements Serializable {

	public MIMEType(String majorType, String minorType) {
		_majorType = majorType;
		_minorType = minorType;
	}

	/**
	 * Reads "major/minor"; anything after a ';' (e.g. the class of a DataFlavor) is dropped.
	 */
	public MIMEType(String mimeType) throws InvalidParameterXcp {
		if (mimeType == null)
			throw new InvalidParameterXcp("null MIME type");
		int semi = mimeType.indexOf(';');
		if (semi >= 0)
			mimeType = mimeType.substring(0, semi);
		int slash = mimeType.indexOf('/');
		if (slash <= 0 || slash == mimeType.length() - 1)
			throw new InvalidParameterXcp("Invalid MIME type: " + mimeType);
		_majorType = mimeType.substring(0, slash).trim();
		_minorType = mimeType.substring(slash + 1).trim();
	}

	public String getMajorType() {
		return _majorType;
	}

	public String getMinorType() {
		return _minorType;
	}

	public boolean equals(Object o) {
		return (o instanceof MIMEType) && toString().equalsIgnoreCase(o.toString());
	}

	public int hashCode() {
		return toString().toLowerCase().hashCode();
	}

	public String toString() {
		return _majorType + "/" + _minorType;
	}

	protected String _majorType;
	protected String _minorType;
}
