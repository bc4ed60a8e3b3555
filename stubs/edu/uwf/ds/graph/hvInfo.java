// Stand-in for the host program's edu.uwf.ds.graph.hvInfo: plain, only the members the modules call.
package edu.uwf.ds.graph;

/**
 * Layout information of a vertex: the object it stands for, its box size, the size of its text,
 * its text, and the top-left corner AutoLayout gives it.
 */
public class hvInfo {
	protected Object _obj;
	protected int _width;
	protected int _height;
	protected int _textWidth;
	protected int _textHeight;
	protected String _text;
	protected int _x;
	protected int _y;

	public hvInfo(Object obj, int width, int height, int textWidth, int textHeight, String text) {
		_obj = obj;
		_width = width;
		_height = height;
		_textWidth = textWidth;
		_textHeight = textHeight;
		_text = text;
	}

	public Object getObject() {
		return _obj;
	}

	public void setObject(Object obj) {
		_obj = obj;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public void setX(int x) {
		_x = x;
	}

	public void setY(int y) {
		_y = y;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public String toString() {
		return _text != null ? _text : String.valueOf(_obj);
	}
}
