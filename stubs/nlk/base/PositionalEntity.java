// Stand-in for the host program's nlk.base.PositionalEntity: plain, only the members the modules call.
package nlk.base;

import java.awt.Rectangle;

import nlk.exception.InvalidParameterXcp;

/**
 * A graphical entity with a place in the map: x and y are the centre of its box. A width or
 * height below 1 means "as large as the content needs".
 */
public class PositionalEntity extends GraphicalEntity {

	public PositionalEntity() {
		super();
	}

	public PositionalEntity(ObjectId id) {
		super(id);
	}

	public int getX() {
		return _x;
	}

	public void setX(int x) throws InvalidParameterXcp {
		_x = x;
	}

	public int getY() {
		return _y;
	}

	public void setY(int y) throws InvalidParameterXcp {
		_y = y;
	}

	/**
	 * The width of the box: the one set, or the one the content needs.
	 */
	public int getWidth() {
		return getBounds(new DrawingContext()).width;
	}

	public void setWidth(int width) throws InvalidParameterXcp {
		_width = width;
	}

	public int getHeight() {
		return getBounds(new DrawingContext()).height;
	}

	public void setHeight(int height) throws InvalidParameterXcp {
		_height = height;
	}

	/**
	 * The set width, or -1 when the content decides.
	 */
	public int getFixedWidth() {
		return _width;
	}

	/**
	 * The set height, or -1 when the content decides.
	 */
	public int getFixedHeight() {
		return _height;
	}

	/**
	 * The box centred on x, y: the set size, or the size of the content.
	 */
	public Rectangle getBounds(DrawingContext dc) {
		int w = _width, h = _height;
		if (w < 1 || h < 1) {
			java.awt.Dimension d = getContentSize(dc);
			if (w < 1)
				w = d.width;
			if (h < 1)
				h = d.height;
		}
		return new Rectangle(_x - w / 2, _y - h / 2, w, h);
	}

	/**
	 * The size the content needs; the base class needs a small square.
	 */
	protected java.awt.Dimension getContentSize(DrawingContext dc) {
		return new java.awt.Dimension(16, 16);
	}

	protected void copyInto(GraphicalEntity copy) {
		super.copyInto(copy);
		PositionalEntity p = (PositionalEntity) copy;
		p._x = _x;
		p._y = _y;
		p._width = _width;
		p._height = _height;
	}

	protected int _x = 0;
	protected int _y = 0;
	protected int _width = -1;
	protected int _height = -1;
}
