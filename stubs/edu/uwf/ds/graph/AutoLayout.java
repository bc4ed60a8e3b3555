// Stand-in for the host program's edu.uwf.ds.graph.AutoLayout: plain, only the members the modules call.
package edu.uwf.ds.graph;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Lays out a Graph whose vertices hold hvInfo objects: constructing it sets the top-left corner
 * of every hvInfo. The hierarchical method puts each vertex one layer below its deepest parent
 * (layers go down, or right with _horizHierarchy) and orders each layer by the mean place of the
 * parents; the other method is a spring placement started from the same layers.
 */
public class AutoLayout {
	protected Graph _g;
	protected AutolayoutParameters _params;
	protected int _maxX;
	protected int _maxY;

	public AutoLayout(Graph g, AutolayoutParameters params) {
		_g = g;
		_params = params != null ? params : new AutolayoutParameters();
		Vector layers = buildLayers();
		placeLayers(layers);
		if (!_params._hierarchicalMethod)
			spring();
		normalize();
		if (_params._verbose)
			System.out.println("AutoLayout: " + g.getNumVertices() + " vertices in " + layers.size()
					+ " layers, " + _maxX + "x" + _maxY);
	}

	/** The right edge of the laid out graph. */
	public int getMaxX() {
		return _maxX;
	}

	/** The bottom edge of the laid out graph. */
	public int getMaxY() {
		return _maxY;
	}

	protected static hvInfo info(Vertex v) {
		Object o = v.getObject();
		return o instanceof hvInfo ? (hvInfo) o : null;
	}

	/**
	 * Layer of a vertex: 0 for a vertex with no parents, otherwise one more than its deepest
	 * parent; edges that close a cycle are left out.
	 */
	protected Vector buildLayers() {
		Hashtable level = new Hashtable();
		Hashtable onPath = new Hashtable();
		for (Vertex v = _g.getFirstVertex(); v != null; v = v.getNextVertex())
			levelOf(v, level, onPath);
		Vector layers = new Vector();
		for (Vertex v = _g.getFirstVertex(); v != null; v = v.getNextVertex()) {
			int l = ((Integer) level.get(v)).intValue();
			while (layers.size() <= l)
				layers.addElement(new Vector());
			((Vector) layers.elementAt(l)).addElement(v);
		}
		// order each layer by the mean position of the parents in the layer above
		Hashtable pos = new Hashtable();
		for (int i = 0; i < layers.size(); i++) {
			Vector layer = (Vector) layers.elementAt(i);
			if (i > 0) {
				final Hashtable keys = new Hashtable();
				for (int j = 0; j < layer.size(); j++) {
					Vertex v = (Vertex) layer.elementAt(j);
					double sum = 0;
					int n = 0;
					for (Edge e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge()) {
						Integer p = (Integer) pos.get(e.getSource());
						if (p != null) {
							sum += p.intValue();
							n++;
						}
					}
					keys.put(v, new Double(n > 0 ? sum / n : j));
				}
				java.util.Collections.sort(layer, new java.util.Comparator() {
					public int compare(Object a, Object b) {
						return ((Double) keys.get(a)).compareTo((Double) keys.get(b));
					}
				});
			}
			for (int j = 0; j < layer.size(); j++)
				pos.put(layer.elementAt(j), new Integer(j));
		}
		return layers;
	}

	protected int levelOf(Vertex v, Hashtable level, Hashtable onPath) {
		Integer known = (Integer) level.get(v);
		if (known != null)
			return known.intValue();
		onPath.put(v, v);
		int l = 0;
		for (Edge e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge()) {
			Vertex s = e.getSource();
			if (onPath.get(s) != null)
				continue;
			l = Math.max(l, levelOf(s, level, onPath) + 1);
		}
		onPath.remove(v);
		level.put(v, new Integer(l));
		return l;
	}

