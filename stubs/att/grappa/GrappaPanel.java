// Stand-in for the Grappa graph library's att.grappa.GrappaPanel: plain, only the members the modules call.
package att.grappa;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Draws a laid-out Graph plainly (nodes as ellipses or boxes with their labels, edges along their
 * dot routes with arrow heads) and hands mouse clicks and tooltip requests to its GrappaAdapters.
 */
public class GrappaPanel extends JComponent {
	private static final double MARGIN = 10;

	protected Graph _graph;
	protected Vector _listeners = new Vector();
	protected boolean _scaleToFit = true;
	protected Element _selected;

	private double _llx, _lly, _urx, _ury;

	public GrappaPanel(Graph graph) {
		_graph = graph;
		_graph._panels.add(this);
		setBackground(Color.white);
		setOpaque(true);
		computeBounds();
		setToolTipText("");
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				GrappaPoint pt = toGraph(e.getX(), e.getY());
				Element elem = elementAt(e.getX(), e.getY());
				Subgraph subg = elem == null ? _graph : (elem._subgraph == null ? _graph : elem._subgraph);
				for (int i = 0; i < _listeners.size(); i++)
					((GrappaAdapter) _listeners.elementAt(i)).grappaClicked(subg, elem, pt, e.getModifiers(), GrappaPanel.this);
			}
		});
	}

	public void addGrappaListener(GrappaAdapter listener) {
		_listeners.add(listener);
	}

	/**
	 * When true the drawing is scaled to the panel's size; when false it keeps dot's coordinates.
	 */
	public void setScaleToFit(boolean scaleToFit) {
		_scaleToFit = scaleToFit;
		revalidate();
		repaint();
	}

	void setSelected(Element elem) {
		_selected = elem;
		repaint();
	}

	public String getToolTipText(MouseEvent e) {
		GrappaPoint pt = toGraph(e.getX(), e.getY());
		Element elem = elementAt(e.getX(), e.getY());
		Subgraph subg = elem == null ? _graph : (elem._subgraph == null ? _graph : elem._subgraph);
		for (int i = 0; i < _listeners.size(); i++) {
			String tip = ((GrappaAdapter) _listeners.elementAt(i)).grappaTip(subg, elem, pt, e.getModifiers(), this);
			if (tip != null)
				return tip;
		}
		return null;
	}

	public Dimension getPreferredSize() {
		return new Dimension((int) (_urx - _llx + 2 * MARGIN), (int) (_ury - _lly + 2 * MARGIN));
	}

	// ---------------------------------------------------------------- geometry

	private void computeBounds() {
		double[] bb = numbers(_graph.getAttr("bb"));
		if (bb != null && bb.length == 4) {
			_llx = bb[0];
			_lly = bb[1];
			_urx = bb[2];
			_ury = bb[3];
			return;
		}
		Vector nodes = new Vector();
		_graph.collectNodes(nodes);
		_llx = _lly = Double.MAX_VALUE;
		_urx = _ury = -Double.MAX_VALUE;
		for (int i = 0; i < nodes.size(); i++) {
			Rectangle2D r = nodeBox((Node) nodes.elementAt(i), i);
			_llx = Math.min(_llx, r.getMinX());
			_urx = Math.max(_urx, r.getMaxX());
			_lly = Math.min(_lly, r.getMinY());
			_ury = Math.max(_ury, r.getMaxY());
		}
		if (nodes.size() == 0)
			_llx = _lly = _urx = _ury = 0;
	}

	private double scale() {
		if (!_scaleToFit || getWidth() <= 0 || getHeight() <= 0)
			return 1.0;
		double w = _urx - _llx, h = _ury - _lly;
		if (w <= 0 || h <= 0)
			return 1.0;
		return Math.min((getWidth() - 2 * MARGIN) / w, (getHeight() - 2 * MARGIN) / h);
	}

	/** dot coordinates (y up) to screen coordinates (y down). */
	private Point2D toScreen(double x, double y) {
		double s = scale();
		return new Point2D.Double(MARGIN + (x - _llx) * s, MARGIN + (_ury - y) * s);
	}

	private GrappaPoint toGraph(int sx, int sy) {
		double s = scale();
		return new GrappaPoint(_llx + (sx - MARGIN) / s, _ury - (sy - MARGIN) / s);
	}

	/** The node's box in dot coordinates; a node without pos is put on a row by its index. */
	private Rectangle2D nodeBox(Node n, int index) {
		double w = inches(n.getAttr("width"), 0.75) * 72;
		double h = inches(n.getAttr("height"), 0.5) * 72;
		double[] p = numbers(n.getAttr("pos"));
		double x, y;
		if (p != null && p.length >= 2) {
			x = p[0];
			y = p[1];
		} else {
			x = 60 + 100 * index;
			y = 40;
		}
		return new Rectangle2D.Double(x - w / 2, y - h / 2, w, h);
	}

	private Shape nodeShape(Node n, int index) {
		Rectangle2D r = nodeBox(n, index);
		Point2D a = toScreen(r.getMinX(), r.getMaxY());
		Point2D b = toScreen(r.getMaxX(), r.getMinY());
		String shape = n.getAttr("shape");
		if (shape != null && (shape.equals("box") || shape.equals("rect") || shape.equals("rectangle")
				|| shape.equals("record") || shape.equals("square") || shape.equals("plaintext")))
			return new Rectangle2D.Double(a.getX(), a.getY(), b.getX() - a.getX(), b.getY() - a.getY());
		// Every shape except the box kinds listed above is drawn as an ellipse in this stub,
		// whereas Grappa draws dot's other node shapes, such as diamond or triangle, with their
		// own outlines.
		return new Ellipse2D.Double(a.getX(), a.getY(), b.getX() - a.getX(), b.getY() - a.getY());
	}

	/** The edge as screen points: the spline points, then the arrow tip (or null). */
	private Point2D[][] edgePoints(Edge e, Vector nodes) {
		String pos = e.getAttr("pos");
		Vector pts = new Vector();
		Point2D tip = null;
		if (pos != null) {
			String[] parts = pos.trim().split("\\s+");
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i];
				if (part.startsWith("e,")) {
					double[] v = numbers(part.substring(2));
					tip = toScreen(v[0], v[1]);
				} else if (part.startsWith("s,")) {
					continue;
				} else if (part.indexOf(';') < 0) {
					double[] v = numbers(part);
					if (v != null && v.length >= 2)
						pts.add(toScreen(v[0], v[1]));
				}
			}
		}
		if (pts.size() < 2) {
			pts.clear();
			Rectangle2D t = nodeBox(e.getTail(), nodes.indexOf(e.getTail()));
			Rectangle2D h = nodeBox(e.getHead(), nodes.indexOf(e.getHead()));
			pts.add(toScreen(t.getCenterX(), t.getCenterY()));
			pts.add(toScreen(h.getCenterX(), h.getCenterY()));
		}
		Point2D[] spline = (Point2D[]) pts.toArray(new Point2D[pts.size()]);
		return new Point2D[][] { spline, tip == null ? null : new Point2D[] { tip } };
	}

	private Element elementAt(int sx, int sy) {
		Vector nodes = new Vector();
		_graph.collectNodes(nodes);
		for (int i = nodes.size() - 1; i >= 0; i--) {
			Node n = (Node) nodes.elementAt(i);
			if (nodeShape(n, i).contains(sx, sy))
				return n;
		}
		Vector edges = new Vector();
		_graph.collectEdges(edges);
		for (int i = 0; i < edges.size(); i++) {
			Point2D[] p = edgePoints((Edge) edges.elementAt(i), nodes)[0];
			for (int j = 0; j + 1 < p.length; j++)
				if (Line2D.ptSegDist(p[j].getX(), p[j].getY(), p[j + 1].getX(), p[j + 1].getY(), sx, sy) <= 4)
					return (Edge) edges.elementAt(i);
		}
		return null;
	}

	// ---------------------------------------------------------------- drawing

	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0;
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(1f));
		Vector nodes = new Vector();
		_graph.collectNodes(nodes);
		Vector edges = new Vector();
		_graph.collectEdges(edges);
		for (int i = 0; i < edges.size(); i++) {
			Edge e = (Edge) edges.elementAt(i);
			g.setColor(e == _selected ? Color.red : Color.black);
			Point2D[][] ep = edgePoints(e, nodes);
			Point2D[] p = ep[0];
			Path2D path = new Path2D.Double();
			path.moveTo(p[0].getX(), p[0].getY());
			int j = 1;
			if (e.getAttr("pos") != null && (p.length - 1) % 3 == 0) {
				for (; j + 2 < p.length; j += 3)
					path.curveTo(p[j].getX(), p[j].getY(), p[j + 1].getX(), p[j + 1].getY(), p[j + 2].getX(), p[j + 2].getY());
			} else {
				for (; j < p.length; j++)
					path.lineTo(p[j].getX(), p[j].getY());
			}
			g.draw(path);
			Point2D from = p[p.length - 1];
			Point2D tip = ep[1] == null ? null : ep[1][0];
			if (tip == null && _graph._directed) {
				tip = from;
				from = p[p.length - 2];
			}
			if (tip != null) {
				g.draw(new Line2D.Double(from, tip));
				drawArrow(g, from, tip);
			}
			String label = e.getAttr("label");
			double[] lp = numbers(e.getAttr("lp"));
			if (label != null && lp != null && lp.length >= 2) {
				Point2D l = toScreen(lp[0], lp[1]);
				drawCentered(g, label, l.getX(), l.getY());
			}
		}
		for (int i = 0; i < nodes.size(); i++) {
			Node n = (Node) nodes.elementAt(i);
			Shape s = nodeShape(n, i);
			g.setColor(Color.white);
			g.fill(s);
			g.setColor(n == _selected ? Color.red : Color.black);
			if (!"plaintext".equals(n.getAttr("shape")))
				g.draw(s);
			String label = n.getAttr("label");
			if (label == null || label.equals("\\N"))
				label = n.getName();
			label = label.replace("\\N", n.getName());
			Rectangle2D b = s.getBounds2D();
			drawCentered(g, label, b.getCenterX(), b.getCenterY());
		}
	}

	private void drawCentered(Graphics2D g, String label, double cx, double cy) {
		String[] lines = label.split("\\\\n|\\\\l|\\\\r|\n");
		FontMetrics fm = g.getFontMetrics();
		double y = cy - fm.getHeight() * lines.length / 2.0 + fm.getAscent();
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], (float) (cx - fm.stringWidth(lines[i]) / 2.0), (float) y);
			y += fm.getHeight();
		}
	}

	private void drawArrow(Graphics2D g, Point2D from, Point2D tip) {
		double dx = tip.getX() - from.getX(), dy = tip.getY() - from.getY();
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0)
			return;
		double ux = dx / len, uy = dy / len;
		double size = 9 * scale();
		Path2D head = new Path2D.Double();
		head.moveTo(tip.getX(), tip.getY());
		head.lineTo(tip.getX() - size * ux + size / 2.5 * uy, tip.getY() - size * uy - size / 2.5 * ux);
		head.lineTo(tip.getX() - size * ux - size / 2.5 * uy, tip.getY() - size * uy + size / 2.5 * ux);
		head.closePath();
		g.fill(head);
	}

	private static double inches(String value, double dflt) {
		try {
			return value == null ? dflt : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** "1,2,3" to its numbers (a trailing "!" as written by neato is dropped); null if absent. */
	private static double[] numbers(String value) {
		if (value == null)
			return null;
		String[] parts = value.replace("!", "").trim().split("\\s*,\\s*");
		double[] v = new double[parts.length];
		try {
			for (int i = 0; i < parts.length; i++)
				v[i] = Double.parseDouble(parts[i]);
		} catch (NumberFormatException e) {
			return null;
		}
		return v;
	}
}
