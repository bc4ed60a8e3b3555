// Stand-in for the host program's nlk.base.ExtImageIcon: plain, only the members the modules call.
package nlk.base;

import javax.swing.ImageIcon;

/**
 * An icon made from the bytes of an image file.
 */
public class ExtImageIcon extends ImageIcon {

	public ExtImageIcon(byte[] imageData) {
		super(imageData);
	}
}