	/**
	 * Puts the layers one after another, each centred on the widest one.
	 */
	protected void placeLayers(Vector layers) {
		boolean horiz = _params._horizHierarchy;
		int[] length = new int[layers.size()];
		int[] depth = new int[layers.size()];
		int longest = 0;
		for (int i = 0; i < layers.size(); i++) {
			Vector layer = (Vector) layers.elementAt(i);
			for (int j = 0; j < layer.size(); j++) {
				hvInfo h = info((Vertex) layer.elementAt(j));
				int w = h == null ? 0 : h.getWidth();
				int ht = h == null ? 0 : h.getHeight();
				length[i] += (horiz ? ht + _params._minSpacingY : w + _params._minSpacingX);
				depth[i] = Math.max(depth[i], horiz ? w : ht);
			}
			longest = Math.max(longest, length[i]);
		}
		int across = 0;
		for (int i = 0; i < layers.size(); i++) {
			Vector layer = (Vector) layers.elementAt(i);
			int along = (longest - length[i]) / 2;
			for (int j = 0; j < layer.size(); j++) {
				hvInfo h = info((Vertex) layer.elementAt(j));
				if (h == null)
					continue;
				if (horiz) {
					h.setX(across + (depth[i] - h.getWidth()) / 2);
					h.setY(along);
					along += h.getHeight() + _params._minSpacingY;
				}
				else {
					h.setX(along);
					h.setY(across + (depth[i] - h.getHeight()) / 2);
					along += h.getWidth() + _params._minSpacingX;
				}
			}
			across += depth[i] + (horiz ? _params._minSpacingX : _params._minSpacingY) * 2;
		}
	}

	/**
	 * Spring placement: joined vertices pull together, every pair pushes apart.
	 */
	protected void spring() {
		Vector vs = new Vector();
		for (Vertex v = _g.getFirstVertex(); v != null; v = v.getNextVertex())
			if (info(v) != null)
				vs.addElement(v);
		int n = vs.size();
		if (n < 2)
			return;
		double[] x = new double[n];
		double[] y = new double[n];
		Hashtable index = new Hashtable();
		for (int i = 0; i < n; i++) {
			hvInfo h = info((Vertex) vs.elementAt(i));
			x[i] = h.getX() + h.getWidth() / 2.0;
			y[i] = h.getY() + h.getHeight() / 2.0;
			index.put(vs.elementAt(i), new Integer(i));
		}
		double k = 80 + Math.max(_params._minSpacingX, _params._minSpacingY);
		double frame = Math.max(400, Math.sqrt(n) * k * 1.5);
		for (int it = 0; it < 200; it++) {
			double[] dx = new double[n];
			double[] dy = new double[n];
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					double ex = x[i] - x[j], ey = y[i] - y[j];
					double d = Math.max(1.0, Math.sqrt(ex * ex + ey * ey));
					double f = k * k / d;
					dx[i] += ex / d * f;
					dy[i] += ey / d * f;
					dx[j] -= ex / d * f;
					dy[j] -= ey / d * f;
				}
			}
			for (int i = 0; i < n; i++) {
				Vertex v = (Vertex) vs.elementAt(i);
				for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
					Integer jo = (Integer) index.get(e.getTarget());
					if (jo == null)
						continue;
					int j = jo.intValue();
					double ex = x[i] - x[j], ey = y[i] - y[j];
					double d = Math.max(1.0, Math.sqrt(ex * ex + ey * ey));
					double f = d * d / k;
					dx[i] -= ex / d * f;
					dy[i] -= ey / d * f;
					dx[j] += ex / d * f;
					dy[j] += ey / d * f;
				}
			}
			double t = 20.0 * (1.0 - it / 200.0) + 1.0;
			for (int i = 0; i < n; i++) {
				double d = Math.max(1.0, Math.sqrt(dx[i] * dx[i] + dy[i] * dy[i]));
				// the vertices stay inside a frame that grows with their number
				x[i] = Math.max(0, Math.min(frame, x[i] + dx[i] / d * Math.min(d, t)));
				y[i] = Math.max(0, Math.min(frame, y[i] + dy[i] / d * Math.min(d, t)));
			}
		}
		for (int i = 0; i < n; i++) {
			hvInfo h = info((Vertex) vs.elementAt(i));
			h.setX((int) (x[i] - h.getWidth() / 2.0));
			h.setY((int) (y[i] - h.getHeight() / 2.0));
		}
	}

	/**
	 * Moves the layout so that it starts at 0,0 and records its extent.
	 */
	protected void normalize() {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		for (Vertex v = _g.getFirstVertex(); v != null; v = v.getNextVertex()) {
			hvInfo h = info(v);
			if (h == null)
				continue;
			minX = Math.min(minX, h.getX());
			minY = Math.min(minY, h.getY());
		}
		if (minX == Integer.MAX_VALUE)
			return;
		_maxX = 0;
		_maxY = 0;
		for (Vertex v = _g.getFirstVertex(); v != null; v = v.getNextVertex()) {
			hvInfo h = info(v);
			if (h == null)
				continue;
			h.setX(h.getX() - minX);
			h.setY(h.getY() - minY);
			_maxX = Math.max(_maxX, h.getX() + h.getWidth());
			_maxY = Math.max(_maxY, h.getY() + h.getHeight());
		}
	}
}
