/*
 * Holds one construction-check message together with the graph node and map component it points
 * to; the setters let any field be replaced after construction.
 */
package nlk.code.lint;

import nlk.base.GraphicalNode;
import nlk.util.CMapComponent;

public class ConstructionError {
	
	private String error;
	private GraphicalNode gn; 
	private CMapComponent cmc;

	/**
	 * gn and cmc may both be null, as for the "No errors found" summary entry.
	 */
	public ConstructionError(String err, GraphicalNode gn, CMapComponent cmc) {
		error = err;
		this.gn = gn;
		this.cmc = cmc; 
	}

	public CMapComponent getCMC() {
		return cmc;
	}
	
	public void setCMC(CMapComponent cmc) {
		this.cmc = cmc;
	}
	
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public GraphicalNode getGN() {
		return gn;
	}
	public void setGn(GraphicalNode gn) {
		this.gn = gn;
	}
	
	
	
	
	
}
