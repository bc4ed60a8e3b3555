package nlk.code.owlexport;

import com.hp.hpl.jena.ontology.AllDifferent;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.ontology.impl.OntClassImpl;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

import nlk.autolayout.GraphsFromCmap;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.owlimport.NameSpaceTable;
import nlk.code.owlimport.RDFTransformedGraphWrapper;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;
import nlk.xml.CXLExporter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Think of an instance of CodeCmapParser as a wrapper for an OntModel.
 * It contains methods to build a new Java OntModel which represents
 * information conveyed by an instance of ConceptMap. The constructors
 * let multiple types of calling routines invoke without hassle.
 * Errors found while creating the OntModel are collected and can be
 * retrieved with getExceptions().
 *
 * It is used to:
 * Process the parsed type index and parsed graph to build up an ontology
 * model and then write it to an output stream in a requested serialize
 * format.
 */

public class CodeCmapParser {
	/**
	 * Base URIs that handleLiteral uses to expand xsd: and rdfs: type names.
	 */
	public static final String xsdURL = "http://www.w3.org/2001/XMLSchema#";
	public static final String rdfsURL = "http://www.w3.org/2000/01/rdf-schema#";
	CMapComponent _cmc;
	ConceptMap _cmap;
	GraphicalConceptMap _gcmap;
	GraphsFromCmap _graphs;
	Hashtable _visitedNode = null;
	Hashtable _exceptions = null;  // from keys (usually ParsedNode instances) to Vectors of exception messages
	NameSpaceTable _nstable = null;
	OntModel _om = null;
	static final String MARGIN = "    "; // 4 spaces
	static final String TRUE = "TRUE";
	static CodeCmapParser _this = null;

	/**
	 * Constructs a new CodeCmapParser from parsed data, which contains
	 * an internal method tracking errors while generating OntModel.
	 *
	 */
	public CodeCmapParser(ConceptMap cmap, NameSpaceTable nstable, OntModel om, Hashtable exceptions) {
		// _this always refers to the most recently constructed parser.
		_this = this;
		_cmap = cmap;
		_om = om;
		_exceptions = exceptions;
		// This constructor works on the map's selected graphical representation.
		_gcmap = (GraphicalConceptMap)_cmap.getSelectedGraphicalRepRef();
	    _cmc = new CMapComponent(_gcmap);
	    
	    _nstable = nstable;	    
	    _nstable.dump();
	    _graphs = new GraphsFromCmap(_gcmap, _cmc);
	    parseNodesAndDecloneGraph();
	    // Conventions are reversed only after every surviving vertex holds a ParsedNode and
	    // duplicates are merged, and before any node is added to the model.
	    CODE_Gui_ReverseConventions.reverseAppliedConventions(this._graphs.getGraph());
	    _visitedNode = new Hashtable();
	    addParsedNodesToModel();
	}
	
	/**
	 * Constructs a new CodeCmapParser from serialized data, most commonly
	 * within user interfaces.
	 * Whether cmap position data is appended in an XML comment tag at the
	 * end is taken from the system property nlk.code.owlexport.savePositionInfo.
	 *
	 */
	public CodeCmapParser(CMapComponent cmc, OutputStream os, String language) {
	    // An unset property parses as false, so position data is written only when the property is
	    // "true", in any case.
	    this(cmc, os, language, Boolean.parseBoolean(System.getProperty("nlk.code.owlexport.savePositionInfo")));
	}
	
	/**
     * Constructs a new CodeCmapParser from serialized data, most commonly
     * within user interfaces. Takes an additional parameter that decides
     * whether to include cmap position data in serialized output.
     */
    public CodeCmapParser(CMapComponent cmc, OutputStream os, String language, boolean savePosition) {
	    _this = this;
	    _cmc = cmc;
	    _gcmap = _cmc.getGraphicalConceptMapRef();
	    _cmap = _gcmap.getConceptMapRef();
	    _nstable = NameSpaceTable.getMappingsFromCmap(_cmap);
	    _nstable.addWellKnownMappings();
	    _nstable.dump();
	    _graphs = new GraphsFromCmap(_gcmap, _cmc);
	    _exceptions = new Hashtable();
	    parseNodesAndDecloneGraph();
	    CODE_Gui_ReverseConventions.reverseAppliedConventions(this._graphs.getGraph());
	    _visitedNode = new Hashtable();
	    _om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
	    // The model gets the well-known prefixes and then the table's own mappings before any node
	    // is converted.
	    addNameSpacesToModel(this._om, this._nstable);
	    addParsedNodesToModel();
	    try {
	    	   // The model goes to os first. Position data, if requested, is appended to the same
	    	   // stream after the RDF document, and os is closed here only when nothing failed.
	    	   _om.write(os, language);
	        _om.write(System.out, language);  // also dump it to stdout, for viewing
	        msg("============================");
	        msg("Export to file successful!!! ");
	        msg("============================");
	        if (savePosition) {
	            writePositionData(os);
	        }
	        os.close();
	        msgnoh("");
	    }
	    catch(Exception e) {
	    	   msg("Exception exporting:");
	        e.printStackTrace();
	        this.addExceptionMsg(os, e.getMessage());
	    }
	    catch(Error e) {
            msg("Error exporting:");
            e.printStackTrace();
            this.addExceptionMsg(os, e.getMessage());
        }
	} 
	
	public static void addNameSpacesToModel(OntModel om, NameSpaceTable nst) {
		addNameSpacesToModel(om, nst, true);
	}
	
	/* ****************************************************************
	 * Pick up where the mappings left off by adding the NameSpaceTable
	 * contents to the OntModel namespace table, optionally preceded by
	 * the well known prefixes.
	 */
	
	public static void addNameSpacesToModel(OntModel om, NameSpaceTable nst, boolean addWellKnown) {
	    if (addWellKnown) {
	        RDFTransformedGraphWrapper.doAddWellKnownNSPrefixes(om);
	    }
	    if (nst != null) {
	        NameSpaceTable.addMappingsToModel(nst, om);
	    }
	}

