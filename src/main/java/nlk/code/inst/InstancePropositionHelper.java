/*
 * Inserts subject–link–target propositions into a concept map and styles the resulting nodes and
 * connections. The string-taking overloads shorten each full identifier to a display label with
 * getLocalNameOrValue, delegate to the label-based insertProposition, which reuses existing
 * concepts and linking phrases where it finds them, then store the full strings under
 * COMMENT_DISPLAY and pass a StyleSheet array to styleProposition. The type-aware overload chooses
 * that array from the target type and the wording of the link. A separate three-argument path
 * connects two concepts directly, with no linking phrase between them.
 */
package nlk.code.inst;

import core.base.Core;

import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.StyleSheet;
import nlk.code.CodeStyles;
import nlk.listView.InsertPropositionHelper;
import nlk.util.CMapComponent;

public class InstancePropositionHelper extends InsertPropositionHelper {
    /**
     * The component and core go to InsertPropositionHelper, which supplies the lookup and
     * graph-editing helpers used below and the _cmap searched by findBNMatchingConcept.
     */
    public InstancePropositionHelper(CMapComponent cmc, Core core) {
        super(cmc, core);
    }

    /**
     * Reduces a string to a label: text before "^^" or "@" if either occurs, otherwise the text
     * between the first "#" and the first newline after it. For example "5^^int" gives "5",
     * "hi@en" gives "hi", "ns#Dog\nx" gives "Dog"; "ns#Dog" with no newline is returned unchanged.
     */
    private String getLocalNameOrValue(String uri) {
        String label = uri;
        // "@" is searched only when "^^" is absent, so a string containing both is cut at "^^".
        int aPrimeIndex = uri.indexOf("^^");
        if (aPrimeIndex < 0)
            aPrimeIndex = uri.indexOf("@");
        if (aPrimeIndex >= 0) {
            label = uri.substring(0, aPrimeIndex);
        }
        else {
            int indexOfSharp = uri.indexOf("#");
            if (indexOfSharp >= 0) {
                // get the index of the first \n.
                int indexOfReturn = uri.indexOf("\n");
                if (indexOfReturn >= 0) {
                    // A newline before the "#" leaves the label as the whole input.
                    if (indexOfReturn > indexOfSharp) {
                        label = uri.substring(indexOfSharp + 1, indexOfReturn);
                    }
                }
            }
            else {
                label = uri;
            }
        }
        return label;
    }

    public void insertProposition(String subject, String link, String target, String targetType) {
        insertProposition(null, subject, link, target, targetType);
    }

    /**
     * Insert a proposition into a cmap. Elements are converted to a nice form
     * @param concept the subject concept if it exists, other wise null
     * @param subject the subject of the proposition
     * @param link the linking phrase
     * @param target the target
     * @param targetType one of class, literal, individual. Only necessary for target. Otherwise null. If none is specified, then the default is individual.
     */
    public void insertProposition(Concept concept, String subject, String link, String target, String targetType) {
        insertProposition(concept, subject, link, target, targetType, true);
    }

    /**
     * Insert a proposition into a cmap. Elements are converted to a nice form
     * @param concept the subject concept if it exists, other wise null
     * @param subject the subject of the proposition
     * @param link the linking phrase
     * @param target the target
     * @param targetType one of class, literal, individual. Only necessary for target. Otherwise null. If none is specified, then the default is individual.
     * @param searchSubject whether to look for an already existing target concept
     */
    public void insertProposition(Concept concept, String subject, String link, String target, String targetType, boolean searchSubject) {
        StyleSheet ss = null;
        StyleSheet linkSS = null;
        // Node styles are chosen by target type: "literal" and "class" get their own styles, and
        // anything else, null included, is styled as an individual.
        if (targetType != null && targetType.equals("literal")) {
            ss = CodeStyles.getLiteralNodeStyles();
        }
        else if (targetType != null && targetType.equals("class"))
            ss = CodeStyles.getClassNodeStyles();
        else
            ss = CodeStyles.getIndividualNodeStyles(); //for individuals
        // Any link containing "must be" gets class connection styles, for example "must be a";
        // every other link gets the other connection styles.
        if (link.indexOf("must be") >= 0) {
            linkSS = CodeStyles.getClassConnectionsStyles();
        }
        else linkSS = CodeStyles.getOtherConnectionsStyles();
        // Array slots are read by styleProposition as subject node, linking phrase node, target
        // node, subject-to-phrase connection, phrase-to-target connection, so only the target node
        // and the first connection are restyled and null slots are skipped.
        insertProposition(concept, subject, link, target, new StyleSheet[]{null, null, ss, linkSS, null}, searchSubject);
    }

