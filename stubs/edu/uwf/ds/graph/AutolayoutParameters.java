// Stand-in for the host program's edu.uwf.ds.graph.AutolayoutParameters: plain, only the members the modules call.
package edu.uwf.ds.graph;

/**
 * Options of an automatic layout. _hierarchicalMethod chooses a layered (hierarchical) layout,
 * otherwise a spring layout; _horizHierarchy lays the layers out left to right instead of top
 * to bottom; _applyToSelOnly limits a map layout to the selected nodes.
 */
public class AutolayoutParameters {
	public boolean _lpLayering = true;
	public boolean _horizHierarchy = false;
	public boolean _levelExpansionEnabled = false;
	public boolean _hierarchicalMethod = true;
	public boolean _verbose = false;
	public int _lineShape = 1;
	public int _minSpacingX = 30;
	public int _minSpacingY = 30;
	public boolean _applyToSelOnly = false;
	public boolean _applyToSelOnlyEnabled = false;
}
