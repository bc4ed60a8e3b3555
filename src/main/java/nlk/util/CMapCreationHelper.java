/*
 * Static helpers that build a concept map as a paired model and graphical tree. The tree holds a
 * ConceptMap with its GraphicalConceptMap, concepts and linking phrases with their graphical
 * nodes, connections between those nodes, and resource groups and links attached to nodes. Each
 * add method creates the model object and takes the given id or a new ObjectId. It then takes the
 * given graphical id or "ge:" plus the model id, links the two objects, and registers the model
 * object with its owner, ignoring DuplicateElementXcp. Null or negative arguments mean "leave as
 * is". A static default style sheet, filled once at class initialization, is copied into new maps.
 */
package nlk.util;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Base;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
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
import nlk.base.StyleSheet;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;

public class CMapCreationHelper {

	/**
	 * Builds a map with every setting defaulted: a fresh resource id, a 500 by 500 canvas and a
	 * copy of the default style sheet.
	 */
	public static GraphicalConceptMap createCmap() {
		return createCmap(null, null, null, null, -1, -1, null, null, null, null, null);
	}

	/**
	 * Creates the model map from the resource id, wraps it in a graphical map, applies each
	 * non-null option, then refreshes the hashtables and transients of the resource info, the map
	 * and the graphical map, in that order. The graphical map is returned even if that refresh
	 * throws a version or missing-field exception, because those are caught and dropped.
	 */
	public static GraphicalConceptMap createCmap(ResourceInfo mapInfo, ObjectId newGraphicalId, String headerText,
			String footerText, int width, int height, StyleSheet cmapStyleSheet,
			StyleSheet latestChangesStyleSheet, StyleSheet defaultNamedStyleSheet, Hashtable cmapExtraInfo,
			Hashtable gcmExtraInfo) {
		// A null info gets a new ResourceInfo with a fresh ObjectId, and the map takes its id from
		// it.
		if (mapInfo == null)
			mapInfo = new ResourceInfo(new ObjectId());
		ConceptMap cmap = new ConceptMap(mapInfo.getResourceId());
		// The graphical id is derived from the resource id; for example, resource id "abc" gives
		// "ge:abc".
		if (newGraphicalId == null)
			newGraphicalId = new ObjectId("ge:" + mapInfo.getResourceId().toString());
		GraphicalConceptMap gcm = new GraphicalConceptMap(cmap);
		gcm.setIdToNewId(newGraphicalId);
		cmap.setResourceInfoRef(mapInfo);
		// Only negative sizes fall back to 500, so zero is passed on. If the setter rejects a
		// value, the canvas keeps its previous size.
		if (width < 0)
			width = 500;
		try {
			gcm.setCanvasWidth(width);
		} catch (InvalidParameterXcp ipx) {
		}
		if (height < 0)
			height = 500;
		try {
			gcm.setCanvasHeight(height);
		} catch (InvalidParameterXcp ipx) {
		}
		// A supplied style sheet is used directly; otherwise the map gets its own copy of the
		// defaults.
		if (cmapStyleSheet != null)
			gcm.setStyleSheet(cmapStyleSheet);
		else
			setDefaultMapStyleSheet(gcm);
		if (latestChangesStyleSheet != null)
			gcm.setLastestChangesStyleSheet(latestChangesStyleSheet);
		if (defaultNamedStyleSheet != null)
			gcm.setDefaultNamedStyleSheet(defaultNamedStyleSheet);
		if (headerText != null)
			cmap.setHeaderText(headerText);
		if (footerText != null)
			cmap.setFooterText(footerText);
		// Extra entries never overwrite keys that are already set on the map or the graphical map.
		if (cmapExtraInfo != null)
			addExtraHTInfo(cmap, cmapExtraInfo, true);
		if (gcmExtraInfo != null)
			addExtraHTInfo(gcm, gcmExtraInfo, true);
		// Hashtables on all three objects are refreshed before any transients are updated.
		mapInfo.updateHashtable();
		cmap.updateHashtable();
		gcm.updateHashtable();
		try {
			mapInfo.updateTransients();
			cmap.updateTransients();
			gcm.updateTransients();
		} catch (IncompatibleVersionXcp ivx) {
		} catch (EssentialFieldMissingXcp efmx) {
		} catch (VersionMismatchXcp vmx) {
		}
		return gcm;
	}

