package nlk.code.owlexport;

import com.hp.hpl.jena.rdf.model.RDFNode;

import edu.uwf.ds.graph.Vertex;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.ExtVector;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.owlimport.NameSpaceTable;
import nlk.util.GeneralUtils;

/**
 * This class extracts the relevant information about a {@link nlk.base.Node}
 * from its text: the node label, the node types and, when applicable,
 * the node URI. Text following the label is kept as the description, and a
 * parenthesized line in it is taken as an additional node type.
 */

public class ParsedNode {
    
    /** The node of the representation, from which this one has been generated */
    Node _n;
    
    /** The label of the node; the full URI when the node is a URI */
    String _label;
    
    /** The full URI of the node, when the label is a URI; otherwise null. */
    String _uri;
    
    /** The node types.
     * Examples of types are: Individual, object, property, classification, etc
     */
    private Vector _type;
    
    /** The text after the label, which is used as the description text */
    String _more;
    
    boolean _isAnon;
    
    Vertex _v;
    
    RDFNode myRDFNode;
    
    /** Empty default constructor */
    protected ParsedNode(){}

    /**
     * constructor from a code node
     *
     * @param  n  node from code representation
     * @param  namespaces  table used to resolve namespace prefixes
     */
    
    public ParsedNode(Node n, NameSpaceTable namespaces) {
        
        // First of all, initialize attributes
        _label = null;
        _uri = null;
        _type = new Vector();
        _more = null;
        _isAnon = false;
    	
        if (n == null)
            throw new NullPointerException("null node parameter");

        // Get attributes from the node
        _n = n;
        _label = _n.getLabel().trim();
        
        if (_label == null) 
            throw new NullPointerException ("Null label in node");
            
        if ("".equals(_label))
            throw new IllegalArgumentException ("Empty label in node");

        if ("????".equals(_label))
            throw new IllegalArgumentException ("Undefined node");

       String tl = _label.toLowerCase();
        
        /* If the node is a LinkingPhrase, and its text is one of the
         * properties specified as "simple property", then we go ahead and create a
         * node of type "simplePredicate". */
        if( (_n instanceof LinkingPhrase) && (isSimpleProperty( tl) ) )
        {
            addType( "simplePredicate");
            return; // we are done with simple predicates
        }
        
        if( (_n instanceof LinkingPhrase) && tl.startsWith( "is defined as"))
        {
            addType("is defined as");
            return; // we are done with this
        }
        
        // Only CR and LF separate tokens, so blank lines are dropped and each token is one
        // non-empty line of the label.
        StringTokenizer st = new StringTokenizer(_label, "\n\r");
        
        
        int nt = st.countTokens();
        if (nt==0) {
            throw new IllegalArgumentException("Can't parse node label: "+_label);
        }
        
        
        String firstTok = st.nextToken().trim();
        String ft = firstTok.toLowerCase();
        
        String tokeep = null;
        
        
        // The comparison is case-insensitive because both sides are lowercased. Any first line
        // starting with "thing" marks the node as anonymous and skips namespace resolution and the
        // concept-type lookup.
        if (ft.startsWith("Things\nwhich".toLowerCase()) ||
		ft.startsWith("Thing".toLowerCase()) ) {
            
            _isAnon = true;
            _label = firstTok;
            
        } else {
            
            _label = firstTok;
            
            while (st.hasMoreTokens()) {
                
                tokeep = st.nextToken();
                
                // A line wrapped in parentheses ends the label and is kept as the start of the
                // description. The check reads its first and last characters, so the tokenizer
                // must never hand back an empty line here.
                if (tokeep.charAt(0)=='(' && tokeep.charAt(tokeep.length()-1) == ')') {
                    break;
                }
                
                // Handle non-cardinality restrictions on properties
                boolean hasNonCardRestr = false;
                // A line containing any restriction marker from Constants stops the label. That
                // line becomes the start of the description instead.
                for (int i=0; i<Constants.NONCARDRESTR_ON_PROPERTIES.length; ++i) {
                    if (tokeep.indexOf(Constants.NONCARDRESTR_ON_PROPERTIES[i]) >= 0) {
                        hasNonCardRestr = true;
                        break;
                    }
                }
                
                if (hasNonCardRestr)
                    break; // we have a non-cardinality restriction
                
                // Now handle cardinality restrictions
               boolean hasCardRestr = false; 
                for (int i=0; i<Constants.CARDRESTR_ON_PROPERTIES.length; ++i) {
                    if (tokeep.indexOf(Constants.CARDRESTR_ON_PROPERTIES[i]) >= 0) {
                        hasCardRestr = true;
                        break;
                    }
                }
                
                if (hasCardRestr)
                    break; // we have an object cardinality restriction
                
                // Label lines are joined with single spaces until a restriction line or a
                // parenthesized line appears. For example, "big" then "dog" gives "big dog".
                _label = _label + " " + tokeep;
                tokeep = null;
            }
            
            // getConceptType returns an empty vector when no "node_type" is stored, and null when
            // the stored value is neither a String nor an ExtVector. In the null case the types
            // set in the constructor are kept.
            ExtVector vtype = getConceptType(n);
            if (vtype != null)
            {
            	// The vector is stored as given, so later addType calls add to the ExtVector's own
            	// contents.
            	setType( vtype.getVector());
            }
            
            // Untyped nodes get their label resolved to a full URI, unless a line in parentheses
            // names a literal type
            if (_type.isEmpty() && !namesLiteralType(tokeep))
            {   
                _uri = fixNameSpace(_label, namespaces);
                
                try {
                    URI check=new URI(_uri);
                    _label = _uri;
                } catch (Exception e) {
                    throw new IllegalArgumentException("Couldn't parse URI from "+_uri);
                }
            } else {// We also need to replace the label with its complete namespace, when applicable
                
                // Typed nodes get a URI label only when no type is "literal" and none starts with
                // "xsd:". Literal values keep their plain text.
                boolean isobjtype = !( containsType("literal"));
                
                if (isobjtype)
                    isobjtype = (typeStartsWith("xsd:") == null);
                
                if (isobjtype) {
                    
                    _uri = fixNameSpace(_label, namespaces);
                    
                    try {
                        URI check=new URI(_uri);
                        _label = _uri;
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Couldn't parse URI from "+_uri);
                    }
                }
            }
        }
        
        // At this point the token contains the description
        if (tokeep != null) {
            
            
            // We have to determine if this a ()-nodetype or it's just part of the text
            
            String specType = null;
            // The text inside the outer parentheses becomes the specified type. For example,
            // "(Class)" gives "Class", and addType later lowercases it.
            if (tokeep.charAt(0) == '(' && tokeep.charAt(tokeep.length() - 1) == ')')
            {
            	String typeText = tokeep.substring( 1, tokeep.length() - 1).trim();
                    specType  = typeText;
                }
            _more = tokeep;
            while (st.hasMoreTokens()) {
                // Description lines are joined with newlines, and each following line is trimmed.
                _more = _more + ("".equals(_more)?"":"\n") + st.nextToken().trim();
            }
 
            if (_n instanceof LinkingPhrase)
            {
            	if (_more == null)
            	{
            		msg("Type = " + _type + ", for a property ");
            		if( _type.isEmpty())
            		{
            			addType( "Property");
            		}
            	}
            	else
            	{
            		// just in case we got a restriction
            		if( _type.isEmpty())
            		{
            			
            			addType( "restrOnPropArg");
            		}
            	}
            }
            
            // Determine if we have a warning
            if (specType != null) {
                // The type in parentheses is added to any stored types rather than replacing them;
                // a warning is printed when it was not already there.
                if (_type.isEmpty() || !containsType(specType)) {
                    msgnoh("Warning: inferred typetag ("+specType+") different from specified one ("+_type+")");
                    msgnoh("   on node:  "+_label);
                    msg("Replacing type " + _type + " with inferred type " + specType);
                    addType(specType);
                }
            }
                
        }
        
        // Every node that reaches this point leaves with at least one type; "individual" is the
        // fallback.
        if (_type.isEmpty())
            addType("Individual");
        
    }
    
