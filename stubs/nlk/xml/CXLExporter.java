// Stand-in for the host program's nlk.xml.CXLExporter: plain, only the members the modules call.
package nlk.xml;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import nlk.base.Base;
import nlk.base.ConceptMap;
import nlk.base.Entity;
import nlk.base.Connection;
import nlk.base.ExtColor;
import nlk.base.ExtHashtable;
import nlk.base.ExtPoint;
import nlk.base.ExtVector;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.exception.ItemNotFoundXcp;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a concept map as CXL, the XML form CXLImporter reads back:
 * <pre>
 * &lt;cmap&gt;
 *   &lt;resource-info id name description creator owner mime-type ...&gt; properties &lt;/resource-info&gt;
 *   &lt;map id graphical-id width height style-sheet ...&gt;
 *     &lt;property-list&gt;, &lt;graphical-property-list&gt;
 *     &lt;concept-list&gt;&lt;concept id label parent-id&gt; properties &lt;/concept&gt;...
 *     &lt;linking-phrase-list&gt;..., &lt;connection-list&gt;&lt;connection id from-id to-id isBidirectional/&gt;...
 *     &lt;resource-group-list&gt;&lt;resource-group id node-id/&gt;..., &lt;resource-link-list&gt;&lt;resource-link id group-id name ... /&gt;...
 *     &lt;concept-appearance-list&gt;&lt;concept-appearance id graphical-id x y width height .../&gt;...
 *     &lt;linking-phrase-appearance-list&gt;..., &lt;connection-appearance-list&gt;...
 *     &lt;resource-group-appearance-list&gt;..., &lt;resource-link-appearance-list&gt;...
 *     &lt;style-sheet-list&gt;&lt;style-sheet index name type parent&gt;&lt;style key type value/&gt;...
 *     &lt;style-sheet-group-list&gt;&lt;style-sheet-group name&gt;&lt;member index/&gt;...
 *   &lt;/map&gt;
 * &lt;/cmap&gt;
 * </pre>
 * x and y are the centre of a box. A property or style value is written with its type (string,
 * integer, boolean, objectid, vector, hashtable, color, ...; any other Serializable value as
 * "serialized", base 64) so that it reads back as the same value.
 */
public class CXLExporter {

	/**
	 * The map (with its resource info, graphical map and style sheets) as a CXL document.
	 */
	public static String getEncodedMap(ConceptMap cmap) {
		try {
			StringWriter out = new StringWriter();
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			TransformerHandler th = tf.newTransformerHandler();
			th.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
			th.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			th.setResult(new StreamResult(out));
			writeMap(th, cmap);
			return out.toString();
		}
		catch (Exception x) {
			throw new RuntimeException("Could not encode the map as CXL", x);
		}
	}

	private static void writeMap(ContentHandler ch, ConceptMap cmap) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		GraphicalConceptMap gcm = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
		Hashtable refs = new Hashtable();
		refs.put("GCons", new Vector());
		refs.put("StyleSheets", new Vector());
		Vector gConcepts = new Vector();
		Vector gLinkingPhrases = new Vector();

		ch.startDocument();
		start(ch, "cmap", atts);
		ResourceInfo ri = cmap.getResourceInfoRef();
		if (ri != null)
			writeResourceInfo(ch, atts, ri);

		atts.clear();
		add(atts, "id", cmap.getId());
		add(atts, "header", cmap.getHeaderText());
		add(atts, "footer", cmap.getFooterText());
		if (gcm != null) {
			add(atts, "graphical-id", gcm.getId());
			add(atts, "width", String.valueOf(gcm.getCanvasWidth()));
			add(atts, "height", String.valueOf(gcm.getCanvasHeight()));
			add(atts, "style-sheet", sheetIndex(gcm.getStyleSheet(), refs));
			add(atts, "default-named-style-sheet", sheetIndex(gcm.getDefaultNamedStyleSheet(), refs));
			add(atts, "latest-changes-style-sheet", sheetIndex(gcm.getLastestChangesStyleSheet(), refs));
		}
		start(ch, "map", atts);
		writePropertyList(ch, atts, "property-list", cmap);
		if (gcm != null)
			writePropertyList(ch, atts, "graphical-property-list", gcm);

