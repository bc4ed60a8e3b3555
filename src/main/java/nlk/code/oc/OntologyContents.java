package nlk.code.oc;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;

/**
 * A Swing view of the contents of the ontologies that an
 * OntologyContentsManager holds: a tree, list, combo box, menu or table.
 * The context methods give the view for a class, an instance or a property
 * being edited.
 */
public interface OntologyContents
{
	/**
	 * Returns the component showing the ontology contents.
	 */
	public JComponent getOntologyContents();

	/**
	 * Returns what the ontologies already say about a class.
	 * @param className the class's name
	 * @param classes related classes
	 */
	public JComponent getExistingOntologyInformationForClass(String className, Set classes);

	/**
	 * Returns what the ontologies already say about an instance.
	 * @param instanceName the instance's name
	 * @param classes its classes
	 * @param relations its relations
	 */
	public JComponent getExistingOntologyInformationForInstance(String instanceName, Set classes, HashMap relations);

	/**
	 * Returns what the ontologies already say about a property.
	 * @param relName the property's name
	 * @param onProperties related properties
	 * @param relDomain its domain
	 * @param relRange its range
	 * @param item the selected item
	 */
	public JComponent getExistingOntologyInformationForProperty(String relName, Set onProperties, String relDomain, String relRange, String item);

	/**
	 * Returns the contents that may be used for a class.
	 * @param className the class's name
	 * @param classes related classes
	 */
	public JComponent getPossibleOntologyContentsForClass(String className, Set classes);

	/**
	 * Returns the contents that may be used for an instance.
	 * @param instanceName the instance's name
	 * @param classes its classes
	 * @param relations its relations
	 */
	public JComponent getPossibleOntologyContentsForInstance(String instanceName, Set classes, HashMap relations);

	/**
	 * Returns the contents that may be used for a property.
	 * @param relName the property's name
	 * @param onProperties related properties
	 * @param relDomain its domain
	 * @param relRange its range
	 * @param item the selected item
	 */
	public JComponent getPossibleOntologyContentsForProperty(String relName, Set onProperties, String relDomain, String relRange, String item);
}
