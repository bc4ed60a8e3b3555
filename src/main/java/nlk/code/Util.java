/*
 * Static helpers that classify a concept as a class, individual or literal node, and convert
 * between tagged keyword strings and separate namespace and import lists. determineNodeType first
 * trusts the concept's stored "node_type" through getNodeType and only then falls back to its
 * border shape.
 */
package nlk.code;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.StyleSheet;

public class Util
{
    /**
     * Returns the node types stored in the concept's "node_type" property,
     * or an empty vector if none is set.
     */
    public static ExtVector getNodeType(Concept c)
    {
        // A String value is wrapped in a new one-element vector, while a stored ExtVector is
        // returned itself, so changes to the result change the concept's property; any other type
        // yields null.
        Object o = null;
        o = c.get("node_type");

        if (o == null)
            return new ExtVector();

        else if (o instanceof String)
        {
            ExtVector vector = new ExtVector();
            vector.addElement(o);
            return vector;
        }

        else if (o instanceof ExtVector)
            return (ExtVector)o;

        else
            return null;
    }


    /**
     * Determine if a node is an RDF class, and RDF individual or an RDF literal.
     */
    public static ExtVector determineNodeType(GraphicalConcept gc)
    {
        ExtVector vector = getNodeType(gc.getConceptRef());

        if (!vector.isEmpty())
            return vector;

        // The border shape is compared with the class, individual and literal styles in that
        // order, and the first match decides the single type returned.
        StyleSheet ss = gc.getStyleSheet();
        StyleSheet classSS = CodeStyles.getClassNodeStyles();
        Integer val = null;
        val = (Integer)ss.get("nlk.base.graphicalconcept.border.shape");
        // A concept without a stored type and without a border shape has no type, so null is
        // returned rather than an empty vector.
        if (val == null)
            return null;

        vector = new ExtVector();

        if (val.intValue() == ((Integer)classSS.get("nlk.base.graphicalconcept.border.shape")).intValue())
        {
            vector.addElement("Class");
        }
        else
        {
            StyleSheet individualSS = CodeStyles.getIndividualNodeStyles();
            if (val.intValue() == ((Integer)individualSS.get("nlk.base.graphicalconcept.border.shape")).intValue())
                vector.addElement("individual");

            else
            {
                StyleSheet literalSS = CodeStyles.getLiteralNodeStyles();
                if (val.intValue() == ((Integer)literalSS.get("nlk.base.graphicalconcept.border.shape")).intValue())
                    vector.addElement("literal");
                else
                    return null;
            }
        }
        return vector;
    }


    /**
     * Take a Vector of parsed keywords and split it into namespace and import
     * statements.
     */
    public static void parseKeywords(Vector v, Vector namespace, Vector importOntology)
    {
        // Each tag is removed by its length: "<namespace>abc" adds "abc" to namespace, and
        // "<import>xyz" adds "xyz" to importOntology.
        int nsTagLength = "<namespace>".length();
        int impTagLength = "<import>".length();
        String keyword;

        for (Enumeration en = v.elements(); en.hasMoreElements(); )
        {
            keyword = (String)en.nextElement();
            if (keyword.startsWith("<namespace>"))
            {
                namespace.add(keyword.substring(nsTagLength));
            }
            else if (keyword.startsWith("<import>"))
            {
                importOntology.add(keyword.substring(impTagLength));
            }
            else
            {
                // this is an error.  print a warning message but keep going.
                System.err.println("Util: unknown tag in keyword " + keyword);
            }
        }
    }


    /**
     * Merge namespace and import information into a consolidated Vector.
     */
    public static Vector generateHeaderInfo(Vector namespace, Vector importOntology)
    {
        // Reverses parseKeywords: all namespaces come first, then all imports, each with its tag
        // added back, so a round trip keeps the order within each group.
        Vector v = new Vector(namespace.size() + importOntology.size());
        String common;

        for (Enumeration en = namespace.elements(); en.hasMoreElements(); )
        {
            common = (String)en.nextElement();
            v.addElement("<namespace>" + common);
        }
        for (Enumeration en = importOntology.elements(); en.hasMoreElements(); )
        {
            common = (String)en.nextElement();
            v.addElement("<import>" + common);
        }

        return v;
    }

}
