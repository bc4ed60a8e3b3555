/*
 * Turns a Jena OntModel into a directed graph of concept vertices joined through linking vertices
 * that carry relationship text such as "are", "is a" or "must be". The constructor does all the
 * work in a fixed order: createCompleteView walks classes, AllDifferent groups, properties,
 * individuals and any remaining named subjects through the recursive processNode, memoizing one
 * vertex per RDF node string. Named classes are also put into a separate class-hierarchy graph,
 * which is given superclass-to-subclass edges. Cloning, copying of that hierarchy into the main
 * graph, and merging passes then reshape the result. Every new vertex id comes from the shared
 * counter _tgVnum, and edges that later need reversing are collected in _edgesToReverse.
 */
package nlk.code.owlimport;

import com.hp.hpl.jena.ontology.AllDifferent;
import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.AnnotationProperty;
import com.hp.hpl.jena.ontology.CardinalityQRestriction;
import com.hp.hpl.jena.ontology.CardinalityRestriction;
import com.hp.hpl.jena.ontology.ComplementClass;
import com.hp.hpl.jena.ontology.DataRange;
import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.FunctionalProperty;
import com.hp.hpl.jena.ontology.HasValueRestriction;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.InverseFunctionalProperty;
import com.hp.hpl.jena.ontology.MaxCardinalityQRestriction;
import com.hp.hpl.jena.ontology.MaxCardinalityRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityQRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.ontology.QualifiedRestriction;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.ontology.SymmetricProperty;
import com.hp.hpl.jena.ontology.TransitiveProperty;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.ontology.daml.DAMLClass;
import com.hp.hpl.jena.ontology.daml.DAMLCommon;
import com.hp.hpl.jena.ontology.daml.DAMLDataInstance;
import com.hp.hpl.jena.ontology.daml.DAMLDatatype;
import com.hp.hpl.jena.ontology.daml.DAMLDatatypeProperty;
import com.hp.hpl.jena.ontology.daml.DAMLInstance;
import com.hp.hpl.jena.ontology.daml.DAMLObjectProperty;
import com.hp.hpl.jena.ontology.daml.DAMLOntology;
import com.hp.hpl.jena.ontology.daml.DAMLProperty;
import com.hp.hpl.jena.ontology.daml.DAMLRestriction;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;

import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.StyleSheet;
import nlk.cmapToGraph.CmapConnInfo;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.code.CodeStyles;
import nlk.code.Constants;
import nlk.comment.CommentMod;
import nlk.util.GeneralUtils;
import nlk.util.SortableVector;

/**
 *
 * A wrapper for an RDF graph, which gets transformed into a cmap graph.
 *
 */

public class RDFTransformedGraphWrapper {

    /**
     * Marker value stored under the "anonymous" key of a node info; the cloning checks compare
     * against it with equals.
     */
    public final static String TRUE = "TRUE";
    /**
     * Label of placeholder vertices created when a property has no domain or range, or a
     * cardinality restriction has no class to point at.
     */
    public final static String UNDETERMINED_NODELABEL = "????";
    /**
     * Appended to the "Resource" type text, which remains only when a resource matches none of the
     * more specific Jena views tested in processNode.
     */
    public final static String QMARKS = "  (?)";
    /**
     * Indentation added per recursion level to trace text; msg and msgnoh have empty bodies, so
     * only the lines printed through System.out show it.
     */
    public final static String MARGIN = "   ";
    /**
     * Double indentation, used when processNode recurses into the target of a statement rather
     * than a direct member.
     */
    public final static String DMARGIN = "      ";
    /**
     * Prefix of the System.out trace line written when processNode returns a vertex it already
     * created.
     */
    public final static String VMARK = "^";
    /**
     * Delimiter set used by getFirstLine to cut a label down to its first token.
     */
    public final static String EOL = GeneralUtils.EOL;

    /**
     * Node and edge style sheets are fetched once, when the class loads, and shared by every
     * instance; node sheets are set on CmapNodeInfo objects, edge sheets are wrapped in a new
     * CmapConnInfo per edge.
     */
    static StyleSheet CLASS_STYLESHEET=CodeStyles.getClassNodeStyles();
    static StyleSheet INDIV_STYLESHEET=CodeStyles.getIndividualNodeStyles();
    static StyleSheet PROPT_STYLESHEET=CodeStyles.getPropertyNodeStyles();
    static StyleSheet LITRL_STYLESHEET=CodeStyles.getLiteralNodeStyles();
    static StyleSheet ERR_LITRL_STYLESHEET=CodeStyles.getErrLiteralNodeStyles();
    static StyleSheet CLDEF_EDGE_STYLESHEET=CodeStyles.getClassDefConnectionStyles();
    static StyleSheet CLHIE_EDGE_STYLESHEET=CodeStyles.getClassHierarchyConnectionsStyles();
    static StyleSheet SUBCL_EDGE_STYLESHEET=CodeStyles.getClassConnectionsStyles();
    static StyleSheet EQUIV_EDGE_STYLESHEET=CodeStyles.getEquivalenceConnectionStyles();
    /**
     * Sheets ending in 1 style the first half of a two-part link (source to linking vertex) and
     * sheets ending in 2 the second half; the constructor writes a direction entry into the 1
     * sheets only.
     */
    static StyleSheet SUBP1_EDGE_STYLESHEET=CodeStyles.getPropertyConnectionsStyles();
    static StyleSheet SUBP2_EDGE_STYLESHEET=CodeStyles.getPropertyConnectionsStyles();
    static StyleSheet PROP1_EDGE_STYLESHEET=CodeStyles.getDomainRangeConnectionsStyles();
    static StyleSheet PROP2_EDGE_STYLESHEET=CodeStyles.getDomainRangeConnectionsStyles();
    static StyleSheet GENR1_EDGE_STYLESHEET=CodeStyles.getOtherConnectionsStyles();
    static StyleSheet GENR2_EDGE_STYLESHEET=CodeStyles.getOtherConnectionsStyles();

    /**
     * Static option flags shared by all instances; setImportOptions overwrites some of them, and
     * the rest keep these initial values in the shown code.
     */
    static boolean importingEnabled=true;
    static boolean importCloningEnabled=true;
    static boolean addWellKnownNSPrefixes=true;
    static boolean excludeImports=true;
    /**
     * While false, superclass and superproperty targets keep whatever style their own processing
     * gave them and are not added to the hierarchy graph from the subclass side.
     */
    static boolean inferStyles=false;
    static boolean showNodeTypeInLabel=false;
    static boolean addClassHierarchy=true;
    static boolean mergeSimpleProperties=true;
    static boolean useCodeGuiConventions=true;
    static boolean openText=false;

    // graph under construction and its auto-numbered vertex counter
    Graph _tg;
    /**
     * Holds named classes under the same ids as their _tg vertices and with the same CmapNodeInfo
     * objects, so label or style edits on one show in the other; populateClassHierarchyGraph later
     * gives it superclass-to-subclass edges.
     */
    Graph _clhgraph;       
    /**
     * Highest vertex id used so far; every creator increments it before use, so the first vertex
     * gets id 1, and doCloning and addClassHierarchyToTotalGraph keep extending it.
     */
    int   _tgVnum;

    // model under the process of transformation
    OntModel _om;
    /**
     * Resolves what individuals really are; the constructor dereferences it unconditionally, so it
     * must not be null.
     */
    OntModel _omImports;  // the same model but with import processing enabled

    // Hashtables for automatically generated unknown namespace prefixes, esp. for Individuals
    Hashtable _unknownNSpaces;
    /**
     * Set to 1 when the constructor seeds _unknownNSpaces with the default-namespace entry, so
     * that entry does not use up a generated number: with one seeded entry the first new namespace
     * gets 1 + 1 - 1 = 1, that is prefix n1.
     */
    int _unknownNSpacesOffset = 0;  // used to correct for NamespaceTable prefix table artifacts

    // name space table built from the model's prefixes
    NameSpaceTable _nameSpaceTable;

    // anonymous entity counter
    int _anonClassCounter;
    /**
     * Count anonymous classes and anonymous individuals met in processNode; they are only
     * incremented here.
     */
    int _anonIndivCounter;

    // hashtable of edges to be later reversed
    Hashtable _edgesToReverse = new Hashtable();

    /**
     * Copies dialog choices into the static flags, so they affect every instance built afterwards;
     * all work happens in the constructor, so this must be called before it to matter, and a null
     * dialog leaves the flags unchanged.
     */
    public static void setImportOptions(ImportOptionsDlg iod) {
        if (iod == null) {
            return;
        }
        excludeImports = iod._excludeImports;
        // The dialog stores the opposite sense, so the value is negated.
        showNodeTypeInLabel = !iod._hideResourceTypes;
        addClassHierarchy = iod._separateClassHierarchy;
        useCodeGuiConventions = iod._applyCodeConventions;
        importCloningEnabled = iod._clone;
        openText = iod._openText;
    }

    /**
     * Constructor which accepts the OntModel to transform
     */
    public RDFTransformedGraphWrapper(OntModel model, OntModel imported) throws Exception {

        // Only the main model is checked here; the imports model is used below without a check.
        if (model == null) {
            throw new IllegalArgumentException("Null model");
        }
        // fix/patch edge style sheets
        SUBP1_EDGE_STYLESHEET.put("nlk.base.graphicalconnection.direction", new Integer(4));
        // These puts change the shared static sheets on every construction; writing the same value
        // again each time leaves them as they were after the first instance.
        PROP1_EDGE_STYLESHEET.put("nlk.base.graphicalconnection.direction", new Integer(4));
        GENR1_EDGE_STYLESHEET.put("nlk.base.graphicalconnection.direction", new Integer(4));
        _om = model;
        _omImports = imported;
        // Both graphs are new per instance, while the style sheets and option flags above are
        // shared.
        _tg = new Graph("", 0);
        _clhgraph = new Graph("ClassHierarchy", 0);
        _tgVnum = 0;
        _nameSpaceTable = new NameSpaceTable();
        for (String ns : _om.getNsPrefixMap().keySet()) {
            // Every prefix of the main model is copied into the table that useNameSpace consults;
            // prefixes added later by doAddWellKnownNSPrefixes go only into the models, not into
            // this table.
            _nameSpaceTable.addMapping(ns, _om.getNsPrefixMap().get(ns));
        }
        _unknownNSpaces = new Hashtable();
        if (_om.getNsPrefixURI("IncorrectDefaultNameSpacePrefix") != null) {
            // the model has its default namespace registered under the prefix
            // 'IncorrectDefaultNameSpacePrefix'; treat it as the empty prefix instead
            _unknownNSpaces.put(model.getNsPrefixURI("IncorrectDefaultNameSpacePrefix"), "");
            // The URI is recorded with an empty prefix and removed from both the table and the
            // model, so the odd prefix never shows in labels and does not count towards generated
            // prefix numbers.
            _unknownNSpacesOffset = 1;
            _nameSpaceTable.removeMapping("IncorrectDefaultNameSpacePrefix");
            _om.removeNsPrefix("IncorrectDefaultNameSpacePrefix");
        }
        _anonClassCounter = 0;
        _anonIndivCounter = 0;
        if (addWellKnownNSPrefixes) {
            // Existing prefixes are never overwritten; both models receive the missing well-known
            // ones.
            doAddWellKnownNSPrefixes(_om);
            doAddWellKnownNSPrefixes(_omImports);
        }

        // Two lines printed on System.out, unlike the msgnoh calls whose bodies are empty.
        System.out.println(_om.getNsPrefixMap());
        System.out.println(_omImports.getNsPrefixMap());

        // Create version of the ontology as a Cmap complete graph view
        // --> simple & literal, w/out disconnecting of items
        createCompleteView();
        msgnoh("\nComplete view graph has " + _tg.getNumVertices() + " vertices");
        // Convert transformed graph to a 'Code Gui' style / drawing convention
        if (useCodeGuiConventions) {
            // Receives the whole wrapper after the complete view exists and before cloning,
            // merging or the hierarchy copy change the graph.
            CODE_Gui_Conventions.applyConventions(this);
        }
        // cloning and merging operations run after the graph arrangements,
        // whether or not those were performed through the CODE GUI conventions
        if (importCloningEnabled) {
            // Runs before the hierarchy copy because doCloning deletes hierarchy classes left
            // isolated in _tg; those classes come back as the copies made next.
            doCloning();
        }
        if (addClassHierarchy) {
            // Adds a second copy of each hierarchy class with fresh ids plus "are" links whose
            // edges are recorded in _edgesToReverse.
            addClassHierarchyToTotalGraph();
        }

        // ------------------------------------------------
        // Graph collapsing washer:
        mergeIsaLeaves();
        if (mergeSimpleProperties) {
            // Each simple property label gets its own pass, so sibling half-links with that label
            // from one source become one link with several targets.
            for (int i = 0; i < Constants.SIMPLE_PROPERTIES.length; i++) {
                mergeOutgoingLinksWithText(Constants.SIMPLE_PROPERTIES[i]);
            }
            // The incoming pass joins several "is a" half-links that point at the same target into
            // one link with several sources.
            mergeIncomingLinksWithText("is a");
        }
    }

