/*
 * Converts an in-memory graph of vertices and edges into a concept map model with its graphical
 * view, and can write that model to a file. The static factory sorts the vertices by a key built
 * in SortableVertex and rebuilds the graph in that order. It then runs an automatic layout and
 * turns each vertex into a linking phrase or a concept placed from its hvInfo geometry, and each
 * edge into a styled connection. Resource-link vertices get a border style chosen by where their
 * resource lives, plus a resource group holding the link. The static failure counters are reset by
 * every factory call, so the getters report only the latest conversion.
 */
package nlk.mom;

import edu.uwf.ds.graph.AutoLayout;
import edu.uwf.ds.graph.AutolayoutParameters;
import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.autolayout.RestoreInfoEdge;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtColor;
import nlk.base.ExtDate;
import nlk.base.ExtPoint;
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
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.SerializingObjectFreezer;
import nlk.base.StyleSheet;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SortableVector;

public class CMapWrapper {

	public static final MIMEType  V3CMAP_MT	= new MIMEType("x-cmap", "x-storable");
	public static final String    V3CMAP_MT_MAJOR = V3CMAP_MT.getMajorType();
	/**
	 * Suffix appended to the map's resource name when saveToDisk builds the output path.
	 */
	public static final String    V3CMAP_EXT = MIMETypeFileInfoMapper.getFileExtension(V3CMAP_MT);
	public static final MIMEType  V3KMODEL  = new MIMEType("x-nlk-project", "x-nlk-knowledgemodel");
	public static final MIMEType  V3PROJECT = new MIMEType("x-nlk-project", "x-binary");

	// ROOT COLORS
	public static final Color COLOR_GLORIAS_DARK_GRAY = new Color(128, 128, 128);
	public static final Color COLOR_GLORIAS_YELLOW    = new Color(255, 255, 160);

	/**
	 * Border colour for a this-project resource whose vertex has any flag bit above the low seven
	 * set.
	 */
	public static final Color COLOR_UNRESOLVED = new Color(160, 110, 110);

	/**
	 * Every connection built by the factory gets this colour together with CONN_DIR and CONN_STL
	 * as its style values.
	 */
	public static final ExtColor CONN_COLOR = new ExtColor(COLOR_GLORIAS_DARK_GRAY);
	public static final Integer  CONN_DIR = new Integer(5);
	public static final Integer  CONN_STL = new Integer(4);

    public static final String   NODES_FONT_NAME = "Arial";
    public static final Integer  NODES_FONT_SIZE = new Integer(12);
    public static final String   LINKP_FONT_NAME = "Arial";
    public static final Integer  LINKP_FONT_SIZE = new Integer(12);

	// CMAP BACKGROUND & NODE COLORS + DATA

	// cmap background
	public static final ExtColor COLOR_MAP_BKG = new ExtColor(Color.lightGray);

	// root map node
	public static final ExtColor COLOR_ROOT_MAP_NODE = new ExtColor(COLOR_GLORIAS_YELLOW);

	// local resources in same project as root map
    public static final ExtColor  COLOR_LOCAL_THIS_PRJ = new ExtColor(COLOR_GLORIAS_DARK_GRAY);
    public static final Integer   BTYPE_LOCAL_THIS_PRJ = new Integer(2);
    public static final Integer   BSHAP_LOCAL_THIS_PRJ = new Integer(2);
    public static final Integer   BTHCK_LOCAL_THIS_PRJ = new Integer(4);
    public static final ExtColor COLOR_LOCAL_THIS_PRJ_UNRESOLVED = new ExtColor(COLOR_UNRESOLVED);

    // local resources in other projects
    public static final ExtColor  COLOR_LOCAL_OTHER_PRJ = new ExtColor(COLOR_GLORIAS_DARK_GRAY);
    public static final Integer   BTYPE_LOCAL_OTHER_PRJ = new Integer(2);
    public static final Integer   BSHAP_LOCAL_OTHER_PRJ = new Integer(1);
    public static final Integer   BTHCK_LOCAL_OTHER_PRJ = new Integer(1);

    // other resources located in other servers
	public static final ExtColor  COLOR_REMOTE_RESOURCE = new ExtColor(COLOR_GLORIAS_DARK_GRAY);
	public static final Integer   BTYPE_REMOTE_RESOURCE = new Integer(4);
	public static final Integer   BSHAP_REMOTE_RESOURCE = new Integer(1);
	public static final Integer   BTHCK_REMOTE_RESOURCE = new Integer(1);

