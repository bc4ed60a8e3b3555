// Stand-in for the host program's nlk.xml.CXLImporter: plain, only the members the modules call.
package nlk.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nlk.base.Base;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtColor;
import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PositionalEntity;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a CXL document (the form CXLExporter writes; see there). readCXL calls addConcept,
 * addLinkingPhrase, addConnection, addConceptAppearance and addLinkingPhraseAppearance for the
 * elements of the lists, whatever their order in the file; these build a ConceptMap with its
 * GraphicalConceptMap, and a subclass may override them to collect other things. A node or
 * connection without an appearance gets one (nodes are set out on a grid), so every entity of a
 * read map can be drawn.
 */
public class CXLImporter {

	public CXLImporter(InputStream in) {
		_in = in;
	}

	/**
	 * Reads the map from a CXL stream. The map's graphical map is its getSelectedGraphicalRepRef
	 * and its info its getResourceInfoRef. A stream that is not CXL throws an
	 * IllegalArgumentException.
	 */
	public static ConceptMap getDecodedMap(InputStream in) {
		CXLImporter imp = new CXLImporter(in);
		try {
			imp.readCXL();
		}
		catch (Exception x) {
			throw new IllegalArgumentException("Could not read the CXL map: " + x, x);
		}
		return imp._cmap;
	}

	/**
	 * Parses the stream and calls the add* methods for its elements.
	 */
	public void readCXL() throws IOException, SAXException {
		Document doc;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = db.parse(_in);
		}
		catch (ParserConfigurationException x) {
			throw new SAXException(x);
		}
		Element root = doc.getDocumentElement();
		Element map = child(root, "map");
		if (map == null)
			throw new SAXException("No map element in the CXL document");

		_cmap = new ConceptMap(map.hasAttribute("id") ? new ObjectId(map.getAttribute("id")) : new ObjectId());
		_gcm = new GraphicalConceptMap(_cmap);
		if (map.hasAttribute("graphical-id"))
			_gcm.setIdToNewId(new ObjectId(map.getAttribute("graphical-id")));
		_cmap.setResourceInfoRef(readResourceInfo(child(root, "resource-info")));
		if (map.hasAttribute("header"))
			_cmap.setHeaderText(map.getAttribute("header"));
		if (map.hasAttribute("footer"))
			_cmap.setFooterText(map.getAttribute("footer"));
		try {
			if (map.hasAttribute("width"))
				_gcm.setCanvasWidth(Integer.parseInt(map.getAttribute("width")));
			if (map.hasAttribute("height"))
				_gcm.setCanvasHeight(Integer.parseInt(map.getAttribute("height")));
		}
		catch (nlk.exception.InvalidParameterXcp x) {
		}
		readProperties(child(map, "property-list"), _cmap);
		readProperties(child(map, "graphical-property-list"), _gcm);
		readStyleSheets(child(map, "style-sheet-list"));
		_gcm.setStyleSheet(sheet(map, "style-sheet"));
		if (sheet(map, "default-named-style-sheet") != null)
			_gcm.setDefaultNamedStyleSheet(sheet(map, "default-named-style-sheet"));
		_gcm.setLastestChangesStyleSheet(sheet(map, "latest-changes-style-sheet"));