    /**
     * True for a non-anonymous vertex with more than one incoming edge that either has no outgoing
     * edges or is not a linking vertex; for example, a class that three links point at and that
     * has no outgoing edges qualifies.
     */
    private boolean isSuitableForCloning(Vertex node) {
        
        if (node == null) {
            return false;
        }
        // Anonymous vertices (marked in processNode) are never split, since each is one unnamed
        // expression.
        if (TRUE.equals((String) ((CmapNodeInfo) node.getObject()).get("anonymous"))) {
            return false;
        }
        // [re-]cloning is OK for nodes which:
        // merge info from at least 2 sources --> indegree > 1
        if (node.getInDegree() > 1) {
            // and are either leaves or dead ends
            if (node.getOutDegree() == 0) {
                return true;
            }
            // or link 'forward' but are not linking nodes themselves
            else if (node.getOutDegree() > 0 && !node.isLinking()) {
                // A concept vertex with outgoing edges also qualifies, while a linking vertex with
                // outgoing edges does not.
                return true;
            }
        }
        return false;
    }

    /**
     * True for a non-anonymous concept vertex with both more than one incoming and more than one
     * outgoing edge; doCloning then moves all its incoming edges to clones, leaving it as a root
     * that keeps only its outgoing edges.
     */
    private boolean separateAsRoot(Vertex node) {

        if (node == null) {
            return false;
        }
        if (TRUE.equals((String) ((CmapNodeInfo) node.getObject()).get("anonymous"))) {
            return false;
        }
        // [re-]cloning is OK for nodes which:
        // are both merging and forking branches, and are not linking nodes
        if (node.getInDegree() > 1 && node.getOutDegree() > 1 && !node.isLinking()) {
            // Both degree tests must hold, so a vertex with in-degree 3 and out-degree 1 is not
            // separated and keeps its first incoming edge.
            return true;
        }
        return false;
    }

    /**
     * For a vertex that also sits in the class-hierarchy graph, deletes its outgoing "are" link
     * vertices when the hierarchy already shows every superclass they point at; a null vertex or
     * one outside the hierarchy is left alone.
     */
    private void removeRedundantAreLinks(Vertex eq) {
                
        if (eq == null) {
            return;
        }
        // only do wash out for nodes present in class hierarchy
        Vertex corresponding = _clhgraph.getVertex(eq.getId());
        // Lookup uses the shared id, since hierarchy vertices are registered under the id of their
        // _tg vertex.
        if (corresponding == null) {
            return;
        }
        // exclude "are" edges if all their targets are in the class hierarchy

        boolean types_present = true;
        // Every outgoing edge must lead to an "are" linking vertex; one edge to anything else, or
        // a target with a null label, cancels the removal for the whole vertex.
        for (Edge e = eq.getFirstEdgeOut(); e != null;
             e = e.getNextOutEdge()) {
                Vertex t = e.getTarget();
                String target_label = ((CmapNodeInfo) t.getObject()).getLabel();
                if (target_label == null) {
                    types_present = false;
                    continue;
                }
                // Trimmed and lower-cased, so "Are" or " are " count as well.
                target_label = target_label.trim().toLowerCase();
                if (t.isLinking() && "are".equals(target_label)) {
                    for (Edge ee = t.getFirstEdgeOut(); ee != null;
                        ee = ee.getNextOutEdge()) {
                        // verify that the targets still exist in the class hierarchy
                        Vertex ttt = ee.getTarget();
                        // One superclass missing from the hierarchy (for example an anonymous
                        // restriction) keeps all the "are" links of this vertex.
                        Vertex cor_t = _clhgraph.getVertex(ttt.getId());
                        if (cor_t == null) {
                            types_present = false;
                        }
                    }
                } else {
                    types_present = false;
                }
            }
        
            // Also true for a vertex without outgoing edges, in which case the loop below removes
            // nothing.
            if (types_present) {
                // wash out / remove all 'are' statements and their tgts from the complete graph
                // start from node and follow edges...
                for (Edge e = eq.getFirstEdgeOut(); e != null;) {
                    // The next edge is read before the removal, because removing the target vertex
                    // takes edge e away from this vertex.
                    Edge e2 = e.getNextOutEdge();
                    Vertex t = e.getTarget();
                    _tg.removeVertex(t.getId());
                    e = e2;
                }
            }
            
    }
    /**
     * Perform vertex cloning on the transformed graph
     */
    private void doCloning() {
        // Splits vertices reached from several places into one copy per incoming edge, so that the
        // picture has fewer crossing lines. It first removes "are" links and isolated vertices
        // that the class hierarchy makes redundant; when addClassHierarchy is off, the hierarchy
        // graph is empty and those steps change nothing.
        StyleSheet tmpsts = new StyleSheet();
        // Collect 'suitable' nodes for cloning...  get all the srcs they come from, whether it's
        // more than 1 and if that is the case clone those sources to the vertex.

        int nVtcs = _tg.getNumVertices();
        // Vertices are copied into a vector first because the passes below remove and add
        // vertices, which would disturb walking the graph's own vertex chain; the size is fixed
        // here, so clones added later are not revisited.
        Vector vts = new Vector(nVtcs);

        // <Collect Vertices as vector>
        for (Vertex v = _tg.getFirstVertex(); v != null; v = v.getNextVertex()) {
            vts.addElement(v);
        }
        // </Collect>

        // <removing 'are' edges for nodes in class hierarchy>
        for (int i=0; i < nVtcs; i++) {
            // First pass removes "are" link vertices, which can leave their source classes with no
            // edges at all.
            removeRedundantAreLinks((Vertex)vts.elementAt(i));
        }
        for (int i=0; i < nVtcs; i++) {
            Vertex test = (Vertex)vts.elementAt(i);
            Vertex tmp = _tg.getVertex(test.getId());
            // A class left with no edges that also sits in the hierarchy is dropped here, since
            // the hierarchy copy added afterwards shows it again.
            if (tmp != null && tmp.getInDegree() == 0 && tmp.getOutDegree() == 0 && _clhgraph.getVertex(tmp.getId()) != null) {
                _tg.removeVertex(tmp.getId());
            }
        }
        // </removing 'are' edges>
        
        int tmpId = _tgVnum;
        // Clone ids continue from the current counter, and tmpId is written back to _tgVnum at the
        // end.
        for (int i=0; i < nVtcs; i++) {
            int vid = ((Vertex)vts.elementAt(i)).getId();
            Vertex v = _tg.getVertex(vid);
            // Vertices may have been deleted by the two passes above, so each one is looked up
            // again by id.
            if (v == null) {
                continue;  // vertex was removed above
            }
            CmapNodeInfo lblInfo = (CmapNodeInfo) v.getObject();
            String tmpLbl = (lblInfo == null ? "" : lblInfo.getLabel());
            if (isSuitableForCloning(v)) {
                CmapNodeInfo ninfo = (CmapNodeInfo) v.getObject();
                // Choosing the first edge decides which incoming edge stays on the original
                // vertex: with three incoming edges from A, B and C and no outgoing edges, the
                // edge from A stays and B and C each get a clone, giving three vertices with
                // in-degree 1.
                Edge eitmp = v.getFirstEdgeIn();
                if (separateAsRoot(v)) {
                    eitmp = v.getFirstEdgeIn();
                } else {
                    // A vertex without incoming edges yields null here and the loop does nothing.
                    eitmp = (eitmp == null ? null : eitmp.getNextInEdge());  // skip first edge if not separating
                }
                // The loop variable is advanced through eitmp, which is set before the current
                // edge is removed.
                for (Edge ei = eitmp; ei != null; ei = eitmp) {
                    Vertex src = ei.getSource();
                    // The edge is fetched again by its end points to get its edge object, which
                    // the clone's new edge reuses so it keeps the same style.
                    Edge ee = _tg.getEdge(src.getId(), vid);
                    Object edgObj = ee.getEdgeObject();
                    tmpId++;
                    // Clones share the same CmapNodeInfo instance as the original, so any later
                    // label or style change shows on all copies; clones are not added to the
                    // hierarchy graph.
                    CmapNodeInfo tmpNI = ninfo;
                    // The clone keeps the original's flags, so a linking vertex would stay
                    // linking.
                    _tg.addVertex(tmpId, tmpNI, v.getFlags());
                    _tg.addEdge(src.getId(), tmpId, edgObj);
                    eitmp = ei.getNextInEdge();
                    // Removing the old edge after adding the new one moves exactly one connection
                    // from the original to the clone.
                    _tg.removeEdge(src.getId(), vid);
                }
            } // if cloneable
        } // for all vertices
        // Stores the highest clone id so later vertex creators do not reuse ids.
        _tgVnum = tmpId;
    }