	/**
	 * Counter appended to the default name prefix, e.g. prefix "Untitled" and mapNum 3 give
	 * "Untitled 3". It is shared by all callers and advanced once per createAndShowNewCMap.
	 */
	protected static int mapNum = 1;
	protected static String _DefaultNewMapPrefix = "Untitled";
	protected static String _DefaultNewMapDescription = " ";
	protected static String _DefaultNewMapOwner = "Owner";
	protected static String _DefaultNewMapCreator = "Creator";
	protected static I18N _cmeI18n = null;
	static {
		try {
			_cmeI18n = new I18N("nlk.cmap.encodings.CMapEditMod");
			_DefaultNewMapPrefix = _cmeI18n.getString("Default_New_Map_Prefix");
		} catch (Exception ex) {
			System.out.println("Unable to find the CMapEditMod Encodings file, using Default values.");
			_DefaultNewMapPrefix = "Untitled";
		}
		try {
			_cmeI18n = new I18N("nlk.cmap.encodings.CMapEditMod");
			_DefaultNewMapDescription = _cmeI18n.getString("Default_New_Map_Description");
		} catch (Exception ex) {
			System.out.println("Unable to find the CMapEditMod Encodings file, using Default values.");
			_DefaultNewMapDescription = "";
		}
		try {
			_cmeI18n = new I18N("nlk.cmap.encodings.CMapEditMod");
			_DefaultNewMapOwner = _cmeI18n.getString("Default_New_Map_Owner");
		} catch (Exception ex) {
			System.out.println("Unable to find the CMapEditMod Encodings file, using Default values.");
			_DefaultNewMapOwner = "Owner";
		}
		try {
			_cmeI18n = new I18N("nlk.cmap.encodings.CMapEditMod");
			_DefaultNewMapCreator = _cmeI18n.getString("Default_New_Map_Creator");
		} catch (Exception ex) {
			System.out.println("Unable to find the CMapEditMod Encodings file, using Default values.");
			_DefaultNewMapCreator = "Creator";
		}
	}

	public static final MIMEType CmapMIMEType = new MIMEType("x-cmap", "x-storable");
	/**
	 * MIME type used to pick the icon key when addResourceGroup receives none.
	 */
	protected static final MIMEType _defaultRGMT = new MIMEType("text", "html");

	/**
	 * Shared template of default styles. New map style sheets copy its entries and share its
	 * parent.
	 */
	protected static StyleSheet defaultStyleSheet = new StyleSheet();
	/**
	 * Declared after defaultStyleSheet, so during static initialization the sheet already exists
	 * when this helper's constructor fills it.
	 */
	protected static initCMapCreationHelper myInitHelper = new initCMapCreationHelper();

	/**
	 * Its constructor only calls initalize, so building the static instance fills the default
	 * styles once.
	 */
	protected static class initCMapCreationHelper {
		public initCMapCreationHelper() {
			CMapCreationHelper.initalize();
		}
	}

	/**
	 * Same as the four-argument form with no source module for the event.
	 */
	public static void createAndShowNewCMap(Core myCore, ObjectId serverId, ObjectId projectId) {
		createAndShowNewCMap(null, myCore, serverId, projectId);
	}