		writeNodeList(ch, atts, "concept", gcm, cmap.getConceptRefs(), refs, gConcepts);
		writeNodeList(ch, atts, "linking-phrase", gcm, cmap.getLinkingPhraseRefs(), refs, gLinkingPhrases);
		writeConnectionList(ch, atts, gcm, cmap.getConnectionRefs(), refs);
		writeResourceLists(ch, atts, cmap, gcm, refs);
		if (gcm != null) {
			writeGraphicalNodeList(ch, atts, "concept", gConcepts.elements(), refs);
			writeGraphicalNodeList(ch, atts, "linking-phrase", gLinkingPhrases.elements(), refs);
			writeGraphicalConnectionList(ch, atts, ((Vector) refs.get("GCons")).elements(), refs);
			writeGraphicalResourceLists(ch, atts, refs);
			for (Enumeration e = gcm.getAllStyleSheetGroups(); e.hasMoreElements();)
				for (Enumeration s = ((StyleSheetGroup) e.nextElement()).getAllStyleSheets(); s.hasMoreElements();)
					sheetIndex((StyleSheet) s.nextElement(), refs);
			writeStyleSheetList(ch, atts, refs);
			writeStyleSheetGroupList(ch, atts, gcm, refs);
		}
		end(ch, "map");
		end(ch, "cmap");
		ch.endDocument();
	}

	private static void writeResourceInfo(ContentHandler ch, AttributesImpl atts, ResourceInfo ri) throws SAXException {
		atts.clear();
		add(atts, "id", ri.getResourceId());
		add(atts, "name", ri.getResourceName());
		add(atts, "description", ri.getResourceDescription());
		add(atts, "creator", ri.getResourceCreator());
		add(atts, "owner", ri.getResourceOwner());
		add(atts, "mime-type", ri.getResourceMIMETypeRef());
		add(atts, "other-type", ri.getResourceOtherTypeInfo());
		if (ri.getTimeResourceAddedRef() != null)
			add(atts, "time-added", String.valueOf(ri.getTimeResourceAddedRef().getTime()));
		if (ri.getTimeResourceModifiedRef() != null)
			add(atts, "time-modified", String.valueOf(ri.getTimeResourceModifiedRef().getTime()));
		add(atts, "server-id", ri.getCachedServerId());
		add(atts, "project-id", ri.getCachedProjectId());
		String[][] infos = { ri.getResourceCreatorInfo(), ri.getResourceOwnerInfo(), ri.getResourceAuthorInfo() };
		String[] names = { "creator-info", "owner-info", "author-info" };
		for (int i = 0; i < infos.length; i++)
			if (infos[i] != null)
				for (int j = 0; j < 3; j++)
					add(atts, names[i] + "-" + j, infos[i][j]);
		start(ch, "resource-info", atts);
		writeProperties(ch, atts, ri);
		end(ch, "resource-info");
	}

	/**
	 * Writes the list element type + "-list" with one element per node of nodes (id, label,
	 * parent-id of a nested node, properties), and adds each node's representation in gcm to
	 * gNodes.
	 */
	public static void writeNodeList(ContentHandler ch, AttributesImpl atts, String type, GraphicalConceptMap gcm,
			Enumeration nodes, Hashtable refs, Vector gNodes) throws SAXException {
		atts.clear();
		start(ch, type + "-list", atts);
		while (nodes.hasMoreElements()) {
			Node n = (Node) nodes.nextElement();
			atts.clear();
			add(atts, "id", n.getId());
			add(atts, "label", n.getLabel());
			if (n.getParentBigNodeRef() != null)
				add(atts, "parent-id", n.getParentBigNodeRef().getId());
			start(ch, type, atts);
			writeProperties(ch, atts, n);
			end(ch, type);
			if (gcm != null) {
				try {
					gNodes.addElement(n.getGraphicalRepRef(gcm.getId()));
				}
				catch (ItemNotFoundXcp x) {
				}
			}
		}
		end(ch, type + "-list");
	}

	/**
	 * Writes the connection-list element, and adds each connection's representation in gcm to
	 * the Vector refs.get("GCons").
	 */
	public static void writeConnectionList(ContentHandler ch, AttributesImpl atts, GraphicalConceptMap gcm,
			Enumeration connections, Hashtable refs) throws SAXException {
		Vector gCons = (Vector) refs.get("GCons");
		atts.clear();
		start(ch, "connection-list", atts);
		while (connections.hasMoreElements()) {
			Connection c = (Connection) connections.nextElement();
			atts.clear();
			add(atts, "id", c.getId());
			add(atts, "from-id", c.getFirstNodeRef().getId());
			add(atts, "to-id", c.getSecondNodeRef().getId());
			if (c.isBidirectional())
				add(atts, "isBidirectional", "true");
			start(ch, "connection", atts);
			writeProperties(ch, atts, c);
			end(ch, "connection");
			if (gcm != null && gCons != null) {
				try {
					gCons.addElement(c.getGraphicalRepRef(gcm.getId()));
				}
				catch (ItemNotFoundXcp x) {
				}
			}
		}
		end(ch, "connection-list");
	}

	/**
	 * Writes the list element type + "-appearance-list": for each graphical node its node's id,
	 * its own id, centre x and y, width and height, whether that size is fixed, whether it is
	 * expanded, its style sheet (an index into refs.get("StyleSheets")) and its properties.
	 */
	public static void writeGraphicalNodeList(ContentHandler ch, AttributesImpl atts, String type,
			Enumeration gNodes, Hashtable refs) throws SAXException {
		atts.clear();
		start(ch, type + "-appearance-list", atts);
		while (gNodes.hasMoreElements()) {
			GraphicalNode gn = (GraphicalNode) gNodes.nextElement();
			java.awt.Rectangle r = gn.getBounds(new nlk.base.DrawingContext());
			atts.clear();
			add(atts, "id", gn.getNodeRef().getId());
			add(atts, "graphical-id", gn.getId());
			add(atts, "x", String.valueOf(gn.getX()));
			add(atts, "y", String.valueOf(gn.getY()));
			add(atts, "width", String.valueOf(gn.getFixedWidth() > 0 ? gn.getFixedWidth() : r.width));
			add(atts, "height", String.valueOf(gn.getFixedHeight() > 0 ? gn.getFixedHeight() : r.height));
			add(atts, "fixed-size", String.valueOf(gn.getFixedWidth() > 0 || gn.getFixedHeight() > 0));
			add(atts, "expanded", String.valueOf(gn.getExpandedStatus()));
			add(atts, "style-sheet", sheetIndex(gn.getStyleSheet(), refs));
			start(ch, type + "-appearance", atts);
			writeProperties(ch, atts, gn);
			end(ch, type + "-appearance");
		}
		end(ch, type + "-appearance-list");
	}

	private static void writeGraphicalConnectionList(ContentHandler ch, AttributesImpl atts, Enumeration gCons,
			Hashtable refs) throws SAXException {
		atts.clear();
		start(ch, "connection-appearance-list", atts);
		while (gCons.hasMoreElements()) {
			GraphicalConnection gc = (GraphicalConnection) gCons.nextElement();
			atts.clear();
			add(atts, "id", gc.getConnectionRef().getId());
			add(atts, "graphical-id", gc.getId());
			add(atts, "from-pos", String.valueOf(gc.getFirstNodeConnectionPointPos()));
			add(atts, "to-pos", String.valueOf(gc.getSecondNodeConnectionPointPos()));
			add(atts, "style-sheet", sheetIndex(gc.getStyleSheet(), refs));
			start(ch, "connection-appearance", atts);
			for (Enumeration e = gc.getControlPointRefs(); e.hasMoreElements();) {
				ExtPoint p = (ExtPoint) e.nextElement();
				atts.clear();
				add(atts, "x", String.valueOf(p.x));
				add(atts, "y", String.valueOf(p.y));
				start(ch, "control-point", atts);
				end(ch, "control-point");
			}
			writeProperties(ch, atts, gc);
			end(ch, "connection-appearance");
		}
		end(ch, "connection-appearance-list");
	}

	/**
	 * Writes the resource-group-list and resource-link-list of the nodes' kept (not transient)
	 * resource groups and links, and puts their representations in gcm into refs under
	 * "GResGrps" and "GResLinks".
	 */
	private static void writeResourceLists(ContentHandler ch, AttributesImpl atts, ConceptMap cmap,
			GraphicalConceptMap gcm, Hashtable refs) throws SAXException {
		Vector groups = new Vector();
		Vector links = new Vector();
		Vector gGroups = new Vector();
		Vector gLinks = new Vector();
		refs.put("GResGrps", gGroups);
		refs.put("GResLinks", gLinks);
		Vector nodes = new Vector();
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		for (Enumeration e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
			Node n = (Node) e.nextElement();
			Vector tg = (Vector) n.getTrans("transientResourceGroups");
			for (Enumeration g = n.getResourceGroupRefs(); g.hasMoreElements();) {
				ResourceGroup rg = (ResourceGroup) g.nextElement();
				if (tg != null && tg.contains(rg))
					continue;
				groups.addElement(rg);
				Vector tl = (Vector) rg.getTrans("transientResourceLinks");
				for (Enumeration l = rg.getResourceLinkRefs(); l.hasMoreElements();) {
					ResourceLink rl = (ResourceLink) l.nextElement();
					if (tl == null || !tl.contains(rl))
						links.addElement(rl);
				}
			}
		}
		atts.clear();
		start(ch, "resource-group-list", atts);
		for (Enumeration e = groups.elements(); e.hasMoreElements();) {
			ResourceGroup rg = (ResourceGroup) e.nextElement();
			atts.clear();
			add(atts, "id", rg.getId());
			add(atts, "node-id", rg.getNodeRef().getId());
			start(ch, "resource-group", atts);
			writeProperties(ch, atts, rg);
			end(ch, "resource-group");
			addRep(rg, gcm, gGroups);
		}
		end(ch, "resource-group-list");
		atts.clear();
		start(ch, "resource-link-list", atts);
		for (Enumeration e = links.elements(); e.hasMoreElements();) {
			ResourceLink rl = (ResourceLink) e.nextElement();
			atts.clear();
			add(atts, "id", rl.getId());
			add(atts, "group-id", rl.getResourceGroupRef().getId());
			add(atts, "name", rl.getResourceName());
			add(atts, "description", rl.getResourceDescription());
			add(atts, "cached-name", rl.getCachedResourceName());
			add(atts, "cached-mime-type", rl.getCachedResourceMIMEType());
			add(atts, "url", rl.getURLString());
			ResourceReference r = rl.getResourceReferenceRef();
			if (r != null) {
				add(atts, "server-id", r.getServerId());
				add(atts, "project-id", r.getProjectId());
				add(atts, "resource-id", r.getResourceId());
			}
			start(ch, "resource-link", atts);
			writeProperties(ch, atts, rl);
			end(ch, "resource-link");
			addRep(rl, gcm, gLinks);
		}
		end(ch, "resource-link-list");
	}

	private static void addRep(Entity ent, GraphicalConceptMap gcm, Vector v) {
		if (gcm == null)
			return;
		try {
			v.addElement(ent.getGraphicalRepRef(gcm.getId()));
		}
		catch (ItemNotFoundXcp x) {
		}
	}

	private static void writeGraphicalResourceLists(ContentHandler ch, AttributesImpl atts, Hashtable refs)
			throws SAXException {
		atts.clear();
		start(ch, "resource-group-appearance-list", atts);
		for (Enumeration e = ((Vector) refs.get("GResGrps")).elements(); e.hasMoreElements();) {
			GraphicalResourceGroup grg = (GraphicalResourceGroup) e.nextElement();
			atts.clear();
			add(atts, "id", grg.getResourceGroupRef().getId());
			add(atts, "graphical-id", grg.getId());
			if (grg.getGraphicalNodeRef() != null)
				add(atts, "graphical-node-id", grg.getGraphicalNodeRef().getId());
			add(atts, "x", String.valueOf(grg.getX()));
			add(atts, "y", String.valueOf(grg.getY()));
			add(atts, "icon", grg.getIconName());
			add(atts, "mime-type", grg.getMIMETypeRef());
			add(atts, "style-sheet", sheetIndex(grg.getStyleSheet(), refs));
			start(ch, "resource-group-appearance", atts);
			writeProperties(ch, atts, grg);
			end(ch, "resource-group-appearance");
		}
		end(ch, "resource-group-appearance-list");
		atts.clear();
		start(ch, "resource-link-appearance-list", atts);
		for (Enumeration e = ((Vector) refs.get("GResLinks")).elements(); e.hasMoreElements();) {
			GraphicalResourceLink grl = (GraphicalResourceLink) e.nextElement();
			atts.clear();
			add(atts, "id", grl.getResourceLinkRef().getId());
			add(atts, "graphical-id", grl.getId());
			if (grl.getGraphicalResourceGroupRef() != null)
				add(atts, "graphical-group-id", grl.getGraphicalResourceGroupRef().getId());
			add(atts, "x", String.valueOf(grl.getX()));
			add(atts, "y", String.valueOf(grl.getY()));
			add(atts, "icon", grl.getIconName());
			add(atts, "mime-type", grl.getMIMETypeRef());
			add(atts, "style-sheet", sheetIndex(grl.getStyleSheet(), refs));
			start(ch, "resource-link-appearance", atts);
			writeProperties(ch, atts, grl);
			end(ch, "resource-link-appearance");
		}
		end(ch, "resource-link-appearance-list");
	}

	private static void writeStyleSheetList(ContentHandler ch, AttributesImpl atts, Hashtable refs) throws SAXException {
		Vector sheets = (Vector) refs.get("StyleSheets");
		atts.clear();
		start(ch, "style-sheet-list", atts);
		// The list may grow while it is written: a parent is registered when its child is.
		for (int i = 0; i < sheets.size(); i++) {
			StyleSheet ss = (StyleSheet) sheets.elementAt(i);
			String parent = sheetIndex(ss.getParent(), refs);
			atts.clear();
			add(atts, "index", String.valueOf(i));
			add(atts, "name", ss.getName());
			add(atts, "type", ss.getType());
			add(atts, "parent", parent);
			start(ch, "style-sheet", atts);
			for (Enumeration e = sorted(ss.getKeys()); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				writeValue(ch, atts, "style", key, ss.get(key));
			}
			end(ch, "style-sheet");
		}
		end(ch, "style-sheet-list");
	}

	private static void writeStyleSheetGroupList(ContentHandler ch, AttributesImpl atts, GraphicalConceptMap gcm,
			Hashtable refs) throws SAXException {
		atts.clear();
		start(ch, "style-sheet-group-list", atts);
		for (Enumeration e = gcm.getAllStyleSheetGroups(); e.hasMoreElements();) {
			StyleSheetGroup g = (StyleSheetGroup) e.nextElement();
			atts.clear();
			add(atts, "name", g.getName());
			start(ch, "style-sheet-group", atts);
			for (Enumeration s = g.getAllStyleSheets(); s.hasMoreElements();) {
				atts.clear();
				add(atts, "index", sheetIndex((StyleSheet) s.nextElement(), refs));
				start(ch, "member", atts);
				end(ch, "member");
			}
			end(ch, "style-sheet-group");
		}
		end(ch, "style-sheet-group-list");
	}

	/**
	 * The index of ss in refs.get("StyleSheets"), adding it (and its parents) when new; null
	 * for no sheet.
	 */
	private static String sheetIndex(StyleSheet ss, Hashtable refs) {
		if (ss == null)
			return null;
		Vector sheets = (Vector) refs.get("StyleSheets");
		if (sheets == null)
			return null;
		int i = sheets.indexOf(ss);
		if (i < 0) {
			sheets.addElement(ss);
			i = sheets.size() - 1;
			sheetIndex(ss.getParent(), refs);
		}
		return String.valueOf(i);
	}

	private static void writePropertyList(ContentHandler ch, AttributesImpl atts, String name, Base b)
			throws SAXException {
		atts.clear();
		start(ch, name, atts);
		writeProperties(ch, atts, b);
		end(ch, name);
	}

	private static void writeProperties(ContentHandler ch, AttributesImpl atts, Base b) throws SAXException {
		for (Enumeration e = sorted(b.getKeys()); e.hasMoreElements();) {
			Object key = e.nextElement();
			writeValue(ch, atts, "property", (String) key, b.get(key));
		}
	}

	/**
	 * Writes the element name with the attributes key (when not null), type and value, and for a
	 * vector or hashtable one "item" or "entry" child per element.
	 */
	static void writeValue(ContentHandler ch, AttributesImpl atts, String name, String key, Object v)
			throws SAXException {
		String type;
		String value = null;
		if (v instanceof String) {
			type = "string";
			value = (String) v;
		}
		else if (v instanceof Integer) {
			type = "integer";
			value = v.toString();
		}
		else if (v instanceof Long) {
			type = "long";
			value = v.toString();
		}
		else if (v instanceof Double) {
			type = "double";
			value = v.toString();
		}
		else if (v instanceof Float) {
			type = "float";
			value = v.toString();
		}
		else if (v instanceof Boolean) {
			type = "boolean";
			value = v.toString();
		}
		else if (v instanceof ObjectId) {
			type = "objectid";
			value = v.toString();
		}
		else if (v instanceof MIMEType) {
			type = "mimetype";
			value = v.toString();
		}
		else if (v instanceof ExtColor) {
			type = "color";
			value = ((ExtColor) v).toEncodedString();
		}
		else if (v instanceof Color) {
			type = "color";
			value = new ExtColor((Color) v).toEncodedString();
		}
		else if (v instanceof Insets) {
			Insets i = (Insets) v;
			type = "insets";
			value = i.top + "," + i.left + "," + i.bottom + "," + i.right;
		}
		else if (v instanceof Point) {
			Point p = (Point) v;
			type = "point";
			value = p.x + "," + p.y;
		}
		else if (v instanceof Date) {
			type = "date";
			value = String.valueOf(((Date) v).getTime());
		}
		else if (v instanceof ResourceReference) {
			ResourceReference r = (ResourceReference) v;
			type = "resref";
			value = r.getServerId() + " " + r.getProjectId() + " " + r.getResourceId();
		}
		else if (v instanceof Vector && isPlain(v)) {
			type = (v instanceof ExtVector) ? "extvector" : "vector";
		}
		else if (v instanceof Hashtable && isPlain(v)) {
			type = (v instanceof ExtHashtable) ? "exthashtable" : "hashtable";
		}
		else if (v instanceof Serializable) {
			type = "serialized";
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(v);
				oos.close();
				value = Base64.getEncoder().encodeToString(bos.toByteArray());
			}
			catch (Exception x) {
				return;
			}
		}
		else {
			return;
		}
		atts.clear();
		if (key != null)
			add(atts, "key", key);
		add(atts, "type", type);
		add(atts, "value", value);
		start(ch, name, atts);
		if (v instanceof Vector && value == null) {
			for (Enumeration e = ((Vector) v).elements(); e.hasMoreElements();)
				writeValue(ch, atts, "item", null, e.nextElement());
		}
		else if (v instanceof Hashtable && value == null) {
			Hashtable h = (Hashtable) v;
			for (Enumeration e = sorted(h.keys()); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				writeValue(ch, atts, "entry", k, h.get(k));
			}
		}
		end(ch, name);
	}

	/**
	 * The String keys of keys in alphabetical order (so the same map is always written the
	 * same way).
	 */
	private static Enumeration sorted(Enumeration keys) {
		Vector v = new Vector();
		while (keys.hasMoreElements()) {
			Object k = keys.nextElement();
			if (k instanceof String)
				v.addElement(k);
		}
		java.util.Collections.sort(v);
		return v.elements();
	}

	/**
	 * Whether v is a Vector or Hashtable of its plain kind whose keys (for a table) are strings.
	 */
	private static boolean isPlain(Object v) {
		Class c = v.getClass();
		if (c != Vector.class && c != ExtVector.class && c != Hashtable.class && c != ExtHashtable.class)
			return false;
		if (v instanceof Hashtable)
			for (Enumeration e = ((Hashtable) v).keys(); e.hasMoreElements();)
				if (!(e.nextElement() instanceof String))
					return false;
		return true;
	}

	private static void add(AttributesImpl atts, String name, Object value) {
		if (value != null)
			atts.addAttribute("", name, name, "CDATA", value.toString());
	}

	private static void start(ContentHandler ch, String name, AttributesImpl atts) throws SAXException {
		ch.startElement("", name, name, atts);
	}

	private static void end(ContentHandler ch, String name) throws SAXException {
		ch.endElement("", name, name);
	}
}
