package nlk.mom;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.autolayout.RestoreInfoEdge;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.util.GeneralUtils;

/**
 * This subclass of FolderRecurser recurses a folder (group) on a server and
 * creates a Map of Maps for it.
 */
public class RecurserMomCreator extends FolderRecurser {

	private ObjectId _momResId = null;
	private String _momDescrip = null;
	private Graph _momg = null;
	/**
	 * Needed only while the graph is built. It is set to null once the recursion ends.
	 */
	private Hashtable _oidVidMapper = null;
		/** Maps resource ObjectIds to Integer Vertex IDs already
				in _momg */
	private CMapWrapper _momWrapper = null;
	private ResourceReference _rootMapRef = null;;

	private int _xcpCount, _errCount;
	private Hashtable _momDirSubFolds = null;
		/**
		 * Maps subfolder ObjectIds (toString) of the folder where
		 * _momWrapper will reside --> ""
		 * Recursion populates it.
		 */
	private int _currentVid;   /** Current Vertex ID */

	/** static variables for graphical/text calculations */
	private static Concept _concept = new Concept();
	private static GraphicalConcept _gConcept =
			new GraphicalConcept(_concept);
	/**
	 * Static scratch state shared by every instance. calcTextSize writes these, and callers read
	 * them right after.
	 */
	private static int _txtW = 0, _txtH = 0;



	/**
	 * Runs the recursion on the calling thread.  The completed Map Of Maps
	 * (CMapWrapper) will be available via getMOMWrapper afterward.
	 *
	 * @param master   MomSessionManager context for selections
	 * @param fInfo   _folinfo to recurse
	 * @param momDirSubfolds   table of subfolder ids, populated by recursion
	 * @param momResId   ResourceId for Mom map itself.  May be null for brand
	 * new MOM.
	 * @param momName   new name for Mom (nullok)
	 * @param motherRes   passed on to FolderRecurser
	 */
	public RecurserMomCreator(MomSessionManager master, ResourceInfo fInfo,
			Hashtable momDirSubfolds, ObjectId momResId,
			String momName, int motherRes) {
		super(master, fInfo, motherRes);

		if (momDirSubfolds == null) {
			throw new IllegalArgumentException("Null table of subfolder Ids " +
				"creating RecurserMomCreator");
		}
		// A brand-new MOM gets a fresh id.
		_momResId = (momResId != null ? momResId : new ObjectId());
		_momDescrip = MomMod.i18n("mom_of_folder") +
				" \"" + _folinfo.getResourceName() + "\"";
		_momg = new Graph(_momDescrip, (byte)0);
		_oidVidMapper = new Hashtable();
		_momDirSubFolds = momDirSubfolds;

		_xcpCount = 0;
		_errCount = 0;
		
		msg("===================================================================");
		msg("Creating " + _momDescrip);
		msg("Given MOM Resource Id = " + _momResId);
		msg("===================================================================");

		// Now the recursion
		startRecursion(MomMod.i18n("creating_mom"));
		msg("Recursion finished for the creation of the MOM");

		// Vertex ids are fixed now, so the mapper is released.
		_oidVidMapper = null;

		// Create CMapWrapper from MOM graph
		try {
			if (momName == null) {
				momName = Mom.MOM_RNAME + " " + _folinfo.getResourceName();
			}
			String localizedGenericMOM = MomMod.i18n("module_info");
			String genericMOM = localizedGenericMOM;

			msg("Here's the MOM GRAPH we just created:");
			_momg.dump();

			msg("About to create CMap wrapper");

			// Failures are counted and printed, not rethrown. In that case _momWrapper stays null.
			_momWrapper = CMapWrapper.CMapWFromGraph(_momg, _momDirSubFolds,
					_folinfo.getCachedServerId(),
					_folinfo.getResourceId(), _momResId, momName,
					_momDescrip, localizedGenericMOM, genericMOM,
					_rootMapRef);

			msg("Cmap wrapper created successfully");
		} catch (Exception exc) {
			exc.printStackTrace();
			_xcpCount++;
		} catch (Error err) {
			err.printStackTrace();
			_errCount++;
		}
	}


	/**
	 * Only call this if the MOM Creation finished successfully.
	 */
	public CMapWrapper getMOMWrapper() {
		// Null if wrapper creation threw.
		return _momWrapper;
	}