    // generic processing of half-links = 'simple properties' 
    private void mergeOutgoingLinksWithText(String lbl) {
        
        // Merges sibling half-links that leave one source with the same label: a linking vertex v
        // with label lbl and in-degree 1 absorbs every other linking vertex d of its source that
        // has that label and in- and out-degree 1. For example, S to "has" to X plus S to "has" to
        // Y become S to one "has" with edges to X and Y.
        boolean specialtestfor_are = lbl.equals("are");
        Vertex nextv = null;
        for (Vertex v=_tg.getFirstVertex(); v != null; v=v.getNextVertex()) {
            nextv = v.getNextVertex();
            try {
                String v_lbl = ((CmapNodeInfo) v.getObject()).getLabel();
                // Label comparison is exact and case-sensitive; a null label throws inside this
                // try, is printed and the vertex is skipped.
                if (v.isLinking() && v_lbl.equals(lbl) && v.getInDegree() == 1) {
                    // look at the sibling half-links of the same source
                    Edge ei = v.getFirstEdgeIn();
                    // The source's outgoing edges are walked with the next edge saved first,
                    // because merging removes d and its edges.
                    for (Edge e = ei.getSource().getFirstEdgeOut(); e != null; ) {
                        Edge ee = e.getNextOutEdge();
                        if (e != ei) {
                            try {
                                Vertex d = e.getTarget();
                                // With in-degree 1, d's only source is the same S, and out-degree
                                // 1 gives it exactly one target to move onto v.
                                if (((CmapNodeInfo) d.getObject()).getLabel().equals(lbl) && d.getInDegree() == 1 && d.getOutDegree() == 1) {
                                    // merge
                                    int  dst = d.getFirstEdgeOut().getTarget().getId();
                                    if (specialtestfor_are) {
                                        // When the merged half-link was marked for reversal, the
                                        // new edge from v is marked too, so the later reversal
                                        // still covers it.
                                        boolean reverse = (_edgesToReverse.get(d.getFirstEdgeOut()) != null);
                                        addHalfSubclassEdge(_tg, v.getId(), dst, reverse);
                                    }
                                    else {
                                        // Other labels get a plain generic edge from v to d's
                                        // target.
                                        addGenericEdge(v, _tg.getVertex(dst));
                                    }
                                    // remove the merged linking vertex explicitly
                                    _tg.removeVertex(d.getId());
                                }
                            } catch (Exception ex2) {
                                // ignore
                                ex2.printStackTrace();
                            }
                        }
                        // Advances with the edge read before any removal, since e may have been
                        // deleted with d.
                        e = ee;
                    }
                }
            } catch (Exception ex) {
                // A failure stops the handling of this one vertex only; the walk continues with
                // the next.
                ex.printStackTrace();
              // ignore
            }
        }
    }

