// Stand-in for the Grappa graph library's att.grappa.Parser: plain, only the members the modules call.
package att.grappa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a graph in the dot language (as written by Graphviz, with its pos, width, height and bb
 * attributes) into a Graph.
 */
public class Parser {
	private InputStream _in;
	private Graph _graph;

	private String _text;
	private int _pos;
	private String _tok;
	private boolean _tokIsId;
	private int _edgeCount = 0;

	public Parser(InputStream in) {
		_in = in;
	}

	public Graph getGraph() {
		return _graph;
	}

	/**
	 * Reads the whole stream and builds the graph.
	 * @throws GraphParserException when the text is not a dot graph
	 */
	public void parse() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = _in.read(b)) > 0)
			buf.write(b, 0, n);
		_in.close();
		_text = buf.toString("UTF-8");
		_pos = 0;
		next();
		if (isTok("strict"))
			next();
		boolean directed;
		if (isTok("digraph"))
			directed = true;
		else if (isTok("graph"))
			directed = false;
		else
			throw error("graph or digraph expected");
		next();
		String name = "";
		if (_tokIsId) {
			name = _tok;
			next();
		}
		_graph = new Graph(name, directed);
		expect("{");
		Hashtable[] defaults = { new Hashtable(), new Hashtable() };
		stmtList(_graph, defaults);
		expect("}");
	}

	private void stmtList(Subgraph sg, Hashtable[] defaults) {
		while (_tok != null && !(!_tokIsId && _tok.equals("}"))) {
			if (!_tokIsId && ";".equals(_tok)) {
				next();
				continue;
			}
			stmt(sg, defaults);
			if (";".equals(_tok) && !_tokIsId)
				next();
		}
	}

	private void stmt(Subgraph sg, Hashtable[] defaults) {
		if (_tokIsId && (isTok("graph") || isTok("node") || isTok("edge")) && lookAheadIs('[')) {
			String kind = _tok.toLowerCase();
			next();
			Hashtable attrs = attrList();
			if (kind.equals("graph"))
				sg._attributes.putAll(attrs);
			else if (kind.equals("node"))
				defaults[0].putAll(attrs);
			else
				defaults[1].putAll(attrs);
			return;
		}
		Vector left = operand(sg, defaults);
		if (left == null)
			return;
		if (!_tokIsId && "=".equals(_tok)) {
			// ID '=' ID sets a graph attribute
			next();
			sg._attributes.put(((Object[]) left.elementAt(0))[1], _tok);
			next();
			return;
		}
		if (!_tokIsId && ("->".equals(_tok) || "--".equals(_tok))) {
			Vector chain = new Vector();
			chain.add(left);
			while (!_tokIsId && ("->".equals(_tok) || "--".equals(_tok))) {
				next();
				chain.add(operand(sg, defaults));
			}
			Hashtable attrs = new Hashtable(defaults[1]);
			if ("[".equals(_tok) && !_tokIsId)
				attrs.putAll(attrList());
			for (int i = 0; i + 1 < chain.size(); i++) {
				Vector tails = nodesOf((Vector) chain.elementAt(i), sg, defaults);
				Vector heads = nodesOf((Vector) chain.elementAt(i + 1), sg, defaults);
				for (int t = 0; t < tails.size(); t++)
					for (int h = 0; h < heads.size(); h++) {
						Edge e = new Edge("_edge" + (_edgeCount++), (Node) tails.elementAt(t), (Node) heads.elementAt(h));
						e._attributes.putAll(attrs);
						e._subgraph = sg;
						sg._edges.add(e);
					}
			}
			return;
		}
		// a node statement
		Object[] op = (Object[]) left.elementAt(0);
		if (op[0] == null) {
			Node node = node((String) op[1], sg, defaults);
			if ("[".equals(_tok) && !_tokIsId)
				node._attributes.putAll(attrList());
		}
	}

	/**
	 * An edge operand: a node id (with optional port) or a subgraph. Returns a one-element Vector
	 * holding {null, name} for a node id or {subgraph, null} for a subgraph.
	 */
	private Vector operand(Subgraph sg, Hashtable[] defaults) {
		Vector v = new Vector();
		if ((_tokIsId && isTok("subgraph")) || (!_tokIsId && "{".equals(_tok))) {
			String name = null;
			if (_tokIsId) {
				next();
				if (_tokIsId) {
					name = _tok;
					next();
				}
			}
			Subgraph sub = new Subgraph(name);
			sub._subgraph = sg;
			sg._subgraphs.add(sub);
			expect("{");
			Hashtable[] subDefaults = { new Hashtable(defaults[0]), new Hashtable(defaults[1]) };
			stmtList(sub, subDefaults);
			expect("}");
			v.add(new Object[] { sub, null });
			return v;
		}
		if (!_tokIsId)
			throw error("identifier expected");
		String id = _tok;
		next();
		if (!_tokIsId && ":".equals(_tok)) {
			// port (and compass point) are not used
			next();
			next();
			if (!_tokIsId && ":".equals(_tok)) {
				next();
				next();
			}
		}
		v.add(new Object[] { null, id });
		return v;
	}

	private Vector nodesOf(Vector operand, Subgraph sg, Hashtable[] defaults) {
		Object[] op = (Object[]) operand.elementAt(0);
		Vector v = new Vector();
		if (op[0] != null)
			((Subgraph) op[0]).collectNodes(v);
		else
			v.add(node((String) op[1], sg, defaults));
		return v;
	}

	private Node node(String name, Subgraph sg, Hashtable[] defaults) {
		Node node = _graph.findNode(name);
		if (node == null) {
			node = new Node(name);
			node._attributes.putAll(defaults[0]);
			node._subgraph = sg;
			sg._nodes.add(node);
			_graph._nodesByName.put(name, node);
		}
		return node;
	}

	private Hashtable attrList() {
		Hashtable attrs = new Hashtable();
		while (!_tokIsId && "[".equals(_tok)) {
			next();
			while (_tok != null && !(!_tokIsId && "]".equals(_tok))) {
				String key = _tok;
				next();
				String value = "true";
				if (!_tokIsId && "=".equals(_tok)) {
					next();
					value = _tok;
					next();
				}
				attrs.put(key, value);
				if (!_tokIsId && (",".equals(_tok) || ";".equals(_tok)))
					next();
			}
			expect("]");
		}
		return attrs;
	}

	private boolean isTok(String keyword) {
		return _tokIsId && _tok != null && _tok.equalsIgnoreCase(keyword);
	}

	private boolean lookAheadIs(char c) {
		int p = _pos;
		while (p < _text.length() && Character.isWhitespace(_text.charAt(p)))
			p++;
		return p < _text.length() && _text.charAt(p) == c;
	}

	private void expect(String s) {
		if (_tok == null || _tokIsId || !_tok.equals(s))
			throw error("'" + s + "' expected");
		next();
	}

	private GraphParserException error(String msg) {
		int line = 1;
		for (int i = 0; i < _pos && i < _text.length(); i++)
			if (_text.charAt(i) == '\n')
				line++;
		return new GraphParserException(msg + " near line " + line + " (found " + _tok + ")");
	}

	/**
	 * Reads the next token into _tok; _tokIsId tells an identifier, number or string from
	 * punctuation. _tok is null at the end of the text.
	 */
	private void next() {
		String t = _text;
		int n = t.length();
		while (_pos < n) {
			char c = t.charAt(_pos);
			if (Character.isWhitespace(c)) {
				_pos++;
			} else if (c == '/' && _pos + 1 < n && t.charAt(_pos + 1) == '/') {
				while (_pos < n && t.charAt(_pos) != '\n')
					_pos++;
			} else if (c == '/' && _pos + 1 < n && t.charAt(_pos + 1) == '*') {
				int end = t.indexOf("*/", _pos + 2);
				_pos = end < 0 ? n : end + 2;
			} else if (c == '#' && (_pos == 0 || t.charAt(_pos - 1) == '\n')) {
				while (_pos < n && t.charAt(_pos) != '\n')
					_pos++;
			} else {
				break;
			}
		}
		if (_pos >= n) {
			_tok = null;
			_tokIsId = false;
			return;
		}
		char c = t.charAt(_pos);
		if (c == '"') {
			StringBuffer sb = new StringBuffer();
			_pos++;
			while (_pos < n && t.charAt(_pos) != '"') {
				char d = t.charAt(_pos);
				if (d == '\\' && _pos + 1 < n) {
					char e = t.charAt(_pos + 1);
					if (e == '"') {
						sb.append('"');
						_pos += 2;
						continue;
					}
					if (e == '\n') {
						_pos += 2;
						continue;
					}
					if (e == '\r' && _pos + 2 < n && t.charAt(_pos + 2) == '\n') {
						_pos += 3;
						continue;
					}
					sb.append(d).append(e);
					_pos += 2;
					continue;
				}
				sb.append(d);
				_pos++;
			}
			_pos++;
			_tok = sb.toString();
			_tokIsId = true;
			// "a" + "b" concatenation
			int p = _pos;
			while (p < n && Character.isWhitespace(t.charAt(p)))
				p++;
			if (p < n && t.charAt(p) == '+') {
				String first = _tok;
				_pos = p + 1;
				next();
				_tok = first + _tok;
				_tokIsId = true;
			}
			return;
		}
		if (c == '<') {
			int depth = 0;
			int start = _pos;
			do {
				char d = t.charAt(_pos);
				if (d == '<')
					depth++;
				else if (d == '>')
					depth--;
				_pos++;
			} while (_pos < n && depth > 0);
			_tok = t.substring(start + 1, _pos - 1);
			_tokIsId = true;
			return;
		}
		if (c == '-' && _pos + 1 < n && (t.charAt(_pos + 1) == '>' || t.charAt(_pos + 1) == '-')) {
			_tok = t.substring(_pos, _pos + 2);
			_pos += 2;
			_tokIsId = false;
			return;
		}
		if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c > 127) {
			int start = _pos;
			_pos++;
			while (_pos < n) {
				char d = t.charAt(_pos);
				if (Character.isLetterOrDigit(d) || d == '_' || d == '.' || d > 127)
					_pos++;
				else
					break;
			}
			_tok = t.substring(start, _pos);
			_tokIsId = true;
			return;
		}
		_tok = String.valueOf(c);
		_pos++;
		_tokIsId = false;
	}
}
