package nlk.code.owlimport;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;

import java.util.Vector;

import nlk.cmapToGraph.CmapConnInfo;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.code.Constants;
import nlk.util.GeneralUtils;

/**
 * Static passes that simplify the graph produced from RDF so it follows the CODE GUI conventions.
 * Labels hold several lines: the property comes before the first newline and the restriction text
 * after the last one.
 */
public
class CODE_Gui_Conventions
{

    /**
     * Label for an unknown range. When sibling restrictions are merged, it matches any range.
     */
    protected static final String QMARKS_LABEL = "????";

    //---------------
    //  applyConventions
    //
    //  -code level-1 and 2 simplifications (collapsing linking nodes)
    //---------------
    static
    void
    applyConventions(RDFTransformedGraphWrapper tgw)
    {
// Anonymous classes are removed before siblings are merged. Any exception is only printed. If the
// first pass throws, the merge is skipped and the graph stays partly simplified.
msg("\n\nApplying CODE GUI Conventions: ");

        try
        {
            removeRemovableAnonClasses(tgw);

            mergeSiblingRestrictionsOnSameProperty(tgw);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

msg("CODE GUI Conventions applied.\n");
    } //end 'applyConventions()'


    //-------------------
    //  removeRemovableAnonClasses
    //-------------------
    private static
    void
    removeRemovableAnonClasses(RDFTransformedGraphWrapper tgw)
    {
        Graph g = tgw._tg;
        // This is counted before anything is removed. Example: 5 removed out of 200 prints 2.5 %.
        // An empty graph gives 0/0, which prints NaN.
        int numInitialVertices = g.getNumVertices();

        //---------
        Vertex v = g.getFirstVertex();
        Vertex nextV;

        int numRemoved = 0;
        while (v != null)
        {
            // The next vertex is taken before any removal, because v itself may be removed in this
            // iteration.
            nextV = v.getNextVertex();

            // Candidates are non-linking anonymous concepts with exactly one edge in and one edge
            // out.
            if (!v.isLinking() &&
                (v.getInDegree() == 1) &&
                (v.getOutDegree() == 1) &&
                (isAnon(v))
                )
            {
                //-------
                boolean remove = false;
                Vertex v0 = v.getFirstEdgeIn().getSource();
                String v0Label = getLabel(v0);
                // Case "are": v00 -are-> v -> v1 becomes v00 -subclass-> v1. Both the 'are' link
                // and v are removed, which counts as 2.
                if (v0.isLinking())
                {
                    //
                    //  Restriction/AllValuesFrom/Class  OR
                    //  Class/AllValuesFrom/Class ->
                    //      Class/<ANON>.AllValues()./Class
                    //
                    if (v0Label.startsWith("are") &&
                        (v0.getInDegree() == 1) &&
                        (v0.getOutDegree() == 1)
                        )
                    {
                        Vertex v00 = v0.getFirstEdgeIn().getSource();
                        Vertex v1 = v.getFirstEdgeOut().getTarget();

                        CmapConnInfo cr = new CmapConnInfo(RDFTransformedGraphWrapper.SUBCL_EDGE_STYLESHEET);

                        //  'are' is replaced by a subclass link
                        g.addEdge(v00.getId(), v1.getId(), cr);

                        //  if the anonymous class is a restriction, mark the
                        //  first part of the triple 'v00/areAllValuesOf/v1' by
                        //  setting its 'Restr' property to true
                        if (isRestriction(v))
                            ((CmapNodeInfo) v00.getObject()).put("Restr", "TRUE");


                        //
                        //  if will remove v0 as well, must make certain the
                        //  whiteboard iterator 'v' is not pointing at v0
                        //
                        if (nextV == v0)
                            //  will remove v0 as well
                            nextV = v0.getNextVertex();

                        // v0 is removed here and v further down. nextV has already been moved past
                        // v0, so the walk never lands on a removed vertex.
                        g.removeVertex(v0.getId());

                        numRemoved++;
                        remove = true;
                    }
                    else if (v0Label.toLowerCase().startsWith("is defined as".toLowerCase()))
                    {
                        // Case "is defined as" (case-insensitive): the link v0 is kept and gets a
                        // direct edge to v1. Only v is removed.
                        Vertex v1 = v.getFirstEdgeOut().getTarget();

                        CmapConnInfo cr = new CmapConnInfo(RDFTransformedGraphWrapper.GENR2_EDGE_STYLESHEET);
                        g.addEdge(v0.getId(), v1.getId(), cr);

                        remove = true;
                    }
                    else
                    {
                        //
                        //  Collapse three link sequence Class / defined as / Class
                        //      Class.definedAs().Class
                        //
                        Vertex v00 = v0.getFirstEdgeIn().getSource();
                        // Case restriction -> link -> anon -> "is defined as" link: the second
                        // link is folded into v0, and v0 takes over all of its targets.
                        if (isRestriction(v00))
                        {
                            Vertex v1 = v.getFirstEdgeOut().getTarget();
                            if (v1.isLinking() &&
                                (v1.getInDegree() == 1)
                                )
                            {
                                CmapNodeInfo ni0 = (CmapNodeInfo) v0.getObject();
                                String v1Label = getLabel(v1);

                                Object v2;
                                v2 = null;

                                if (v1Label.toLowerCase().startsWith("is defined as".toLowerCase()))
                                {
                                    // This is the text after the first newline. Example: "is
                                    // defined as\nX" appends "X". With no newline, indexOf gives
                                    // -1, so the whole label is appended.
                                    String newLabel = v1Label.substring(v1Label.indexOf("\n")+1, v1Label.length());

                                    ni0.setLabel(ni0.getLabel() + "\n" + newLabel);

                                    Edge e0 = v1.getFirstEdgeOut();

                                    // The new edges from v0 are added while v1 still exists,
                                    // because v1's out-edges are what is being walked.
                                    while (e0 != null)
                                    {
                                        Vertex vexit = e0.getTarget();

                                        CmapConnInfo cr =  new CmapConnInfo(RDFTransformedGraphWrapper.GENR2_EDGE_STYLESHEET);
                                        g.addEdge(v0.getId(), vexit.getId(), cr);

                                        e0 = e0.getNextOutEdge();
                                    }

                                    //
                                    //  if will remove v1 as well, must make certain the
                                    //  whiteboard iterator 'v' is not pointing at v1
                                    //
                                    if (nextV == v1)
                                        //  will remove v1, as well
                                        nextV = v1.getNextVertex();

                                    g.removeVertex(v1.getId());

                                    numRemoved++;
                                    remove = true;
                                }
                            }
                        } //end 'if v00 is restriction'
                    }
                }

                // v is removed last. nextV already points past v and past any link removed with
                // it.
                if (remove)
                {
                    g.removeVertex(v.getId());

                    numRemoved++;
                }

            } //end 'if anonymous concept node with one input and one output'

            //---------
            v = nextV;

        } //end 'while curr vertex not nul


        msg("\n\nAnon nodes removed for Level2 Gui conventions = " + numRemoved + " (" +
            (((float) numRemoved / (float) numInitialVertices) * 100) +
            " %)\n"
            );
    } //removeRemovableAnonClasses




    //----------
    //  mergeSiblingRestrictionsOnSameProperty
    //
    //      -for a non-cardinality restriction restr0U with a single input
    //       C0, looks at the siblings of restr0U (other outputs of C0):
    //
    //                  C0 --> restr0U    C0 --> restr1U
    //                           |                  |
    //                       restr0L            restr1L
    //
    //  - a sibling cardinality restriction restr1U is merged into the
    //    label of restr0U when:
    //      both restrict the same property
    //      AND restr1L has a single input and no outputs
    //      AND the ranges are equal or either one is unknown ('????')
    //
    //  - restr1U and restr1L are removed after all vertices are visited
    //----------
    private static
    void
    mergeSiblingRestrictionsOnSameProperty(RDFTransformedGraphWrapper tgw)
    {
        Edge nextE, e;

        Vertex vOutActual;

        Vertex v;

        msg("\n\nCollapsing sibling restrictions on same property:");

        // Removals are postponed until both loops end, so that v and e never point at deleted
        // vertices or edges.
        Vector vToRemove = new Vector();

        Graph g = tgw._tg;

        //---------------------------------------
        //  outer loop over all vertices
        v = g.getFirstVertex();
        while (v != null)
        {
            Vertex restr0U = v;

            getLabel(restr0U);

            // restr0U must be a linking node whose label holds a non-cardinality keyword, with
            // exactly one edge in and one edge out.
            if (restr0U.isLinking() &&
                isNonCardRestrOnProperty(restr0U) &&
                (restr0U.getInDegree() == 1) &&
                (restr0U.getOutDegree() == 1)
                )
            {
                String restr0U_PA = getOnPropertyOfRestriction(restr0U);

                getRestrictionOnPropertyTxt(restr0U);

                String restr0U_rangeOfAttr = getRangeOfRestrictionsProperty(restr0U);

                Vertex restr0U_v_IN = restr0U.getFirstEdgeIn().getSource();
                GeneralUtils.normalizeString(getLabel(restr0U_v_IN));

                //---------------------------
                //  inner loop over the siblings of restr0U
                //      -to build 'vToRemove'
                e = restr0U_v_IN.getFirstEdgeOut();

                while (e != null)
                {
                    // The next edge is saved first so the walk does not depend on the current
                    // edge.
                    nextE = e.getNextOutEdge();
                    //----------------
                    vOutActual = e.getTarget();

                    //----------
                    //  skip everything that is not a sibling cardinality
                    //  restriction with a single input and a single output
                    //----------
                    if (!vOutActual.isLinking() ||
                        (vOutActual == restr0U) ||
                        !isCardRestrOnProperty(vOutActual) ||
                        isNonCardRestrOnProperty(vOutActual) ||
                        (vOutActual.getInDegree() != 1) ||
                        (vOutActual.getOutDegree() != 1)
                        )
                    {
                        //--------------
                        e = nextE;
                        continue;
                    }

                    String restr1U_PA = getOnPropertyOfRestriction(vOutActual);

                    String restr1U_propName = getRestrictionOnPropertyTxt(vOutActual);

                    String restr1U_rangeOfAttr = getRangeOfRestrictionsProperty(vOutActual);

                    Vertex restr1L = vOutActual.getFirstEdgeOut().getTarget();

                    // Property names are compared ignoring case. Ranges must be equal ignoring
                    // case, unless either one is "????".
                    if (restr0U_PA.equalsIgnoreCase(restr1U_PA) &&
                        (restr1L.getInDegree() == 1) &&
                        (restr1L.getOutDegree() == 0) &&
                        (
                          QMARKS_LABEL.equals(restr0U_rangeOfAttr) ||
                          QMARKS_LABEL.equals(restr1U_rangeOfAttr) ||
                          restr0U_rangeOfAttr.equalsIgnoreCase(restr1U_rangeOfAttr)
                         )
                        )
                    {
                        //  it is a match.  append the sibling's restriction
                        //  text to the label of restr0U
                        //
                        ((CmapNodeInfo) restr0U.getObject()).setLabel(
                            ((CmapNodeInfo) restr0U.getObject()).getLabel() + "\n" +
                            restr1U_propName
                            );

                        // Example: restr0U "P\nallValuesFrom" and a sibling "P\n...\nX" give
                        // restr0U the label "P\nallValuesFrom\nX".
                        vToRemove.add(vOutActual);
                        //--------
                        //  the sibling's target vertex goes as well
                        vToRemove.add(restr1L);
                    } //end 'if have match' ...

                    //--------
                    e = nextE;

                } //end 'while e != null'

            } //end 'if restr0U is restriction on property' ...

            //---------
            v = v.getNextVertex();

        } //end 'while v != null' external 'v'

        //
        //  delete all items slated for deletion
        //
        for (int i=0; i < vToRemove.size(); i++)
        {
            g.removeVertex(
                ((Vertex) vToRemove.elementAt(i)).getId()
                );
        }
    } //end 'mergeSiblingRestrictionsOnSameProperty'


    //---------------------------------------------------------------------
    //  accessor/utiltiy methods
    //---------------------------------------------------------------------
    protected static
    String
    getLabel(Vertex v)
    {
        // Returns null on any failure, including a null vertex, a null object, or an object that
        // is not a CmapNodeInfo.
        try
        {
            return ((CmapNodeInfo) v.getObject()).getLabel();
        }
        catch (Exception e)
        {
        }

        return null;
    } //end 'getLabel'


    //-----------------
    //  isAnon
    //-----------------
    protected static
    boolean
    isAnon(Vertex v)
    {
        // True only when "anonymous" is exactly "TRUE", with case counted. Any exception gives
        // false.
        try
        {
            return
                "TRUE".equals(
                    (String) ((CmapNodeInfo) v.getObject()).get("anonymous")
                );
        }
        catch (Exception e) {}

        return false;
    }

    //-----------------
    //  isRestriction
    //-----------------
    protected static
    boolean
    isRestriction(Vertex v)
    {
        // Reads the "Restr" flag, which removeRemovableAnonClasses sets on v00. The match is exact
        // and case-sensitive.
        try
        {
            return "TRUE".equals(
                (String)((CmapNodeInfo) v.getObject()).get("Restr"));
        }
        catch (Exception e) {}

        return false;
    }

    //---------
    protected static
    boolean
    isHasValueRestr(Vertex v)
    {
        // Unlike the flags above, node_type is compared ignoring case.
        try
        {
            return "HasValueRestr".equalsIgnoreCase(
                (String)((CmapNodeInfo) v.getObject()).get("node_type"));
        }
        catch (Exception e) {}

        return false;
    }

    //-----------------
    //  isNonCardRestrOnProperty
    //
    //  -example:  'allValuesFrom'
    //-----------------
    protected static
    boolean
    isNonCardRestrOnProperty(Vertex v)
    {
        // A keyword only counts when it follows a newline, so a one-line label never matches. It
        // is a prefix match, and a null label gives false.
        try
        {
            String lab = ((CmapNodeInfo) v.getObject()).getLabel();

            for (int i=0; i < Constants.NONCARDRESTR_ON_PROPERTIES.length; i++)
            {
                if (lab.indexOf("\n" + Constants.NONCARDRESTR_ON_PROPERTIES[i]) >= 0)
                    return true;
            }

            return false;
        }
        catch (Exception e) {}

        return false;
    }




    //-----------------
    //  isCardRestrOnProperty
    //
    //  -example:  'minCardinality/maxCardinality/cardinality'
    //-----------------
    protected static
    boolean
    isCardRestrOnProperty(Vertex v)
    {
        // Same rules as isNonCardRestrOnProperty, using the cardinality keywords.
        try
        {
            String lab = ((CmapNodeInfo) v.getObject()).getLabel();

            for (int i=0; i < Constants.CARDRESTR_ON_PROPERTIES.length; i++)
            {
                if (lab.indexOf("\n" + Constants.CARDRESTR_ON_PROPERTIES[i]) >= 0)
                    return true;
            }

            return false;
        }
        catch (Exception e) {}

        return false;
    }


    //-----------------
    //  isCardinalityRestr
    //-----------------
    protected static
    boolean
    isCardinalityRestr(Vertex v)
    {
        // This test has no catch, so a null vertex or object throws instead of giving false.
        String nodeType = (String)((CmapNodeInfo) v.getObject()).get("node_type");

        return "MaxCardinalityRestr".equalsIgnoreCase(nodeType) ||
               "MinCardinalityRestr".equalsIgnoreCase(nodeType) ||
               "CardinalityRestr".equalsIgnoreCase(nodeType);
    }


    //---------------
    //  getOnPropertyOfRestriction
    //---------------
    protected static
    String
    getOnPropertyOfRestriction(Vertex v)
    {
        // Example: "P\nA\nB" gives "P". A label with no newline gives null.
        if (v == null)
            return null;

        String label = getLabel(v);

        int pos = label.indexOf("\n");
        if (pos < 0)
            return null;

        return label.substring(0, pos);
    }


    //---------------------------------
    //  getRestrictionOnPropertyTxt
    //
    //  (!)-note:  have keyed the inquiry just off the last portion, after a
    //      newline character
    //---------------------------------
    protected static
    String
    getRestrictionOnPropertyTxt(Vertex v)
    {
        if (v == null)
            return null;

        // Example: "P\nA\nB" gives "B".
        String label = getLabel(v);

        int pos = label.lastIndexOf("\n");
        if (pos < 0)
        {
            return null;
        }

        return label.substring(pos+1, label.length());
    }


    //--------
    //  getRangeOfRestrictionsProperty
    //--------
    protected static
    String
    getRangeOfRestrictionsProperty(Vertex v)
    {
        // Returns the label of the target of the first out-edge, or null when there are no
        // out-edges.
        if (v == null)
            return null;

        Edge e = v.getFirstEdgeOut();
        if (e == null)
            return null;

        return getLabel(e.getTarget());
    }


    //-------
    //  msg
    //-------
    protected static
    void
    msg(String s)
    {
        System.out.println(s);
    }

}//end CODE_Gui_Conventions