	/**
	 * Creates and displays new Cmap similar to the way the new Cmap menu item
	 * creates a Cmap.
	 */
	public static void createAndShowNewCMap(Module myModule, Core myCore, ObjectId serverId, ObjectId projectId) {
		// Create a new ConceptMap Object
		ConceptMap newCmap = new ConceptMap();
		// Create a new GraphicalConceptMap Object with newCmap.
		GraphicalConceptMap newGCM = new GraphicalConceptMap(newCmap);
		// Copies every non-null default entry into a new sheet, as setDefaultMapStyleSheet does.
		// Values are put as they are, so mutable values are shared with the defaults.
		StyleSheet cmapStyleSheet = new StyleSheet();
		for (Enumeration keys = defaultStyleSheet.getAllKeys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			Object value = defaultStyleSheet.get(key);
			if (value != null)
				cmapStyleSheet.put(key, value);
		}
		if (defaultStyleSheet.getParent() != null)
			cmapStyleSheet.setParent(defaultStyleSheet.getParent());
		newGCM.setStyleSheet(cmapStyleSheet);
		// Both sizes share one try, so if the width setter throws, the height is not set.
		try {
			newGCM.setCanvasWidth(500);
			newGCM.setCanvasHeight(500);
		} catch (Exception ex) {
			System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
			ex.printStackTrace();
		}
		// create a new ResourceInfo
		ResourceInfo newResInfo = new ResourceInfo(newCmap, _DefaultNewMapPrefix + " " + mapNum,
				_DefaultNewMapDescription, _DefaultNewMapOwner, _DefaultNewMapCreator, new MIMEType("x-cmap",
						"x-storable"));
		newResInfo.putTrans("SAVED_ONCE", new Integer(0));
		// If caching the server id throws, the project id is not cached either.
		try {
			if (serverId != null)
				newResInfo.cacheServerId(serverId);
			if (projectId != null)
				newResInfo.cacheProjectId(projectId);
		} catch (Exception ex) {
		}
		// The core's app settings must be a CMapSettings, or the cast throws. If the settings or
		// the user info are null, the creator and owner keep the localized defaults and no author
		// is set.
		CMapSettings setts = (CMapSettings) myCore.getAppSettings();
		if (setts != null) {
			UserInfo ui = UserInfo.getUserInfo(setts);
			if (ui != null) {
				newResInfo.setResourceCreatorInfo(ui.getName(), ui.getEmail(), ui.getOrganization());
				newResInfo.setResourceOwnerInfo(ui.getName(), ui.getEmail(), ui.getOrganization());
				newResInfo.setResourceAuthorInfo(ui.getName(), ui.getEmail(), ui.getOrganization());
			}
		}
		// Advanced only after the name is built, so the next map gets the next number.
		mapNum++;
		// set the new ResourceInfo as the ResourceInfoRef for newCmap
		newCmap.setResourceInfoRef(newResInfo);
		// The new map and its info are handed to the core as a show-resource event; the map is
		// displayed by whatever handles that event.
		ShowResourceInWnd_Res_ResInfoEvt evt = new ShowResourceInWnd_Res_ResInfoEvt(myModule);
		evt.resource = newCmap;
		evt.resInfo = newResInfo;
		evt.viewHints = "FolderBrowser";
		try {
			myCore.postModuleEvt(evt);
		} catch (Exception ex) {
			System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
			ex.printStackTrace();
		}
	}

	/**
	 * Updates the map's resource info field by field, and null arguments leave their field
	 * unchanged. Author email and organization are applied only when authorName is non-null, and
	 * may themselves be null then.
	 */
	public static void setCmapInfo(GraphicalConceptMap gcm, String name, String description, String owner,
			String creator, String authorName, String authorEmail, String authorOrganization, ObjectId newId,
			ObjectId serverId, ObjectId projectId) {
		ResourceInfo info = gcm.getConceptMapRef().getResourceInfoRef();
		if (name != null)
			info.setResourceName(name);
		if (description != null)
			info.setResourceDescription(description);
		if (owner != null)
			info.setResourceOwner(owner);
		if (creator != null)
			info.setResourceCreator(creator);
		if (authorName != null)
			info.setResourceAuthorInfo(authorName, authorEmail, authorOrganization);
		if (newId != null)
			info.setNewResourceId(newId);
		if (serverId != null)
			info.cacheServerId(serverId);
		if (projectId != null)
			info.cacheProjectId(projectId);
	}

	public static void setCmapStyleSheet(GraphicalConceptMap gcm, StyleSheet ss) {
		gcm.setStyleSheet(ss);
	}

	/**
	 * Gives the graphical map a fresh copy of the default styles, so later edits to the map's
	 * sheet leave the template unchanged.
	 */
	public static void setDefaultMapStyleSheet(GraphicalConceptMap gcm) {
		StyleSheet cmapStyleSheet = new StyleSheet();
		for (Enumeration keys = defaultStyleSheet.getAllKeys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			Object value = defaultStyleSheet.get(key);
			if (value != null)
				cmapStyleSheet.put(key, value);
		}
		if (defaultStyleSheet.getParent() != null)
			cmapStyleSheet.setParent(defaultStyleSheet.getParent());
		gcm.setStyleSheet(cmapStyleSheet);
	}

	/**
	 * Adds a concept with only a label. The -1 positions and sizes leave geometry unset, and the
	 * node's expanded status is set to false.
	 */
	public static GraphicalConcept addConcept(GraphicalConceptMap gcm, String labelText) {
		return addConcept(gcm, null, null, labelText, null, null, null, null, null, null, null, -1, -1, -1, -1, null,
				false, null, null);
	}