	/**
	 * Resource names on concept labels are wrapped to this many characters per line.
	 */
	public static final int  MAX_CONCEPT_TXT_LEN = 22;		// max viewable # of chars per line
	public static final int  MAP_MARGIN_TOP      = 20;
	public static final int  MAP_MARGIN_LEFT     = 20;

	public static final String FPS = File.separator;

	/**
	 * Static, so the counts are shared by all callers; the factory zeroes them, then bumps them
	 * once per vertex whose conversion throws an Exception or an Error.
	 */
	private static int _xcpCount = 0;
	private static int _errCount = 0;

	/**
	 * These three fields are set only inside the factory, which is the sole way to get an
	 * instance.
	 */
	private ObjectId            _v3CMapId;
	private ConceptMap          _v3CMap;
	private GraphicalConceptMap _v3GCMap;

	//-----------------------------------------------------------------------

	private CMapWrapper() {
		// instances of this class must be created via the static method below.
	} // constructor

	//-----------------------------------------------------------------------

	///
	/// private inner class for sorting vertices in a graph...
	///
	private static class SortableVertex {

		Vertex _v;
		/**
		 * The key stays null when the vertex holds no hvInfo, or an hvInfo with no inner object.
		 */
		String _s;					// sort key

		public SortableVertex(Vertex v) {

			if (v == null) {
				throw new IllegalArgumentException("Null vertex creating sortableVertex");
			}

			_v = v;
			_s = null;					// sort key

			hvInfo hvInfo = (hvInfo) v.getObject();

			if (hvInfo != null) {

				Object obj = hvInfo.getObject();

				if (obj != null) {

					if (obj instanceof ResourceLink) {

						ResourceLink link = (ResourceLink) obj;

						// Resource-link keys are prefix, MIME major type and trimmed name, so
						// string ordering groups connected links, then plain concepts ("CO-"),
						// then dangling links by major type; e.g. a link with one edge, major type
						// "text" and name " notes " gives "CC-textnotes".
						_s = (((v.getInDegree() + v.getOutDegree()) > 0) ? "CC-" : "DC-") +	// connected or dangling concept?
						     (link.getCachedResourceMIMEType().getMajorType()) +	// mime major type
						     (link.getResourceName().trim());
					}
					else {
						// Any non-link object uses its trimmed toString, e.g. " Water " becomes
						// "CO-Water".
						_s = "CO-" + obj.toString().trim();					// regular concept
					}
				}
			}

		} // ctor SortableVertex


		@Override
		public String toString() {
			return _s;
		}

	} // private class SortableVertex

	//-----------------------------------------------------------------------

