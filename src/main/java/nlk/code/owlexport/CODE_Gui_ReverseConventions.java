package nlk.code.owlexport;

import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;

import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.owlimport.CODE_Gui_Conventions;

/**
 * Static methods that reverse the heuristic conventions applied by the
 * CODE graphical user interface to restriction nodes of a parsed graph.
 */
public class CODE_Gui_ReverseConventions extends CODE_Gui_Conventions {

  /**
  * Reverse the CODE GUI conventions on the given graph: split merged
  * sibling restrictions, restore anonymous classes and fix restriction types.
  *
  * @param cmapXportArgResults the parsed graph; it is modified directly.
  */
  protected static void reverseAppliedConventions ( Graph cmapXportArgResults ) {
    // Splitting runs first so each split-off sibling is a separate restriction when anonymous
    // classes are inserted. Types are fixed last, on the rebuilt graph. An exception stops the
    // remaining steps and is only printed.
    Graph cG = cmapXportArgResults;
    msg ( "\n\nReversing CODE GUI Conventions: " );
    try {
      splitMergedSiblingRestrictions( cG );
      restoreAnonClasses( cG );
      fixSomeTypes( cG );
    } catch ( Exception e ) {
      e.printStackTrace();
    }
    msg ( "CODE GUI Conventions Reversed.\n" );
  }