	public static GraphicalConcept addConcept(GraphicalConceptMap gcm, ObjectId newId, ObjectId newGId, String labelText,
			String matchableSymbol, String displayComment, String nonDisplayComment, ResourceLink shortCut,
			String uri, Vector localStyles, StyleSheet styleSheet, int x, int y, int width, int height,
			GraphicalNode parentNode, boolean expandedState, Hashtable extraNodeInfo, Hashtable extraGNInfo) {
		// The "????" label applies only when neither id nor label is given. With an id but no
		// label, the id's string becomes the label, so id "n7" gives label "n7".
		if (newId == null) {
			newId = new ObjectId();
			if (labelText == null) {
				labelText = "????";
			}
		}
		Concept newConcept = new Concept(newId);
		if (labelText != null) {
			newConcept.setLabel(labelText);
		} else {
			newConcept.setLabel(newId.toString());
		}
		if (newGId == null)
			newGId = new ObjectId("ge:" + newId.toString());
		GraphicalConcept gconcept = new GraphicalConcept(newGId);
		gconcept.setConceptRef(newConcept);
		// The node is registered in the map before its details, parent and extra info are applied.
		addNode(gcm, gconcept);
		updateNodeInfo(gconcept, matchableSymbol, displayComment, nonDisplayComment, shortCut, uri, localStyles,
				styleSheet, x, y, width, height, parentNode, expandedState, extraNodeInfo, extraGNInfo);
		return gconcept;
	}

	public static GraphicalLinkingPhrase addLinkingPhrase(GraphicalConceptMap gcm, String labelText) {
		return addLinkingPhrase(gcm, null, null, labelText, null, null, null, null, null, null, null, -1, -1, -1, -1,
				null, false, null, null);
	}

	/**
	 * Same steps as addConcept, but builds a LinkingPhrase and registers it in the map's
	 * linking-phrase list.
	 */
	public static GraphicalLinkingPhrase addLinkingPhrase(GraphicalConceptMap gcm, ObjectId newId, ObjectId newGId,
			String labelText, String matchableSymbol, String displayComment, String nonDisplayComment,
			ResourceLink shortCut, String uri, Vector localStyles, StyleSheet styleSheet, int x, int y, int width,
			int height, GraphicalNode parentNode, boolean expandedState, Hashtable extraNodeInfo, Hashtable extraGNInfo) {
		if (newId == null) {
			newId = new ObjectId();
			if (labelText == null) {
				labelText = "????";
			}
		}
		LinkingPhrase newPhrase = new LinkingPhrase(newId);
		if (labelText != null) {
			newPhrase.setLabel(labelText);
		} else {
			newPhrase.setLabel(newId.toString());
		}
		if (newGId == null)
			newGId = new ObjectId("ge:" + newId.toString());
		GraphicalLinkingPhrase gphrase = new GraphicalLinkingPhrase(newGId);
		gphrase.setLinkingPhraseRef(newPhrase);
		addNode(gcm, gphrase);
		updateNodeInfo(gphrase, matchableSymbol, displayComment, nonDisplayComment, shortCut, uri, localStyles,
				styleSheet, x, y, width, height, parentNode, expandedState, extraNodeInfo, extraGNInfo);
		return gphrase;
	}

	/**
	 * Registers the graphical node as the model node's representation in this map, then adds the
	 * model node to the concept or linking-phrase list. Nodes of other GraphicalNode types are not
	 * added. If the representation is already present, the list add is skipped too.
	 */
	public static void addNode(GraphicalConceptMap gcm, GraphicalNode gnode) {
		Node node = gnode.getNodeRef();
		if (node == null) {
			System.out.println("Error adding Node to map gn.getNodeRef() = null");
			return;
		}
		try {
			if (gnode instanceof GraphicalConcept) {
				((Concept) node).addGraphicalRepRef(gcm, gnode);
				gcm.getConceptMapRef().addConceptRef((Concept) node);
			} else if (gnode instanceof GraphicalLinkingPhrase) {
				((LinkingPhrase) node).addGraphicalRepRef(gcm, gnode);
				gcm.getConceptMapRef().addLinkingPhraseRef((LinkingPhrase) node);
			}
		} catch (DuplicateElementXcp dex) {
			dex.printStackTrace();
		}
	}

	/**
	 * Adds the child's model node to the parent's model node as a member of a big node, ignoring
	 * duplicates. The parent must not be null.
	 */
	public static void setNodeParent(GraphicalNode gnode, GraphicalNode parentNode) {
		try {
			parentNode.getNodeRef().addNodeToBigNode(gnode.getNodeRef());
		} catch (DuplicateElementXcp dex) {
		}
	}

	public static void setNodeExpandedStatus(GraphicalNode gnode, boolean expandedState) {
		gnode.setExpandedStatus(expandedState);
	}

