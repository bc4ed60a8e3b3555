// Stand-in for the host program's nlk.base.GraphicalConnection: plain, only the members the modules call.
package nlk.base;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;

/**
 * The drawn form of a connection: a line from the first graphical node to the second, through
 * its control points.
 */
public class GraphicalConnection extends GraphicalEntity {

	public GraphicalConnection(Connection connection) {
		super();
		_entity = connection;
	}

	public Connection getConnectionRef() {
		return (Connection) _entity;
	}

	public GraphicalNode getFirstGraphicalNodeRef() {
		return _first;
	}

	public void setFirstGraphicalNodeRef(GraphicalNode gn) {
		_first = gn;
	}

	public GraphicalNode getSecondGraphicalNodeRef() {
		return _second;
	}

	public void setSecondGraphicalNodeRef(GraphicalNode gn) {
		_second = gn;
	}

	/**
	 * Where on the first node's border the line starts (0 = chosen by the drawing).
	 */
	public void setFirstNodeConnectionPointPos(int pos) {
		_firstPos = pos;
	}

	public int getFirstNodeConnectionPointPos() {
		return _firstPos;
	}

	public void setSecondNodeConnectionPointPos(int pos) {
		_secondPos = pos;
	}

	public int getSecondNodeConnectionPointPos() {
		return _secondPos;
	}

	public void addControlPointRef(ExtPoint p) throws DuplicateElementXcp {
		if (_controlPoints.contains(p))
			throw new DuplicateElementXcp("Control point already added: " + p);
		_controlPoints.addElement(p);
	}

	public Enumeration getControlPointRefs() {
		return ((Vector) _controlPoints.clone()).elements();
	}

	/**
	 * The box around the centres of both nodes and the control points.
	 */
	public Rectangle getBounds(DrawingContext dc) {
		Rectangle r = null;
		GraphicalNode[] ends = { _first, _second };
		for (int i = 0; i < ends.length; i++) {
			if (ends[i] == null)
				continue;
			Rectangle p = new Rectangle(ends[i].getX(), ends[i].getY(), 1, 1);
			r = r == null ? p : r.union(p);
		}
		for (Enumeration e = _controlPoints.elements(); e.hasMoreElements();) {
			ExtPoint pt = (ExtPoint) e.nextElement();
			Rectangle p = new Rectangle(pt.x, pt.y, 1, 1);
			r = r == null ? p : r.union(p);
		}
		return r == null ? new Rectangle(0, 0, 0, 0) : r;
	}

	/**
	 * Copies the connection between the copies of its nodes (or the nodes themselves when they
	 * were not copied under the same table).
	 */
	public Object copyForGUICutCopyPaste(Hashtable clones) throws CloneXcp {
		Object done = clones.get(_id);
		if (done != null)
			return done;
		GraphicalNode f = _first == null ? null : (GraphicalNode) clones.get(_first.getId());
		GraphicalNode s = _second == null ? null : (GraphicalNode) clones.get(_second.getId());
		if (f == null)
			f = _first;
		if (s == null)
			s = _second;
		if (f == null || s == null)
			throw new CloneXcp("A connection needs both its nodes to be copied");
		Connection c = getConnectionRef();
		Connection cCopy;
		try {
			cCopy = new Connection(f.getNodeRef(), s.getNodeRef());
		}
		catch (InvalidParameterXcp x) {
			throw new CloneXcp(x.getMessage());
		}
		cCopy._hashtable = (Hashtable) c._hashtable.clone();
		cCopy.setBidirectional(c.isBidirectional());
		GraphicalConnection copy = new GraphicalConnection(cCopy);
		copyInto(copy);
		copy._first = f;
		copy._second = s;
		copy._firstPos = _firstPos;
		copy._secondPos = _secondPos;
		for (Enumeration e = _controlPoints.elements(); e.hasMoreElements();) {
			ExtPoint p = (ExtPoint) e.nextElement();
			copy._controlPoints.addElement(new ExtPoint(p.x, p.y));
		}
		clones.put(_id, copy);
		clones.put(c.getId(), cCopy);
		return copy;
	}

	/**
	 * Puts the default connection styles into ss: a solid black line without arrow heads
	 * (direction 3 is both ways, 4 none, 5 towards the second node).
	 */
	public static void addDefaultStyles(StyleSheet ss) {
		String p = "nlk.base.graphicalconnection.";
		ss.put(p + "line.color", new ExtColor(Color.black));
		ss.put(p + "line.thickness", new Integer(1));
		ss.put(p + "line.style", new Integer(1));
		ss.put(p + "line.type", new Integer(2));
		ss.put(p + "direction", new Integer(4));
	}

	protected GraphicalNode _first;
	protected GraphicalNode _second;
	protected int _firstPos = 0;
	protected int _secondPos = 0;
	protected Vector _controlPoints = new Vector();
}
