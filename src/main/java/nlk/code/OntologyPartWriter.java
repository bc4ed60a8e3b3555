/*
 * Supplies an OWL part when a concept map is saved, but only for maps whose "IS_ONTOLOGY_CMAP"
 * property is "true" (ignoring case). Any other object or map gets null. The map's selected
 * graphical view is serialized in "RDF/XML-ABBREV" by constructing a CodeCmapParser on a file
 * stream. The file is named after the resource with ".owl" in the working directory and marked for
 * deletion at exit. The result is a one-element Vector describing that file as "owl",
 * "text/plain". Any failure is printed and yields null.
 */
package nlk.code;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.code.owlexport.CodeCmapParser;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

public class OntologyPartWriter implements PartWriter{

	public Vector getData(Object obj, Hashtable options) {
		Vector ret = new Vector();

		if (!(obj instanceof ConceptMap))
			return null;
		else {
			ConceptMap cmapref = (ConceptMap)obj;
			String is_ontology = (String)cmapref.get("IS_ONTOLOGY_CMAP");
			String is_split = (String)cmapref.get("Ontology is split on import or one file");
			ObjectId owl_cmapref_rid = (ObjectId)cmapref.get("The RID of the hidden cmap containing the owlfile part");

			if (is_ontology == null || !is_ontology.equalsIgnoreCase("true"))
				return null;

			String ret_file = CMapSettings.getCMapSettings().getWorkingDirectory()+File.separator+cmapref.getResourceInfoRef().getResourceName()+".owl";

			try {
				File f = new File(ret_file);
				// The file only has to last until the caller has read it, so it is removed when
				// the JVM exits rather than kept in the working directory.
				f.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(f);
				
				new CodeCmapParser(new CMapComponent((GraphicalConceptMap) cmapref.getSelectedGraphicalRepRef()), fos, "RDF/XML-ABBREV", false);

				fos.close();

				PartWriterData p = new PartWriterData("owl","text/plain",ret_file);
				ret.add(p);
				return ret;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

}