	/**
	 * Applies each optional node setting: strings, style objects and extra info only when
	 * non-null, geometry only when zero or more. The expanded status is always set.
	 */
	protected static void updateNodeInfo(GraphicalNode gnode, String matchableSymbol, String displayComment,
			String nonDisplayComment, ResourceLink shortCut, String uri, Vector localStyles, StyleSheet styleSheet,
			int x, int y, int width, int height, GraphicalNode parentNode, boolean expandedState,
			Hashtable extraNodeInfo, Hashtable extraGNInfo) {
		Node node = gnode.getNodeRef();
		if (matchableSymbol != null) {
			node.setMatchableSymbol(matchableSymbol);
		}
		// Comments are stored as plain entries under fixed keys on the model node, not on the
		// graphical node.
		if (displayComment != null)
			node.put("COMMENT_DISPLAY", displayComment);
		if (nonDisplayComment != null)
			node.put("COMMENT_NOT_DISPLAY", nonDisplayComment);
		if (shortCut != null) {
			try {
				node.setShortCut(shortCut);
			} catch (InvalidParameterXcp ipx) {
			}
		}
		if (uri != null)
			node.setURI(uri);
		if (styleSheet != null)
			gnode.setStyleSheet(styleSheet);
		if (localStyles != null)
			gnode.setLocalStyles(localStyles);
		// Zero is a valid coordinate here; only negatives, such as the -1 passed by the short
		// overloads, are skipped. Values the setters reject are ignored.
		if (x >= 0) {
			try {
				gnode.setX(x);
			} catch (InvalidParameterXcp ipx) {
			}
		}
		if (y >= 0) {
			try {
				gnode.setY(y);
			} catch (InvalidParameterXcp ipx) {
			}
		}
		if (width >= 0) {
			try {
				gnode.setWidth(width);
			} catch (InvalidParameterXcp ipx) {
			}
		}
		if (height >= 0) {
			try {
				gnode.setHeight(height);
			} catch (InvalidParameterXcp ipx) {
			}
		}
		if (parentNode != null) {
			setNodeParent(gnode, parentNode);
		}
		// Applied unconditionally, so callers that pass false, as the short overloads do, always
		// get expandedState false.
		setNodeExpandedStatus(gnode, expandedState);
		if (extraNodeInfo != null) {
			addExtraHTInfo(node, extraNodeInfo, true);
		}
		if (extraGNInfo != null) {
			addExtraHTInfo(gnode, extraGNInfo, true);
		}
	}

	/**
	 * Copies each entry of the table onto the base object. Keys must be Strings, or the cast
	 * throws. With skipCollisions, keys whose current value is non-null are left alone; for
	 * example, with "color" already set, an extra "color" is dropped while a new "font" is added.
	 */
	protected static void addExtraHTInfo(Base base, Hashtable extraHTInfo, boolean skipCollisions) {
		Object extKey = null;
		Object extValue = null;
		for (Enumeration keys = extraHTInfo.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			Object value = extraHTInfo.get(key);
			if (skipCollisions && base.get(key) != null)
				continue;
			base.put(key, value);
		}
	}

	/**
	 * Looks up the two end nodes by model id, first among concepts and then among linking phrases,
	 * and stops once both are found. If a matched node has no representation in this map, the
	 * method returns null. If either id is absent, or both ids are equal (the else-if fills only
	 * the "from" side), the delegated call returns null.
	 */
	public static GraphicalConnection addConnection(GraphicalConceptMap gcm, ObjectId fromId, ObjectId toId,
			boolean isBidirectional) {
		GraphicalNode fgn = null;
		GraphicalNode tgn = null;
		Enumeration nodes = null;
		Node node = null;
		// keep searching until both end nodes have been found
		for (nodes = gcm.getConceptMapRef().getConceptRefs(); nodes.hasMoreElements() && (fgn == null || tgn == null);) {
			node = (Node) nodes.nextElement();
			try {
				if (node.getId().equals(fromId))
					fgn = (GraphicalNode) node.getGraphicalRepRef(gcm.getGraphicalContainerId());
				else if (node.getId().equals(toId))
					tgn = (GraphicalNode) node.getGraphicalRepRef(gcm.getGraphicalContainerId());
			} catch (ItemNotFoundXcp infx) {
				return null;
			}
		}
		for (nodes = gcm.getConceptMapRef().getLinkingPhraseRefs(); nodes.hasMoreElements()
				&& (fgn == null || tgn == null);) {
			node = (Node) nodes.nextElement();
			try {
				if (node.getId().equals(fromId))
					fgn = (GraphicalNode) node.getGraphicalRepRef(gcm.getGraphicalContainerId());
				else if (node.getId().equals(toId))
					tgn = (GraphicalNode) node.getGraphicalRepRef(gcm.getGraphicalContainerId());
			} catch (ItemNotFoundXcp infx) {
				return null;
			}
		}
		return addConnection(fgn, tgn, isBidirectional);
	}