    public void insertProposition(Concept concept, String subject, String link, String target, StyleSheet[] styles, boolean searchSubject) {
        System.out.println("Inserting " + subject + " -- " + link + " --> " + target);
        // Nodes are created and matched by the shortened labels, while the unshortened strings are
        // kept as comments once insertion succeeds.
        String subjectLabel = getLocalNameOrValue(subject);
        String linkLabel = getLocalNameOrValue(link);
        String tempTarget = getLocalNameOrValue(target);
        // Result slots are subject concept, target concept and linking phrase, in that order.
        Object[] retValues =
                insertProposition(concept, subjectLabel, linkLabel, tempTarget, searchSubject);
        Concept origConc = (Concept) retValues[0];
        Concept targetConc = (Concept) retValues[1];
        LinkingPhrase lp = (LinkingPhrase) retValues[2];
        System.out.println("OrigConc is " + origConc.getLabel());
        System.out.println("TargetConc is " + targetConc.getLabel());
        if (origConc != null && targetConc != null) {
            // Put the comment that contains the full uri
            origConc.put("COMMENT_DISPLAY", subject);
            targetConc.put("COMMENT_DISPLAY", target);
            LinkingPhrase targetLP = null;
            // The phrase is looked up again, first among the target's incoming connections. The
            // subject's outgoing connections are searched only when the target has none. The
            // phrase returned by the insertion is the one that gets the comment and styles.
            Enumeration en = targetConc.getIncomingConnectionRefs();
            if (en == null) {
                en = origConc.getOutgoingConnectionRefs();
                if (en == null) {
                    System.out.println("No concept has a linking phrase!!!!!");
                    return;
                }
                targetLP = findLinkingPhrase(linkLabel, en, false);
            }
            else
                targetLP = findLinkingPhrase(linkLabel, en, true);
            // The comment and styles go onto lp from the insertion, not onto targetLP.
            lp.put("COMMENT_DISPLAY", link);
            styleProposition(origConc, lp, targetConc, styles);
        }
        else {
            System.out.println("\n\n\nCant find " + subject + " or " + target);
        }
    }

    /**
     * Links the subject concept straight to a second concept with no linking phrase; styles use
     * three slots: subject node, second node, connecting edge.
     */
    public void insertProposition(String subject, String linkPhrase, StyleSheet[] graphicalRepToColor) {
        GraphicalConcept gn = null;
        Concept orig = null;
        Concept targetCon = null;
        String tempSubj = getLocalNameOrValue(subject);
        String partsLabel = getLocalNameOrValue(linkPhrase);
        // Both the subject and the second string are looked up by shortened label.
        orig = findMatchingConcept(tempSubj);
        targetCon = findMatchingConcept(partsLabel);
        // insert concept
        if (orig == null) {
            // A new subject concept is labelled with the full subject string, not the shortened
            // one.
            tempSubj = subject;
            orig = new Concept(tempSubj);
            GraphicalConcept conceptGC = new GraphicalConcept(orig);
            // When the second concept exists and is not yet connected, the new subject becomes its
            // parent and the method returns at once, so no comments or styles are set in that
            // case.
            if (targetCon != null && !areNodesConnected(orig, targetCon)) {
                addParentNode(conceptGC, (GraphicalConcept) targetCon.getGraphicalRepRefs().nextElement());
                return;
            }
            addConcept(conceptGC);
            gn = conceptGC;
        }
        else
            gn = (GraphicalConcept) orig.getGraphicalRepRefs().nextElement();
        // A found second concept that is already connected is not reused: a new concept labelled
        // with the full linkPhrase is added as a child instead.
        if (targetCon != null && !areNodesConnected(orig, targetCon))
            addParentNode(gn, (GraphicalConcept) targetCon.getGraphicalRepRefs().nextElement());
        else {
            tempSubj = linkPhrase;
            targetCon = new Concept(tempSubj);
            GraphicalConcept gc = new GraphicalConcept(targetCon);
            addChildNode(gn, gc);
        }
        orig.put("COMMENT_DISPLAY", subject);
        targetCon.put("COMMENT_DISPLAY", linkPhrase);
        styleProposition(orig, targetCon, graphicalRepToColor);
    }

