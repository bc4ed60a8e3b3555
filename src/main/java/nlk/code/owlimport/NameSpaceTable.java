package nlk.code.owlimport;

import com.hp.hpl.jena.ontology.OntModel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import nlk.base.ConceptMap;
import nlk.base.ExtHashtable;
import nlk.code.Constants;

/**
 * The <code>NameSpaceTable</code> class is a simple mapping of namespace prefixes to namespaces as defined
 * by RDF (and used by OWL and KMapMaker).
 * It is not a complete, nor 100% correct, implementation of the namespace model as described
 * in the RDF Model Theory (http://www.w3.org/TR/rdf-mt/#Graph-Namespaces)
 * (and thus, the OWL Reference Manual).  In particular, it does not keep
 * track of prefixes which are used to reference blank nodes, elements in the RDF
 * vocabulary, or things which do not use a namespace at all.
 * <p>
 * This table has methods for loading and saving itself to a <code>ConceptMap</code>. 
 * See these methods for more information on how that works.  This simplifies the sharing of 
 * namespace information in a mod and across mods.
 */
public class NameSpaceTable
{
	/**
	* Creates an empty <code>NameSpaceTable</code>.
	*/
	public NameSpaceTable ()
		{
		nspace = new Hashtable ();
		pspace = new Hashtable ();
		}
		
		
	/**
	* Adds a mapping between a prefix and a namespace.  Both the namespace and prefix
	* are the full names (not abbreviations).
	*
	* @param prefix     The short prefix used to abbreviate this namespace.
	* @param namespace  The full name of the namespace.
	* @throws IllegalArgumentException if namespace or prefix is null.
	*/
	public void addMapping (String prefix, String namespace)
		{
		if (prefix == null || namespace == null)
			{
			throw new IllegalArgumentException ("Null parameter(s)");
			}
			
			// remove spaces from the namespace (shouldn't be there anyway)
		if (namespace.indexOf (" ") > 0)
			namespace = namespace.replaceAll (" ", "");
			
		// A prefix or namespace that is already present has its entry replaced in that table. The
		// other table can keep an old entry that points to it.
		nspace.put (prefix, namespace);
		pspace.put (namespace, prefix);
		}
		
	
	/**
	 * Adds all the mappings for the well-known prefixes as defined by the
	 * Constants.WELL_KNOWN_NSPREFIXES table.  An empty prefix that is already
	 * mapped is not overridden.
	 */
	public void addWellKnownMappings ()
		{
		for (int i = 0; i < Constants.WELL_KNOWN_NSPREFIXES.length; i++)
			{
			String prefix = Constants.WELL_KNOWN_NSPREFIXES[i][0];
			String namespace = Constants.WELL_KNOWN_NSPREFIXES[i][1];
			
			// The empty-namespace check skips an entry when a mapping already exists, so that
			// entry does not overwrite it.
			if (namespace.equals ("") && getMapping (namespace) != null)
				{
					// likely attempting to override a "real" namespace that starts with nothing
				}
			else
				{
				addMapping (namespace, prefix);
				}
			}
		}
		
		
	/**
	* Removes the mapping for the given prefix.
	*
	* @param prefix  The prefix to remove from the table
	* @returns The namespace that this prefix was mapped to.
	*/
	public String removeMapping (String prefix)
		{
		String namespace = (String) nspace.remove (prefix);
		
		// The reverse entry is removed only when the prefix was mapped. An unknown prefix returns
		// null and changes nothing.
		if (namespace != null)
			pspace.remove (namespace);
		
		return namespace;
		}
		
		
	/**
	* Returns the namespace that the given prefix is mapped to
	*
	* @param prefix  The prefix to get the namespace for
	* @returns The namespace that this prefix was mapped to.
	*/
	public String getMapping (String prefix)
		{
		return (String) nspace.get (prefix);
		}
		
		
	/**
	* Returns the prefix that the given namespace is mapped to
	*
	* @param namespace  The namespace to get the prefix for
	* @returns The prefix that this namespace was mapped to.
	*/
	public String getPrefix (String namespace)
		{
		return (String) pspace.get (namespace);
		}
		
		
	/**
	* Returns an enumeration of all the prefixes stored in the table.
	*
	* @returns an Enumeration of the prefixes (Strings) in the table.
	*/
	public Enumeration getKeys ()
		{
		return (nspace.keys ());
		}
		
		
	/**
	* Returns an enumeration of all the namespaces stored in the table.
	*
	* @returns an Enumeration of the namespaces (Strings) in the table.
	*/
	public Enumeration getValues ()
		{
		return (nspace.elements ());
		}
		
	
	/** 
	* Adds the given NameSpaceTable to the given ConceptMap by creating an
	* entry called "&lt;namespace&gt;" that contains an ExtHashtable of
	* (prefix, namespace) pairs and an entry called "&lt;reversenamespace&gt;"
	* that contains an ExtHashtable of (namespace, prefix) pairs.
	*
	* @param nspaces  The NameSpaceTable to add
	* @param cmap  The cmap to add the NameSpace table to
	* @throws IllegalArgumentException if either parameter is null
	*/
	public static void addMappingsToCmap (NameSpaceTable nspaces, ConceptMap cmap)
		{
		if (nspaces == null || cmap == null)
			{
			throw new IllegalArgumentException ("Null parameter(s)");
			}
		
		// Fresh tables are built on each call, so the cmap entries hold a snapshot of the table at
		// that moment.
		ExtHashtable mapping = new ExtHashtable ();
		ExtHashtable reverseMapping = new ExtHashtable ();
		
		Enumeration e = nspaces.nspace.keys ();
		
		while (e.hasMoreElements ())
			{
			String prefix = (String) e.nextElement ();
			String namespace = nspaces.getMapping (prefix);
			
			mapping.put (prefix, namespace);
			reverseMapping.put (namespace, prefix);
			}
			
		cmap.put ("<namespace>", mapping);
		cmap.put ("<reversenamespace>", reverseMapping);
		}
	
	
	/**
	 * Given the namespaces of an ontology model to be imported and an existing cmap,
	 * merges the namespaces into the cmap and returns a hashtable of those prefixes
	 * of the new model that had to be changed, with their new prefixes.
	 *
	 * @param nspaces The namespaces of the ontology model to be imported
	 * @param cmap The existing cmap to be merged into
	 *
	 * @return a Hashtable<(old) prefix,new prefix> of those prefixes that
	 *    need to be remapped
	 */
	public static Map combineMappingsToCmap (NameSpaceTable nspaces, ConceptMap cmap)
		{
		// Maps an incoming prefix to the prefix it must be renamed to. Prefixes that keep their
		// name are not listed.
		Hashtable changes = new Hashtable ();
		
		if (nspaces == null || cmap == null)
			throw new IllegalArgumentException ("Null parameter(s)");
		
		// When the cmap has no namespace entry yet, this call also writes the well-known mappings
		// into it.
		NameSpaceTable existingNSTable = getMappingsFromCmap (cmap);
		
		if (existingNSTable == null) return changes;
			
		Enumeration keys = nspaces.nspace.keys();
			
		while (keys.hasMoreElements ())
			{
			String prefix = (String) keys.nextElement ();
			String namespace = nspaces.getMapping (prefix);
			
			// When the namespace is already known, its existing prefix wins. For example, incoming
			// "x" for a namespace stored as "y" is recorded as x→y.
			if (existingNSTable.getPrefix (namespace) != null)
				{
					// namespace is already in table, nothing to do except make sure prefix change is noted
				if (!prefix.equals (existingNSTable.getPrefix (namespace)))
					changes.put (prefix, existingNSTable.getPrefix (namespace));
				}
			else // namespace is not in cmap
				{
				if (existingNSTable.getMapping (prefix) == null)
					{
						// we may as well keep this prefix
					existingNSTable.addMapping (prefix, namespace);
					}
				else // prefix already exists in table, use another one and add a note that this change was made
					{
					// The first free numbered prefix is used. For example, if "a" and "a1" are
					// taken, the result is "a2". An empty prefix uses base "n", giving "n1" and so
					// on.
					String base = prefix;
					if (base.equals (""))
						base = "n";
						
					int i = 0;
					
					do
						{
						i++;
						}
					while (existingNSTable.getMapping (base + i) != null);
					
					existingNSTable.addMapping (base + i, namespace);
					changes.put (prefix, base + i);
					}
				}
			}
			
		// The merged table is written back and replaces both cmap entries.
		addMappingsToCmap (existingNSTable, cmap);
		return changes;
		}
			

