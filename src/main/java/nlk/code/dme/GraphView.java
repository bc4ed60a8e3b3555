package nlk.code.dme;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.data.Graph;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.visual.VisualItem;

/**
 * A panel showing a prefuse graph with a force directed layout: each node is
 * the text of its label field, edges are drawn with arrows. The layout runs as
 * the action "layout" until it is cancelled.
 */
public class GraphView extends JPanel {

	private static final String GRAPH = "graph";

	private Visualization _vis;

	/**
	 * @param g the graph to show
	 * @param label the node field holding the text shown for each node
	 */
	public GraphView(Graph g, String label) {
		super(new BorderLayout());

		_vis = new Visualization();
		_vis.add(GRAPH, g);
		// The node renderer shows the label field. The edge renderer draws straight lines with
		// forward arrows.
		_vis.setRendererFactory(new DefaultRendererFactory(new LabelRenderer(label),
			new EdgeRenderer(Constants.EDGE_TYPE_LINE, Constants.EDGE_ARROW_FORWARD)));

		// INFINITY keeps the layout running until cancel("layout") is called. Nothing runs until
		// run("layout") is called.
		ActionList layout = new ActionList(Activity.INFINITY);
		// "graph.nodes" and "graph.edges" are the groups prefuse derives from GRAPH, so they must
		// change with it.
		layout.add(new ColorAction("graph.nodes", VisualItem.TEXTCOLOR, ColorLib.gray(0)));
		layout.add(new ColorAction("graph.edges", VisualItem.STROKECOLOR, ColorLib.gray(120)));
		// The fill colour paints the arrow heads the same grey as the lines.
		layout.add(new ColorAction("graph.edges", VisualItem.FILLCOLOR, ColorLib.gray(120)));
		layout.add(new ForceDirectedLayout(GRAPH));
		// Repaint comes last so each frame shows the positions just computed.
		layout.add(new RepaintAction());
		_vis.putAction("layout", layout);

		Display display = new Display(_vis);
		// The pan below is half of this size, so change the two together.
		display.setPreferredSize(new Dimension(700, 600));
		// the layout places the graph around the origin: show the origin in the middle
		display.pan(350, 300);
		add(display, BorderLayout.CENTER);
	}

	/**
	 * Runs the named action.
	 */
	public void run(String action) {
		_vis.run(action);
	}

	/**
	 * Stops the named action.
	 */
	public void cancel(String action) {
		_vis.cancel(action);
	}
}