	/**
	 * Connects two graphical nodes with generated ids, connection point position 0, no style sheet
	 * and no control points.
	 */
	public static GraphicalConnection addConnection(GraphicalNode fromGN, GraphicalNode toGN, boolean isBidirectional) {
		return addConnection(null, null, fromGN, 0, toGN, 0, null, isBidirectional, null, null, null);
	}

	/**
	 * Returns null for a null end, an end without a model node, two ends on the same model node,
	 * or ends in different graphical containers. The owning graphical map is taken from the "from"
	 * node.
	 */
	public static GraphicalConnection addConnection(ObjectId newId, ObjectId newGId, GraphicalNode fromGN,
			int fromEdgeCPPos, GraphicalNode toGN, int toEdgeCPPos, StyleSheet ss, boolean isBidirectional,
			Vector controlPoints, Hashtable extraCInfo, Hashtable extraGCInfo) {
		if (fromGN == null || toGN == null || fromGN.getNodeRef() == null || toGN.getNodeRef() == null
				|| fromGN.getNodeRef().getId().equals(toGN.getNodeRef().getId()))
			return null;
		if (!fromGN.getGraphicalContainerId().equals(toGN.getGraphicalContainerId()))
			return null;
		GraphicalConceptMap gcm = fromGN.getGraphicalConceptMapRef();
		if (newId == null)
			newId = new ObjectId();
		Connection connection = null;
		try {
			// The Connection constructor can reject the pair, and null is returned then.
			connection = new Connection(fromGN.getNodeRef(), toGN.getNodeRef());
		} catch (InvalidParameterXcp ipx) {
			return null;
		}
		connection.setIdToNewId(newId);
		if (newGId == null)
			newGId = new ObjectId("ge:" + newId.toString());
		GraphicalConnection gconnection = new GraphicalConnection(connection);
		gconnection.setIdToNewId(newGId);
		gconnection.setFirstGraphicalNodeRef(fromGN);
		gconnection.setSecondGraphicalNodeRef(toGN);
		gconnection.setGraphicalConceptMapRef(gcm);
		// Negative connection point positions are raised to 0.
		if (fromEdgeCPPos < 0)
			fromEdgeCPPos = 0;
		if (toEdgeCPPos < 0)
			toEdgeCPPos = 0;
		gconnection.setFirstNodeConnectionPointPos(fromEdgeCPPos);
		gconnection.setSecondNodeConnectionPointPos(toEdgeCPPos);
		connection.setBidirectional(isBidirectional);
		if (ss != null)
			gconnection.setStyleSheet(ss);
		// The connection is added to the first node's outgoing list, the second node's incoming
		// list, the map's connection list and, as a graphical representation, in that order. Each
		// duplicate is ignored on its own, so the remaining steps still run.
		try {
			connection.getFirstNodeRef().addOutgoingConnectionRef(connection);
		} catch (DuplicateElementXcp dex) {
		}
		try {
			connection.getSecondNodeRef().addIncomingConnectionRef(connection);
		} catch (DuplicateElementXcp dex) {
		}
		try {
			gcm.getConceptMapRef().addConnectionRef(connection);
		} catch (DuplicateElementXcp dex) {
		}
		try {
			connection.addGraphicalRepRef(gcm, gconnection);
		} catch (DuplicateElementXcp dex) {
		}
		// Every element must be an ExtPoint. Points are added in vector order, and duplicates are
		// skipped.
		if (controlPoints != null) {
			Enumeration cpEnum = controlPoints.elements();
			ExtPoint cp = null;
			for (; cpEnum.hasMoreElements();) {
				cp = (ExtPoint) cpEnum.nextElement();
				try {
					gconnection.addControlPointRef(cp);
				} catch (DuplicateElementXcp dex) {
				}
			}
		}
		if (extraCInfo != null) {
			addExtraHTInfo(connection, extraCInfo, true);
		}
		if (extraGCInfo != null) {
			addExtraHTInfo(gconnection, extraGCInfo, true);
		}
		return gconnection;
	}