    public void insertProposition(Concept concept, String tempSubj, String linkPhrase, String tempObj) {
        insertProposition(concept, tempSubj, linkPhrase, tempObj, true);
    }

    /**
     * Returns {subject, target, linking phrase}. With hierarhicalFirst false, or a target of
     * "????", no existing target is looked up and a new target concept is always created.
     */
    public Object[] insertProposition(Concept concept, String tempSubj, String linkPhrase, String tempObj, boolean hierarhicalFirst) {
        // which of the tempSubj and tempObj are there/ which aren't
        Concept orig = null;
        Concept targetCon = null;
        LinkingPhrase lp = null;
        Object[] retVal = new Object[3];
        GraphicalConcept gn = null;
        GraphicalLinkingPhrase glp = null;
        if (concept == null)
            orig = findMatchingConcept(tempSubj);
        else orig = concept;
        // for an individual we are not gonna recreate them
        if (hierarhicalFirst && !tempObj.equals("????")) {
            targetCon = findMatchingConcept(tempObj);
        }
        // insert concept
        if (orig == null) {
            orig = new Concept(tempSubj);
            GraphicalConcept conceptGC = new GraphicalConcept(orig);
            // A new subject facing an existing target first tries to reuse a linking phrase
            // already pointing at that target; if one matches, the subject is attached as its
            // parent and no new phrase or connection is made.
            if (targetCon != null) {
                // reuse a matching linking phrase that already points to the target
                Enumeration en = null;
                en = targetCon.getIncomingConnectionRefs();
                lp = findLinkingPhrase(linkPhrase, en, true);
                if (lp != null) {
                    addParentNode(conceptGC, (GraphicalLinkingPhrase) lp.getGraphicalRepRefs().nextElement());
                    retVal[0] = orig;
                    retVal[1] = targetCon;
                    retVal[2] = lp;
                    return retVal;
                }
            }
            addConcept(conceptGC);
            gn = conceptGC;
        }
        else
            gn = (GraphicalConcept) orig.getGraphicalRepRefs().nextElement();
        // look for a matching linking phrase among the subject's outgoing connections
        Enumeration en = orig.getOutgoingConnectionRefs();
        // Outgoing phrases of the subject are searched with false as the last argument, whereas
        // incoming phrases of the target use true.
        lp = findLinkingPhrase(linkPhrase, en, false);
        if (lp != null) {
            glp = (GraphicalLinkingPhrase) getGraphicalRepRef(lp);
            // Reusing the subject's phrase: a missing target is created as its child, and an
            // existing target is connected only if not already linked to the phrase, which keeps
            // duplicate edges out.
            if (targetCon == null) {
                targetCon = new Concept(tempObj);
                addChildNode(glp, new GraphicalConcept(targetCon));
            }
            else
                // make sure you are not creating a duplicate connection
                if (!areNodesConnected(lp, targetCon))
                    addConnection(glp, (GraphicalConcept) targetCon.getGraphicalRepRefs().nextElement());
                else System.out.println("looks like this proposition is already part of the map");
        }
        else {
            // need to create a new lp.
            lp = new LinkingPhrase(linkPhrase);
            // No matching phrase exists, so a new one is placed between the subject and the
            // target, whether the target is new or existing.
            glp = new GraphicalLinkingPhrase(lp);
            addChildNode(gn, glp);
            if (targetCon == null) {
                targetCon = new Concept(tempObj);
                addChildNode(glp, new GraphicalConcept(targetCon));
            }
            else {
                addConnection(glp, (GraphicalConcept) targetCon.getGraphicalRepRefs().nextElement());
            }
        }
        retVal[0] = orig;
        retVal[1] = targetCon;
        retVal[2] = lp;
        return retVal;
    }