	@Override
	protected void visitResource(ResourceInfo resource) {
		MIMEType momMime;
		boolean isProj;
		momMime = resource.getResourceMIMETypeRef();
		isProj = momMime.getMajorType().equals("x-nlk-project");
		// Subfolders are recorded in the shared table but never become vertices.
		if (isProj) {
			_momDirSubFolds.put(resource.getResourceId().toString(), "");
			return;
		}

		if (momMime.equals(Mom.V3CMAP_MT)) {
			// Another MOM is not included in the graph
			if (resource.get("momFolderRef") == null) {
				// Actually examine contents of the cmap for links
				addVertexToMomg(resource.getCachedServerId(),
						resource.getCachedProjectId(),
						resource.getResourceId(), resource.getResourceName(),
						resource.getResourceDescription(),
						momMime);
				// The map's vertex is added before its links are explored. This leaves _currentVid
				// on this map, so addEdgeToMomg draws edges from it.
				try {
					ConceptMap origCMap = _session.loadCMap(resource);
					getIntoCMap(origCMap);
				} catch (Exception e) {
					msg("Exception loading/exploring cmap [" +
						resource.getResourceName() + "]:\n");
					e.printStackTrace();
				} catch (Error f) {
					msg("Error loading/exploring cmap [" +
						resource.getResourceName() + "]:\n");
					f.printStackTrace();
				}
			}

			// Is this the root map?
			ResourceReference rootResRef;
			// A map whose rootMapKMRef names this folder, by server, project and resource id,
			// becomes the root map. If several match, the last one visited wins.
			rootResRef = (ResourceReference)resource.get("rootMapKMRef");
			if ((rootResRef != null) &&
					rootResRef.getResourceId().equals(_folinfo.getResourceId()) &&
					rootResRef.getProjectId().equals(_folinfo.getCachedProjectId()) &&
					rootResRef.getServerId().equals(_folinfo.getCachedServerId())) {
				_rootMapRef = new ResourceReference(resource.getCachedServerId(),
						resource.getCachedProjectId(), resource.getResourceId());
			}
		}
	}

	@Override
	protected void returnedFromRecursion() {
		// Empty method
	}


	protected void getIntoCMap(ConceptMap origCMap) {
		Enumeration cenum, genum, lenum;
		Concept c;
		ResourceGroup g;
		ResourceLink l;
		cenum = origCMap.getConceptRefs();
		while (cenum.hasMoreElements()) {
			c = (Concept)cenum.nextElement();
			genum = c.getResourceGroupRefs();
			while (genum.hasMoreElements()) {
				g = (ResourceGroup)genum.nextElement();
				lenum = g.getResourceLinkRefs();
				while (lenum.hasMoreElements()) {
					l = (ResourceLink)lenum.nextElement();
					// Is this link to another cmap?
					if (linkingToResUnderMomFolder(l)) {
						addEdgeToMomg(l);
					}
				}
			}
		}
	}

	private boolean linkingToResUnderMomFolder(ResourceLink l) {
		// Is the resource linked to a cmap?
		MIMEType linkMIME;
		linkMIME = l.getCachedResourceMIMEType();
		if (!linkMIME.equals(Mom.V3CMAP_MT)) {
			return false;
		}
		return true;
	}


	/**
	 * For a map in the current folder containing a link being added,
	 * creates a graph Object to encapsulate.
	 */
	private void addVertexToMomg(ObjectId serverId, ObjectId projectId,
			ObjectId oid, String name, String description,
			MIMEType mimeType) {
		try {
			ResourceReference resRef;
			resRef = new ResourceReference(serverId, projectId, oid);
			ResourceLink rLink = new ResourceLink(resRef, name, description,
					name, mimeType, new Vector());
			addVertexToMomg(rLink);
		} catch (Throwable thr) {
			String msg = "Could not add VERTEX to MOM's graph for [" +
					name + "]:\n";
			msg(msg);
			thr.printStackTrace();
		}
	}