	/**
	 *
	 * CMapWrapper.CMapWFromGraph()
	 *
	 * The CMapWrapper static factory method to construct a wrapped v3 CMap from a
	 * V2 in-memory graph structure.
	 *
	 */
	public static CMapWrapper CMapWFromGraph(
			Graph g, Hashtable mDSubF, ObjectId mDSid, ObjectId mDFid,
			ObjectId mDCMid, String mapName, String mapDesc, String creator, String owner,
			ResourceReference rrToRootMap) throws Exception {

		// rrToRootMap is the only parameter allowed to be null; it is checked before use when
		// highlighting the root map node.
		if ((g == null) || (mDSid == null) || (mDFid == null) || (mDCMid == null) ||
		    (mDSubF == null) || (mapName == null) || (mapDesc == null) || (creator == null) || (owner == null)) {
			throw new IllegalArgumentException(
				"CMapWrapper: " + "Null parameter(s) not allowed in constructor:\n" +
				"  g       = " + g + "\n" +
				"  mDSubF  = " + mDSubF + "\n" +
				"  SID     = " + mDSid + "\n" +
				"  FID     = " + mDFid + "\n" +
				"  OID\t   = " + mDCMid + "\n" +
				"  mapName = " + mapName + "\n" +
				"  mapDesc = " + mapDesc + "\n" +
				"  Creator = " + creator + "\n" +
				"  Owner   = " + owner + "\n" + ""
			);
		}

		// Zeroed here so failures counted below belong to this conversion only.
		_xcpCount = 0;
		_errCount = 0;

		int n = g.getNumVertices();

		// sorting the vertices before creating the new graph just makes
		// things come out in a more predictable order.
		// all groups of dangling concepts for the same majortype are
		// next to each other in the top of the heap
		SortableVector v = new SortableVector(n + 1);

		Vertex vx = g.getFirstVertex();
		while (vx != null) {
			v.addElement(new SortableVertex(vx));
			vx = vx.getNextVertex();
		}

		v.sort();

		Graph m_g = new Graph("Sorted_" + g.getName(), 0);

		// Maps an old vertex id to its sorted position; sized n + 1, so old ids must lie in 0..n.
		int newVertexIndex[] = new int[n + 1];
		int maxOutDegree = 0;
		int maxInDegree = 0;

		// Sorted position i becomes the new vertex id, e.g. if the first sorted vertex had id 7
		// then newVertexIndex[7] = 0.
		for (int i = 0; i < n; i++) {

			Vertex vx1 = ((SortableVertex) v.elementAt(i))._v;

			newVertexIndex[ vx1.getId() ] = i;

			// Object and flags are carried over unchanged, so the linking-phrase and unresolved
			// flag bits tested later still hold.
			m_g.addVertex(i, vx1.getObject(), vx1.getFlags());

			if (vx1.getInDegree() > maxInDegree) {
				maxInDegree = vx1.getInDegree();
			}

			if (vx1.getOutDegree() > maxOutDegree) {
				maxOutDegree = vx1.getOutDegree();
			}
		}

		// copy the edges, remapping their endpoints to the sorted vertex indices

		Enumeration e1 = g.getEnumerationEdges();
		while (e1.hasMoreElements()) {
			Edge  e     = (Edge) e1.nextElement();
			// Edge objects are reused as they are; only the endpoints are renumbered to the sorted
			// ids.
			m_g.addEdge( newVertexIndex[e.getSource().getId()],
			             newVertexIndex[e.getTarget().getId()], e.getEdgeObject());
		}

		// From here g is the sorted copy; the caller's graph is left as it was.
		g = m_g;

		///
		///  AUTO-LAYOUT THE INCOMING GRAPH
		///
		// use a Hierarchical layout if the graph has any nodes
		// with indegree or outdegree > 5

        AutolayoutParameters params = new AutolayoutParameters();
		// A hierarchical layout is chosen when any vertex has six or more incoming or outgoing
		// edges.
		params._horizHierarchy = (maxOutDegree >= 6 ) || (maxInDegree >= 6);
        params._minSpacingX = 30;
        params._minSpacingY = 30;
        params._verbose = true;

        AutoLayout oAL = new AutoLayout(g, params);

		///
		///  Make the bounding rectangle bigger than the autolayout's
		///  rect to leave a margin
		///
		int topmargin = 20;

		CMapWrapper cmWrapper = new CMapWrapper();

		ResourceInfo v3CMapResInfo = new ResourceInfo(mapName, mapDesc, owner, creator, V3CMAP_MT);

		// The map's resource id is mDCMid, the same id given to the ConceptMap itself.
		v3CMapResInfo.cacheServerId(mDSid);
		v3CMapResInfo.cacheProjectId(mDFid);
		v3CMapResInfo.setNewResourceId(mDCMid);

		cmWrapper._v3CMapId = mDCMid;
		cmWrapper._v3CMap = new ConceptMap(cmWrapper._v3CMapId);
		cmWrapper._v3CMap.setResourceInfoRef(v3CMapResInfo);

		cmWrapper._v3GCMap = new GraphicalConceptMap(cmWrapper._v3CMap);
		// The canvas grows by the layout extent plus margins, e.g. max X 500 and max Y 300 give a
		// 520 by 340 canvas.
		Rectangle rectBnd = new Rectangle(0, 0, oAL.getMaxX() + 20, oAL.getMaxY() + topmargin * 2);
		StyleSheet styleSheet = new StyleSheet();

		styleSheet.put("nlk.base.graphicalconceptmap.background.color", COLOR_MAP_BKG);

		cmWrapper._v3GCMap.setCanvasHeight(rectBnd.height);
		cmWrapper._v3GCMap.setCanvasWidth(rectBnd.width);
		cmWrapper._v3GCMap.setStyleSheet(styleSheet);

		// fill in the contents
		Hashtable m_graphVtoV3node = new Hashtable(13 + (int) (g.getNumVertices() * 1.5));
		// Each vertex consumes two ids, logical then graphical, so the first becomes prefix_1000
		// and prefix_1001, the next prefix_1002 and prefix_1003.
		int nextNodeIndex = 1000;
		// Every node id in this map shares one prefix taken from a fresh ObjectId.
		String newMapIdPrefix = new ObjectId().toString();

		Vertex vNext = g.getFirstVertex();
		while (vNext != null) {

			// A vertex that throws is printed, counted and skipped; if it failed before its table
			// entry was made, its edges are dropped later.
			try {

				hvInfo hvi = (hvInfo) vNext.getObject();

				Object hvObj = hvi.getObject();
				ResourceLink rl = null;

				// vertex flag bit 1 marks a linking phrase
				if ((vNext.getFlags() & 1) != 0) {

					// Linking-phrase vertices are expected to hold a String; any other object
					// makes the cast fail, and that vertex is counted as an exception.
					String tmp = (String) hvObj;

					LinkingPhrase info = new LinkingPhrase();
					info.setConceptMapRef(cmWrapper._v3CMap);
					info.setLabel(tmp);
					info.setIdToNewId(new ObjectId(newMapIdPrefix + "_" + nextNodeIndex++));
					cmWrapper._v3CMap.addLinkingPhraseRef(info);

					GraphicalLinkingPhrase vglp = new GraphicalLinkingPhrase(info);

					vglp.setIdToNewId(new ObjectId(newMapIdPrefix + "_" + nextNodeIndex++));
					vglp.setGraphicalConceptMapRef(cmWrapper._v3GCMap);
					// hvInfo gives the top-left corner, while the node is set at its centre plus
					// the margin, e.g. x 100 and width 60 give 20 + 100 + 30 = 150.
					vglp.setX(topmargin + hvi.getX() + (hvi.getWidth() / 2));
					vglp.setY(topmargin + hvi.getY() + (hvi.getHeight() / 2));
					vglp.setHeight(hvi.getHeight());
					vglp.setWidth(hvi.getWidth());

					info.addGraphicalRepRef(cmWrapper._v3GCMap, vglp);

					// An existing style sheet is kept and extended; a new one is made only when
					// none exists.
					StyleSheet ss = vglp.getStyleSheet();

					if (ss == null) {
						ss = new StyleSheet();
					}

					ss.put("nlk.base.graphicallinkingphrase.text.font.name", LINKP_FONT_NAME);
					ss.put("nlk.base.graphicallinkingphrase.text.font.size", LINKP_FONT_SIZE);

					vglp.setStyleSheet(ss);

					// The entry is made last, so a linking phrase that failed earlier never gets
					// wired to edges.
					m_graphVtoV3node.put("" + vNext.getId(), info);
				}
				else {

					String nodeText = null;

					if (hvObj instanceof ResourceLink) {

						rl = (ResourceLink) hvObj;
						nodeText = rl.getCachedResourceName().trim();
						nodeText = GeneralUtils.wrapText(nodeText, MAX_CONCEPT_TXT_LEN);
					}
					else {
						// Plain objects use toString as the label, without trimming or wrapping.
						nodeText = hvObj.toString();
					}

					Concept info = new Concept();
					info.setConceptMapRef(cmWrapper._v3CMap);

					info.setLabel(nodeText);
					info.setIdToNewId(new ObjectId(newMapIdPrefix + "_" + nextNodeIndex++));
					cmWrapper._v3CMap.addConceptRef(info);

					GraphicalConcept vgc = new GraphicalConcept(info);

					vgc.setIdToNewId(new ObjectId(newMapIdPrefix + "_" + nextNodeIndex++));
					vgc.setGraphicalConceptMapRef(cmWrapper._v3GCMap);

					vgc.setX(topmargin + hvi.getX() + (hvi.getWidth() / 2));
					vgc.setY(topmargin + hvi.getY() + (hvi.getHeight() / 2));
					vgc.setHeight(hvi.getHeight());
					vgc.setWidth(hvi.getWidth());

					info.addGraphicalRepRef(cmWrapper._v3GCMap, vgc);
					// The entry is made before the resource styling, so a failure in that part
					// still leaves this concept connectable.
					m_graphVtoV3node.put("" + vNext.getId(), info);

					if (rl != null) {

						ResourceReference rr = rl.getResourceReferenceRef();
						StyleSheet cStyleSheet = new StyleSheet();
						ObjectId prjId = null;

						// Set style for the graphical concept based on the metadata node's resource location
						if (rr.getServerId().equals(mDSid)) {

							prjId = rr.getProjectId();

							// prjId is in the local server and it's in the map's subfolder list?
							if (mDSubF.get(prjId.toString()) != null) {

								// Masks off the low seven bits, e.g. flags 0x81 count as
								// unresolved but 0x41 do not.
								if ((vNext.getFlags() & ~0x7f) != 0) {
									cStyleSheet.put("nlk.base.graphicalconcept.line.color", COLOR_LOCAL_THIS_PRJ_UNRESOLVED);
								}
								else {
									cStyleSheet.put("nlk.base.graphicalconcept.line.color", COLOR_LOCAL_THIS_PRJ);
								}

								cStyleSheet.put("nlk.base.graphicalconcept.line.type", BTYPE_LOCAL_THIS_PRJ);
								cStyleSheet.put("nlk.base.graphicalconcept.border.shape", BSHAP_LOCAL_THIS_PRJ);
								cStyleSheet.put("nlk.base.graphicalconcept.line.thickness", BTHCK_LOCAL_THIS_PRJ);

								// Marks the concept that points at the root map, matched by
								// resource id.
								if ((rrToRootMap != null) && rr.getResourceId().equals(rrToRootMap.getResourceId())) {
									cStyleSheet.put("nlk.base.graphicalconcept.background.color", COLOR_ROOT_MAP_NODE);
								}
							}
							else {

								cStyleSheet.put("nlk.base.graphicalconcept.line.color", COLOR_LOCAL_OTHER_PRJ);
								cStyleSheet.put("nlk.base.graphicalconcept.line.type", BTYPE_LOCAL_OTHER_PRJ);
								cStyleSheet.put("nlk.base.graphicalconcept.border.shape", BSHAP_LOCAL_OTHER_PRJ);
								cStyleSheet.put("nlk.base.graphicalconcept.line.thickness", BTHCK_LOCAL_OTHER_PRJ);
							}
						}
						else {

							cStyleSheet.put("nlk.base.graphicalconcept.line.color", COLOR_REMOTE_RESOURCE);
							cStyleSheet.put("nlk.base.graphicalconcept.line.type", BTYPE_REMOTE_RESOURCE);
							cStyleSheet.put("nlk.base.graphicalconcept.border.shape", BSHAP_REMOTE_RESOURCE);
							cStyleSheet.put("nlk.base.graphicalconcept.line.thickness", BTHCK_REMOTE_RESOURCE);
						}

						// Fonts are set only for resource-link concepts; plain concepts get no
						// style sheet here.
						cStyleSheet.put("nlk.base.graphicalconcept.text.font.name", NODES_FONT_NAME);
						cStyleSheet.put("nlk.base.graphicalconcept.text.font.size", NODES_FONT_SIZE);
						vgc.setStyleSheet(cStyleSheet);

						MIMEType mimeTypeRef = rl.getCachedResourceMIMEType();

						GraphicalResourceLink vgrlInfo = new GraphicalResourceLink(rl, mimeTypeRef);

						// also create emtpy Resource Group
						ResourceGroup rgInfo = new ResourceGroup();
						// Each resource-link concept gets its own resource group, holding just
						// that one link.
						GraphicalResourceGroup graphicalRg = new GraphicalResourceGroup(rgInfo, vgc);

						rgInfo.addGraphicalRepRef(cmWrapper._v3GCMap, graphicalRg);
						rgInfo.setNodeRef(info);
						info.addResourceGroupRef(rgInfo);

						// also copy imageIcon to graphical Resource Group
						String imgName = IconMapper.getAssociatedResourceGroupKey(mimeTypeRef.toString());

						graphicalRg.setIconName(imgName);

						// and finally add graphical and logical resource link
						rgInfo.addResourceLinkRef(rl);
						rl.setResourceGroupRef(rgInfo);

						rl.addGraphicalRepRef(cmWrapper._v3GCMap, vgrlInfo);
						vgrlInfo.setGraphicalResourceGroupRef(graphicalRg);
						vgrlInfo.setIconName(imgName);
					}
				}
			}
			catch (Exception xcp) {
				xcp.printStackTrace();
				_xcpCount++;
			}
			catch (Error err) {
				err.printStackTrace();
				_errCount++;
			}

			vNext = vNext.getNextVertex();
		}

		//-------- ok the graph vertices ie. display model nodes have been adopted
		//-------- now wire them all into connections

		Edge ec;

		Enumeration eee = g.getEnumerationEdges();

		while (eee.hasMoreElements()) {

			ec = (Edge) eee.nextElement();

			// Lookup uses the same string-of-id key as the vertex pass; a vertex that failed
			// before its entry was made yields null.
			Node ni1 = (Node) m_graphVtoV3node.get("" + ec.getSource().getId());
			Node ni2 = (Node) m_graphVtoV3node.get("" + ec.getTarget().getId());

			// Edges touching a skipped vertex are dropped quietly and are not counted as failures.
			if ((ni1 == null) || (ni2 == null)) {
				continue;
			}

			Connection ci = new Connection(ni1, ni2, cmWrapper._v3CMap);

			// The connection is registered on both end nodes before its graphical form is built.
			ni1.addOutgoingConnectionRef(ci);
			ni2.addIncomingConnectionRef(ci);

			GraphicalConnection vgcxnex =	new GraphicalConnection(ci);

			ci.addGraphicalRepRef(cmWrapper._v3GCMap, vgcxnex);

			vgcxnex.setFirstGraphicalNodeRef((GraphicalNode) ni1.getSelectedGraphicalRepRef());
			vgcxnex.setSecondGraphicalNodeRef((GraphicalNode) ni2.getSelectedGraphicalRepRef());

			StyleSheet ss = new StyleSheet();
			ss.put("nlk.base.graphicalconnection.direction", CONN_DIR);
			ss.put("nlk.base.graphicalconnection.line.style", CONN_STL);
			ss.put("nlk.base.graphicalconnection.line.color", CONN_COLOR);
			vgcxnex.setStyleSheet(ss);
			cmWrapper._v3CMap.addConnectionRef(ci);

			// The edge object, carried over from the original graph, is expected to be a
			// RestoreInfoEdge or null.
			RestoreInfoEdge rie = (RestoreInfoEdge) ec.getEdgeObject();

			if (rie != null) {

				Point p = null;
				Enumeration epnx = rie.getPoints();

				while (epnx.hasMoreElements()) {

					p = (Point) epnx.nextElement();

					try {
						// Bend points are shifted by the same margin as the nodes, e.g. (40, 60)
						// becomes (60, 80); a point that throws is skipped without being counted.
						vgcxnex.addControlPointRef(new ExtPoint(topmargin + p.x, topmargin + p.y));
					}
					catch (Exception xcp) { }
				}
			}
		}

		// finally dirty the model
		ExtDate d = null;

		// One date object serves as both the added and the modified time.
		d = new ExtDate();
		cmWrapper._v3CMap.getResourceInfoRef().setTimeResourceAddedRef(d);
		cmWrapper._v3CMap.getResourceInfoRef().setTimeResourceModifiedRef(d);

		return cmWrapper;

	} // CMapWrapper.CMapWFromGraph()