    /**
     * Nothing is styled when lp is null. Slots 3 and 4 are applied only if both connections,
     * subject-to-phrase and phrase-to-target, were found; with several matches the last one in the
     * enumeration wins.
     */
    public void styleProposition(Concept concept, LinkingPhrase lp, Concept targetConcept, StyleSheet[] graphicalRepToColor) {
        GraphicalNode orig = (GraphicalNode) concept.getGraphicalRepRefs().nextElement();
        GraphicalNode resConc = (GraphicalNode) targetConcept.getGraphicalRepRefs().nextElement();
        Connection origToLP = null;
        Connection lpToTarget = null;
        if (lp != null) {
            // Only connections running from this subject to this phrase count; other incoming
            // edges of a shared phrase are ignored.
            for (Enumeration enum1 = lp.getIncomingConnectionRefs(); enum1.hasMoreElements(); ) {
                Connection tempConn = (Connection) enum1.nextElement();
                if (tempConn.getFirstNodeRef().equals(concept) &&
                        tempConn.getSecondNodeRef().equals(lp))
                    origToLP = tempConn;
            }
            for (Enumeration enum1 = lp.getOutgoingConnectionRefs(); enum1.hasMoreElements(); ) {
                Connection tempConn = (Connection) enum1.nextElement();
                if (tempConn.getFirstNodeRef().equals(lp) &&
                        tempConn.getSecondNodeRef().equals(targetConcept)) {
                    lpToTarget = tempConn;
                }
            }
            GraphicalNode lpGraphRep = (GraphicalNode) lp.getGraphicalRepRefs().nextElement();
            GraphicalEntity geConOrigLP = null;
            GraphicalEntity geLPConRes = null;
            if (origToLP != null && lpToTarget != null) {
                geConOrigLP = (GraphicalEntity) origToLP.getGraphicalRepRefs().nextElement();
                geLPConRes = (GraphicalEntity) lpToTarget.getGraphicalRepRefs().nextElement();
            }
            if (graphicalRepToColor[0] != null && orig != null)
                orig.setStyleSheet(graphicalRepToColor[0]);
            if (graphicalRepToColor[1] != null && lpGraphRep != null)
                lpGraphRep.setStyleSheet(graphicalRepToColor[1]);
            if (graphicalRepToColor[2] != null && resConc != null)
                resConc.setStyleSheet(graphicalRepToColor[2]);
            if (graphicalRepToColor[3] != null && geConOrigLP != null)
                geConOrigLP.setStyleSheet(graphicalRepToColor[3]);
            if (graphicalRepToColor[4] != null && geLPConRes != null)
                geLPConRes.setStyleSheet(graphicalRepToColor[4]);
        }
    }

    /**
     * Styles a direct subject-to-target pair; slot 2 applies to the last outgoing connection of
     * the subject whose far end is the target.
     */
    public void styleProposition(Concept concept, Concept targetConcept, StyleSheet[] graphicalRepToColor) {
        GraphicalNode orig = (GraphicalNode) concept.getGraphicalRepRefs().nextElement();
        GraphicalNode resConc = (GraphicalNode) targetConcept.getGraphicalRepRefs().nextElement();
        Connection origToLP = null;
        for (Enumeration enum1 = concept.getOutgoingConnectionRefs(); enum1.hasMoreElements(); ) {
            Connection tempConn = (Connection) enum1.nextElement();
            if (tempConn.getFirstNodeRef().equals(concept) &&
                    tempConn.getSecondNodeRef().equals(targetConcept))
                origToLP = tempConn;
        }
        GraphicalEntity geConOrigLP = null;
        if (origToLP != null) {
            geConOrigLP = (GraphicalEntity) origToLP.getGraphicalRepRefs().nextElement();
        }
        if (graphicalRepToColor[0] != null && orig != null)
            orig.setStyleSheet(graphicalRepToColor[0]);
        if (graphicalRepToColor[1] != null && resConc != null)
            resConc.setStyleSheet(graphicalRepToColor[1]);
        if (graphicalRepToColor[2] != null && geConOrigLP != null)
            geConOrigLP.setStyleSheet(graphicalRepToColor[2]);
    }

    /**
     * Returns the first big-node concept whose label, with whitespace runs collapsed to single
     * spaces and trimmed, equals matchString ignoring case, for example "Big\n  Node " matches
     * "big node"; matchString itself is not normalised, and null means no match.
     */
    public Concept findBNMatchingConcept(String matchString) {
        for (Enumeration en = _cmap.getConceptRefs(); en.hasMoreElements(); ) {
            Concept c = (Concept) en.nextElement();
            String conceptLabel = c.getLabel().replaceAll("\\s+", " ").trim();
            if (conceptLabel.equalsIgnoreCase(matchString) && c.isBigNode()) {
                return c;
            }
        }
        return null;
    }
}