    // similar merging of incoming 'half links' to 'full links'
    private void mergeIncomingLinksWithText(String lbl) {

        // Mirror of the outgoing merge: a linking vertex v with label lbl and out-degree 1 absorbs
        // the other same-labelled linking vertices that point into the same target. For example, A
        // to "is a" to T plus B to "is a" to T become A and B both into one "is a" link to T.
        boolean specialtestfor_are = lbl.equals("are");
        Vertex nextv = null;
        for (Vertex v=_tg.getFirstVertex(); v != null; v=v.getNextVertex()) {
            nextv = v.getNextVertex();
            try {
                String v_lbl = ((CmapNodeInfo) v.getObject()).getLabel();
                // Needs out-degree 1 so that v has a single target whose incoming edges are the
                // siblings to inspect.
                if (v.isLinking() && v_lbl.equals(lbl) && v.getOutDegree() == 1) {
                    // look at the sibling half-links of the same target
                    Edge eo = v.getFirstEdgeOut();
                    for (Edge e = eo.getTarget().getFirstEdgeIn(); e != null; ) {
                        Edge ee = e.getNextInEdge();
                        if (e != eo) {
                            try {
                                Vertex s = e.getSource();
                                // A sibling qualifies only with in- and out-degree 1, so its one
                                // source can be moved onto v before it is removed.
                                if (((CmapNodeInfo) s.getObject()).getLabel().equals(lbl) && s.getInDegree() == 1 && s.getOutDegree() == 1) {
                                    // merge
                                    int  src = s.getFirstEdgeIn().getSource().getId();
                                    if (specialtestfor_are) {
                                        // For "are" the new half edge is never marked for
                                        // reversal, unlike the outgoing merge.
                                        addHalfSubclassEdge(_tg, src, v.getId(), false);
                                    }
                                    else {
                                        addGenericEdge(_tg.getVertex(src), v);
                                    }
                                    // remove the merged linking vertex explicitly
                                    _tg.removeVertex(s.getId());
                                }
                            } catch (Exception ex2) {
                                // ignore
                                ex2.printStackTrace();
                            }
                        }
                        e = ee;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
              // ignore
            }
        }
    }


    /**
     * Finds chains of a root (in 0, out 1) to an "is a" link (in 1, out 1) to a leaf (in 1, out 0)
     * and makes later chains whose leaf has the same label point at the first such leaf; for
     * example, two individuals each with its own Person leaf end up sharing one Person vertex.
     */
    private void mergeIsaLeaves() {
        // if same type occurs more than once as a tgt of 'is a' edge, then merge those

        Vertex nextv = null;
        // Maps a leaf label to the first leaf vertex seen with that label; the label comparison is
        // exact.
        Hashtable classes = new Hashtable();
        // The next vertex is read before any removal, because a merge deletes the current chain's
        // leaf.
        for (Vertex v=_tg.getFirstVertex(); v != null; v=nextv) {
            nextv = v.getNextVertex();
            if (v.isLinking() && v.getInDegree() == 1 && v.getOutDegree() == 1) {
               //  'is a' link with a root as source and a leaf as target
               try {
                  // The degree tests on the root and leaf ensure that only fully separate,
                  // single-step chains are merged, never parts of larger structures.
                  boolean test_succesful = ((CmapNodeInfo) v.getObject()).getLabel().equals("is a") &&
                                           (v.getFirstEdgeIn().getSource()).getInDegree() == 0 &&
                                           (v.getFirstEdgeIn().getSource()).getOutDegree() == 1 &&
                                           (v.getFirstEdgeOut().getTarget()).getInDegree() == 1 &&
                                           (v.getFirstEdgeOut().getTarget()).getOutDegree() == 0;
                  if (test_succesful) {
                     Vertex target = v.getFirstEdgeOut().getTarget();
                     String itemlabel = ((CmapNodeInfo) target.getObject()).getLabel();
                     Vertex previous = (Vertex) classes.get(itemlabel);
                     // The first leaf gains extra incoming edges, but later chains are tested on
                     // their own leaf only, so they can still merge into it.
                     if (previous != null) {
                        // merge!
                        addGenericEdge(v, previous);
                        // The duplicate leaf is removed, which also removes the link's original
                        // edge to it.
                        _tg.removeVertex(target.getId());

                     } else {
                        classes.put(itemlabel, target);
                     }
                  }
               } catch (Exception xep) {
                   // An exception, such as a null label, skips this chain only.
                   msgnoh("Xcp collapsing \"is a\" leaves:");
                   xep.printStackTrace();
               }
            }
        }
    }


    /**
     * create 'complete view' version of the ontology as a Cmap complete graph view
     * --->  where simple & literal, w/out disconnecting of items
     */
    private void createCompleteView() {

        // Fills _tg by sending each kind of model entity through processNode in a fixed order:
        // classes, AllDifferent groups, object properties, datatype properties, individuals and
        // then remaining named subjects. One memo table h is shared by all of them, so a resource
        // already reached (for example as a property's domain) is not created twice.
        Object[] ns = _om.getNsPrefixMap().entrySet().toArray();
        for (int i=0; i<ns.length; i++) {
            msgnoh(ns[i].toString());
        }

        // Keys are RDFNode.toString() values and values are the vertices created for them.
        Hashtable h = new Hashtable();
        String margin = "   ";
        String domainCmd = null;
        String rangeCmd  = null;

        msgnoh("\n\nClasses:");
        // Every list is sorted through sortIterator, which gives a repeatable processing order and
        // so stable vertex ids.
        ExtendedIterator cit = _om.listClasses();
        for (Enumeration ce=sortIterator(cit).elements(); ce.hasMoreElements(); ) {
            try {
                OntClass c = (OntClass) ce.nextElement();
                processNode(c, margin, h, null);
            } catch (Exception ex) {
                msg(ex.getMessage());
            }
        }
        // sortIterator has already drained the iterator, so closing it afterwards does not affect
        // the enumeration.
        cit.close();

        // AllDifferent groups are gathered separately because they are not returned as classes.
        ExtendedIterator ait = _om.listAllDifferent();
        for (Enumeration ae=sortIterator(ait).elements(); ae.hasMoreElements(); ) {
            try {
                AllDifferent allDiffRsrc = (AllDifferent)ae.nextElement();
                processNode(allDiffRsrc, margin, h, null);
            } catch (Exception ex) {
                msg(ex.getMessage());
            }
        }
        ait.close();

        // An exception in one item is reported through msg and the loop moves on to the next item.
        msgnoh("\n\nObject Properties:");
        ExtendedIterator oit = _om.listObjectProperties();
        for (Enumeration oe=sortIterator(oit).elements(); oe.hasMoreElements(); ) {
            try {
                ObjectProperty op = (ObjectProperty) oe.nextElement();
                processNode(op, margin, h, null);
            } catch (Exception ex) {
                msg(ex.getMessage());
            }
        }
        oit.close();

        msgnoh("\n\nDatatype Properties:");
        ExtendedIterator dit = _om.listDatatypeProperties();
        for (Enumeration de=sortIterator(dit).elements(); de.hasMoreElements(); ) {
            try {
                DatatypeProperty dp = (DatatypeProperty) de.nextElement();
                processNode(dp, margin, h, null);
            } catch (Exception ex) {
                msg(ex.getMessage());
            }
        }
        dit.close();

        msgnoh("\n\nIndividuals:");
        ExtendedIterator iit = _om.listIndividuals();
        Enumeration ie = sortIterator(iit).elements();
        // The iterator is closed as soon as the elements are copied and sorted, before any
        // individual is processed.
        iit.close();
        for (; ie.hasMoreElements(); ) {
            try {
                Individual indv = (Individual) ie.nextElement();
                processNode(indv, margin, h, null);
            } catch (Exception ex) {
                msg(ex.getMessage());
            }
        }

        msgnoh("\n\nRest of non anonymous subjects in RDF Statements:");
        // Scans every statement for named subjects that none of the lists above reached, such as
        // plain rdf:Property resources.
        for (StmtIterator it=_om.listStatements(); it.hasNext(); ) {
            Statement s = it.next();
            boolean stillNotProcessed = true;
            boolean isAnon = false;
            Resource r = s.getSubject();
            // Once a subject has been processed it is in h, so its other statements are skipped at
            // this test.
            if (h.get(r.toString()) == null) {
                // Anonymous subjects are skipped here; they appear only when reached from a named
                // resource.
                if (!r.isAnon()) {  // only process what hasn't been done yet
                    // ontologies and individuals are not processed here
                    if (!r.canAs(Ontology.class) && !r.canAs(Individual.class)) {
                        // Ontology headers are left out, and anything with an Individual view is
                        // left out because the individual list handled those.
                        try {
                            processNode(r, margin, h, null);  // Process all other stuff here
                            stillNotProcessed = false;
                        } catch (Exception ex) {
                            msg(ex.getMessage());
                        }
                    }
                } else {
                    isAnon = true;
                }
                // Only named subjects that were neither processed nor failed reach this message,
                // such as ontologies or individuals not listed above.
                if (stillNotProcessed && !isAnon) {
                    msgnoh("Named resource skipped: " + r.toString());
                }
            }
        }

        // Hierarchy edges are built only after all classes and their "are" links exist in _tg.
        if (addClassHierarchy) {
            populateClassHierarchyGraph();
        }
    }

    /**
     *  Method to return URIs using ":" prefixed names for the NS prefix part, generating
     *  a new prefix for namespaces that have none yet
     */
    private String useNameSpace(String uri) {

        // Shortens a full URI to prefix:local form, splitting at the URI fragment: for a URI
        // ending in #Person whose part before the fragment maps to prefix ex, the result is
        // ex:Person. Text that does not parse as a URI, or that has no fragment (so that
        // lastIndexOf receives null and throws), is returned unchanged by the catch below.
        try {
            URI u = new java.net.URI(uri);
            // The raw fragment keeps any percent escapes, so the local name appears escaped in the
            // label.
            String localname = u.getRawFragment();
            // Takes everything before the last occurrence of the fragment as the namespace,
            // including the trailing #.
            String nameSpace = uri.substring(0, uri.lastIndexOf(localname));
            String nsPrefix = _nameSpaceTable.getPrefix(nameSpace);
            String txttmp = uri;
            // An unmapped namespace gets a generated prefix that is recorded in both tables, so
            // later URIs in it reuse the same prefix.
            if (nsPrefix == null) {
                // must generate unknown prefix mapping and remember
                int x = _unknownNSpaces.size() + 1 - _unknownNSpacesOffset;
                // Numbering follows the size of _unknownNSpaces: with no offset the first two new
                // namespaces become n1 and n2.
                nsPrefix = "n" + x;
                _unknownNSpaces.put(nameSpace, nsPrefix);
                _nameSpaceTable.addMapping(nsPrefix, nameSpace);
            }
            String result = nsPrefix + ":" + localname;
            // An empty prefix would leave a leading colon, as in :Person, which is dropped to give
            // Person.
            if (result.charAt(0) == ':') {   // Eat initial :
                result = result.substring(1);
            }
            return result;
        }
        catch (Exception ex) {
            return uri;
        }
    }

    /**
     *  Method below facilitates processing and creates corresponding nodes for RDF nodes
     *  NOTE SIDE-EFFECT: Vertex is added to _tg!
     */
    public Vertex processNode(Object nObj, String margin, Hashtable h, String mother) {

        // Creates, or returns from the memo table h, the vertex for one RDF node and recursively
        // adds the vertices and link structure describing it. The vertex is registered in h before
        // any recursion, so cyclic definitions such as two classes subclassing each other end by
        // returning the existing vertex. Anything that is not an RDFNode, including null, gives
        // null, which callers such as the property branch replace with a placeholder. The mother
        // argument matters only when it equals "Property", for individuals reached as property
        // targets.
        if (!(nObj instanceof RDFNode)) {
            return null;
        }
        CmapNodeInfo ninfo = null;
        Vertex v = null;
        RDFNode n = (RDFNode) nObj;
        // The memo key is the node's full string form, so two equal literals (same lexical form
        // and datatype) share one vertex.
        String transf = n.toString();
        v = (Vertex) h.get(transf);
        // The label is computed before the memo check because the trace line for an already
        // transformed vertex also prints it.
        String label = useNameSpace(transf);
        if (v != null) {
            // vertex previously transformed
            System.out.println(margin + VMARK + " (" + v.getId() + ") " + label + " (originally \"" + transf + "\")");
            return v;
        }
        ninfo = new CmapNodeInfo(label, null, 0, 0);
        // The full, unshortened node text is kept as the displayed comment; several branches below
        // prefix or overwrite it.
        ninfo.put(CommentMod.COMMENT_DISPLAY, transf);
        _tgVnum++;
        // Vertices created by addGenericLink and the "are" helpers use a different flag value than
        // this one.
        _tg.addVertex(_tgVnum, ninfo, (byte) 0x00);
        v = _tg.getVertex(_tgVnum);
        // Registered before the type-specific processing below, which is what stops recursion
        // cycles.
        h.put(transf, v);

        String txt = null;
        try {

            // Literals become vertices labelled with their lexical form plus a second line with
            // the datatype's short form, so for example a typed literal 42 shows 42 and its
            // shortened datatype.
            if (n instanceof Literal || n.canAs(Literal.class)) {
                Literal  lit = n.as(Literal.class);
                try {
                    String fullDatatypeUri = lit.getDatatypeURI();
                    // If getting or shortening the datatype throws, the datatype's own string is
                    // tried next and then the fixed text "literal".
                    txt = _om.shortForm(fullDatatypeUri);
                } catch (Exception ex2) {
                    try {
                        msg("Datatype: ");
                        System.out.println(lit.getDatatype());
                        txt = lit.getDatatype().toString();
                    } catch (Exception ex3) {
                        txt = "literal";
                    }
                }
                ninfo.setLabel(lit.getLexicalForm());
                ninfo.setStyleSheet(LITRL_STYLESHEET);
                // Literals always show their type line, whatever showNodeTypeInLabel says.
                setTypeAppendingToLabel(ninfo, txt);
            }
            else {
                Resource r = null;
                txt = "Resource"+QMARKS;
                r = (Resource) n;

                // The anonymous marker is what later keeps this vertex out of cloning.
                if (r.isAnon()) {
                    ninfo.put("anonymous", TRUE);  // no distinction for the time being
                }

                // The first matching Jena view wins in this else-if chain, so a resource that
                // could be viewed as both a class and an individual gets only the class handling.
                if (r.canAs(OntResource.class)) {
                    txt = "OntResource";
                    if (r.canAs(AllDifferent.class)) {
                        txt = "AllDifferentClass";
                        if (r.isAnon()) {
                            _anonClassCounter++;
                            // Anonymous AllDifferent groups, the usual form, get a readable label
                            // instead of their blank-node id.
                            ninfo.setLabel("All Different");
                            ninfo.put(CommentMod.COMMENT_DISPLAY, "AllDifferentClass " + transf);
                        }
                        setType(ninfo, txt);
                        ninfo.setStyleSheet(CLASS_STYLESHEET);
                        AllDifferent adifr = r.as(AllDifferent.class);
                        // Each distinct member is processed recursively and tied to the group
                        // vertex by a direct generic edge, with no linking vertex in between.
                        ExtendedIterator ait = adifr.getDistinctMembers().iterator();
                        Enumeration dme = sortIterator(ait).elements();
                        ait.close();
                        for (; dme.hasMoreElements();) {
                            Object tmp = dme.nextElement();
                            Vertex arg = processNode(tmp, margin + MARGIN, h, txt);
                            addGenericEdge(v, arg);
                        }

                    } else if (r.canAs(AnnotationProperty.class)) {
                        // Without this being tested before OntProperty further down, annotation
                        // properties would get domain and range handling.
                        txt = "AnnotationProperty";  // Test 1st before plain Property !
                        setType(ninfo, txt);
                    } else if (r.canAs(DataRange.class)) {
                        txt = "DataRangeClass";
                        if (r.isAnon()) {
                            _anonClassCounter++;
                            // Anonymous class-like vertices get a two-line label so that the
                            // following link text reads on from it, for example Things which, then
                            // a link saying what they must be.
                            ninfo.setLabel("Things\nwhich");
                        }
                        setType(ninfo, txt);

                        // Data Range statements have a 'oneOf' list of Literals, so handle specially:
                        DataRange drrr = r.as(DataRange.class);
                        // A data range's oneOf values are literals, each linked directly from the
                        // range vertex.
                        ExtendedIterator ait = drrr.listOneOf();
                        Enumeration dme = sortIterator(ait).elements();
                        ait.close();
                        for (; dme.hasMoreElements();) {
                            Object tmp = dme.nextElement();
                            Vertex arg = processNode(tmp, margin + MARGIN, h, txt);
                            addGenericEdge(v, arg);
                        }
                    } else if (r.canAs(OntClass.class)) {
                        txt = "Class";
                        OntClass clz = r.as(OntClass.class);
                        
                        // Anonymous classes stay out of the hierarchy graph; only named ones are
                        // added there.
                        if (clz.isAnon()) {
                            _anonClassCounter++;
                            ninfo.setLabel("Things\nwhich");
                        } else if (addClassHierarchy) {
                            // Uses the same id and the same node info object, which is how
                            // hierarchy and main graph vertices are matched later.
                            _clhgraph.addVertex(_tgVnum, ninfo, (byte) 0x00); // cloning
                        }
                        // Marks the node info as a class for code reading the info map elsewhere.
                        ninfo.put("IS_ONTCLASS", "TRUE");
                        ninfo.setStyleSheet(CLASS_STYLESHEET);
                        if (clz.canAs(ComplementClass.class)) {
                            ComplementClass cc = clz.as(ComplementClass.class);
                            txt = "ComplementClass";
                            setType(ninfo, txt);
                            // A complement has one operand, linked through a single "exact
                            // opposite of" vertex.
                            Object tmp = cc.getOperand();
                            Vertex arg = processNode(tmp, margin + MARGIN, h, txt);
                            Vertex link = addGenericLink(v, "exact opposite of");
                            CmapNodeInfo tmpni = (CmapNodeInfo) link.getObject();
                            tmpni.put(CommentMod.COMMENT_DISPLAY, "opposite class(es) of\n" + ninfo.getLabel());
                            addGenericEdge(link, arg);

                        } else if (clz.canAs(IntersectionClass.class)) {
                            txt = "AllOfClass";
                            ninfo.put(CommentMod.COMMENT_DISPLAY, "Intersection class \n" + (String) ninfo.get(CommentMod.COMMENT_DISPLAY));
                            setType(ninfo, txt);
                            // One linking vertex fans out to every operand, so an intersection of
                            // A and B draws as class to "is defined as all of" to A and B.
                            Vertex link = addGenericLink(v, "is defined as\nall of", CLDEF_EDGE_STYLESHEET);
                            CmapNodeInfo tmpni = (CmapNodeInfo) link.getObject();
                            tmpni.put(CommentMod.COMMENT_DISPLAY, "elements of Intersection class\n" + ninfo.getLabel());
                            IntersectionClass cc = clz.as(IntersectionClass.class);
                            // Operands are sorted, so their edge order is the same on every run.
                            ExtendedIterator ait = cc.getOperands().iterator();
                            Enumeration dme = sortIterator(ait).elements();
                            ait.close();
                            for (; dme.hasMoreElements();) {
                                Object tmp = dme.nextElement();
                                Vertex arg = processNode(tmp, margin + MARGIN, h, txt);
                                addGenericEdge(link, arg);
                            }

                        } else if (clz.canAs(UnionClass.class)) {
                            txt = "AnyOfClass";
                            ninfo.put(CommentMod.COMMENT_DISPLAY, "Union class \n" + (String) ninfo.get(CommentMod.COMMENT_DISPLAY));
                            setType(ninfo, txt);
                            Vertex link = addGenericLink(v, "is defined as\nany of", CLDEF_EDGE_STYLESHEET);
                            CmapNodeInfo tmpni = (CmapNodeInfo) link.getObject();
                            tmpni.put(CommentMod.COMMENT_DISPLAY, "elements of Union class\n" + ninfo.getLabel());
                            UnionClass cc = clz.as(UnionClass.class);
                            ExtendedIterator ait = cc.getOperands().iterator();
                            Enumeration dme = sortIterator(ait).elements();
                            ait.close();
                            for (; dme.hasMoreElements();) {
                                Object tmp = dme.nextElement();
                                Vertex arg = processNode(tmp, margin + MARGIN, h, txt);
                                addGenericEdge(link, arg);
                            }

                        } else if (clz.canAs(EnumeratedClass.class)) {
                            // Enumerated classes list individuals, linked through one "one of"
                            // linking vertex.
                            txt = "OneOfClass";
                            ninfo.put(CommentMod.COMMENT_DISPLAY, "Enumerated class \n" + (String) ninfo.get(CommentMod.COMMENT_DISPLAY));
                            setType(ninfo, txt);
                            Vertex link = addGenericLink(v, "is defined as\none of", CLDEF_EDGE_STYLESHEET);
                            CmapNodeInfo tmpni = (CmapNodeInfo) link.getObject();
                            tmpni.put(CommentMod.COMMENT_DISPLAY, "members of Enumerated class\n" + ninfo.getLabel());
                            EnumeratedClass cc = clz.as(EnumeratedClass.class);
                            ExtendedIterator ait = cc.getOneOf().iterator();
                            Enumeration dme = sortIterator(ait).elements();
                            ait.close();
                            for (; dme.hasMoreElements();) {
                                Object tmp = dme.nextElement();
                                Vertex arg = processNode(tmp, margin + MARGIN, h, txt);
                                addGenericEdge(link, arg);
                            }

                        } else if (r.canAs(Restriction.class)) {
                            // Restriction vertices describe the constraint with one link whose
                            // label is the first part of the constrained property's label plus a
                            // phrase; with no onProperty the first part stays ???. For example, a
                            // property vertex whose first line is ex:hasPart plus allValuesFrom
                            // ex:Wheel gives a link ex:hasPart / must be pointing at the ex:Wheel
                            // vertex.
                            txt = "Restr";
                            ninfo.put("Restr", TRUE);
                            Restriction restr = r.as(Restriction.class);
                            Vertex tmpv = null;
                            String tmpName = "???";

                            if (restr.canAs(AllValuesFromRestriction.class)) {
                                txt = "AllValuesFromRestr";
                                setType(ninfo, txt);
                                AllValuesFromRestriction avalr = restr.asAllValuesFromRestriction();
                                ExtendedIterator it = null;
                                Enumeration e = null;
                                // All onProperty targets are processed and so appear in the graph,
                                // but only the first one names the link.
                                Object vOnProps = getVOnProperties(avalr, margin, h, txt);
                                if (((Vector)vOnProps).size() > 0) {
                                    tmpv = (Vertex) ((Vector)vOnProps).elementAt(0);
                                }
                                if (tmpv != null) {
                                    // getFirstLine drops the type line that property labels carry,
                                    // keeping only the property name.
                                    tmpName = getFirstLine(((CmapNodeInfo) tmpv.getObject()).getLabel());
                                }
                                Resource avfR = avalr.getAllValuesFrom();
                                msgnoh(margin + MARGIN + "AllValuesFrom (for " + ninfo.getLabel() + "):");
                                tmpName = tmpName + "\n" + "must be";
                                Vertex retv = addGenericLink(v, tmpName);
                                // The allValuesFrom class may be anonymous, in which case it
                                // becomes its own Things which vertex with further structure.
                                Vertex arg = processNode(avfR, margin + DMARGIN, h, txt);
                                addGenericEdge(retv, arg);
                            }
                            else if (restr.canAs(SomeValuesFromRestriction.class)) {
                                txt = "SomeValuesFromRestr";
                                setType(ninfo, txt);
                                SomeValuesFromRestriction svalr = restr.asSomeValuesFromRestriction();
                                ExtendedIterator it = null;
                                Enumeration e = null;
                                Object vOnProps = getVOnProperties(svalr, margin, h, txt);
                                if (((Vector)vOnProps).size() > 0) {
                                    tmpv = (Vertex) ((Vector)vOnProps).elementAt(0);
                                }
                                if (tmpv != null) {
                                    tmpName = getFirstLine(((CmapNodeInfo) tmpv.getObject()).getLabel());
                                }
                                Resource avfR = svalr.getSomeValuesFrom();
                                msgnoh(margin + MARGIN + "SomeValuesFrom (for " + ninfo.getLabel() + "):");
                                // The first call creates and memoizes the target; the second call
                                // below returns that same vertex from h.
                                processNode(avfR, margin + DMARGIN, h, txt);
                                tmpName = tmpName + "\n" + "can be";
                                Vertex retv = addGenericLink(v, tmpName);
                                Vertex arg = processNode(avfR, margin + DMARGIN, h, txt);
                                addGenericEdge(retv, arg);
                            }
                            else if (restr.canAs(HasValueRestriction.class)) {
                                txt = "HasValueRestr";
                                setType(ninfo, txt);
                                HasValueRestriction hval = restr.asHasValueRestriction();
                                ExtendedIterator it = null;
                                Enumeration e = null;
                                Object vOnProps = getVOnProperties(hval, margin, h, txt);
                                if (((Vector)vOnProps).size() > 0) {
                                    tmpv = (Vertex) ((Vector)vOnProps).elementAt(0);
                                }
                                if (tmpv != null) {
                                    tmpName = getFirstLine(((CmapNodeInfo) tmpv.getObject()).getLabel());
                                }
                                // hasValue can be a literal or a resource, and processNode handles
                                // both.
                                RDFNode avfR = hval.getHasValue();
                                msgnoh(margin + MARGIN + "HasValue (for " + ninfo.getLabel() + "):");
                                Vertex arg = processNode(avfR, margin + DMARGIN, h, txt);
                                tmpName = tmpName + "\n" + "must be exactly";
                                Vertex retv = addGenericLink(v, tmpName);
                                addGenericEdge(retv, arg);
                            }
                            else if (restr.canAs(CardinalityRestriction.class)) {
                                txt = "CardinalityRestr";
                                setType(ninfo, txt);
                                CardinalityRestriction carr = restr.as(CardinalityRestriction.class);
                                ExtendedIterator it = null;
                                Enumeration e = null;
                                // The count is turned into text by getDigitText: 2 gives "exactly
                                // " plus TXTDIGITS[2], while 12 gives "exactly 12".
                                int cnt = carr.getCardinality();
                                Object vOnProps = null;
                                msgnoh(margin + MARGIN + "Cardinality = " + cnt + " On Property:");
                                vOnProps = getVOnProperties(carr, margin, h, txt);
                                if (((Vector)vOnProps).size() > 0) {
                                    tmpv = (Vertex) ((Vector)vOnProps).elementAt(0);

                                }
                                if (tmpv != null) {
                                    tmpName = getFirstLine(((CmapNodeInfo) tmpv.getObject()).getLabel());
                                }
                                tmpName = tmpName + "\n" + "exactly" + " " + getDigitText(cnt);
                                Vertex retv = addGenericLink(v, tmpName);
                                // Cardinality restrictions name no class, so each one points at
                                // its own new ???? placeholder vertex.
                                addGenericEdge(retv, addGenericNode(UNDETERMINED_NODELABEL));
                            }
                            else if (restr.canAs(MaxCardinalityRestriction.class)) {
                                txt = "MaxCardinalityRestr";
                                setType(ninfo, txt);
                                MaxCardinalityRestriction maxrestr = restr.as(MaxCardinalityRestriction.class);
                                ExtendedIterator it = null;
                                Enumeration e = null;
                                // Same layout as exact cardinality with "at most"; a fresh
                                // placeholder is created per restriction.
                                int mincnt = maxrestr.getMaxCardinality();
                                Object vOnProps = null;
                                msgnoh(margin + MARGIN + "MinCardinality = " + mincnt + " On Property:");
                                vOnProps = getVOnProperties(maxrestr, margin, h, txt);
                                if (((Vector)vOnProps).size() > 0) {
                                    tmpv = (Vertex) ((Vector)vOnProps).elementAt(0);

                                }
                                if (tmpv != null) {
                                    tmpName = getFirstLine(((CmapNodeInfo) tmpv.getObject()).getLabel());
                                }
                                tmpName = tmpName + "\n" + "at most" + " " + getDigitText(mincnt);
                                Vertex retv = addGenericLink(v, tmpName);
                                addGenericEdge(retv, addGenericNode(UNDETERMINED_NODELABEL));
                            }
                            else if (restr.canAs(MinCardinalityRestriction.class)) {
                                txt = "MinCardinalityRestr";
                                MinCardinalityRestriction mincrestr = restr.as(MinCardinalityRestriction.class);
                                setType(ninfo, txt);
                                ExtendedIterator it = null;
                                Enumeration e = null;
                                // Same layout with "at least"; the trace text uses the minimum
                                // count.
                                int mincnt = mincrestr.getMinCardinality();
                                Object vOnProps = null;
                                msgnoh(margin + MARGIN + "MinCardinality = " + mincnt + " On Property:");
                                vOnProps = getVOnProperties(mincrestr, margin, h, txt);
                                if (((Vector)vOnProps).size() > 0) {
                                    tmpv = (Vertex) ((Vector)vOnProps).elementAt(0);
                                }
                                if (tmpv != null) {
                                    tmpName = getFirstLine(((CmapNodeInfo) tmpv.getObject()).getLabel());
                                }
                                tmpName = tmpName + "\n" + "at least" + " " + getDigitText(mincnt);
                                Vertex retv = addGenericLink(v, tmpName);
                                addGenericEdge(retv, addGenericNode(UNDETERMINED_NODELABEL));
                            }
                            // Qualified restrictions only get their type recorded
                            else if (restr.canAs(QualifiedRestriction.class)) {
                                // Qualified cardinality restrictions only get a type name here,
                                // with no link structure.
                                txt = "QualifiedRestr";
                                if (restr.canAs(CardinalityQRestriction.class)) {
                                    txt = "CardinalityQRestr";
                                }
                                else if (restr.canAs(MaxCardinalityQRestriction.class)) {
                                    txt = "MaxCardinalityQRestr";
                                }
                                else if (restr.canAs(MinCardinalityQRestriction.class)) {
                                    txt = "MinCardinalityQRestr";
                                }
                                setType(ninfo, txt);
                            }
                            else {
                                txt = "Restr";
                                setType(ninfo, txt);
                            }
                            // Every restriction branch ends by replacing the displayed comment
                            // with the restriction type name.
                            ninfo.put(CommentMod.COMMENT_DISPLAY, txt);
                        }
                        else {
                            setType(ninfo, txt);
                        }

                        // Super classes
                        StmtIterator sit = r.as(Resource.class).listProperties(_om.getProfile().SUB_CLASS_OF());
                        // Runs for every class vertex, restrictions included: each rdfs:subClassOf
                        // object becomes a target reached through an "are" linking vertex, giving
                        // subclass to "are" to superclass.
                        if (sit.hasNext()) {
                            msgnoh(margin + MARGIN + "Super Classes (using .listProperties(subclassOf)):");
                            while (sit.hasNext()) {
                                try {
                                    Statement s = sit.next();
                                    // A literal object fails this cast; the catch skips that
                                    // statement only.
                                    Resource tgtR = (Resource) s.getObject();
                                    Object tmp = tgtR;
                                    Vertex arg = processNode(tmp, margin + DMARGIN, h, txt);
                                    // Only with inferStyles on is the superclass restyled as a
                                    // class and, if named, added to the hierarchy graph.
                                    if (inferStyles) {
                                        CmapNodeInfo tmpci = (CmapNodeInfo) arg.getObject();
                                        tmpci.setStyleSheet(CLASS_STYLESHEET);
                                        if (!tgtR.isAnon() && addClassHierarchy) {
                                            _clhgraph.addVertex(arg.getId(), tmpci, arg.getFlags()); // cloning
                                        }
                                    }
                                    // Argument order puts the superclass first and this class
                                    // second; the edges still run from this class to the
                                    // superclass.
                                    addSubclassEdge(_tg, arg, v);
                                } catch (Exception ex) {
                                    ex.printStackTrace();  // Just go to next item
                                }
                            }
                        }
                        sit.close();
                        // Equivalent
                        sit = clz.listProperties(_om.getProfile().EQUIVALENT_CLASS());
                        // All equivalent classes share one "same class as" link, created on the
                        // first target that processes without error.
                        if (sit.hasNext()) {
                            msgnoh(margin + MARGIN + "Equivalent Class of:");
                            Vertex lnk = null;
                            while (sit.hasNext()) {
                                try {
                                    Statement s = sit.next();
                                    Resource tgtR = (Resource) s.getObject();
                                    Object tmp = tgtR;
                                    Vertex arg = processNode(tmp, margin + DMARGIN, h, txt);
                                    if (lnk == null) {
                                        lnk = addGenericLink(v, "same class as");
                                    }
                                    addGenericEdge(lnk, arg);
                                } catch (Exception ex) {
                                    ex.printStackTrace();  // Just go to next item
                                }
                            }
                        }
                        sit.close();
                        // Disjoint
                        sit = clz.listProperties(_om.getProfile().DISJOINT_WITH());
                        // Disjoint classes share one "cannot be" link; its displayed comment is
                        // reset on each target.
                        if (sit.hasNext()) {
                            Vertex lnk = null;
                            msgnoh(margin + MARGIN + "Disjoint with:");
                            while (sit.hasNext()) {
                                try {
                                    Statement s = sit.next();
                                    Resource tgtR = (Resource) s.getObject();
                                    Object tmp = tgtR;
                                    Vertex arg = processNode(tmp, margin + DMARGIN, h, txt);
                                    if (lnk == null) {
                                        lnk = addGenericLink(v, "cannot be");
                                    }
                                    CmapNodeInfo tmpni = (CmapNodeInfo) lnk.getObject();
                                    tmpni.put(CommentMod.COMMENT_DISPLAY, "(disjoint with)");
                                    addGenericEdge(lnk, arg);
                                } catch (Exception ex) {
                                    ex.printStackTrace();  // Just go to next item
                                }
                            }
                        }
                        sit.close();

                    } else if (r.canAs(Ontology.class)) {
                        // Ontology headers reached here only get a type; their imports and
                        // metadata are handled with the generic property pass below.
                        txt = "Ontology";
                        setType(ninfo, txt);

                    } else if (r.canAs(OntProperty.class)) {
                        // Only the type text is used; for an object property with a characteristic
                        // it is the symbol, such as =>=> for a transitive one.
                        txt = getPropertyTypeAndSymbol(r).elementAt(0) + "";
                        ninfo.put(CommentMod.COMMENT_DISPLAY, txt);
                        try {
                            OntProperty prop = r.as(OntProperty.class);
                            // The label is recomputed from the property URI and always gets a type
                            // line appended.
                            ninfo.setLabel(useNameSpace(prop.toString()));
                            ninfo.setStyleSheet(PROPT_STYLESHEET);
                            setTypeAppendingToLabel(ninfo, txt);
                            // The property vertex itself serves as the link between its domain and
                            // range, so the picture reads domain to property to range.
                            v.setAsLinking();
                            // getDomain and getRange give one value each, so with several domains
                            // or ranges only the one Jena returns is drawn.
                            OntResource domain = prop.getDomain();
                            msgnoh(margin + MARGIN + "Domain:");
                            Vertex dm = processNode(domain, margin + DMARGIN, h, txt);
                            // A missing domain makes processNode return null, and a fresh ????
                            // placeholder takes its place.
                            if (dm == null) {
                                dm = addGenericNode(UNDETERMINED_NODELABEL);
                            }
                            // only a single domain and range are handled

                            OntResource range = prop.getRange();
                            msgnoh(margin + MARGIN + "Range:");
                            Vertex rn = processNode(range, margin + DMARGIN, h, txt);
                            if (rn == null) {
                                rn = addGenericNode(UNDETERMINED_NODELABEL);
                            }
                            // Since the property vertex is memoized, reaching the same property
                            // again does not add a second pair of domain and range edges.
                            addPropertyEdges(dm, v, rn);
                            // InverseOf
                            StmtIterator sit = prop.listProperties(_om.getProfile().INVERSE_OF());
                            // Passing "Property" as mother lets an inverse that appears here only
                            // as an individual be shown as a property when the imports model knows
                            // it as one.
                            if (sit.hasNext()) {
                                msgnoh(margin + MARGIN + "InverseOf:");
                                Vertex lnk = null;
                                while (sit.hasNext()) {
                                    try {
                                        Statement s = sit.next();
                                        Resource tgtR = (Resource) s.getObject();
                                        Object tmp = tgtR;
                                        // All inverses share one "inverse of" link created on the
                                        // first target that processes.
                                        Vertex arg = processNode(tmp, margin + DMARGIN, h, "Property");
                                        if (lnk == null) {
                                            lnk = addGenericLink(v, "inverse of");
                                        }
                                        addGenericEdge(lnk, arg);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();  // Just go to next item
                                    }
                                }
                            }

                            // Equivalent property
                            sit = prop.listProperties(_om.getProfile().EQUIVALENT_PROPERTY());
                            // Equivalent properties share one "same property as" link, built the
                            // same way as the inverse link.
                            if (sit.hasNext()) {
                                msgnoh(margin + MARGIN + "Equivalent Property of:");
                                Vertex lnk = null;
                                while (sit.hasNext()) {
                                    try {
                                        Statement s = sit.next();
                                        Resource tgtR = (Resource) s.getObject();
                                        Object tmp = tgtR;
                                        Vertex arg = processNode(tmp, margin + DMARGIN, h, "Property");
                                        if (lnk == null) {
                                            lnk = addGenericLink(v, "same property as");
                                        }
                                        addGenericEdge(lnk, arg);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            sit.close();

                            // Super properties
                            sit = prop.listProperties(_om.getProfile().SUB_PROPERTY_OF());
                            // Each super property becomes a target of a "subproperty of" link
                            // vertex: this property to "subproperty of" to the super property.
                            if (sit.hasNext()) {
                                msgnoh(margin + MARGIN + "Super Properties (using .listProperties(subproperty_of)):");
                                while (sit.hasNext()) {
                                    try {
                                        Statement s = sit.next();
                                        Resource tgtR = (Resource) s.getObject();
                                        Object tmp = tgtR;
                                        Vertex arg = processNode(tmp, margin + DMARGIN, h, "Property");
                                        if (inferStyles) {
                                            CmapNodeInfo tmpinfo = (CmapNodeInfo) arg.getObject();
                                            tmpinfo.setStyleSheet(PROPT_STYLESHEET);
                                        }
                                        arg.setAsLinking();  // all properties are treated as half-links
                                        // Argument order is super property first and this property
                                        // second; addSubpropertyEdge draws its edges from the
                                        // second to the first.
                                        addSubpropertyEdge(arg, v);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            sit.close();
                        } catch (Exception ex) {
                            // A failure here keeps the vertex with whatever label, style and edges
                            // were added before the exception.
                            msgnoh("XCP processing OntProperty " + r.toString());
                            ex.printStackTrace();
                        }
                    } else if (r.canAs(Individual.class)) {
                        // Individuals get the individual style first, which the imports check
                        // below may replace.
                        Individual indiv = r.as(Individual.class);
                        txt = "individual";
                        ninfo.setStyleSheet(INDIV_STYLESHEET);
                        if (indiv.isAnon()) {
                            msg(margin + MARGIN + "Anonymous individual: " + indiv.toString());
                            _anonIndivCounter++;
                            // Anonymous individuals are shown simply as Thing.
                            ninfo.setLabel("Thing");
                        }
                        // check whether the imports-enabled model knows it as a class or property

                        try {
                            // Resolves the same URI in the imports-enabled model, which may know
                            // the resource as a class or a property even though the main model
                            // sees only an individual.
                            Resource imported = _omImports.getResource(indiv.getURI());
                            // Known there as a class or data range: the vertex is styled as a
                            // class and, if named, joins the hierarchy graph under its own id.
                            if (imported.canAs(OntClass.class) || imported.canAs(DataRange.class)) {
                                txt = "Class";
                                ninfo.setStyleSheet(CLASS_STYLESHEET);
                                msgnoh(margin + MARGIN + "Indiv. " + ninfo.getLabel() + " represented as Class through imports!");
                                if (!indiv.isAnon() && addClassHierarchy) {
                                    _clhgraph.addVertex(v.getId(), ninfo, v.getFlags()); // cloning
                                }
                            } else if (imported.canAs(Property.class)) {
                                // It is treated as a property only when reached as the target of a
                                // property relation; otherwise it stays an individual and only a
                                // trace line is written.
                                if (mother != null && mother.equals("Property")) {
                                    // Gets the same type text, linking role and appended type line
                                    // that the OntProperty branch gives.
                                    txt = getPropertyTypeAndSymbol(imported).elementAt(0) + "";
                                    ninfo.put(CommentMod.COMMENT_DISPLAY, txt);
                                    v.setAsLinking();
                                    setTypeAppendingToLabel(ninfo, txt);
                                    ninfo.setStyleSheet(PROPT_STYLESHEET);
                                    msgnoh(margin + MARGIN + "Indiv. " + ninfo.getLabel() + " represented as Property through imports!");
                                } else {
                                    msgnoh(margin + MARGIN + "Imported indiv: " + useNameSpace(imported.getURI()));
                                }
                            } else {
                                msgnoh(margin + MARGIN + "Imported indiv: " + useNameSpace(imported.getURI()));
                            }
                        } catch (Exception ex) {
                            // An exception while resolving leaves the individual type and style in
                            // place.
                            msg("Xcp when resolving type using imports-enabled scheme:");
                            ex.printStackTrace();
                        }
                        // For the property case the type line was already appended, so with
                        // showNodeTypeInLabel on it appears a second time.
                        setType(ninfo, txt);
                        // Only direct types are listed, and each one gets its own "is a" link;
                        // mergeIncomingLinksWithText and mergeIsaLeaves combine these later.
                        ExtendedIterator rdfItrt = indiv.listRDFTypes(true);
                        Enumeration eRdfTypes = sortIterator(rdfItrt).elements();
                        rdfItrt.close();
                        while (eRdfTypes.hasMoreElements()) {
                            Object tmp = eRdfTypes.nextElement();
                            msgnoh(margin + MARGIN + "RDFtype: ");

                            Vertex arg = processNode(tmp, margin + DMARGIN, h, txt);
                            Vertex link = addGenericLink(v, "is a");
                            CmapNodeInfo tmpni = (CmapNodeInfo) arg.getObject();
                            // The type vertex is restyled as a class even when nothing else marked
                            // it as one.
                            tmpni.setStyleSheet(CLASS_STYLESHEET);
                            addGenericEdge(link, arg);
                        }

                    } else if (r.canAs(DAMLCommon.class)) {
                        // DAML resources only get a type name, most specific first within each
                        // group; no edges are drawn for them.
                        txt = "DAMLCommon  (?)";
                        if (r.canAs(DAMLDatatype.class)) {
                            txt = "DAMLDataType";
                        }
                        else if (r.canAs(DAMLInstance.class)) {
                            txt = "DAMLInstance";
                            if (r.canAs(DAMLDataInstance.class)) {
                                txt = "DAMLDataInstance";
                            }
                        }
                        else if (r.canAs(DAMLOntology.class)) {
                            txt = "DAMLOntology";
                        }
                        else if (r.canAs(DAMLProperty.class)) {
                            txt = "DAMLProperty";
                            if (r.canAs(DAMLObjectProperty.class)) {
                                txt = "DAMLObjectProperty";
                            }
                            else if (r.canAs(DAMLDatatypeProperty.class)) {
                                txt = "DAMLDatatypeProperty";
                            }
                        }
                        else if (r.canAs(DAMLClass.class)) {
                            txt = "DAMLClass";
                            if (r.canAs(DAMLRestriction.class)) {
                                txt = "DAMLRestriction";
                            }
                        }
                        setType(ninfo, txt);
                    }

                    // SameAs
                    StmtIterator sit = r.listProperties(_om.getProfile().SAME_AS());
                    // Runs for every OntResource kind above: all sameAs targets share one link,
                    // and both halves use the equivalence style.
                    if (sit.hasNext()) {
                        Vertex lnk = null;
                        msgnoh(margin + MARGIN + "Same as:");
                        while (sit.hasNext()) {
                            try {
                                Statement s = sit.next();
                                Resource tgtR = (Resource) s.getObject();
                                Object tmp = tgtR;
                                Vertex arg = processNode(tmp, margin + DMARGIN, h, txt);
                                if (lnk == null) {
                                    // The first half gets the equivalence sheet instead of the
                                    // usual generic first-half sheet.
                                    lnk = addGenericLink(v, "same as", EQUIV_EDGE_STYLESHEET);
                                }
                                addGenericEdge(lnk, arg, EQUIV_EDGE_STYLESHEET);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    sit.close();
                    // different from 
                    sit = r.listProperties(_om.getProfile().DIFFERENT_FROM());
                    // differentFrom targets share one "different from" link with the default
                    // generic styles.
                    if (sit.hasNext()) {
                        msgnoh(margin + MARGIN + "Different From:");
                        Vertex lnk = null;
                        while (sit.hasNext()) {
                            try {
                                Statement s = sit.next();
                                Resource tgtR = (Resource) s.getObject();
                                Object tmp = tgtR;
                                Vertex arg = processNode(tmp, margin + DMARGIN, h, txt);
                                if (lnk == null) {
                                    lnk = addGenericLink(v, "different from");
                                }
                                addGenericEdge(lnk, arg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } 
                    sit.close();
                }

                // ******************** Other stuff
                StmtIterator sit = r.listProperties();
                // Runs for every resource, named or not: each statement whose shortened predicate
                // does not start with owl:, rdf: or rdfs: becomes its own linking vertex to the
                // object, so those predicates are skipped only when the table gives their
                // namespaces exactly these prefixes.
                if (sit.hasNext()) {
                    msgnoh(margin + MARGIN + "Some other properties:");
                    while (sit.hasNext()) {
                        try {
                            Statement s = sit.next();
                            com.hp.hpl.jena.rdf.model.Property prop = s.getPredicate();
                            // The predicate name, shortened by useNameSpace, becomes the link
                            // text, so it may show a generated prefix such as n1.
                            String prop_txt = useNameSpace(prop.toString());
                            RDFNode node = s.getObject();
                            if (prop_txt.startsWith("owl:") 
                            || prop_txt.startsWith("rdf:")
                            || prop_txt.startsWith("rdfs:"))
                                continue;

                            Object tmp = node;
                            // Unlike the grouped relations above, each statement gets its own
                            // link, which mergeOutgoingLinksWithText may later combine.
                            Vertex arg = addGenericLink(v, prop_txt);
                            CmapNodeInfo tmpni = (CmapNodeInfo) arg.getObject();
                            // When the new link info has no node_type it is typed individual,
                            // which with showNodeTypeInLabel on adds that type line to the link
                            // label.
                            String arg_tmp = (String) tmpni.get("node_type");
                            if (arg_tmp == null) {
                                arg_tmp = "individual";
                                setType(tmpni, arg_tmp);
                            }
                            arg.setAsLinking();
                            // The object is processed recursively, so literal values become
                            // literal vertices and resources get their full treatment.
                            addGenericEdge(arg, (processNode(tmp, margin + DMARGIN, h, txt)));
                            msgnoh(margin + MARGIN + "  [" + arg_tmp + "] " + prop_txt);
                        } catch (Exception ex) {
                            ex.printStackTrace();  // Just go to next item
                        }
                    }
                }
                sit.close();
                // -----
            
            }
        } catch (Exception ex) {
            // Any exception outside the inner catches keeps the vertex but gives it the error
            // style and a cleaned-up message.
            ex.printStackTrace();
            String txt3 = (ex.getMessage() != null ? ex.getMessage() : ex.toString());
            // A message of the form Cannot convert node X to OntClass is cut down to X: the offset
            // 20 is the length of that leading text, and the text from the last " to " on is
            // dropped.
            int ptr = txt3.indexOf("Cannot convert node ");
            if (ptr >= 0) {
                txt3 = txt3.substring(ptr + 20);
                txt3 = txt3.substring(0, txt3.lastIndexOf(" to "));
            }
            // Line breaks are removed so the message stays on one line.
            txt3 = txt3.replace("\n", "");

            ninfo.setStyleSheet(ERR_LITRL_STYLESHEET);
            // Stored under a separate key, not under the displayed comment.
            ninfo.put("COMMENT_NOT_DISPLAY", txt3);
            msgnoh(margin + useNameSpace(txt3) + "  (*** XCP ***)");
        }
        // Trace line naming the final type text, vertex id and label.
        msgnoh(margin + "[" + txt + "] (" + v.getId() + ") " + label);
        return v;
    }

    /**
     * Returns the first token of the label split on any character in EOL; StringTokenizer skips
     * leading delimiters, and an empty or delimiter-only input makes nextToken throw
     * NoSuchElementException.
     */
    private static String getFirstLine(String input) {
        if (input == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(input, EOL);
        return st.nextToken();
    } 

    /**
     * Records the type under node_type and, only when showNodeTypeInLabel is on, adds it as a new
     * label line; each call appends again, and a null type removes the key and leaves the label as
     * it is.
     */
    private void setType(CmapNodeInfo ninfo, String type) {
        if (ninfo == null) {
            return;
        }
        if (type == null) {
            ninfo.remove("node_type");
        } else {
            ninfo.put("node_type", type);
            ninfo.setLabel(ninfo.getLabel() + (showNodeTypeInLabel ? "\n(" + type + ")" : ""));
        }
    }

    /**
     * Same as setType but always appends the type line, which keeps literal datatypes and property
     * kinds visible in the label.
     */
    private void setTypeAppendingToLabel(CmapNodeInfo ninfo, String type) {
        if (ninfo == null) {
            return;
        }
        if (type == null) {
            ninfo.remove("node_type");
        } else {
            ninfo.put("node_type", type);
            ninfo.setLabel(ninfo.getLabel() + "\n(" + type + ")");
        }
    }

    /**
     * Returns a two-element vector holding the type text and a symbol, where the symbol is empty
     * unless an object property has one of the four listed characteristics. Only the first
     * characteristic that matches in this order counts, and its symbol then replaces the type
     * text, so a property that is both transitive and functional yields =>=> for both elements.
     */
    private Vector getPropertyTypeAndSymbol(RDFNode n) {

        /*
        Functional          = >>=
        InverseFunctional   = =<<
        Symmetric           = <=>
        Transitive          = =>=>
         */

        String txt = "Property";
        String symbol = "";
        // Object properties are tested first, so the symbol logic never applies to datatype or
        // annotation properties.
        if (n.canAs(ObjectProperty.class)) {
            txt = "ObjectProperty";
            if (n.canAs(InverseFunctionalProperty.class)) {
                txt = "InverseFunctionalProperty";
                symbol = "=<<";
            }
            else if (n.canAs(TransitiveProperty.class)) {
                txt = "TransitiveProperty";
                symbol = "=>=>";
            }
            else if (n.canAs(SymmetricProperty.class)) {
                txt = "SymmetricProperty";
                symbol = "<=>";
            }
            else if (n.canAs(FunctionalProperty.class)) {
                txt = "FunctionalProperty";
                symbol = ">>=";
            }
            if (!symbol.equals("")) {
                txt = symbol;
            }
        } else if (n.canAs(DatatypeProperty.class)) {
            txt = "DataTypeProperty";
            // Datatype properties make sure the name-space table has an xsd prefix, so later
            // datatype URIs shorten to xsd: names.
            if (_nameSpaceTable.getMapping("xsd") == null) {
                _nameSpaceTable.addMapping("xsd", "http://www.w3.org/2001/XMLSchema#");
            }

        } else if (n.canAs(AnnotationProperty.class)) {
            txt = "AnnotationProperty";  // Test 1st before plain Property !
        } else if (n.canAs(DAMLProperty.class)) {
            txt = "DAMLProperty";
        } else if (n.canAs(Property.class)) {
            txt = "Property";
        }                        
        // Callers in this class read only element 0.
        Vector lst = new Vector(2);
        lst.addElement(txt);
        lst.addElement(symbol);
        return lst;                    
    }

    /**
     * Processing of OWL Individual Relationship for Equiv. Properties
     */
    private void processSameAs(Vertex v, Vertex arg, Hashtable h) {

        // Builds a "same as" link from v to arg, with the equivalence sheet only on the first half
        // and a displayed comment on the link.
        Vertex vLink = addGenericLink(v, "same as", EQUIV_EDGE_STYLESHEET);
        CmapNodeInfo ni = (CmapNodeInfo) vLink.getObject();
        ni.put(CommentMod.COMMENT_DISPLAY, "same as");
        addGenericEdge(vLink, arg);
    }
    
    /**
     * Adds an "are" linking vertex, with subclass of as its displayed comment and the next id, and
     * draws subclass (second vertex) to link to superclass (first vertex), both halves in the
     * subclass style. Exceptions are printed and the partly built structure is left as it is.
     */
    private void addSubclassEdge(Graph gr, Vertex tost, Vertex tost2) {

        try {
        int tos   = tost.getId();
        int froms = tost2.getId();
        CmapNodeInfo ninfo = new CmapNodeInfo("are", null, 0, 0);
        ninfo.put(CommentMod.COMMENT_DISPLAY, "subclass of");
        _tgVnum++;
        // The vertex is added to the given graph, but its id always comes from _tgVnum, so this
        // suits only _tg.
        gr.addVertex(_tgVnum, ninfo, (byte) 1);
        addHalfSubclassEdge(gr, froms, _tgVnum, false);
        addHalfSubclassEdge(gr, _tgVnum, tos, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same structure as addSubclassEdge from int ids, but both halves use the class-hierarchy
     * style and are recorded in _edgesToReverse.
     */
    private void addSubclassEdgeToBeReversed(Graph gr, int froms, int tos) {

        try {
        CmapNodeInfo ninfo = new CmapNodeInfo("are", null, 0, 0);
        ninfo.put(CommentMod.COMMENT_DISPLAY, "subclass of");
        _tgVnum++;
        gr.addVertex(_tgVnum, ninfo, (byte) 1);
        addHalfSubclassEdge(gr, froms, _tgVnum, true);
        addHalfSubclassEdge(gr, _tgVnum, tos, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one half of an "are" link; when reverse is true the edge is also stored as a key in
     * _edgesToReverse, whose keys getEdgesToReverse exposes and the outgoing merge consults.
     */
    private void addHalfSubclassEdge(Graph gr, int froms, int tos, boolean reverse) {
        try {
            if (reverse) {
                // class hierarchy edge, remembered for later reversal
                gr.addEdge(froms, tos, new CmapConnInfo(CLHIE_EDGE_STYLESHEET));
                // The edge is fetched after adding it because the edge object itself is the key.
                _edgesToReverse.put(gr.getEdge(froms, tos), "");
            } else {
                gr.addEdge(froms, tos, new CmapConnInfo(SUBCL_EDGE_STYLESHEET));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Gives the hierarchy graph an edge from each superclass to each subclass that reach each
     * other through one "are" link vertex in _tg, then removes classes with no such edge.
     */
    private void populateClassHierarchyGraph() {
        
        // Vectorize
        Vertex u = null;
        Vector vv = new Vector();
        for (u=_clhgraph.getFirstVertex(); u != null; u=u.getNextVertex()) {
            // Ids match across both graphs, so this collects the _tg vertex of every hierarchy
            // class.
            vv.addElement(_tg.getVertex(u.getId()));  
        }
        // For each vertex, follow its 'are' links to the superclasses
        for (int i=0; i<vv.size(); i++) {
            Vertex src = (Vertex) vv.elementAt(i);
            for (Edge e=src.getFirstEdgeOut(); e != null; e=e.getNextOutEdge()) {
                boolean test_succesful = false;
                Vertex malw = e.getTarget();
                // Any out-edge target labelled "are", in any case, is treated as a subclass link.
                test_succesful = ((CmapNodeInfo) malw.getObject()).getLabel().equalsIgnoreCase("are");
                if (test_succesful) {
                    for (Edge ee=malw.getFirstEdgeOut(); ee != null; ee=ee.getNextOutEdge()) {
                        Vertex t = ee.getTarget();
                        // find corresponding node
                        Vertex cor_t = _clhgraph.getVertex(t.getId());
                        // Superclasses outside the hierarchy, such as anonymous restrictions, are
                        // ignored.
                        if (cor_t != null) {
                            try {
                                // The edge runs superclass to subclass, the reverse of the "are"
                                // link in _tg.
                                _clhgraph.addEdge(cor_t.getId(), src.getId(), null);
                            } catch (Exception ex) {
                                msg("Exception populating Class Hierarchy Graph:");
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        Vertex nextv = null;
        for (Vertex w=_clhgraph.getFirstVertex(); w!=null; w=nextv) {
            nextv = w.getNextVertex();
            // Classes with no superclass or subclass among named classes are dropped, which also
            // keeps them out of the isolated-vertex removal in doCloning.
            if (w.getInDegree() == 0 && w.getOutDegree() == 0) {
                _clhgraph.removeVertex(w.getId());
            }
        }
    }

    /**
     *  Method adds nodes and edges in class hierarchy graph to transformed graph
     */
    private void addClassHierarchyToTotalGraph() {
        // Copies every hierarchy class into _tg as a new vertex with a fresh id and the same node
        // info object, then rebuilds each hierarchy edge as an "are" link flagged for reversal.
        // Example: hierarchy vertices 3 and 7 with edge 3 to 7 and _tgVnum at 40 give copies 41
        // and 42, then link vertex 43 with edges 41 to 43 to 42.
        Hashtable ht = new Hashtable();
        for (Vertex u=_clhgraph.getFirstVertex(); u != null; u=u.getNextVertex()) {
            _tgVnum++;
            _tg.addVertex(_tgVnum, u.getObject(), u.getFlags());
            // Old and new ids are mapped as strings and parsed back when the edges are added.
            ht.put(""+u.getId(), ""+_tgVnum);
        }
        for (Vertex u=_clhgraph.getFirstVertex(); u != null; u=u.getNextVertex()) {
            int src = Integer.parseInt((String) ht.get("" + u.getId()));
            for (Edge e=u.getFirstEdgeOut(); e != null; e=e.getNextOutEdge()) {
                Vertex t = e.getTarget();
                int tgt = Integer.parseInt((String) (ht.get("" + t.getId())));
                // Edges run superclass to "are" to subclass here and are recorded for the later
                // reversal.
                addSubclassEdgeToBeReversed(_tg, src, tgt);
            }
        }
    }

    // -----
    private String styleSheetToString(StyleSheet s) {

        // Builds "key: value;  " for each key of the sheet and returns an empty string for null.
        String txt = "";
        if (s == null) { return txt; }
        for (Enumeration keys = s.getAllKeys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object val = s.get((String) key);
            txt += (key + ": " + val.toString() + ";  ");
        }
        return txt;
    }

    /**
     *  Method adds / creates subproperty edge structure in graph
     */
    private void addSubpropertyEdge(Vertex v, Vertex arg) {

        // style sheets
        CmapConnInfo Subp1Sti = new CmapConnInfo(SUBP1_EDGE_STYLESHEET);
        // Draws sub property (second argument) to a new "subproperty of" linking vertex to super
        // property (first argument), using the property-connection sheets.
        CmapConnInfo Subp2Sti = new CmapConnInfo(SUBP2_EDGE_STYLESHEET);
        CmapNodeInfo linkob = new CmapNodeInfo("subproperty of", null, 0, 0);
        _tgVnum++;
        
        _tg.addVertex(_tgVnum, linkob, (byte) 1);
        Vertex linkVertex = _tg.getVertex(_tgVnum);
        _tg.addEdge(arg.getId(), linkVertex.getId(), Subp1Sti);
        _tg.addEdge(linkVertex.getId(), v.getId(), Subp2Sti);
    }

    /**
     *  Method adds / creates property edge structure in graph
     */
    private void addPropertyEdges(Vertex dom, Vertex prop, Vertex rang) {

        // style sheets
        CmapConnInfo Prop1Sti = new CmapConnInfo(PROP1_EDGE_STYLESHEET);
        // No extra vertex is created because the property vertex itself is linking; the edges run
        // domain to property to range.
        CmapConnInfo Prop2Sti = new CmapConnInfo(PROP2_EDGE_STYLESHEET);
        // ----------
        _tg.addEdge(dom.getId(), prop.getId(), Prop1Sti);
        _tg.addEdge(prop.getId(), rang.getId(), Prop2Sti);
    }

    /**
     *  Method adds non-descript link edge in graph
     */
    private void addGenericEdge(Vertex vUp, Vertex vDn) {

        // style sheets
        addGenericEdge(vUp, vDn, GENR2_EDGE_STYLESHEET);
    }

    /**
     * Each edge gets its own CmapConnInfo around the given sheet; the two-argument form uses the
     * second-half generic sheet.
     */
    private void addGenericEdge(Vertex vUp, Vertex vDn, StyleSheet s) {

        // style sheets
        CmapConnInfo gEdSti = new CmapConnInfo(s);
        _tg.addEdge(vUp.getId(), vDn.getId(), gEdSti);
    }

    /**
     *  Method adds non-descript linking vertex in graph
     */
    private Vertex addGenericLink(Vertex v, String linktxt) {

        // Creates a linking vertex labelled with linktxt under the next id and an edge to it from
        // v in the first-half generic style; callers add the outgoing edges to the returned
        // vertex.
        CmapNodeInfo linkob = new CmapNodeInfo(linktxt, null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, linkob, (byte) 1);
        Vertex linkVertex = ((Vertex) _tg.getVertex(_tgVnum));
        addGenericEdge(v, linkVertex, GENR1_EDGE_STYLESHEET);
        return linkVertex;  // return so it can be used for other stuff...
    }

    /**
     * Same as the overload above but with the caller's sheet on the edge from v.
     */
    private Vertex addGenericLink(Vertex v, String linktxt, StyleSheet addedSheet) {
        CmapNodeInfo linkob = new CmapNodeInfo(linktxt, null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, linkob, (byte) 1);
        Vertex linkVertex = ((Vertex) _tg.getVertex(_tgVnum));
        addGenericEdge(v, linkVertex, addedSheet);
        return linkVertex;  // return so it can be used for other stuff...
    }

    /**
     * Adds an unconnected vertex under the next id; callers draw its incoming edge themselves.
     */
    private Vertex addGenericNode(String nodetxt) {
        CmapNodeInfo genob = new CmapNodeInfo(nodetxt, null, 0, 0);
        _tgVnum++;
        _tg.addVertex(_tgVnum, genob, (byte) 0x00);
        return ((Vertex) _tg.getVertex(_tgVnum));  // Node has NO children, and edge should be created standalone...
    }

    /**
     * Counts 0 to 9 come from Constants.TXTDIGITS; anything else, negative numbers included,
     * becomes its decimal text, so 10 gives "10".
     */
    private static String getDigitText(int n) {
        if (n >= 0 && n < 10) {
            return Constants.TXTDIGITS[n];
        }
        return "" + n;
    }

   /**
    *  A generic-use method to facilitate converting an Iterator to something sortable
    */
    public static Vector sortIterator(Iterator it) {
        // Drains the iterator fully into a SortableVector and sorts it, which is why callers can
        // close their iterators right after; an empty iterator gives an empty vector.
        SortableVector svec = new SortableVector();
        for (; it.hasNext(); ) {
            svec.addElement(it.next());
        }
        svec.sort();
        return svec;
    }

    /**
     *  Restriction methods in general call this for one and the same purpose...
     */
    private Vector getVOnProperties(Restriction restr, String margin, Hashtable h, String txt) {
        // Processes every onProperty object of the restriction and returns the vertices in
        // statement order; restriction handling in processNode names its link after element 0.
        ExtendedIterator it = null;
        Vector lstVOnProps = new Vector();
        for (it = restr.listProperties(_om.getProfile().ON_PROPERTY()); it.hasNext(); ) {
            if (it.hasNext()) {
                try {
                    Statement s = (Statement) it.next();
                    Resource tgtR = (Resource) s.getObject();
                    Object tmp = tgtR;
                    // A failing statement is printed and skipped, so the vector can be shorter
                    // than the number of onProperty statements.
                    lstVOnProps.addElement(processNode(tmp, margin + DMARGIN, h, txt));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        it.close();
        return lstVOnProps;
    }


    /**
     * Transformed graph getter method.
     */
    public Graph getTransformedGraph() {
        // Returns the graph object the wrapper itself holds, so changes made through it affect
        // this wrapper.
        return _tg;
    }

    /**
     * Enumerates the recorded edge objects; edges recorded earlier stay in the table even if their
     * vertices were later removed.
     */
    public Enumeration getEdgesToReverse() {
        return _edgesToReverse.keys();
    }

    /**
     * Includes prefixes generated by useNameSpace and the xsd mapping added for datatype
     * properties.
     */
    public NameSpaceTable getNameSpaceTable() {
        return _nameSpaceTable;
    }

    /**
     * Writes diagnostic details of a node through msgnoh, whose empty body means nothing is
     * output.
     */
    public static void dumpRDFNode(String txt, RDFNode n) {

        if (n instanceof Resource) {
            Resource r = (Resource) n;
            msgnoh(txt + " (Resource):");
            msgnoh("  toString = " + r.toString());
            msgnoh("  URI      = " + r.getURI());
            msgnoh("  Name Spc.= " + r.getNameSpace());
            msgnoh("  Loc.Name = " + r.getLocalName());
            msgnoh("  isAnon?  = " + r.isAnon());
            msgnoh("  Id       = " + (r.isAnon() ? r.getId().toString() : "<N/A>"));
            msgnoh("  canAsOntology?    = " + r.canAs(Ontology.class));
            msgnoh("  canAsRestriction? = " + r.canAs(Restriction.class));
        } else if (n instanceof Literal) {
            Literal lit = (Literal) n;
            msgnoh(txt + " (Literal):");
            msgnoh("  toString = " + lit.toString());
        }
        msgnoh("");
    }

    /**
     * Each table row holds the namespace in column 0 and the prefix in column 1; a prefix the
     * model already has is never replaced.
     */
    public static void doAddWellKnownNSPrefixes(Model mdl) {

        int nns = Constants.WELL_KNOWN_NSPREFIXES.length;
        for (int i=0; i<nns; i++) {
            String prefixID = Constants.WELL_KNOWN_NSPREFIXES[i][1];
            if (mdl.getNsPrefixURI(prefixID) == null) {  // do NOT overwrite existing mapping(s)
                mdl.setNsPrefix(prefixID, Constants.WELL_KNOWN_NSPREFIXES[i][0]);
            }
        }
    }

    /**
     * Empty body, so every msg call has no effect.
     */
    static void msg(String msg) {
    }

    /**
     * Empty body as well; trace output shows only through the direct System.out calls.
     */
    static void msgnoh(String msg) {
    }
}