	//-----------------------------------------------------------------------

	public long saveToDisk(String v3directory) throws Exception {

		String fn = _v3CMap.getResourceInfoRef().getResourceName();
		// Path is directory, platform separator, map name and the x-cmap extension, e.g. "out",
		// separator, "Map1", extension.
		String fullpath = v3directory + FPS + fn + V3CMAP_EXT;

		FileOutputStream fos = null;

		// Opened without append, so an existing file of that name is overwritten.
		fos = new FileOutputStream(fullpath, false);

		new SerializingObjectFreezer(fos).saveObjectAsNew(_v3CMap);

		fos.close();

		// Returns the size in bytes of the file just written.
		return new File(fullpath).length();

	} // saveToDisk

	//-----------------------------------------------------------------------

	public static int getXcpCount() {
		// Exceptions counted during the most recent factory call.
		return _xcpCount;
	}


	public static int getErrCount() {
		// Errors counted during the most recent factory call.
		return _errCount;
	}


	public ResourceInfo getCMapResInfo() {
		return _v3CMap.getResourceInfoRef();
	}


	public ConceptMap getCMap() {
		return _v3CMap;
	}


	public GraphicalConceptMap getGraphicalCMap() {
		return _v3GCMap;
	}

} // class nlk.mom.CMapWrapper