	/**
	 * Adds a persistent group of the given MIME type with generated ids and the icon chosen from
	 * that type.
	 */
	public static GraphicalResourceGroup addResourceGroup(GraphicalNode gn, MIMEType mimeType) {
		return addResourceGroup(gn, null, null, null, mimeType, null, null, null, false);
	}

	public static GraphicalResourceGroup addResourceGroup(GraphicalNode gn, ObjectId newId, ObjectId newGId,
			String iconName, MIMEType mimeType, StyleSheet ss, Hashtable extraRgInfo, Hashtable extraGRgInfo,
			boolean isTransient) {
		// A null node yields null.
		if (gn == null)
			return null;
		Node node = gn.getNodeRef();
		if (newId == null)
			newId = new ObjectId();
		ResourceGroup rg = new ResourceGroup(newId);
		rg.setNodeRef(node);
		if (newGId == null)
			newGId = new ObjectId("ge:" + newId.toString());
		GraphicalResourceGroup grg = new GraphicalResourceGroup(newGId);
		grg.setResourceGroupRef(rg);
		grg.setGraphicalNodeRef(gn);
		if (mimeType != null)
			grg.setMIMETypeRef(mimeType);
		// With no icon name, the icon is the group key of the MIME type (text/html when none is
		// given), the key the node-level addResourceLink matches groups by.
		if (iconName == null) {
			iconName = IconMapper.getAssociatedResourceGroupKey((mimeType != null ? mimeType : _defaultRGMT).toString());
		}
		if (iconName != null)
			grg.setIconName(iconName);
		if (ss != null)
			grg.setStyleSheet(ss);
		try {
			rg.addGraphicalRepRef(gn.getGraphicalConceptMapRef(), grg);
		} catch (DuplicateElementXcp dex) {
		}
		if (extraRgInfo != null) {
			addExtraHTInfo(rg, extraRgInfo, true);
		}
		if (extraGRgInfo != null) {
			addExtraHTInfo(grg, extraGRgInfo, true);
		}
		// The group goes into the node's transient list or its regular list, depending on
		// isTransient.
		try {
			if (!isTransient)
				node.addResourceGroupRef(rg);
			else
				node.addTransientResourceGroupRef(rg);
		} catch (DuplicateElementXcp dex) {
		}
		return grg;
	}

	/**
	 * Creates a link inside an existing group and returns null if the group, the reference or the
	 * MIME type is null. A missing display name becomes "link", and the URL string is set even
	 * when null.
	 */
	public static GraphicalResourceLink addResourceLink(GraphicalResourceGroup grg, ObjectId newId,
			ObjectId newGRId, ResourceReference resourceRef, String displayName, String fullName, String cachedName,
			String urlString, MIMEType mimeType, ObjectId shortCutTag, StyleSheet ss, Hashtable extraRLInfo,
			Hashtable extraGRLInfo, boolean isTransient) {
		if (grg == null || resourceRef == null || mimeType == null)
			return null;
		if (newId == null)
			newId = new ObjectId();
		ResourceLink rl = new ResourceLink(newId);
		rl.setResourceReferenceRef(resourceRef);
		if (displayName == null)
			displayName = "link";
		rl.setResourceName(displayName);
		if (fullName != null)
			rl.setResourceDescription(fullName);
		if (cachedName != null)
			rl.setCachedResourceName(cachedName);
		rl.setCachedResourceMIMEType(mimeType);
		rl.setURLString(urlString);
		rl.setResourceGroupRef(grg.getResourceGroupRef());
		// The tag is stored under "_positionalClue" on the model link.
		if (shortCutTag != null)
			rl.put("_positionalClue", shortCutTag);
		if (newGRId == null)
			newGRId = new ObjectId("ge:" + newId.toString());
		GraphicalResourceLink grl = new GraphicalResourceLink(newGRId);
		grl.setGraphicalResourceGroupRef(grg);
		grl.setMIMETypeRef(mimeType);
		grl.setResourceLinkRef(rl);
		try {
			// The representation is registered under the graphical map reached through the group's
			// graphical node.
			rl.addGraphicalRepRef(grg.getGraphicalNodeRef().getGraphicalConceptMapRef(), grl);
		} catch (DuplicateElementXcp dex) {
		}
		if (ss != null)
			grl.setStyleSheet(ss);
		if (extraRLInfo != null) {
			addExtraHTInfo(rl, extraRLInfo, true);
		}
		if (extraGRLInfo != null) {
			addExtraHTInfo(grl, extraGRLInfo, true);
		}
		try {
			if (!isTransient)
				grg.getResourceGroupRef().addResourceLinkRef(rl);
			else
				grg.getResourceGroupRef().addTransientResourceLinkRef(rl);
		} catch (DuplicateElementXcp dex) {
		}
		return grl;
	}

