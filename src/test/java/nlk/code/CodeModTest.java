package nlk.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

import core.base.Core;
import core.base.CorePopup;
import nlk.Program;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The ontology-editing jobs of CodeMod, run from the program's start.
 */
public class CodeModTest
{
	static GraphicalConcept concept(CMapComponent cmc, String label)
	{
		for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements();) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalConcept && label.equals(((GraphicalConcept) ge).getConceptRef().getLabel()))
				return (GraphicalConcept) ge;
		}
		throw new IllegalArgumentException(label);
	}

	/** A2: the concept popup's Change > Individual retags the node. */
	@Test
	public void changeNodeTypeToIndividual() throws Exception
	{
		Core core = Program.core();
		CMapWnd wnd = Program.openMap("Animals/Dogs.cxl");
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		GraphicalConcept dog = concept(cmc, "Dog");
		cmc.unSelectAllGraphicalEntities();
		cmc.selectGraphicalEntity(dog);
		CorePopup popup = Program.popup("CMapWndConceptPopup", wnd);
		core.chooseMenuItem(popup, "Change/changeToIndividual");
		Object type = dog.getConceptRef().get("node_type");
		assertTrue(String.valueOf(type), String.valueOf(type).contains("individual"));
	}
}