    /**
     * Reads the "node_type" attribute of the node. A single String is wrapped in a new one-element
     * ExtVector.
     */
    public ExtVector getConceptType( Node n)
    {
    	Object ret = null;
    	ret = n.get( "node_type");
    	
    	if (ret == null)
    	{
    		return new ExtVector();
    	}
    	else
    	{
    		if( ret instanceof String)
    		{
    			ExtVector v = new ExtVector();
    			v.addElement(ret);
    			return v;
    		}
    		else
    		{
    			if( ret instanceof ExtVector)
    			{
    				return (ExtVector) ret;
    			}
    			else
    			{
    				return null;
    			}
    		}
    	}
    }
    
    /**
     * Gets the node types.
     */
    public Vector getType() {
        return _type;
    }
    
    public void setType( Vector v) {
        _type = v;
    }
    
    /**
     * Utility method to determine if the a node type starts with the given prefix. This
     * is useful for dealing with the QName abbreviations, such as "rdf:" or "xsd:"
     * Note that this method is case insensitive.
     */
    public String typeStartsWith(String prefix) {
        // Both sides are lowercased, so "XSD:int" matches the prefix "xsd:". The stored spelling
        // of the first match is returned.
        String lowerPrefix = prefix.toLowerCase();
        for (int i=0; i<_type.size(); ++i) {
            String curType = (String)_type.elementAt(i);
            if (curType.toLowerCase().startsWith(lowerPrefix))
                return curType;
        }
        
        return null;
    }
    