	/**
	 * Builds a ResourceLink and sets it as the node's shortcut without placing it in any group.
	 * Unlike addResourceLink, a null display name is left unset. The link is returned even if the
	 * node rejects it as a shortcut.
	 */
	public static ResourceLink setNodeShortCut(GraphicalNode gn, ObjectId newId, ResourceReference resourceRef,
			String displayName, String fullName, String cachedName, MIMEType mimeType, ObjectId shortCutTag,
			Hashtable extraRLInfo) {
		if (gn == null || resourceRef == null || mimeType == null)
			return null;
		if (newId == null)
			newId = new ObjectId();
		ResourceLink rl = new ResourceLink(newId);
		rl.setResourceReferenceRef(resourceRef);
		if (displayName != null)
			rl.setResourceName(displayName);
		if (fullName != null)
			rl.setResourceDescription(fullName);
		if (cachedName != null)
			rl.setCachedResourceName(cachedName);
		rl.setCachedResourceMIMEType(mimeType);
		if (shortCutTag != null)
			rl.put("_positionalClue", shortCutTag);
		if (extraRLInfo != null) {
			addExtraHTInfo(rl, extraRLInfo, true);
		}
		try {
			Node n = gn.getNodeRef();
			n.setShortCut(rl);
		} catch (InvalidParameterXcp ipx) {
		}
		return rl;
	}

	/**
	 * Adds a persistent link whose cached name equals its display name, reusing or creating a
	 * group that matches its MIME type.
	 */
	public static GraphicalResourceLink addResourceLink(GraphicalNode gn, ResourceReference resourceRef,
			String displayName, String fullName, String urlString, MIMEType mimeType) {
		return addResourceLink(gn, null, null, resourceRef, displayName, fullName, displayName, urlString,
				mimeType, null, null, null, null, false);
	}

	/**
	 * Walks the node's resource groups for the first group whose graphical form in this map has an
	 * icon name equal to the MIME type's group key. Groups without a representation in this map
	 * are skipped. With no match, a new group of that type is created, so two links of the same
	 * type end up in one group.
	 */
	public static GraphicalResourceLink addResourceLink(GraphicalNode gn, ObjectId newId, ObjectId newGRId,
			ResourceReference resourceRef, String displayName, String fullName, String cachedName, String urlString,
			MIMEType mimeType, ObjectId shortCutTag, StyleSheet ss, Hashtable extraRLInfo, Hashtable extraGRLInfo,
			boolean isTransient) {
		if (gn == null || resourceRef == null || mimeType == null)
			return null;
		GraphicalResourceGroup grg = null;
		ResourceGroup rg = null;
		Object ovid = null;
		Enumeration rgs = gn.getNodeRef().getResourceGroupRefs();
		String associatedGroupKey = IconMapper.getAssociatedResourceGroupKey(mimeType.toString());
		while (rgs.hasMoreElements()) {
			rg = (ResourceGroup) rgs.nextElement();
			try {
				grg = (GraphicalResourceGroup) rg.getGraphicalRepRef(gn.getGraphicalConceptMapRef()
						.getGraphicalContainerId());
			} catch (ItemNotFoundXcp infx) {
				grg = null;
				continue;
			}
			if (grg.getIconName().equals(associatedGroupKey))
				break;
			ovid = null;
			grg = null;
		}
		if (grg == null)
			grg = addResourceGroup(gn, mimeType);
		return addResourceLink(grg, newId, newGRId, resourceRef, displayName, fullName, cachedName, urlString,
				mimeType, shortCutTag, ss, extraRLInfo, extraGRLInfo, isTransient);
	}

	/**
	 * Reads one entry from the shared default style sheet.
	 */
	public static Object defaultStyleSheetGet(String key) {
		return defaultStyleSheet.get(key);
	}

	/**
	 * Set up the various currently known default styles.
	 */
	protected static void initalize() {

		// Each graphical element type adds its own defaults to the one shared sheet.
		defaultStyleSheet.setName("Default");

		GraphicalConcept.addDefaultStyles(defaultStyleSheet);
		GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
		GraphicalConnection.addDefaultStyles(defaultStyleSheet);
		GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceLink.addDefaultStyles(defaultStyleSheet);
	}

	/**
	 * Every member is static; an instance carries no state.
	 */
	public CMapCreationHelper() {
	}

}