	/** 
	 * Adds all the mappings in the given NameSpaceTable whose prefixes do not
	 * start with '?' to the ontology <code>model</code> by calling
	 * <code>setNsPrefix()</code>.  Namespaces without a '#' get one appended.
	 * 
	 * @param nspaces The NameSpaceTable to add to the ontology model
	 * @param model The ontology model to be updated with the new mappings
	 */
	public static void addMappingsToModel (NameSpaceTable nspaces, OntModel model)
		{
		if (nspaces == null || model == null)
			{
			throw new IllegalArgumentException ("Null parameter(s)");
			}
		
		Enumeration e = nspaces.nspace.keys ();
		
		while (e.hasMoreElements ())
			{
			String prefix = (String) e.nextElement ();
			
			// The empty prefix is handled on its own because charAt(0) would throw on an empty
			// string.
			if (prefix.equals (""))
				{
				String namespace = nspaces.getMapping (prefix);
				
				if (namespace.indexOf ('#') == -1)
					namespace += "#";
				
				try
					{
					model.setNsPrefix (prefix, namespace);
					}
				catch (Exception ex)
					{
					msg ("Couldn't add namespace mapping to model: " + prefix + ": " + namespace);
					}
				}
			else if (prefix.charAt (0) != '?')
				{
				String namespace = nspaces.getMapping (prefix);
				
				if (namespace.indexOf ('#') == -1)
					namespace += "#";
				
				try
					{
					model.setNsPrefix (prefix, namespace);
					}
				catch (Exception ex)
					{
					msg ("Couldn't add namespace mapping to model: " + prefix + ": " + namespace);
					}
				}
				
			}
		}
			
	
	/**
	* Loads any mappings that were stored in the given cmap (as a result of creating an ontology-derived mod)
	* and creates a new NameSpaceTable and returns it.
	* If the "&lt;namespace&gt;" entry does not exist, returns a namespace table with just the well-known
	* prefixes defined by Constants.WELL_KNOWN_NSPREFIXES and stores them in the cmap.
	*
	* @param cmap  The cmap to check for namespace table info
	* @return A NameSpaceTable containing all the cmap's namespaces (or the default ones)
	* @throws IllegalArgumentException if cmap is null
	*/
	public static NameSpaceTable getMappingsFromCmap (ConceptMap cmap)
		{
		if (cmap == null)
			{
			throw new IllegalArgumentException ("Null cmap");
			}
			
		NameSpaceTable nspaces = new NameSpaceTable ();
		
		ExtHashtable mapping = (ExtHashtable) cmap.get ("<namespace>");
		
		if (mapping != null)
			{
			Enumeration e = mapping.keys ();
			
			while (e.hasMoreElements ())
				{
				String prefix = (String) e.nextElement ();
				
				// Only the forward "<namespace>" entry is read. The reverse table is rebuilt from
				// it by addMapping.
				nspaces.addMapping (prefix, (String) mapping.get (prefix));
				}
			}
		else // no mapping exists, just add the well-known ones and add them to the cmap so the mod "remembers them"
			{
			nspaces.addWellKnownMappings ();
			// The defaults are stored in the cmap so later loads find the same mappings.
			addMappingsToCmap (nspaces, cmap);
			}
			
		return nspaces;
		}
		
	
	/**
	* Returns the number of namespace/prefix mappings stored in this table.
	* @returns The number of namespace/prefix mappings stored in this table.
	*/
	public int size ()
		{
		return nspace.size ();
		}
		
		
	/**
	* Dumps the contents of the NameSpace Table to the msg() output
	*/
	public void dump ()
		{
		msg ("NameSpaceTable:");
		
		Enumeration e = nspace.keys ();
		
		while (e.hasMoreElements ())
			{
			String prefix = (String) e.nextElement ();
			
			msg (prefix + ":\t" + getMapping (prefix));
			}
		}
		
		
		
		/**
		* Prints a msg to System.out
		*/
		public static void msg(String msg)
		{
		System.out.println(msg);
		}
		
		
		Hashtable nspace;
		Hashtable pspace;
}