	/**
	 * Writes the position data of the model in serialized format, in a comment tag.
	 */
	
	private void writePositionData(OutputStream os) throws Exception {
        // The opening comment marker goes through a writer that is flushed before the serializer
        // writes to os directly, so the marker comes before the XML.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(os));
        out.write("<!-- Cmap Appearance Data");
        out.newLine();
        out.flush();
        
        OutputFormat format = new OutputFormat("XML", "UTF-8", true);
        format.setIndent(1);
        format.setIndenting(true);
        format.setLineSeparator("\r\n");
        format.setLineWidth(256);        
        XMLSerializer ser = new XMLSerializer(os, format);
        AttributesImpl atts = new AttributesImpl();
        AttributesImpl natts = null;
        Vector gConcepts, gLinkingPhrases;
        Hashtable refs;
        ContentHandler ch;

        /*
         * For now, just save the concept and linking phrase positions
         */
        ch = ser.asContentHandler();
        gConcepts = new Vector(11);
        gLinkingPhrases = new Vector(11);
        // These are the collections CXLExporter reads and fills. GCs and GLFs are the same vectors
        // that are later walked for the graphical node lists.
        refs = new Hashtable(6);
        refs.put("ResGrps", new Vector(11));
        refs.put("ResLinks", new Vector(11));
        refs.put("GCs", gConcepts);
        refs.put("GLFs", gLinkingPhrases);
        refs.put("GCons", new Vector(11));
        refs.put("GResGrps", new Vector(11));
        refs.put("GResLinks", new Vector(11));
        refs.put("StyleGroups", new Vector(5));
        refs.put("StyleSheets", new Vector(11));
        refs.put("LocalStyles", new Hashtable(11));
        refs.put("Images", new Hashtable(5));
        refs.put("ExtraProperties", new Hashtable(11));
        
        ch.startDocument();
        ch.startElement("", "cmap", "", atts);
        ch.startElement("", "map", "", atts);
        // writeNodeList fills gConcepts and gLinkingPhrases, so these calls must come before
        // writeGraphicalNodeList below.
        CXLExporter.writeNodeList(ch, atts, "concept", _gcmap, this._cmap.getConceptRefs(), refs, gConcepts);
        CXLExporter.writeNodeList(ch, atts, "linking-phrase", _gcmap, this._cmap.getLinkingPhraseRefs(), refs, gLinkingPhrases);
        CXLExporter.writeConnectionList(ch, atts, _gcmap, this._cmap.getConnectionRefs(), refs);
        
        CXLExporter.writeGraphicalNodeList(ch, atts, "concept", gConcepts.elements(), refs);
        CXLExporter.writeGraphicalNodeList(ch, atts, "linking-phrase", gLinkingPhrases.elements(), refs);
        ch.endElement("","map","");
        ch.endElement("","cmap","");
        ch.endDocument();
        // This marker closes the XML comment. Closing the writer also closes os.
        out.write("-->");
        out.newLine();
        out.close();
    }
	
    /* ****************************************************************
     * Before creating OntologyResource instances, look at all of the
     * vertices to ascertain what type each one is.
     * Especially important is the parsing of Linking Phrase vertices.
     * After the type of each Vertex is known, then it merely becomes
     * a question of looking at the dependencies of the vertices and
     * processing them in the correct order.
     * 
     * In addition, if a node has multiple concept nodes which can
     * be represented by the same ontology entity, clone the edges
     * and eliminate the duplicate vertices.
     */
    