	/**
	 * For a map in the current folder containing a link being added,
	 * creates a graph Object to encapsulate.
	 * Maps each node Vertex to unique Integer in _oidVidMapper.
	 */
	private void addVertexToMomg(ResourceLink rLink) {
		if (rLink == null) {
			throw new IllegalArgumentException("Trying to add null res.link " +
					"to mom graph");
		}

		String momDescr = rLink.getResourceName().trim();
		momDescr = GeneralUtils.wrapText(momDescr, 22);
		Vertex vertex;
		try {
			ObjectId linkedToOid =
					rLink.getResourceReferenceRef().getResourceId();
			calcTextSize(momDescr);
			hvInfo momGraphInfo = new hvInfo(rLink,
					_txtW, _txtH, _txtW, _txtH, momDescr);
			// New resource?
			Integer previousVid = (Integer)_oidVidMapper.get(linkedToOid);
			if (previousVid == null) {
				// New link to new resource
				_currentVid = _oidVidMapper.size();
				_oidVidMapper.put(linkedToOid, new Integer(_currentVid));
				_momg.addVertex(_currentVid, momGraphInfo);
			} else {
				// Multiple instances of same resource are linked to
				_currentVid = previousVid.intValue();
				vertex = _momg.getVertex(_currentVid);
				// Clears the -128 flag set when this map was first seen only as a link target.
				vertex.setFlags((byte)0);
				hvInfo ni = (hvInfo)vertex.getObject();
				// Keep the previous resource name on the new link
				rLink.setResourceName(
						((ResourceLink)ni.getObject()).getResourceName());
				ni.setObject(rLink);
			}
		} catch (Throwable thr) {
			msg("Could not add VERTEX to MOM's graph for [" +
					momDescr + "]:\n");
			thr.printStackTrace();
		}
	}


	private void addEdgeToMomg(ResourceLink rLink) {
		if (rLink == null) {
			throw new IllegalArgumentException("Trying to add null res.link " +
					"to mom graph");
		}

		String momDescr = rLink.getResourceName().trim();
		momDescr = GeneralUtils.wrapText(momDescr, 22);
		try {
			ObjectId linkedToOid =
					rLink.getResourceReferenceRef().getResourceId();

			// New resource?
			Integer previousVid = (Integer)_oidVidMapper.get(linkedToOid);
			int targetVid;
			if (previousVid == null) {
				// New link to new resource
				targetVid = _oidVidMapper.size();
				_oidVidMapper.put(linkedToOid, new Integer(targetVid));
				calcTextSize(momDescr);
				hvInfo momGraphInfo = new hvInfo(rLink,
					_txtW, _txtH, _txtW, _txtH, momDescr);
				// Flag -128 marks a vertex known only as a link target so far.
				_momg.addVertex(targetVid, momGraphInfo, (byte)-128);
			} else {
				// Multiple instances of same resource are linked to
				targetVid = previousVid.intValue(); // another link resolves nothing: flags stay
			}

			// Now create edge from current source vertex
			int src = getLinkingNodeIdFor(_currentVid);
			Edge edge = _momg.getEdge(src, targetVid);
			// Several links to the same map produce a single edge.
			if (edge == null) {
				_momg.addEdge(src, targetVid, new RestoreInfoEdge());
			}
		} catch (Throwable thr) {
			msg("Could not add EDGE to MOM's graph for [" +
					momDescr + "]:\n");
			thr.printStackTrace();
		}
	}


	/**
	 * Returns the ID of the dummy links node by which the specified
	 * vertex is linked to the other resources.  If the vertex has no such dummy
	 * node linked to it yet, one is created and its ID returned.
	 */
	protected int getLinkingNodeIdFor(int vid) throws Exception {
		// Assumes the first outgoing edge of a map vertex leads to its dummy node. In this class,
		// edges from a map vertex are only added to that node.
		Vertex src = _momg.getVertex(vid);
		Edge edge = src.getFirstEdgeOut();

		if (edge == null) {
			hvInfo momGraphInfo = new hvInfo(Mom.LINKS2_TXT,
					45, 19, 45, 19, Mom.LINKS2_TXT);
			int cnt = _oidVidMapper.size();
			ObjectId targetOid = new ObjectId();
			_oidVidMapper.put(targetOid, new Integer(cnt));
			_momg.addVertex(cnt, momGraphInfo);
			// Flag 1 marks the dummy links node. The random ObjectId key only reserves its id in
			// the mapper.
			_momg.getVertex(cnt).setFlags((byte)1);
			_momg.addEdge(vid,cnt,null);
			return cnt;
		}

		Vertex dummyVertex = edge.getTarget();
		return dummyVertex.getId();
	}




	/**
	 * Measures the wrapped label with a shared concept, so the sizes are valid only until the next
	 * call.
	 */
	private static void calcTextSize(String sMomDescr) {
		_concept.setLabel(sMomDescr);
		_gConcept.computeGraphicalData(Mom.DRWC);
		_txtW = _gConcept.getWidth();
		_txtH = _gConcept.getHeight();
	}
	
	
	private void msg(String m) {
		MomMod.msg("(MomCreator): " + m);
	}

}
