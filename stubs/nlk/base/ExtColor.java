// Stand-in for the host program's nlk.base.ExtColor: plain, only the members the modules call.
package nlk.base;

import java.awt.Color;

/**
 * A colour that can also be marked transparent.
 */
public class ExtColor extends Color {

	public ExtColor(int r, int g, int b) {
		super(r, g, b);
	}

	public ExtColor(Color c) {
		super(c.getRed(), c.getGreen(), c.getBlue());
		if (c instanceof ExtColor)
			_bTransparent = ((ExtColor) c).isTransparent();
	}

	/**
	 * Reads the string form written by toEncodedString: a transparency flag digit
	 * ('1' transparent, '0' opaque) followed by the decimal RGB value. "1255" is a
	 * transparent colour.
	 */
	public ExtColor(String s) {
		super(Integer.parseInt(s.substring(1)));
		_bTransparent = s.charAt(0) == '1';
	}

	/**
	 * The string form read by the String constructor.
	 */
	public String toEncodedString() {
		return (_bTransparent ? "1" : "0") + (getRGB() & 0xFFFFFF);
	}

	public void setTransparent(boolean b) {
		_bTransparent = b;
	}

	public boolean isTransparent() {
		return _bTransparent;
	}

	public boolean equals(Object o) {
		return super.equals(o) && (!(o instanceof ExtColor) || ((ExtColor) o)._bTransparent == _bTransparent);
	}

	protected boolean _bTransparent = false;
}