    private void parseNodesAndDecloneGraph() {
        Vertex v, w;
        ParsedNode parsedNode, parsedNode2;
        Object o;
        Graph graph = this._graphs.getGraph();
        Hashtable seenBefore = new Hashtable();
        String s;
        int startid,endid;
        
        // The next vertex is read before the body runs, because the body may remove v from the
        // graph.
        for (v = graph.getFirstVertex(); v != null; v = w) {
            w = v.getNextVertex();
        
            o = (Node)((hvInfo)v.getObject()).getObject();
            try {
                parsedNode = new ParsedNode((Node)o, _nstable);
                s = GeneralUtils.normalizeString(parsedNode._label, true);
                parsedNode2 = (ParsedNode)seenBefore.get(s);
                
                // Only non-linking, non-anonymous nodes whose normalized label matches an earlier
                // unmerged node are merged. Linking phrases with equal labels stay separate
                // vertices.
                if (parsedNode2 != null && !v.isLinking() && !parsedNode._isAnon) {
                    startid = parsedNode2._v.getId();
                    endid = v.getId();
                    
                    // we found a concept which can be represented by an identical
                    // concept seen before... clone edges
                        for (Edge e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge()) {
                            Vertex source = e.getSource();
                            try {
                                // Each edge is re-attached to the surviving vertex with the same
                                // edge object. If addEdge fails, a warning is logged and that edge
                                // is skipped.
                                graph.addEdge(source.getId(), startid, e.getEdgeObject());
                            }
                            catch(Exception e2) {
                            	    msgnoh("Warning: incoming edge overlap when decloning for vertex " + s);
                            }
                        }
                        for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
                            Vertex target = e.getTarget();
                            try {
                                graph.addEdge(startid, target.getId(), e.getEdgeObject());
                            }
                            catch(Exception e2) {
                            	    msgnoh("Warning: outgoing edge overlap when decloning for vertex " + s);
                            }
                        }
                        
                        // remove the cloned vertex from the graph
                        graph.removeVertex(endid);
                        // The removed vertex never receives a ParsedNode and is never put in
                        // seenBefore.
                        continue;    
                }
                // Replacing the vertex object with the ParsedNode is what lets every later pass
                // cast v.getObject() to ParsedNode. Every vertex that survives this loop holds
                // one.
                v.setObject(parsedNode);
                parsedNode._v = v;
                // The table holds the most recent unmerged node for each normalized label; later
                // duplicates merge into that node's vertex.
                seenBefore.put(s, parsedNode);
            }
            catch (Exception e) {
                e.printStackTrace();
                String ts = ((Node)o).getLabel();
                // A label of "????" is not reported, but its vertex is still removed.
                if (!"????".equals(ts.trim())) {
                    this.addExceptionMsg(o, e.getMessage());
                }
                // remove the vertex from the graph, since we can't do anything
                // with it
                graph.removeVertex(v.getId());
            }
        }
    }
    
    
    /* ****************************************************************
     * Walk through all vertices, explicitly processing each one.
     * if a vertex has been processed previously with any of its dependents,
     * nothing is done. When vertex is entered through top-down analysis,
     * it will usually dispatch to more detailed processing based on the
     * type of node.
     * 
     * Rather than going in vertex order, we will do 3 passes on graph:
     * 1) class nodes... 
     * 2) non-linking
     * 3) linking
     */
    
    private void addParsedNodesToModel() {
        Vertex v;
        Graph graph = this._graphs.getGraph();
        ParsedNode parsedNode;
        Object o;
        
        // first, process all class nodes
        for (v = graph.getFirstVertex(); v != null; v = v.getNextVertex()) {
            // This pass handles only class-typed nodes that have a uri. Nodes reached again in
            // later passes return their cached result instead of being processed twice.
            parsedNode = (ParsedNode)v.getObject();
            if (parsedNode._uri != null) {
                // this vertex has either been visited or we are the
                // cause of its "visitation"... either way, don't process
                // it again
                String suffix = parsedNode.typeEndsWith("Class");
                if (null != suffix) {
                    o = processParsedNode(parsedNode, "");
                }
            }
        }
        
        // next, process all non-linking phrase nodes
        for (v = graph.getFirstVertex(); v != null; v = v.getNextVertex()) {
            parsedNode = (ParsedNode)v.getObject();
            if (!parsedNode._v.isLinking()) {
                // this vertex has either been visited or we are the
                // cause of its "visitation"... either way, don't process
                // it again
                o = processParsedNode(parsedNode, "");
            }
        }
        
        // finally, process all linking phrase nodes
        for (v = graph.getFirstVertex(); v != null; v = v.getNextVertex()) {
            parsedNode = (ParsedNode)v.getObject();
            if (parsedNode._v.isLinking()) {
                o = processParsedNode(parsedNode, "");
            }
        }
        
    }

    /* ****************************************************************
     * Beyond handling the top level, and the trivial/non-semantic entries, it also
     * dispatches to all of the other types of node handling routines.
     * 
     * Note that this is a recursive structure on itself, which is why we break the
     * top level dispatch acros all type vertices into multiple passes over the vertex
     * list.  This way, we guarantee (as much as we can) that all nodes of the same type
     * have processParsedNode invoked at that level, and not by a nested child type.
     */
    
    private Object processParsedNode(ParsedNode parsedNode, String margin) {
        Object o = null;
        String s;
        boolean isLiteral = false;
        
        if (parsedNode == null) {
            throw new NullPointerException("Null parsedNode");
        }
        
        // A visited node returns its cached result. This may be the placeholder string "null" when
        // its handler produced nothing.
        if (isVisitedNode(parsedNode)) {
            msgnoh(margin + "^ [" + GeneralUtils.noLongerThan(GeneralUtils.normalizeString(parsedNode._label, false), 30) + "]");
            return _visitedNode.get(parsedNode);
        }
        Vector type = parsedNode.getType();
        Vector typesBefore = type == null ? null : (Vector) type.clone();
        
        // dispatch on the node type
        try {            
            // When a node has several types, the order of these tests decides which one is handled
            // first. Each call handles one type.
            if (parsedNode.containsType("simplePredicate")) {
                o = handleSimpleProperty(parsedNode, margin);
                parsedNode.remType("simplePredicate");
            }
            else if (parsedNode.containsType("is defined as")) {
                o = null;
                parsedNode.remType("is defined as");
            }    
            else if (parsedNode.containsType("AllDifferentClass")) {
                o = handleAllDifferent(parsedNode, margin);
                parsedNode.remType("AllDifferentClass");
            }
            else if (parsedNode.containsType("AllOfClass")) {
                o = handleAllOfClass(parsedNode, margin);
                parsedNode.remType("AllOfClass");
            }
            else if (parsedNode.containsType("AnyOfClass")) {
                o = handleAnyOfClass(parsedNode, margin);
                parsedNode.remType("AnyOfClass");
            }
            else if (parsedNode.containsType("OneOfClass")) {
                o = handleOneOfClass(parsedNode, margin);
                parsedNode.remType("OneOfClass");
            }
            else if (null != (s = parsedNode.typeEndsWith("Class"))) {
                // check if the class node has been explicitly declared... since there could
                // be many links pointing to it.  In OWL, all classes are of type Class
                o = handleOWLClass(parsedNode, margin);
                parsedNode.remType(s);
            }
            else if (null != (s = parsedNode.typeEndsWith("Property"))
                     || null != (s = parsedNode.containsSymbolPropertyType())) {
                o = handleProperty(parsedNode, margin);
                parsedNode.remType(s);
            }
            else if (parsedNode.containsType("individual")) {
                if (parsedNode._n instanceof LinkingPhrase) {
                    o = handleIndividualLinkingPhrase(parsedNode, margin);
                }
                else {
                    o = handleIndividual(parsedNode, margin);
                }
                parsedNode.remType("individual");
            }
            else if (parsedNode.containsType("literal")) {
                o = handleLiteral(parsedNode, margin);
                isLiteral = true;
            }
            else if (null != (s = parsedNode.containsLiteralType())) {
                o = handleLiteral(parsedNode, margin);
                isLiteral = true;
            }
            else if (parsedNode.containsType("restrOnPropArg")) {
                o = handleProperty2(parsedNode, margin); 
                isLiteral = true;
            }
            else if (null != (s = parsedNode.typeEndsWith("Restr"))) {
                o = handleRestriction(parsedNode, margin);
                isLiteral = true;
            }
            else if (parsedNode.containsType("root")) {
                o = handleRootNode(parsedNode, margin);
                parsedNode.remType("root");
            }
            else {
                o = handleOtherCases(parsedNode, margin);
            }
                
        } catch (Exception e) {
            msg("Exception on: [" + parsedNode + "]");
            this.addExceptionMsg(parsedNode, e.getMessage());
        }
        
        // there are still types left, so process those types (unless the handler failed or
        // left them as they were: then the same handler would be called again without end)
        if (parsedNode.hasMoreTypes() && !isLiteral && !parsedNode.getType().equals(typesBefore)) {
            // An anonymous node whose first type produced a class takes that class's blank-node id
            // as its label and keeps it in myRDFNode. Handlers for its remaining types then refer
            // to the same resource; handleRestriction2 reads myRDFNode for non-anonymous nodes.
            if(parsedNode._isAnon){
                if(o instanceof OntClassImpl){    
                    parsedNode._label = ((OntClassImpl)o).getId().toString();
                    parsedNode._isAnon = false;
                    parsedNode.myRDFNode = (RDFNode)o;
                } else {
                    System.out.println("Parsed Node " + parsedNode._label + " is Anon but result is not an OntClassImpl");
                }
            } else if(o instanceof OntClassImpl) {
                OntClassImpl ontClass = (OntClassImpl)o;
                if(parsedNode._label.equals(ontClass.getId().toString())){
                    System.out.println("Labels are equal");
                } else {
                    System.out.println("Labels are not equal");
                }
           } else {
                System.out.println("Parsed Node " + parsedNode._label + " is NOT Anon but result is not an OntClassImpl");
           }
            o = processParsedNode(parsedNode, margin);
        }
        // mark the terminal node as visited
        else {
            setVisitedNode(parsedNode, o);
            msgnoh(margin + "[" + parsedNode + "] visited!");
        }
        return o;
    }
    
    /* ****************************************************************
     * There are several hashtables needed, and so there are several
     * routines to deal with each.
     * 
     * One hashtable logs vertices when they have been visited for
     * processing.  Another hashtable log exceptions on vertices so that
     * they can be returned after processing to the calling GUI process.
     */

    /**
     * Checks if a vertex has been visited for processing.
     */
    
    private boolean isVisitedNode(ParsedNode parsedNode) {
        if (parsedNode == null) {
            return false;
        }
        Object o = _visitedNode.get(parsedNode);
        return o != null;
    }
    
    /**
     * Sets the vertex as having been visited for processing
     */
    
    private void setVisitedNode(ParsedNode parsedNode, Object o) {
        if (parsedNode == null) {
            return;
        }
        // A missing entry or a string placeholder is always replaced, with null stored as "null"
        // so the node still counts as visited. A stored object is never replaced by null or a
        // string, only by another object.
        Object uo = _visitedNode.get(parsedNode);
        if (uo == null || uo instanceof String) {
            if (o == null) {
                o = "null";
            }
            _visitedNode.put(parsedNode, o);
        }
        else if (o == null || o instanceof String) {
            msg("Warning got error after resource in the model exists for parsed node: " + parsedNode);
        }
        else {  // since this method sometimes gets called after a specific case
            // handler had already done work, we need to take care that we
            // don't over write
            _visitedNode.put(parsedNode, o);
        }
    }

    /**
     * Creating the class again for the same uri yields the same resource in the model.
     */
    private Object handleOWLClass(ParsedNode parsedNode, String margin) {
        String ns = parsedNode._uri;
            
        return _om.createClass(ns);
    }
    
    private Object handleIndividual(ParsedNode parsedNode, String margin) {
        Resource individual;
        String ns = parsedNode._uri;
            
        individual = _om.createResource(ns);
        return individual;
    }
    
    /**
     * The individual doubles as a property. Every incoming source that yields a resource gets one
     * statement per outgoing target: with sources A and B and targets X and Y, four statements are
     * added. Sources that yield the "null" placeholder are only printed.
     */
    private Object handleIndividualLinkingPhrase(ParsedNode parsedNode, String margin) throws Exception {
        Resource individual;
        Object value;
        ParsedNode parsedNode2;
        Vertex v, w;
        Edge e, e2;
        Vertex v2;
        Resource r;
        Property property;
        
        individual = (Resource)handleIndividual(parsedNode, margin);
        property = individual.as(Property.class);
        v = parsedNode._v;
        
        for (e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge()) {
            v2 = e.getSource();
            value = processParsedNode((ParsedNode)v2.getObject(),margin);
            if (value instanceof String) {
                System.out.println("processParsedNode returned " + value);
            }
            else if (value instanceof Resource) {
                r = (Resource)value;
                for (e2 = v.getFirstEdgeOut(); e2 != null; e2 = e2.getNextOutEdge()) {
                    w = e2.getTarget();
                    parsedNode2 = (ParsedNode)w.getObject();
                    value = processParsedNode(parsedNode2, margin);
                    _om.add(r, property, (RDFNode)value);
                }
            }
        }
        return property;
    }
    
    /**
     * Members come from the targets of the node's "is defined as" link. AllOf and OneOf follow the
     * same pattern; any failure is recorded against the node, and the method then returns null.
     */
    private Object handleAnyOfClass(ParsedNode parsedNode, String margin) throws Exception {
        UnionClass unionClass = null;
        RDFNode rdfNodeChildren[];
        RDFList rdfList;
        String ns = parsedNode._uri;
        
        try {
            rdfNodeChildren = getDefiningChildren(parsedNode, margin);
            rdfList = _om.createList(rdfNodeChildren);
            unionClass = _om.createUnionClass(ns, rdfList);
        }
        catch(Exception e) {
            this.addExceptionMsg(parsedNode, "Xcp creating AnyOf class: " + e.getMessage());
        }
        return unionClass;
    }

    private Object handleAllOfClass(ParsedNode parsedNode, String margin) throws Exception {
        IntersectionClass intersectionClass = null;
        RDFNode rdfNodeChildren[];
        RDFList rdfList;
        String ns = parsedNode._uri;
        
        try {
            rdfNodeChildren = getDefiningChildren(parsedNode, margin);
            rdfList = _om.createList(rdfNodeChildren);
            intersectionClass = _om.createIntersectionClass(ns, rdfList);
            
        }
        catch(Exception e) {
            this.addExceptionMsg(parsedNode, "Xcp creating AllOf class: " + e.getMessage());
            e.printStackTrace();
        }
        return intersectionClass;        
    }

    private Object handleOneOfClass(ParsedNode parsedNode, String margin) throws Exception {
        EnumeratedClass oneOfClass = null;
        RDFNode rdfNodeChildren[];
        RDFList rdfList;
        String ns = parsedNode._uri;
        
        try {
            rdfNodeChildren = getDefiningChildren(parsedNode, margin);
            rdfList = _om.createList(rdfNodeChildren);
            oneOfClass = _om.createEnumeratedClass(ns, rdfList);
        }
        catch(Exception e) {
            this.addExceptionMsg(parsedNode, "Xcp creating OneOf class: " + e.getMessage());
            msg("classUri: " + ns);
            e.printStackTrace();
        }
        return oneOfClass;    
    }

    /**
     * Members are the node's non-linking direct targets. The node is marked visited here with the
     * resulting AllDifferent.
     */
    private Object handleAllDifferent(ParsedNode parsedNode, String margin) throws Exception {
        AllDifferent theDifferentVertices = null;
        RDFNode rdfNodeChildren[];
        RDFList rdfList;
        
        try {
            rdfNodeChildren = getDirectChildren(parsedNode, margin);
            rdfList = _om.createList(rdfNodeChildren);
            theDifferentVertices = _om.createAllDifferent(rdfList);
            this.setVisitedNode(parsedNode, theDifferentVertices);
        }
        catch(Exception e) {
            this.addExceptionMsg(parsedNode, "Xcp creating AllDifferent " + e.getMessage());
        }
        return theDifferentVertices;
    }
    
    /**
     * Returns an array containing all the subject nodes connected via a
     * single outgoing link edge to the argument node.
     */
    
    private RDFNode[] getDirectChildren(ParsedNode parsedNode, String margin) {
        Vector theDirectChildren = new Vector();
        ParsedNode parsedNode2;
        Vertex v;
        Edge e;
        Object value;
        
        v = parsedNode._v;
        
        // Linking-phrase targets are skipped. Results that are not resources, such as literals or
        // the "null" placeholder, fail the cast and are recorded against the child instead of
        // being added.
        for (e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
            Vertex w = e.getTarget();

            if (w.isLinking()) {
                // this is a phrase link, which linking phrase we don't want
                continue;
            }
            parsedNode2 = (ParsedNode)w.getObject();
            
            try {
                value = processParsedNode(parsedNode2, margin + MARGIN);
                if (value != null) {
                    theDirectChildren.add((Resource)value);
                }
            }
            catch(Exception e2) {
                this.addExceptionMsg(parsedNode2, "Xcp on direct child " + parsedNode2._label + " of " + parsedNode._label + ": " + e2.getMessage());
            }
        }
        // The array is created as RDFNode[] so the final cast succeeds. It is empty when no child
        // yields a resource.
        Object rAry[] = new RDFNode[theDirectChildren.size()];
        for (int i = 0; i < rAry.length; i++) {
            rAry[i] = theDirectChildren.elementAt(i);
        }
        return (RDFNode[])rAry;
    }
    
    /**
     * Returns the first outgoing linking phrase whose label starts with the text.
     */
    
    private ParsedNode findOutgoingLinkWithText(ParsedNode parsedNode, String text) {
        if (text == null) {
            return null;
        }
        ParsedNode parsedNode2;
        Vertex v;
        Edge e;
        
        v = parsedNode._v;
        
        for (e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
            Vertex w = e.getTarget();
            
            if (w.isLinking()) {
                parsedNode2 = (ParsedNode)w.getObject();
                if (parsedNode2 != null) {
                    if (parsedNode2._label != null) {
                        // The label is lower-cased but text is not, so text must be passed in
                        // lower case. Matching is by prefix, and the first match in edge order
                        // wins: "Is defined as:" matches "is defined as".
                        if (parsedNode2._label.toLowerCase().startsWith(text)) {
                            return parsedNode2;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Returns an array containing outgoing concepts linked by the
     * "is defined as" linking phrase from the argument node.
     */
    
    private RDFNode[] getDefiningChildren(ParsedNode parsedNode, String margin) {
        Vector theDirectChildren = new Vector();
        ParsedNode parsedNode2 = findOutgoingLinkWithText(parsedNode, "is defined as");
        
        // Without that link, a message is recorded against the node and null is returned.
        if (parsedNode2 == null) {
            this.addExceptionMsg(parsedNode, "Trying to get defining children for node without \"is defined as\" child property");
            return null;
        }
        
        ParsedNode parsedNode3;
        Vertex v;
        Edge e;
        Object value;
        
        // Defining children are the targets of the linking phrase, not of the node itself: Node ->
        // [is defined as] -> A, B gives A and B.
        v = parsedNode2._v;
        
        for (e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
            Vertex w = e.getTarget();
            
            parsedNode3 = (ParsedNode)w.getObject();
            try {
                value = (Resource)processParsedNode(parsedNode3, margin + MARGIN);
                if (value != null) {
                    theDirectChildren.add((Resource)value);
                }
            }
            catch(Exception e2) {
                this.addExceptionMsg(parsedNode3, "Xcp on defining child " + parsedNode3._label + " of " + parsedNode._label + ": " + e2.getMessage());
            }
        }
        Object rAry[] = new RDFNode[theDirectChildren.size()];
        for (int i = 0; i < rAry.length; i++) {
            rAry[i] = theDirectChildren.elementAt(i);
        }
        return (RDFNode[])rAry;
    }
    
    private Object handleRestriction(ParsedNode parsedNode, String margin) {
        Restriction restriction = null;
        
        ParsedNode parsedNode2;

        Vertex v, w;
        Edge e;
        
        int count;    // we only care about restrictions with a property argument
        
        v = parsedNode._v;
        // Only the first outgoing restrOnPropArg child is used; the loop stops once count reaches
        // 1.
        for (e = v.getFirstEdgeOut(), count = 0; e != null && count < 1; e = e.getNextOutEdge()) {
            try {
                w = e.getTarget();
                parsedNode2 = (ParsedNode)w.getObject();
                if (parsedNode2.containsType("restrOnPropArg")) {
                    count++;
                    // we need to do some added checking, because of the way things are stored in the model.
                    // what we are assuming for now is that there are two outgoing children: the second being a
                    // class or restriction, and the first being a property.
                    Property property = ((Resource)processParsedNode(parsedNode2, margin + MARGIN)).as(Property.class);
                    RDFNode rdfNode = null;
                    try {
                        // If the property child has no outgoing edge this throws, and rdfNode
                        // stays null.
                        rdfNode = (RDFNode)processParsedNode((ParsedNode)w.getFirstEdgeOut().getTarget().getObject(), margin + MARGIN);
                    }
                    catch (Exception e2) {
                        msgnoh(margin + "Couldn't process 3rd argument of restriction: " + parsedNode);
                    }
                    // A restriction returned as the third argument is used as-is instead of
                    // building a new one.
                    if (rdfNode instanceof Restriction) {
                        restriction = (Restriction)rdfNode;
                    }
                    else {
                        restriction = handleRestriction2(parsedNode, property, parsedNode2, rdfNode);
                    }
                }
            }
            catch(Exception e2) {
                this.addExceptionMsg(parsedNode, "Xcp handling restriction: " + e2.getMessage());
                e2.printStackTrace();
                msg("ParsedNode: " + parsedNode);
            }            
        }
        
        return restriction;
    }
    
    private Restriction handleRestriction2(ParsedNode parsedNode, Property property, ParsedNode parsedNode2, RDFNode rdfNode) throws Exception {

        Vector s = parsedNode.getType();
        Restriction restriction = null;
        String ns = parsedNode._uri;
        
        // For a non-anonymous node, the node's own myRDFNode replaces the third argument.
        if (!parsedNode._isAnon) {
        	    rdfNode = parsedNode.myRDFNode;
        }
        if (parsedNode.containsType("AllValuesFromRestr")) {
            restriction = _om.createAllValuesFromRestriction(ns, property, (Resource)rdfNode);
            parsedNode.remType("AllValuesFromRestr");
        }
        else if (parsedNode.containsType("HasValueRestr")) {
            restriction = _om.createHasValueRestriction(ns, property, rdfNode);
            parsedNode.remType("HasValueRestr");
        }
        else if (parsedNode.containsType("SomeValuesFromRestr")) {
            restriction = _om.createSomeValuesFromRestriction(ns, property, (Resource)rdfNode);
            parsedNode.remType("SomeValuesFromRestr");
        }
        else if (parsedNode.containsType("MinCardinalityRestr")) {
            // The number comes from the property argument's _more text after the keyword. For
            // example, "at least two" gives "two", which getCardinalityValue maps to that word's
            // position in Constants.TXTDIGITS.
            String rty = parseCardinalityText(parsedNode2._more, "at least");
            int i = getCardinalityValue(rty);
            restriction = _om.createMinCardinalityRestriction(ns, property, i);
            parsedNode.remType("MinCardinalityRestr");
        }
        else if (parsedNode.containsType("MaxCardinalityRestr")) {
            String rty = parseCardinalityText(parsedNode2._more, "at most");
            int i = getCardinalityValue(rty);
            restriction = _om.createMaxCardinalityRestriction(ns, property, i);
            parsedNode.remType("MaxCardinalityRestr");
        }
        else if (parsedNode.containsType("CardinalityRestr")) {
            String rty = parseCardinalityText(parsedNode2._more, "exactly");
            int i = getCardinalityValue(rty);
            restriction = _om.createCardinalityRestriction(ns, property, i);
            parsedNode.remType("CardinalityRestr");
        }
        else {
            this.addExceptionMsg(parsedNode, "Type " + parsedNode.getType() + " not yet exported");
        }
        // The restriction is recorded here as well as by processParsedNode; setVisitedNode keeps
        // it in both cases.
        if (restriction != null) {
            this.setVisitedNode(parsedNode, restriction);
        }
        return restriction;
    }
    
    /**
     * Parses the second "more" string. Removes leading stuff up to an including
     * the field string. This method is static (thread safe).
     */
    
    public static String parseCardinalityText(String s, String field) {
        int i;
        
        if (s == null) {
            return null;
        }
        s = s.trim().toLowerCase();
        if (field == null) {
            return s;
        }
        field = field.trim().toLowerCase();
        i = s.indexOf(field);
        if (i < 0) {
            return null;
        }
        return s.substring(i+field.length()).trim();
    }
    
    /**
     * If we get a text digit, we have to convert it.  This routine should only
     * be called on the result of parseCardinalityText(s,field).
     */
    
    public static int getCardinalityValue(String s) {
        // Null or blank input counts as 0.
        if (s == null) {
            return 0;
        }
        s = s.trim();
        if (s.length() == 0) {
            return 0;
        }
        // Any first character up to '9' goes to parseInt, so "-1" gives -1, and text such as "3
        // cats" throws NumberFormatException.
        if (s.charAt(0) <= '9') {
            return Integer.parseInt(s);
        }
        // A word's value is its position in Constants.TXTDIGITS, so that array's order defines the
        // mapping. Case is ignored.
        for (int i = 0; i < Constants.TXTDIGITS.length; i++) {
            if (Constants.TXTDIGITS[i].equalsIgnoreCase(s)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Can't recognize integer from [" + s + "]");
    }
    
    /**
     * Determine if the argument string is one of the symbol property words.
     */
    
    public static boolean isSymbolPropertyTypeXXX(String word) {
        if (word == null) {
            return false;
        }
        word = word.trim();
        if (">>=".equalsIgnoreCase(word)) {
            return true;
        }
        if ("=<<".equalsIgnoreCase(word)) {
            return true;
        }
        if ("=>=>".equalsIgnoreCase(word)) {
            return true;
        }
        if ("<=>".equalsIgnoreCase(word)) {
            return true;
        }
        return false;
    }
    
    /**
     * Handles the simple predicate linking phrases, which are connected
     * partly by the phrase edges, and partly by the property pointers
     * in the Model.
     */
        
    private Object handleSimpleProperty(ParsedNode parsedNode, String margin) throws Exception {

        Property property = null;
        ParsedNode parsedNode2, parsedNode3;
        
        Vertex v, w;
        Edge e, g;
        String s;
        Resource r;
        
        // The trimmed label, ignoring case, selects the vocabulary term. Any other label throws,
        // and processParsedNode records it.
        s = parsedNode._label.trim();
        if (s.equalsIgnoreCase("are")) {
            property = _om.getProfile().SUB_CLASS_OF();
        }
        else if (s.equalsIgnoreCase("is a")) {
            property = RDF.type;
        }
        else if (s.equalsIgnoreCase("same as")) {
            property = _om.getProfile().SAME_AS();
        }
        else if (s.equalsIgnoreCase("same class as")) {
            property = _om.getProfile().EQUIVALENT_CLASS();
        }
        else if (s.equalsIgnoreCase("subproperty of")) {
            property = _om.getProfile().SUB_PROPERTY_OF();
        }
        else if (s.equalsIgnoreCase("same property as")) {
            property = _om.getProfile().EQUIVALENT_PROPERTY();
        }
        else if (s.equalsIgnoreCase("exact opposite of")) {
            property = _om.getProfile().COMPLEMENT_OF();
        }
        else if (s.equalsIgnoreCase("inverse of")) {
            property = _om.getProfile().INVERSE_OF();
        }
        else if (s.equalsIgnoreCase("different from")) {
            property = _om.getProfile().DIFFERENT_FROM();
        }
        else if (s.equalsIgnoreCase("cannot be")) {
            property = _om.getProfile().DISJOINT_WITH();
        }
        else {
            throw new IllegalArgumentException("Non-recognized simple predicate: " + parsedNode);
        }
        
        v = parsedNode._v;
        // Every incoming source gets one statement per outgoing target: Dog -> [are] -> Animal
        // adds Dog subClassOf Animal. A failing source or target is recorded, and the rest
        // continue.
        for (e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge()) {
            w = e.getSource();
            parsedNode2 = (ParsedNode)w.getObject();
            try {
               r = (Resource)processParsedNode(parsedNode2, margin + MARGIN);
            
                for (g = v.getFirstEdgeOut(); g != null; g = g.getNextOutEdge()) {
                    w = g.getTarget();
                    parsedNode3 = (ParsedNode)w.getObject();
                    try {
                        r.addProperty(property, (Resource)processParsedNode(parsedNode3, margin + MARGIN));
                    }
                    catch(Exception e2) {
                        this.addExceptionMsg(parsedNode, e2.getMessage());
                    }
                }
            }
            catch(Exception e2) {
                this.addExceptionMsg(parsedNode, e2.getMessage());
            }
        }
        // The vocabulary term itself becomes this node's cached result.
        return property;
    }
    
    /**
     * Handles the property linking phrases, also known as arc words, which are
     * typically embedded in ellipse nodes within a Concept Map.
     */

    private Object handleProperty(ParsedNode parsedNode, String margin) throws Exception {  
        Property property = null;
        Vector type;
        Resource resource;
        Vertex v;
        Edge e;
        ParsedNode parsedNode2;
        
        type = parsedNode.getType();
        try {
            if (parsedNode.containsType("AnnotationProperty")) {
                property = _om.createAnnotationProperty(parsedNode._uri);
            }
            else {
                if (parsedNode._uri == null) {
                    msgnoh("**** Warning, creating property using null uri");
                }
                // A generic property is always created first. The branches below replace it with
                // the specific kind when a type name or symbol matches.
                property = (Property)_om.createOntProperty(parsedNode._uri);
                Property generic = property;
                
                if (parsedNode.containsType("ObjectProperty")) {
                    property = (OntProperty)_om.createObjectProperty(parsedNode._uri);
                }
                else if (parsedNode.containsType("DataTypeProperty")) {
                    property = (OntProperty)_om.createDatatypeProperty(parsedNode._uri);
                }
                if (parsedNode.containsType("FunctionalProperty") || parsedNode.containsType(">>=")) {
                    // Functional properties are created as object properties with the functional
                    // flag, or as datatype properties with the flag when so typed.
                    property = parsedNode.containsType("DataTypeProperty")
                        ? (OntProperty)_om.createDatatypeProperty(parsedNode._uri, true)
                        : (OntProperty)_om.createObjectProperty(parsedNode._uri, true);
                }
                if (parsedNode.containsType("InverseFunctionalProperty") || parsedNode.containsType("=<<")) {
                    // Inverse functional, symmetric and transitive properties are first declared
                    // as object properties, so they carry both types.
                    _om.createObjectProperty(parsedNode._uri);
                    property = (OntProperty)_om.createInverseFunctionalProperty(parsedNode._uri);
                }
                if (parsedNode.containsType("SymmetricProperty") || parsedNode.containsType("<=>")) {
                    _om.createObjectProperty(parsedNode._uri);
                    property = (OntProperty)_om.createSymmetricProperty(parsedNode._uri);
                }
                if (parsedNode.containsType("TransitiveProperty") || parsedNode.containsType("=>=>")) {
                    _om.createObjectProperty(parsedNode._uri);
                    property = (OntProperty)_om.createTransitiveProperty(parsedNode._uri);
                }
                if (property == generic) {
                    msgnoh("Warning: generic property? " + parsedNode);          
                }
            }
            
            // The property is marked visited before domains and ranges are processed. Reaching
            // this node again from them returns the property instead of handling it again.
            this.setVisitedNode(parsedNode, property);
        
            v = parsedNode._v;
            
            // find domains and ranges to write
            for (e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge()) {
                Vertex src = e.getSource();
                parsedNode2 = (ParsedNode)src.getObject();
                if (parsedNode2._n instanceof Concept) {
                    try {
                        resource = (Resource)processParsedNode(parsedNode2, margin + MARGIN);
                        property.as(OntProperty.class).addDomain(resource);
                    }
                    catch(Exception ex) {
                        this.addExceptionMsg(parsedNode, "Xcp on domain [" + parsedNode2._label + "] of property " + parsedNode._uri + ": " + ex.getMessage());
                    }
                }
            }

            for (e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
                Vertex src = e.getTarget();
                parsedNode2 = (ParsedNode)src.getObject();
                if (parsedNode2._n instanceof Concept) {
                    try {
                        resource = (Resource)processParsedNode(parsedNode2, margin + MARGIN);
                        property.as(OntProperty.class).addRange(resource);
                    }
                    catch(Exception ex) {
                        this.addExceptionMsg(parsedNode, "Xcp on range [" + parsedNode2._label + "] of property " + parsedNode._uri + ": " + ex.getMessage());
                    }
                }
            } 
        }
        catch(Exception e2) {
            this.addExceptionMsg(parsedNode, "Xcp creating property: " + e2.getMessage());
            e2.printStackTrace();
        }

        return property;
    }
    
    private Object handleProperty2(ParsedNode parsedNode, String margin) {    

        Property property = null;
        
        try {
        	    property = _om.createProperty((parsedNode._uri));
        }
        catch(Exception ex) {
            this.addExceptionMsg(parsedNode, "Xcp creating property2: " + ex.getMessage());
            ex.printStackTrace();
            msg("ParsedNode: " + parsedNode);
        }
        return property;
    }
    

  
    /**
     * Handles a newly encountered literal node, watching for representation
     * as RDFS or XSD resources.
     */
    
    private Object handleLiteral(ParsedNode parsedNode, String margin) throws Exception {

        Literal literal = null;
        String type;
        Object theObject = null;
        
        try {
            // The prefix is stripped to build the full type added to the node and the literal's
            // datatype: "xsd:int" gives xsdURL + "int". Any other type gives a plain literal, and a
            // failure is recorded and returns null.
            if (null != (type = parsedNode.typeStartsWith("xsd:"))) {
                parsedNode.addType(xsdURL + type.substring(4));
                literal = _om.createTypedLiteral(parsedNode._label, xsdURL + type.substring(4));
            }
            else if (null != (type = parsedNode.typeStartsWith("rdfs:"))) {
                parsedNode.addType(rdfsURL + type.substring(5));
                literal = _om.createTypedLiteral(parsedNode._label, rdfsURL + type.substring(5));
            }
            else {
                literal = _om.createLiteral(parsedNode._label);
            }
        }
        catch(Exception e) {
            this.addExceptionMsg(parsedNode, "Couldn't create literal from " + parsedNode.getType());
        }
        return literal;
    }

    
    private Object handleOtherCases(ParsedNode parsedNode, String margin) throws Exception {
        this.addExceptionMsg(parsedNode, "This case (" + parsedNode.getType() + ") not yet exported");
        return null;
    }
    
    private Object handleRootNode(ParsedNode parsedNode, String margin) {
        return null;
    }
    
    /*
     *  We need to be able to handle exceptions because we might have incomplete
     *  knowledge on each concept.  For example, a middle level ontologist might
     *  see 2 nodes (Concept and Linking Phrase) statements creating a restriction 
     *  pattern and have no place to hold the knowledge.  This is a case for updating 
     *  the GUI later, when this type of restriction pattern is more fully developed.
     */

    /**
     * Adds generated exception error message to the hash table of stored exceptions,
     * by exception key.
     *
     * @param exceptionKey object the message is about
     * @param exceptionDescription short description of what occurred
     */
    private void addExceptionMsg(Object exceptionKey, String exceptionDescription) {
        // Messages accumulate per key in order of arrival. Keys may be ParsedNodes, Nodes or the
        // output stream, and each message is also printed.
        Vector v = (Vector)_exceptions.get(exceptionKey);
        if (v == null) {
            v = new Vector();
        }
        v.add(exceptionDescription);
        _exceptions.put(exceptionKey, v);
        msgnoh("*** " + exceptionDescription + ":");
    }
    
    /**
     * Routine to return hashtable containing all exceptions that the CMap threw...
     * for display to end user
     */
    public Hashtable getExceptions() {
        // This is the live table. With the first constructor it is the caller's own table.
        return _exceptions;
    }
    
    /**
     * Internal method to output debugging messages.
     */
    
    private void msg(String message) {
        msgnoh("CodeCmapParser: " + message);
    }
    
    /**
     * Internal method to output messages without the class name header.
     */
    
    private void msgnoh(String message) {
        System.out.println(message);
    }

}