		String[] kinds = { "concept", "linking-phrase" };
		for (int k = 0; k < kinds.length; k++) {
			for (Enumeration e = children(child(map, kinds[k] + "-list"), kinds[k]); e.hasMoreElements();) {
				Element el = (Element) e.nextElement();
				String id = el.getAttribute("id");
				if (k == 0)
					addConcept(id, attr(el, "created"), el.getAttribute("label"), attr(el, "cmap-id"),
							attr(el, "background-color"), attr(el, "font-color"));
				else
					addLinkingPhrase(id, attr(el, "created"), el.getAttribute("label"), attr(el, "cmap-id"),
							attr(el, "background-color"), attr(el, "font-color"));
				Node n = (Node) _nodeTable.get(id);
				if (n != null)
					readProperties(el, n);
			}
		}
		// Nesting is read once all nodes exist.
		for (int k = 0; k < kinds.length; k++) {
			for (Enumeration e = children(child(map, kinds[k] + "-list"), kinds[k]); e.hasMoreElements();) {
				Element el = (Element) e.nextElement();
				Node n = (Node) _nodeTable.get(el.getAttribute("id"));
				Node parent = (Node) _nodeTable.get(el.getAttribute("parent-id"));
				if (n != null && parent != null) {
					try {
						parent.addNodeToBigNode(n);
					}
					catch (nlk.exception.DuplicateElementXcp x) {
					}
				}
			}
		}
		for (Enumeration e = children(child(map, "connection-list"), "connection"); e.hasMoreElements();) {
			Element el = (Element) e.nextElement();
			String id = el.getAttribute("id");
			addConnection(id, attr(el, "created"), el.getAttribute("from-id"), el.getAttribute("to-id"),
					attr(el, "isBidirectional"));
			Connection c = (Connection) _connectionTable.get(id);
			if (c != null)
				readProperties(el, c);
		}
		for (int k = 0; k < kinds.length; k++) {
			for (Enumeration e = children(child(map, kinds[k] + "-appearance-list"), kinds[k] + "-appearance"); e.hasMoreElements();) {
				Element el = (Element) e.nextElement();
				String[] a = new String[APPEARANCE_ATTRIBUTES.length];
				for (int i = 0; i < a.length; i++)
					a[i] = attr(el, APPEARANCE_ATTRIBUTES[i]);
				if (k == 0)
					addConceptAppearance(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11],
							a[12], a[13], a[14], a[15], a[16], a[17], a[18], a[19], a[20], a[21]);
				else
					addLinkingPhraseAppearance(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10],
							a[11], a[12], a[13], a[14], a[15], a[16], a[17], a[18], a[19], a[20], a[21]);
				readNodeAppearance(el);
			}
		}
		addMissingNodeAppearances();
		readConnectionAppearances(child(map, "connection-appearance-list"));
		readResources(map);
		readStyleSheetGroups(child(map, "style-sheet-group-list"));
	}

	/**
	 * A concept element: makes the concept and adds it to the map.
	 */
	public void addConcept(String nodeId, String timestamp, String nodeLabel, String cmapId, String bgColor,
			String textColor) {
		Concept c = new Concept(new ObjectId(nodeId));
		c.setLabel(nodeLabel);
		try {
			_cmap.addConceptRef(c);
		}
		catch (nlk.exception.DuplicateElementXcp x) {
		}
		_nodeTable.put(nodeId, c);
	}

	/**
	 * A linking-phrase element: makes the linking phrase and adds it to the map.
	 */
	public void addLinkingPhrase(String nodeId, String timestamp, String nodeLabel, String cmapId, String bgColor,
			String textColor) {
		LinkingPhrase lp = new LinkingPhrase(new ObjectId(nodeId));
		lp.setLabel(nodeLabel);
		try {
			_cmap.addLinkingPhraseRef(lp);
		}
		catch (nlk.exception.DuplicateElementXcp x) {
		}
		_nodeTable.put(nodeId, lp);
	}

	/**
	 * A connection element: connects the two nodes (both ways when direction is "true").
	 */
	public void addConnection(String connectionId, String timestamp, String fromId, String toId, String direction) {
		Node from = (Node) _nodeTable.get(fromId);
		Node to = (Node) _nodeTable.get(toId);
		if (from == null || to == null)
			return;
		try {
			Connection c = new Connection(from, to, _cmap);
			c.setIdToNewId(new ObjectId(connectionId));
			c.setBidirectional("true".equalsIgnoreCase(direction));
			from.addOutgoingConnectionRef(c);
			to.addIncomingConnectionRef(c);
			_cmap.addConnectionRef(c);
			_connectionTable.put(connectionId, c);
		}
		catch (Exception x) {
		}
	}

	/**
	 * A concept-appearance element: places the concept's graphical form at x, y (its centre).
	 */
	public void addConceptAppearance(String nodeId, String x, String y, String widthRef, String heightRef,
			String width, String height, String lineWidth, String round, String bgAlpha, String bgColor, String bgc1,
			String bgc2, String fgColor, String borderColor, String serif, String boldStyle, String italicsStyle,
			String font, String textSize, String strike, String underline) {
		addNodeAppearance(nodeId, x, y);
	}

	/**
	 * A linking-phrase-appearance element: places the phrase's graphical form at x, y.
	 */
	public void addLinkingPhraseAppearance(String nodeId, String x, String y, String widthRef, String heightRef,
			String width, String height, String lineWidth, String round, String bgAlpha, String bgColor, String bgc1,
			String bgc2, String fgColor, String borderColor, String serif, String boldStyle, String italicsStyle,
			String font, String textSize, String strike, String underline) {
		addNodeAppearance(nodeId, x, y);
	}

	private void addNodeAppearance(String nodeId, String x, String y) {
		Node n = (Node) _nodeTable.get(nodeId);
		if (n == null || _gNodeTable.get(nodeId) != null)
			return;
		GraphicalNode gn = (n instanceof LinkingPhrase) ? (GraphicalNode) new GraphicalLinkingPhrase((LinkingPhrase) n)
				: new GraphicalConcept((Concept) n);
		try {
			gn.setIdToNewId(new ObjectId("ge:" + nodeId));
			gn.setX(x == null ? 0 : (int) Double.parseDouble(x));
			gn.setY(y == null ? 0 : (int) Double.parseDouble(y));
			n.addGraphicalRepRef(_gcm, gn);
		}
		catch (Exception xcp) {
		}
		_gNodeTable.put(nodeId, gn);
	}

	/**
	 * The rest of a node appearance (own id, size, expanded state, style sheet, properties),
	 * for a node this importer placed.
	 */
	private void readNodeAppearance(Element el) {
		GraphicalNode gn = (GraphicalNode) _gNodeTable.get(el.getAttribute("id"));
		if (gn == null)
			return;
		if (el.hasAttribute("graphical-id"))
			gn.setIdToNewId(new ObjectId(el.getAttribute("graphical-id")));
		try {
			if ("true".equals(el.getAttribute("fixed-size"))) {
				gn.setWidth(Integer.parseInt(el.getAttribute("width")));
				gn.setHeight(Integer.parseInt(el.getAttribute("height")));
			}
		}
		catch (nlk.exception.InvalidParameterXcp x) {
		}
		if (el.hasAttribute("expanded"))
			gn.setExpandedStatus(Boolean.valueOf(el.getAttribute("expanded")).booleanValue());
		gn.setStyleSheet(sheet(el, "style-sheet"));
		readProperties(el, gn);
	}

	/**
	 * Gives a graphical form, on a grid, to each node read without an appearance.
	 */
	private void addMissingNodeAppearances() {
		int i = 0;
		Vector nodes = new Vector();
		for (Enumeration e = _cmap.getConceptRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		for (Enumeration e = _cmap.getLinkingPhraseRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
			Node n = (Node) e.nextElement();
			String id = n.getId().toString();
			if (_gNodeTable.get(id) != null)
				continue;
			addNodeAppearance(id, String.valueOf(80 + (i % 5) * 160), String.valueOf(40 + (i / 5) * 90));
			i++;
		}
	}

	/**
	 * Gives each connection its graphical form between the graphical forms of its nodes, with
	 * what its connection-appearance element says.
	 */
	private void readConnectionAppearances(Element list) {
		Hashtable appearances = new Hashtable();
		for (Enumeration e = children(list, "connection-appearance"); e.hasMoreElements();) {
			Element el = (Element) e.nextElement();
			appearances.put(el.getAttribute("id"), el);
		}
		for (Enumeration e = _cmap.getConnectionRefs(); e.hasMoreElements();) {
			Connection c = (Connection) e.nextElement();
			GraphicalNode f = (GraphicalNode) _gNodeTable.get(c.getFirstNodeRef().getId().toString());
			GraphicalNode s = (GraphicalNode) _gNodeTable.get(c.getSecondNodeRef().getId().toString());
			if (f == null || s == null)
				continue;
			GraphicalConnection gc = new GraphicalConnection(c);
			gc.setIdToNewId(new ObjectId("ge:" + c.getId()));
			gc.setFirstGraphicalNodeRef(f);
			gc.setSecondGraphicalNodeRef(s);
			Element el = (Element) appearances.get(c.getId().toString());
			if (el != null) {
				if (el.hasAttribute("graphical-id"))
					gc.setIdToNewId(new ObjectId(el.getAttribute("graphical-id")));
				if (el.hasAttribute("from-pos"))
					gc.setFirstNodeConnectionPointPos(Integer.parseInt(el.getAttribute("from-pos")));
				if (el.hasAttribute("to-pos"))
					gc.setSecondNodeConnectionPointPos(Integer.parseInt(el.getAttribute("to-pos")));
				for (Enumeration p = children(el, "control-point"); p.hasMoreElements();) {
					Element pt = (Element) p.nextElement();
					try {
						gc.addControlPointRef(new ExtPoint((int) Double.parseDouble(pt.getAttribute("x")),
								(int) Double.parseDouble(pt.getAttribute("y"))));
					}
					catch (nlk.exception.DuplicateElementXcp x) {
					}
				}
				StyleSheet ss = sheet(el, "style-sheet");
				if (ss == null && (el.hasAttribute("style") || el.hasAttribute("thickness") || el.hasAttribute("arrowhead")))
					ss = new StyleSheet();
				if (el.hasAttribute("style"))
					ss.put("nlk.base.graphicalconnection.line.style",
							new Integer("dashed".equals(el.getAttribute("style")) ? 3 : 1));
				if (el.hasAttribute("thickness"))
					ss.put("nlk.base.graphicalconnection.line.thickness", new Integer(el.getAttribute("thickness")));
				if (el.hasAttribute("arrowhead"))
					ss.put("nlk.base.graphicalconnection.direction",
							new Integer(!"yes".equals(el.getAttribute("arrowhead")) ? 4 : c.isBidirectional() ? 3 : 5));
				gc.setStyleSheet(ss);
				readProperties(el, gc);
			}
			try {
				c.addGraphicalRepRef(_gcm, gc);
			}
			catch (nlk.exception.DuplicateElementXcp x) {
			}
		}
	}

	/**
	 * Reads the resource groups and links of the nodes, with their appearances.
	 */
	private void readResources(Element map) {
		Hashtable groups = new Hashtable();
		Hashtable gGroups = new Hashtable();
		for (Enumeration e = children(child(map, "resource-group-list"), "resource-group"); e.hasMoreElements();) {
			Element el = (Element) e.nextElement();
			Node n = (Node) _nodeTable.get(el.getAttribute("node-id"));
			if (n == null)
				continue;
			ResourceGroup rg = new ResourceGroup(new ObjectId(el.getAttribute("id")));
			readProperties(el, rg);
			try {
				n.addResourceGroupRef(rg);
			}
			catch (nlk.exception.DuplicateElementXcp x) {
			}
			groups.put(el.getAttribute("id"), rg);
		}
		Hashtable links = new Hashtable();
		for (Enumeration e = children(child(map, "resource-link-list"), "resource-link"); e.hasMoreElements();) {
			Element el = (Element) e.nextElement();
			ResourceGroup rg = (ResourceGroup) groups.get(el.getAttribute("group-id"));
			if (rg == null)
				continue;
			ResourceLink rl = new ResourceLink(new ObjectId(el.getAttribute("id")));
			rl.setResourceName(attr(el, "name"));
			rl.setResourceDescription(attr(el, "description"));
			rl.setCachedResourceName(attr(el, "cached-name"));
			rl.setURLString(attr(el, "url"));
			try {
				if (el.hasAttribute("cached-mime-type"))
					rl.setCachedResourceMIMEType(new MIMEType(el.getAttribute("cached-mime-type")));
			}
			catch (nlk.exception.InvalidParameterXcp x) {
			}
			if (el.hasAttribute("resource-id")) // a link without server-id is to this machine's store
				rl.setResourceReferenceRef(new ResourceReference(el.hasAttribute("server-id") ? id(attr(el, "server-id"))
						: nlk.resio.PrivServer.getPrivServer().getServerId(), id(attr(el, "project-id")),
						id(el.getAttribute("resource-id"))));
			readProperties(el, rl);
			try {
				rg.addResourceLinkRef(rl);
			}
			catch (nlk.exception.DuplicateElementXcp x) {
			}
			links.put(el.getAttribute("id"), rl);
		}
		for (Enumeration e = children(child(map, "resource-group-appearance-list"), "resource-group-appearance"); e.hasMoreElements();) {
			Element el = (Element) e.nextElement();
			ResourceGroup rg = (ResourceGroup) groups.get(el.getAttribute("id"));
			if (rg == null)
				continue;
			GraphicalResourceGroup grg = new GraphicalResourceGroup(new ObjectId(el.hasAttribute("graphical-id")
					? el.getAttribute("graphical-id") : "ge:" + el.getAttribute("id")));
			grg.setResourceGroupRef(rg);
			grg.setGraphicalNodeRef((GraphicalNode) _gNodeTable.get(rg.getNodeRef().getId().toString()));
			readPositional(el, grg);
			grg.setIconName(attr(el, "icon"));
			grg.setMIMETypeRef(mimeType(el));
			try {
				rg.addGraphicalRepRef(_gcm, grg);
			}
			catch (nlk.exception.DuplicateElementXcp x) {
			}
			gGroups.put(el.getAttribute("id"), grg);
		}
		for (Enumeration e = children(child(map, "resource-link-appearance-list"), "resource-link-appearance"); e.hasMoreElements();) {
			Element el = (Element) e.nextElement();
			ResourceLink rl = (ResourceLink) links.get(el.getAttribute("id"));
			if (rl == null)
				continue;
			GraphicalResourceLink grl = new GraphicalResourceLink(new ObjectId(el.hasAttribute("graphical-id")
					? el.getAttribute("graphical-id") : "ge:" + el.getAttribute("id")));
			grl.setResourceLinkRef(rl);
			grl.setGraphicalResourceGroupRef((GraphicalResourceGroup) gGroups.get(rl.getResourceGroupRef().getId().toString()));
			readPositional(el, grl);
			grl.setIconName(attr(el, "icon"));
			grl.setMIMETypeRef(mimeType(el));
			try {
				rl.addGraphicalRepRef(_gcm, grl);
			}
			catch (nlk.exception.DuplicateElementXcp x) {
			}
		}
	}

	private void readPositional(Element el, PositionalEntity pe) {
		try {
			pe.setX((int) Double.parseDouble(el.getAttribute("x")));
			pe.setY((int) Double.parseDouble(el.getAttribute("y")));
		}
		catch (Exception x) {
		}
		pe.setStyleSheet(sheet(el, "style-sheet"));
		readProperties(el, pe);
	}

	private static MIMEType mimeType(Element el) {
		try {
			return el.hasAttribute("mime-type") ? new MIMEType(el.getAttribute("mime-type")) : null;
		}
		catch (nlk.exception.InvalidParameterXcp x) {
			return null;
		}
	}

	private ResourceInfo readResourceInfo(Element el) {
		MIMEType cmapType = new MIMEType("x-cmap", "x-storable");
		if (el == null)
			return new ResourceInfo(_cmap, "", "", "", "", cmapType);
		ResourceInfo ri = new ResourceInfo(_cmap, attr(el, "name"), attr(el, "description"), attr(el, "owner"),
				attr(el, "creator"), cmapType);
		if (el.hasAttribute("id"))
			ri.setNewResourceId(new ObjectId(el.getAttribute("id")));
		try {
			if (el.hasAttribute("mime-type"))
				ri.setResourceMIMETypeRef(new MIMEType(el.getAttribute("mime-type")));
		}
		catch (nlk.exception.InvalidParameterXcp x) {
		}
		ri.setResourceOtherTypeInfo(attr(el, "other-type"));
		if (el.hasAttribute("time-added"))
			ri.setTimeResourceAddedRef(new ExtDate(Long.parseLong(el.getAttribute("time-added"))));
		if (el.hasAttribute("time-modified"))
			ri.setTimeResourceModifiedRef(new ExtDate(Long.parseLong(el.getAttribute("time-modified"))));
		if (el.hasAttribute("server-id"))
			ri.cacheServerId(new ObjectId(el.getAttribute("server-id")));
		if (el.hasAttribute("project-id"))
			ri.cacheProjectId(new ObjectId(el.getAttribute("project-id")));
		if (el.hasAttribute("creator-info-0"))
			ri.setResourceCreatorInfo(attr(el, "creator-info-0"), attr(el, "creator-info-1"), attr(el, "creator-info-2"));
		if (el.hasAttribute("owner-info-0"))
			ri.setResourceOwnerInfo(attr(el, "owner-info-0"), attr(el, "owner-info-1"), attr(el, "owner-info-2"));
		if (el.hasAttribute("author-info-0"))
			ri.setResourceAuthorInfo(attr(el, "author-info-0"), attr(el, "author-info-1"), attr(el, "author-info-2"));
		readProperties(el, ri);
		return ri;
	}

	private void readStyleSheets(Element list) {
		Hashtable parents = new Hashtable();
		for (Enumeration e = children(list, "style-sheet"); e.hasMoreElements();) {
			Element el = (Element) e.nextElement();
			StyleSheet ss = new StyleSheet();
			ss.setName(attr(el, "name"));
			ss.setType(attr(el, "type"));
			for (Enumeration s = children(el, "style"); s.hasMoreElements();) {
				Element st = (Element) s.nextElement();
				ss.put(st.getAttribute("key"), readValue(st));
			}
			_sheetTable.put(el.getAttribute("index"), ss);
			if (el.hasAttribute("parent"))
				parents.put(ss, el.getAttribute("parent"));
		}
		for (Enumeration e = parents.keys(); e.hasMoreElements();) {
			StyleSheet ss = (StyleSheet) e.nextElement();
			ss.setParent((StyleSheet) _sheetTable.get(parents.get(ss)));
		}
	}

	private void readStyleSheetGroups(Element list) {
		for (Enumeration e = children(list, "style-sheet-group"); e.hasMoreElements();) {
			Element el = (Element) e.nextElement();
			StyleSheetGroup g = new StyleSheetGroup();
			g.setName(attr(el, "name"));
			for (Enumeration m = children(el, "member"); m.hasMoreElements();) {
				StyleSheet ss = sheet((Element) m.nextElement(), "index");
				try {
					if (ss != null)
						g.addStyleSheet(ss.getType(), ss);
				}
				catch (nlk.exception.DuplicateElementXcp x) {
				}
			}
			try {
				_gcm.addStyleSheetGroup(g);
			}
			catch (nlk.exception.DuplicateElementXcp x) {
			}
		}
	}

	/**
	 * The style sheet whose index is the value of the attribute name of el, or null.
	 */
	private StyleSheet sheet(Element el, String name) {
		return el.hasAttribute(name) ? (StyleSheet) _sheetTable.get(el.getAttribute(name)) : null;
	}

	/**
	 * Puts the values of the "property" children of el into b.
	 */
	private static void readProperties(Element el, Base b) {
		for (Enumeration e = children(el, "property"); e.hasMoreElements();) {
			Element p = (Element) e.nextElement();
			Object v = readValue(p);
			if (v != null)
				b.put(p.getAttribute("key"), v);
		}
	}

	/**
	 * The value an element written by CXLExporter.writeValue stands for.
	 */
	static Object readValue(Element el) {
		String type = el.getAttribute("type");
		String v = el.getAttribute("value");
		try {
			if (type.equals("string"))
				return v;
			if (type.equals("integer"))
				return new Integer(v);
			if (type.equals("long"))
				return new Long(v);
			if (type.equals("double"))
				return new Double(v);
			if (type.equals("float"))
				return new Float(v);
			if (type.equals("boolean"))
				return Boolean.valueOf(v);
			if (type.equals("objectid"))
				return new ObjectId(v);
			if (type.equals("mimetype"))
				return new MIMEType(v);
			if (type.equals("color"))
				return new ExtColor(v);
			if (type.equals("insets")) {
				String[] s = v.split(",");
				return new ExtInsets(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]),
						Integer.parseInt(s[3]));
			}
			if (type.equals("point")) {
				String[] s = v.split(",");
				return new ExtPoint(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
			}
			if (type.equals("date"))
				return new ExtDate(Long.parseLong(v));
			if (type.equals("resref")) {
				String[] s = v.split(" ");
				return new ResourceReference(id(s[0]), id(s[1]), id(s[2]));
			}
			if (type.equals("vector") || type.equals("extvector")) {
				Vector vec = type.equals("vector") ? new Vector() : new ExtVector();
				for (Enumeration e = children(el, "item"); e.hasMoreElements();)
					vec.addElement(readValue((Element) e.nextElement()));
				return vec;
			}
			if (type.equals("hashtable") || type.equals("exthashtable")) {
				Hashtable h = type.equals("hashtable") ? new Hashtable() : new ExtHashtable();
				for (Enumeration e = children(el, "entry"); e.hasMoreElements();) {
					Element en = (Element) e.nextElement();
					Object o = readValue(en);
					if (o != null)
						h.put(en.getAttribute("key"), o);
				}
				return h;
			}
			if (type.equals("serialized"))
				return new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(v))).readObject();
		}
		catch (Exception x) {
		}
		return null;
	}

	private static ObjectId id(String s) {
		return s.equals("null") ? null : new ObjectId(s);
	}

	private static String attr(Element el, String name) {
		return el.hasAttribute(name) ? el.getAttribute(name) : null;
	}

	private static Element child(Element el, String name) {
		Enumeration e = children(el, name);
		return e.hasMoreElements() ? (Element) e.nextElement() : null;
	}

	/**
	 * The child elements of el named name (none when el is null).
	 */
	private static Enumeration children(Element el, String name) {
		Vector v = new Vector();
		if (el != null) {
			NodeList nl = el.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++)
				if (nl.item(i) instanceof Element && name.equals(((Element) nl.item(i)).getTagName()))
					v.addElement(nl.item(i));
		}
		return v.elements();
	}

	/** The attributes passed, in order, to add*Appearance. */
	private static final String[] APPEARANCE_ATTRIBUTES = { "id", "x", "y", "width-ref", "height-ref", "width",
			"height", "border-thickness", "round", "background-alpha", "background-color", "background-color-1",
			"background-color-2", "font-color", "border-color", "serif", "bold", "italic", "font-name",
			"font-size", "strike", "underline" };

	protected InputStream _in;
	protected ConceptMap _cmap;
	protected GraphicalConceptMap _gcm;
	protected Hashtable _nodeTable = new Hashtable();
	protected Hashtable _gNodeTable = new Hashtable();
	protected Hashtable _connectionTable = new Hashtable();
	protected Hashtable _sheetTable = new Hashtable();
}