    /** Returns the first node type ending with the given suffix, ignoring case */
    public String typeEndsWith(String suffix) {
        String lowerPrefix = suffix.toLowerCase();
        for (int i=0; i<_type.size(); ++i) {
            String curType = (String)_type.elementAt(i);
            if (curType.toLowerCase().endsWith(suffix.toLowerCase()))
                return curType;
        }
        
        return null;
    }
    
    public boolean containsType(String typetag)
    {
    	for (int i=0; i<_type.size(); ++i) 
    		{
            // Because the element is lowercased and then compared ignoring case, the match is
            // plain case-insensitive equality.
            if ((((String)_type.elementAt(i)).toLowerCase()).equalsIgnoreCase(typetag))
                return true;
        	}
        return false;   
    }
    
    /** Utility method to add a type to the list  (we add as a lowercase string) 
     */
    public void addType(String type) {
        // The list is created on first use, and a null type is ignored. Stored types are
        // lowercased and trimmed, so the lowercase checks elsewhere match them.
        if (_type == null)
            _type = new Vector();
        if (type != null)
            _type.add(type.toLowerCase().trim());
    }
    
    public void remType(String type){
        // Removes every copy of the type, in its given spelling and in lowercase. The loop runs
        // until neither removal finds anything.
        while(_type.remove(type)||_type.remove(type.toLowerCase())){}
    }
    
    /**
     * Returns the first type of this node that is one of the simple properties
     * in {@code Constants.SIMPLE_PROPERTIES}, or null if there is none.
     */
    public String containsSimpleProperty() {
        if (_type.isEmpty()) return null;
        for (int i=0; i<_type.size(); ++i) {
            String ttype = (String)_type.elementAt(i);
            if (isSimpleProperty(ttype))
                return ttype;
        }
        return null;
    }
    
    /**
     * This method determines if the given string is one of the
     * simple properties values.
     */
    private boolean isSimpleProperty( String ttype)
    {
    	for (int j = 0; j < Constants.SIMPLE_PROPERTIES.length; ++j) {
            String given     = Constants.SIMPLE_PROPERTIES[j];
            if (given.equalsIgnoreCase(ttype))
                return true;
        }
        return false;
    }
    
    /** Tells whether a line in parentheses names "literal" or an "xsd:" type. */
    private static boolean namesLiteralType(String line) {
        if (line == null || line.charAt(0) != '(' || line.charAt(line.length() - 1) != ')')
            return false;
        String t = line.substring(1, line.length() - 1).trim().toLowerCase();
        return t.equals("literal") || t.startsWith("xsd:");
    }
    
    /** 
     * Utility method to walk through the list of types of this node, to determine
     * if any is a literal type. This method will return the string found.
     *
     */
    public String containsLiteralType() {
        String literalType = null;
        if (_type.isEmpty()) return null;
        // The plain "literal" tag wins over any specific literal type in Constants.LITERAL_TYPES.
        if (containsType("literal"))
            return "literal";
        for (int i=0; i<_type.size(); ++i) {
            // Determine if this is a literal type
            literalType = isLiteralType((String)_type.elementAt(i));
            if (literalType != null)
                return literalType;
        }
        return null;
    }
    
    /**
     * This method determines if the given string is one of the
     * literal values specified in {@code Constants.LITERAL_TYPES}.
     */
    private String isLiteralType(String ttype) {
        for (int j = 0; j < Constants.LITERAL_TYPES.length; ++j) {
            String given     = Constants.LITERAL_TYPES[j];
            if (given.equalsIgnoreCase(ttype))
                return ttype;
        }
        return null;
    }
    
