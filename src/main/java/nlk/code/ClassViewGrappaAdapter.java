package nlk.code;

import java.awt.event.InputEvent;

import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.Grappa;
import att.grappa.GrappaAdapter;
import att.grappa.GrappaPanel;
import att.grappa.GrappaPoint;
import att.grappa.Node;
import att.grappa.Subgraph;

/**
 * Grappa listener for the class view: Ctrl plus left click is handled here, and edge tooltips show
 * head and tail names.
 */
public final class ClassViewGrappaAdapter extends GrappaAdapter {
	public final void grappaClicked(Subgraph subgraph,
			Element elem,
			GrappaPoint pt,
			int modifiers,
			GrappaPanel panel) {
		System.out.println("Modifiers are: " + modifiers);
	    // The modifier mask must equal exactly left button plus Ctrl. Any extra modifier such as
	    // Shift falls through to the superclass.
	    if (modifiers == InputEvent.BUTTON1_MASK +
	    		InputEvent.CTRL_MASK) {
	    	System.out.println("We hit our special case");
	    	if (elem != null && elem.getType() == Grappa.NODE ) { // no attached menu, but do this anyway:
	    		System.out.println("We clicked on a node : " + elem.getName());
	    	}
	    } else {
	    	// let the superclass handle it:
	    	super.grappaClicked(subgraph, elem, pt, modifiers, panel);
	    }
	}
	
	public final String grappaTip(Subgraph subgraph,
			Element elem,
			GrappaPoint pt,
			int modifiers,
			GrappaPanel panel) {
		 // first check on all our elements:
		String retVal;
		if (elem != null) { // in an element...
			switch (elem.getType()) {
			    case Grappa.EDGE:
			    	System.out.println("We clicked on edge: " + elem.getName());
			    	Edge edge = (Edge)elem;
			    	String head, tail;
			    	// An edge may lack an end. In that case the placeholder words are shown so the
			    	// tip never has a null name.
			    	if ((edge.getHead() != null)&&(edge.getTail() != null)) {
			    		Node n;
			    		n = edge.getHead();
			    		head = n.getName();
			    		n = edge.getTail();
			    		tail = n.getName();
			    	} else {
			        	head = "head";
			        	tail = "tail";
			    	}
			    	// The tip reads head first, while the console line below reads tail first.
			    	retVal = head + " -> " + tail;
			    	System.out.println("Edge goes from " + tail + " to " + head);
			    	return retVal;
			}
		}
		// if we get here, then we are not on an edge; issue the super tip:
		return super.grappaTip(subgraph, elem, pt, modifiers, panel);
	}
}
