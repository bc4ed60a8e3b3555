// Stand-in for the host program's us.ihmc.cmapsearch.util.parsers.XmlEncMapParser: plain, only the members the modules call.
package us.ihmc.cmapsearch.util.parsers;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the structure of a concept map from its XML (CXL) text: the concepts, and which
 * concepts lead to which through linking phrases. A concept's parents (upstream concepts)
 * are the concepts connected to it, directly or through a linking phrase; a root has none.
 * Concepts are addressed by their index in getConcepts().
 */
public class XmlEncMapParser {

	protected String[] _conceptLabels;
	/** For each concept index, a Vector of the Integer indexes of its parents. */
	protected Vector[] _parents;
	/** For each concept index, a Vector of the Integer indexes of its children. */
	protected Vector[] _children;

	public XmlEncMapParser(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

		Hashtable conceptIndex = new Hashtable(); // id -> Integer
		NodeList concepts = doc.getElementsByTagName("concept");
		_conceptLabels = new String[concepts.getLength()];
		_parents = new Vector[concepts.getLength()];
		_children = new Vector[concepts.getLength()];
		for (int i = 0; i < concepts.getLength(); i++) {
			Element c = (Element) concepts.item(i);
			_conceptLabels[i] = c.getAttribute("label");
			conceptIndex.put(c.getAttribute("id"), Integer.valueOf(i));
			_parents[i] = new Vector();
			_children[i] = new Vector();
		}

		// Connections: from-id -> to-id. Linking phrases join their incoming and outgoing ends.
		Hashtable lpIn = new Hashtable();  // linking phrase id -> Vector of concept Integers
		Hashtable lpOut = new Hashtable();
		Vector direct = new Vector();      // Integer[2] concept -> concept
		NodeList conns = doc.getElementsByTagName("connection");
		for (int i = 0; i < conns.getLength(); i++) {
			Element cn = (Element) conns.item(i);
			String from = cn.getAttribute("from-id");
			String to = cn.getAttribute("to-id");
			Integer fromC = (Integer) conceptIndex.get(from);
			Integer toC = (Integer) conceptIndex.get(to);
			if (fromC != null && toC != null)
				direct.add(new Integer[] { fromC, toC });
			else if (fromC != null)
				addTo(lpIn, to, fromC);
			else if (toC != null)
				addTo(lpOut, from, toC);
		}
		for (int i = 0; i < direct.size(); i++) {
			Integer[] pair = (Integer[]) direct.get(i);
			link(pair[0], pair[1]);
		}
		for (java.util.Enumeration e = lpIn.keys(); e.hasMoreElements();) {
			Object lp = e.nextElement();
			Vector ins = (Vector) lpIn.get(lp);
			Vector outs = (Vector) lpOut.get(lp);
			if (outs == null)
				continue;
			for (int i = 0; i < ins.size(); i++)
				for (int j = 0; j < outs.size(); j++)
					link((Integer) ins.get(i), (Integer) outs.get(j));
		}
	}

	private static void addTo(Hashtable h, String key, Integer value) {
		Vector v = (Vector) h.get(key);
		if (v == null) {
			v = new Vector();
			h.put(key, v);
		}
		v.add(value);
	}

	private void link(Integer parent, Integer child) {
		if (!_parents[child.intValue()].contains(parent))
			_parents[child.intValue()].add(parent);
		if (!_children[parent.intValue()].contains(child))
			_children[parent.intValue()].add(child);
	}

	/**
	 * Returns the labels of the map's concepts, in document order.
	 */
	public String[] getConcepts() {
		return _conceptLabels;
	}

	public String[] getUpstreamConcepts(int i) {
		return labels(_parents[i]);
	}

	public String[] getDownstreamConcepts(int i) {
		return labels(_children[i]);
	}

	private String[] labels(Vector indexes) {
		String[] res = new String[indexes.size()];
		for (int k = 0; k < res.length; k++)
			res[k] = _conceptLabels[((Integer) indexes.get(k)).intValue()];
		return res;
	}

	/**
	 * Returns every path from the concept up to a root, each an int[] of concept indexes that
	 * starts with the concept itself and ends with the root. A concept on a cycle with no way
	 * out has the one path made of itself.
	 */
	public Vector getIndexesToRoot(int i) {
		Vector paths = new Vector();
		Vector current = new Vector();
		current.add(Integer.valueOf(i));
		collectPaths(i, current, paths);
		if (paths.isEmpty())
			paths.add(new int[] { i });
		return paths;
	}

	private void collectPaths(int i, Vector current, Vector paths) {
		Vector parents = _parents[i];
		boolean extended = false;
		for (int k = 0; k < parents.size(); k++) {
			Integer p = (Integer) parents.get(k);
			if (current.contains(p))
				continue;
			extended = true;
			current.add(p);
			collectPaths(p.intValue(), current, paths);
			current.remove(current.size() - 1);
		}
		if (!extended && parents.isEmpty()) {
			int[] path = new int[current.size()];
			for (int k = 0; k < path.length; k++)
				path[k] = ((Integer) current.get(k)).intValue();
			paths.add(path);
		}
	}

	/**
	 * Returns the shortest of the paths from the concept up to a root (see getIndexesToRoot).
	 */
	public int[] getShortestPathToRoot(int i) {
		Vector paths = getIndexesToRoot(i);
		int[] best = (int[]) paths.get(0);
		for (int k = 1; k < paths.size(); k++) {
			int[] p = (int[]) paths.get(k);
			if (p.length < best.length)
				best = p;
		}
		return best;
	}
}