    /** 
     * This method walks through the list of types of this node, to determine
     * if any is any of the symbol property types, i.e. one of
     * &gt;&gt;=, =&lt;&lt;, =&gt;=&gt; or &lt;=&gt;.
     */
    public String containsSymbolPropertyType() {
        String propType = null;
        if (_type.isEmpty()) return null;
        for (int i=0; i<_type.size(); ++i) {
            // Determine if this is a symbol property type
            propType = isSymbolPropertyType((String)_type.elementAt(i));
            if (propType != null)
                return propType;
        }
        return null;
    }
    
    /**
     * Determines if the given type is a symbol property type.
     * The method also accepts null values as input.
     *
     * @param type the type of the node.
     *
     * @return the trimmed type if it is a symbol property type, otherwise null.
     */
    public String isSymbolPropertyType(String type) {
        if (type == null) return null;
        String typetag = type.trim();
        // The comparisons ignore case, but these symbols have no letters, so they are in effect
        // exact matches after trimming.
        if (">>=".equalsIgnoreCase(typetag))
            return typetag;
        
        if ("=<<".equalsIgnoreCase(typetag))
            return typetag;
        
        if ("=>=>".equalsIgnoreCase(typetag))
            return typetag;
        
        if ("<=>".equalsIgnoreCase(typetag))
            return typetag;
        
        return null;
    }
    
  
    
    public boolean hasMoreTypes() {
        return !_type.isEmpty();
    }
    /**
      * <b>Purpose:</b>
      * <p> This method returns the String that results from concatenating the
      * namespace for the prefix of the given name with the rest of the name.
      * <p> Names starting with "http:" or "urn:" are returned as they are.
      * If the prefix is not found in the namespace table, a new namespace
      * is created for it and added to the table.
      * @param nsPrefix a String containing a prefixed name, i.e. a prefix,
      *     the &lt;<code> :</code>&gt; separator and the name
      * */
    public static String fixNameSpace(String nsPrefix, NameSpaceTable ns) {
    	if (nsPrefix == null) return null;
    	if (nsPrefix.equals(""))
    		return "";
    	 /*replace whitespace in URI with escape character%20*/
			nsPrefix = nsPrefix.replace(" ", "%20");
			String htpr = "";
        // A prefix exists only when the colon is not at position 0. A name like ":x" or "x" looks
        // up the empty prefix.
        if (nsPrefix.indexOf(":")>0)
        {
        	htpr = nsPrefix.substring(0, nsPrefix.indexOf(":"));
        }
        
        /* if the namespace begins with http (Hypertext Transfer Protocol) or urn 
         * (Uniform Resource Name) it must be a URI and therefore complete it.
         */ 
        if (htpr.equalsIgnoreCase("http") || htpr.equalsIgnoreCase("urn"))
        {
        	return nsPrefix;
        }
       String prefix=ns.getMapping(htpr);
       
       /* If no prefix is found, create a default one namespace mapping and 
        * add new prefix to the ns table
        */
       if ( prefix == null){ 
       	prefix="http://localhost/"+htpr+"#";
       	try{
       		URI check=new URI(prefix);
       		ns.addMapping(htpr,prefix);
       	}catch(URISyntaxException e){
       		// If the given String is not a valid url, then create the general 
       		//purpose namespace
       		prefix="http://localhost/default#";
       	}
      
       }
       // Everything after the first colon is appended, so "a:b:c" with prefix "a" gives the
       // namespace followed by "b:c".
       return prefix + nsPrefix.substring((nsPrefix.indexOf(":")+1),nsPrefix.length());
   }
    
    /** ToString override to debug parsing */
    public String toString() {
        // The label, type list, anonymous flag and description are printed on one line to help
        // follow the parsing.
        return GeneralUtils.normalizeString(_label, false)
        +" ("+_type+")"
        +(_isAnon?" Anon":"")
        +(_more == null?"":" "+GeneralUtils.normalizeString(_more, false));
    }
    
    
    /**
     * Print out a message using standard stdout
     * @param message Message to log.
     */
    private static void msg(String message) {
        msgnoh("ParsedNode: " +message);
    }
    
    /**
     * Same as msg, but without header.
     */
    private static void msgnoh(String message) {
        System.out.println(message);
    }
}
