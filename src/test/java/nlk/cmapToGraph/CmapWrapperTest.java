package nlk.cmapToGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import nlk.Program;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.code.owlimport.OWLImportMod;
import nlk.util.CMapComponent;

/**
 * CmapWrapper as the OWL import uses it: an ontology's graph becomes a map.
 */
public class CmapWrapperTest
{
	/** Importing Trees.owl (Oak is a subclass of Tree) gives a map "Oak are Tree" (labels prefixed). */
	@Test
	public void ontologyGraphBecomesMap() throws Exception
	{
		// Loads the modules and sets cmap.store, which the URL below is built from.
		Program.core();
		// The ontology is read from the copied store as a file: URI.
		String url = new File(System.getProperty("cmap.store"), "Util/Trees.owl").toURI().toString();
		Vector result = OWLImportMod.getOWLImportMod().createOntologyCmap(url, false);
		ConceptMap cmap = ((CMapComponent) result.elementAt(0)).getGraphicalConceptMapRef().getConceptMapRef();
		Concept oak = null;
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			// endsWith because imported labels carry a prefix; the last match wins.
			if (c.getLabel().endsWith("Oak"))
				oak = c;
		}
		assertNotNull("Oak", oak);
		// Only the first connection out of each node is followed: Oak to the phrase, the phrase to
		// Tree.
		Connection out = (Connection) oak.getOutgoingConnectionRefs().nextElement();
		Node phrase = out.getSecondNodeRef();
		Connection next = (Connection) phrase.getOutgoingConnectionRefs().nextElement();
		assertEquals("are", phrase.getLabel());
		assertTrue(next.getSecondNodeRef().getLabel(), next.getSecondNodeRef().getLabel().endsWith("Tree"));
	}

	/** Direct edits; removing a phrase removes its connections; a node of no map cannot be linked. */
	@Test
	public void directEditsOfGraphicalMap() throws Exception
	{
		// Built in memory, with no window and nothing from the store.
		GraphicalConceptMap gcm = new GraphicalConceptMap(new ConceptMap());
		Node x = CmapWrapper.addConceptToGCmap(gcm, "X").getConceptRef();
		Node isa = CmapWrapper.addLinkingPhraseToGCmap(gcm, "is-a").getLinkingPhraseRef();
		Node y = CmapWrapper.addConceptToGCmap(gcm, "Y").getConceptRef();
		CmapWrapper.addConnectionToGCmap(gcm, x, isa);
		CmapWrapper.addConnectionToGCmap(gcm, isa, y);
		// Removing the phrase must also remove both of its connections, from the map and from X
		// and Y.
		CmapWrapper.removeNodeFromGCmap(gcm, isa);
		ConceptMap cmap = gcm.getConceptMapRef();
		assertFalse(cmap.getConnectionRefs().hasMoreElements() || cmap.getLinkingPhraseRefs().hasMoreElements()
			|| x.getOutgoingConnectionRefs().hasMoreElements() || y.getIncomingConnectionRefs().hasMoreElements());
		try {
			// Z belongs to no map, so gcm holds no graphical form for it.
			CmapWrapper.addConnectionToGCmap(gcm, x, new Concept("Z"));
			fail("linked to a node of no map");
		}
		catch (Exception expected) {  // the host refuses the missing graphical form (ItemNotFoundXcp)
		}
	}
}