  /**
  * Insert deduced unbroken anon class nodes wherever appropriate.
  */
  private static void restoreAnonClasses ( Graph cG ) {
    // The vertex count before insertion is kept to report how many nodes were added.
    int initNumV = cG.getNumVertices();
    Vector rVerts = new Vector( initNumV );
    Vertex v = cG.getFirstVertex();
    int maxID = 0;
    while ( v != null ) {
      if ( v.getId() > maxID ) maxID = v.getId();
      if ( v.isLinking() ) rVerts.addElement( v );
      v = v.getNextVertex();
    }
    // New vertex ids continue after the largest existing id: if the maximum is 17, the first
    // inserted vertex is 18.
    int thisID = maxID; // initial nextID

    for ( int i = 0; i < rVerts.size(); i++ ) { // Iterate over restr. verts.
      v = (Vertex) rVerts.elementAt( i ); // Get restr. vertex.
      ParsedNode pR = (ParsedNode) v.getObject(); // Get parsed node

      // Only restriction vertices with exactly one incoming edge are rewritten. An exception skips
      // that vertex only.
      if ( v.isLinking() &&
        pR.containsType( "restrOnPropArg" ) &&
         v.getInDegree() == 1 ) try {
        //the restr type will be good for the implied, unbroken anon class
        String tpR = deriveRestrictionType( pR );
        if ( tpR == null ) continue;

        int idR = v.getId();
        Vertex srcV = v.getFirstEdgeIn().getSource();
        int srcID = srcV.getId();
        ParsedNode pS = (ParsedNode) srcV.getObject();
        String srcLbl = pS._label.trim();
        // A collapsed "is defined as" node holds property, predicate and range as three lines
        // across label and more.
        Vector vCDA = parseVerticallyCollapsedDefinedAs( pR );
        if ( vCDA != null ) {
          String prop = (String) vCDA.elementAt(0);
          String simplePred = (String) vCDA.elementAt(1);
          String restr = (String) vCDA.elementAt(2);
          String tpR2 = (String) vCDA.elementAt(3);
          String tpCl = (String) vCDA.elementAt(4);
          // tpR and tpR2 should match
          if ( !tpR.equals( tpR2 ) ) {
            msg( "   Warning: restr types differ: "+tpR+" vs. "+tpR2 );
          }

          // special handling for collapsed "is defined as ..." parent:
          // - fix the "is defined as..."
          // - insert anon class
          // - insert the property node
          // - disconnect par nd/child restr and connect w anon cl and new prop. nd.
          pR._label = "is defined as\n" + tpR2; // fix the "is defined as..."
          pR.addType( "is defined as" );
          //insert the anon node
          ++thisID;
          int idAnonCl = thisID;
          // The inserted anonymous class takes the class type from the range line, not the
          // restriction type.
          addAnonymousClass( cG, thisID, tpCl, pR._n );
          // insert the property middle nd
          ++thisID;
          int idP = thisID;
          ParsedNode pP = new ParsedNode();
          cG.addVertex( thisID, pP, (byte) 1 ); // linking prop. node
          pP.addType( "restrOnPropArg" );
          pP._label = prop;
          pP._uri = prop;
          pP._more = simplePred;
          pP._n = pR._n;
          pP._v = cG.getVertex ( idP );
          // chain appropriately, resulting in two dummy layers
          cG.addEdge( srcID, idP, null );
          cG.addEdge( idP, idAnonCl, null );
          cG.addEdge( idAnonCl, idR, null );
          cG.removeEdge( srcID, idR );
          // The appended vertex is visited later in this same loop and rewritten by the same
          // rules.
          rVerts.addElement( pP._v ); //make sure new restr nd processed as well
        } else if ( srcLbl.toLowerCase().startsWith( "is defined as".toLowerCase() ) || 
                !pS._isAnon
        ) {
          ++thisID;
          int idAnonCl = thisID;
          addAnonymousClass( cG, thisID, tpR, pR._n );
          if ( srcLbl.toLowerCase().startsWith( "is defined as".toLowerCase() ) ) {
            //keep the "is defined as" and just insert node and chain
            //src nd to new anon class nd to restr nd
            cG.addEdge( srcID, idAnonCl, null );
            cG.addEdge( idAnonCl, idR, null );
            cG.removeEdge( srcID, idR );
          } else if ( !pS._isAnon ) { // common case
            // add "are" edge between them
            ++thisID;
            ParsedNode pARE = new ParsedNode();
            pARE._label = "are";
            pARE.addType( "simplePredicate" );
            cG.addVertex( thisID, pARE, (byte) 1 );
            pARE._v = cG.getVertex( thisID );
            pARE._n = pR._n;
            int idARE = thisID;
            // chain appropriately, resulting in three dummy layers w the new anon class
            cG.addEdge( srcID, idARE, null );
            cG.addEdge( idARE, idAnonCl, null );
            cG.addEdge( idAnonCl, idR, null );
            cG.removeEdge( srcID, idR );
          }
        }
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    } //end of iteration over rVerts
    msg( "    "+( cG.getNumVertices() - initNumV ) + " anonymous/auxiliary nodes added" );
  }
  
  
  /**
  * Derive the basic restriction type for the given restriction from
  * the text in its "more" part, e.g. "must be", "can be" or "at least".
  * 
  * @param pR - the parsed node for the restriction
  * @return result - an appropriate OWL restriction type based on the "more",
  *         or null if none can be derived
  */
  private static String deriveRestrictionType( ParsedNode pR ) {
    String type = null,
     prop = pR._label, // not really needed
       more = pR._more;
    // "must be exactly" has to be tested before "must be", or "must be exactly 1" would become
    // AllValuesFromRestr. Matching is by case-sensitive prefix. A null more throws, which the
    // callers catch.
    if ( more.startsWith( "must be exactly" )) {
      type = "HasValueRestr";
    } else if ( more.startsWith( "must be" )) {
      type = "AllValuesFromRestr";
    } else if ( more.startsWith( "can be" )) {
      type = "SomeValuesFromRestr";
    } else if ( more.startsWith( "exactly" )) {
      type = "CardinalityRestr";
    } else if ( more.startsWith( "at least" )) {
      type = "MinCardinalityRestr";
    } else if ( more.startsWith( "at most" )) {
      type = "MaxCardinalityRestr";
    } else {
      msg("\n" +"Can't derive restr. type from restriction on property" );
      msg(""+pR);
    }
    return type;
  }
  
  
  /**
  * For each restriction on property, give its parent node the restriction
  * type derived from the restriction, replacing "restrOnPropArg".
  */
  private static void fixSomeTypes( Graph cG ) {
    // iterate over the restr nodes
    Vertex v = cG.getFirstVertex();
    while ( v != null ) {
      Vertex nv = v.getNextVertex();
      ParsedNode p = (ParsedNode) v.getObject();
      try {
        if ( v.isLinking() &&
          p.containsType( "restrOnPropArg" ) &&
          v.getInDegree() == 1 ) {
          //make sure to get type right based on more
          String tp = deriveRestrictionType( p );
          Vertex srcV = v.getFirstEdgeIn().getSource();
          ParsedNode pS = (ParsedNode) srcV.getObject();
          // The parent is retyped only when a type was derived and the parent lacks it. The parent
          // then loses "restrOnPropArg".
          if ( tp != null && !pS.containsType( tp ) ) {
            msg ( "Assigned type " + tp + " to\n" + "\t" + p + "\n" +
                "\tbecause of child restr. on property" );
            pS.remType( "restrOnPropArg" );
            pS.addType( tp );
          }
        }
      } catch ( Exception e ) {
        e.printStackTrace();
      }
      v = nv;
    }
  }
  
  /**
  * Add an anonymous class node with the given id and type.
  */
  private static ParsedNode addAnonymousClass( Graph cG, int id, String type, Node n ) {
    String anonLabel = "Things\nwhich";
    ParsedNode pAC = new ParsedNode();
    pAC._isAnon = true;
    pAC._label = anonLabel;
    pAC.addType( type );
    // Flag 0 makes the vertex non-linking, unlike the flag 1 used for property and restriction
    // vertices.
    cG.addVertex( id, pAC, (byte) 0 );
    pAC._v = cG.getVertex( id );
    pAC._n = n;
    return pAC;
  }
  
  /**
  * Parse the label/more parts of the ParsedNode assumed to be a "vertically collapsed"
  * "is defined as" node.
  * @param pN
  * @return property, simple predicate, range, restriction type and class type,
  *         or null if the node does not match
  */
  private static Vector parseVerticallyCollapsedDefinedAs( ParsedNode pN ) {
  Vector allT;
  Vertex v;
  // The vertex must have an outgoing edge, or the node is not treated as collapsed.
  if ( pN == null || (v = pN._v) == null || v.getOutDegree() < 1 ) {
    return null;
  }
  allT = new Vector();
  String s = pN._label + "\n" + pN._more;
  // Empty lines yield no token. For example, label "hasPart" with more "must be\nany of" gives
  // [hasPart, must be, any of, AllValuesFromRestr, AnyOfClass].
  StringTokenizer st = new StringTokenizer(s, "\n\r");
  if (st.countTokens() != 3) {
    return null;
  }
  String property = st.nextToken().trim(),
      simplePred = st.nextToken().trim(),
      range = st.nextToken().trim();
  allT.addElement(property);
  allT.addElement(simplePred);
  allT.addElement(range);
  // restriction type derived from the simple predicate
  if (simplePred.equalsIgnoreCase("must be exactly")) {
    allT.addElement("HasValueRestr");
  } else if (simplePred.equalsIgnoreCase("must be")) {
    allT.addElement("AllValuesFromRestr");
  } else if (simplePred.equalsIgnoreCase("can be")) {
    allT.addElement("SomeValuesFromRestr");
  }
  // A size other than 4 means the predicate line was not recognised. Lines here must match whole,
  // ignoring case.
  if (allT.size() != 4) {
    return null;
  }
  // class type derived from the range
  if (range.equalsIgnoreCase("any of")) {
    allT.addElement("AnyOfClass");
  } else if (range.equalsIgnoreCase("all of")) {
    allT.addElement("AllOfClass");
  } else if (range.equalsIgnoreCase("one of")) {
    allT.addElement("OneOfClass");
  }
  // Likewise, a size other than 5 means the range line was not recognised.
  return allT.size() != 5 ? null : allT;
  }
  
  /**
  * Iterate through the restrictions, breaking up merged
  * restrictions on the same property: the node keeps the first
  * noncard restriction, and a sibling node is added for each
  * card restriction.
  */
  private static void splitMergedSiblingRestrictions( Graph cG ) {
    // iterate over the restr nodes
    msg("  Splitting merged restrictions on same property:");
    Vector rVerts = new Vector( cG.getNumVertices() );
    Vertex v = cG.getFirstVertex();
    int maxID = 0;
    while ( v != null ) {
      if ( v.getId() > maxID ) maxID = v.getId();
      if ( v.isLinking() ) rVerts.addElement( v );
      v = v.getNextVertex();
    }
    int nMerged = 0;
    // New ids start after the largest existing id. The split vertices are not added to rVerts, so
    // this loop never revisits them.
    int thisID = maxID; // initial nextID
    for ( int i = 0; i < rVerts.size(); i++ ) { // Iterate over restr. verts.
      v = (Vertex) rVerts.elementAt( i ); // Get restr. vertex.
      ParsedNode pR = (ParsedNode) v.getObject(); // Get parsed node

      if ( v.isLinking() &&
        pR.containsType( "restrOnPropArg" ) &&
         v.getInDegree() == 1 ) try {
        Vector vMerge = parseMergedSiblingRestrictions( v );
        if ( vMerge != null ) {
          nMerged++;
          String propLabel = (String) vMerge.elementAt( 0 );
          // The node keeps only its first noncard restriction, and any further noncard lines are
          // dropped. Each card line becomes a sibling under the same source. For example, "can
          // be\nat least 1" keeps "can be" and adds a sibling "at least 1".
          pR._more = (String) ( (Vector) vMerge.elementAt( 1 ) ).elementAt( 0 );
          Vertex srcV = v.getFirstEdgeIn().getSource();
          Vector vRest = (Vector) vMerge.elementAt(2);
          for ( int iR = 0; iR < vRest.size(); iR++ ) { // iterate over card restrictions
            String restrText = (String) vRest.elementAt( iR );
            ++thisID;
            ParsedNode pSplitR = new ParsedNode();
            cG.addVertex( thisID, pSplitR, (byte) 1 ); // linking restriction node
            Vertex splitV = cG.getVertex( thisID );
            pSplitR._label = pR._label;
            pSplitR._more = restrText;
            pSplitR._uri = pR._uri;
            pSplitR.setType( pR.getType() );
            pSplitR._isAnon = pR._isAnon;
            pSplitR._n = pR._n;
            pSplitR._v = splitV;
            // connect to source vertex with edge
            cG.addEdge( srcV.getId(), thisID, null );
          }
        }
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    } //end of iteration over all vertices
    msg ( "    " + nMerged + " merged sibling restrictions split." );
  }
  
  /**
  * Parse the label/more parts of the ParsedNode of a restriction vertex
  * into the property, the noncard restrictions and the card restrictions.
  * 
  * @param v the restriction vertex
  * @return the property, a Vector of noncard and a Vector of card restrictions,
  *         or null unless both kinds are present
  */
  protected static Vector parseMergedSiblingRestrictions( Vertex v) {
    Vector allT = new Vector(),
     nonCard = new Vector(),
     cards = new Vector();
    try {
      ParsedNode pN = (ParsedNode) v.getObject();
      // The first nonempty line is taken as the property. If the label is empty, that is the first
      // line of more.
      String s = ( pN._label == null ? "" : pN._label ) + "\n" + ( pN._more == null ? "" : pN._more );
      StringTokenizer st = new StringTokenizer(s, "\n\r");
      String property = st.nextToken();
      allT.addElement( property );
      int nNonCard = 0, nCards = 0;
      while ( st.hasMoreTokens() ) {
        String nextStr = st.nextToken();
        boolean isNonCard = false;
        // Noncard prefixes are tested first, so a line matching both lists counts as noncard. A
        // line matching neither list is dropped.
        for ( int i = 0; i < Constants.NONCARDRESTR_ON_PROPERTIES.length; i++ ) {
          if ( nextStr.startsWith( Constants.NONCARDRESTR_ON_PROPERTIES[i] ) ) {
            isNonCard = true;
            break;
          }
        }
        if ( isNonCard ) {
          nonCard.addElement( nextStr );
          continue;
        }
        for ( int i = 0; i < Constants.CARDRESTR_ON_PROPERTIES.length; i++ ) {
          if ( nextStr.startsWith( Constants.CARDRESTR_ON_PROPERTIES[i] ) ) {
            cards.addElement( nextStr );
            break;
          }
        }
      }
      if ( nonCard.size() <= 0 || cards.size() <= 0 ) {
        return null;
      }
      allT.addElement( nonCard );
      allT.addElement( cards );

    } catch ( Exception e ) {
      // This includes the case where label and more are both empty, so there is no property token.
      return null;
    }
    return allT;
  }
}
