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
import prefuse.controls.DragControl;
import prefuse.controls.PanControl;
import prefuse.controls.WheelZoomControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Graph;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.visual.VisualItem;

/**
 * A panel showing a prefuse graph with a force directed layout: each node is
 * a box with the text of its label field, edges are drawn with arrows. The
 * layout runs as the action "layout" until it is cancelled; nodes can be
 * dragged, the view panned and zoomed.
 */
public class GraphView extends JPanel {

	private static final String GRAPH = "graph";
	private static final String NODES = "graph.nodes";
	private static final String EDGES = "graph.edges";

	private Visualization _vis;

	/**
	 * @param g the graph to show
	 * @param label the node field holding the text shown in each box
	 */
	public GraphView(Graph g, String label) {
		super(new BorderLayout());

		_vis = new Visualization();
		_vis.add(GRAPH, g);

		LabelRenderer nodeRenderer = new LabelRenderer(label);
		nodeRenderer.setRoundedCorner(8, 8);
		EdgeRenderer edgeRenderer = new EdgeRenderer(Constants.EDGE_TYPE_LINE, Constants.EDGE_ARROW_FORWARD);
		_vis.setRendererFactory(new DefaultRendererFactory(nodeRenderer, edgeRenderer));

		ColorAction fill = new ColorAction(NODES, VisualItem.FILLCOLOR, ColorLib.rgb(220, 230, 255));
		fill.add(VisualItem.FIXED, ColorLib.rgb(255, 200, 120));
		fill.add(VisualItem.HIGHLIGHT, ColorLib.rgb(255, 230, 120));
		ActionList draw = new ActionList();
		draw.add(fill);
		draw.add(new ColorAction(NODES, VisualItem.STROKECOLOR, ColorLib.gray(80)));
		draw.add(new ColorAction(NODES, VisualItem.TEXTCOLOR, ColorLib.rgb(0, 0, 0)));
		draw.add(new ColorAction(EDGES, VisualItem.STROKECOLOR, ColorLib.gray(120)));
		draw.add(new ColorAction(EDGES, VisualItem.FILLCOLOR, ColorLib.gray(120)));

		ActionList layout = new ActionList(Activity.INFINITY);
		layout.add(new ForceDirectedLayout(GRAPH));
		layout.add(fill);
		layout.add(new RepaintAction());

		_vis.putAction("draw", draw);
		_vis.putAction("layout", layout);
		_vis.runAfter("draw", "layout");

		Display display = new Display(_vis);
		display.setSize(700, 600);
		display.setPreferredSize(new Dimension(700, 600));
		display.setHighQuality(true);
		// the layout places the graph around the origin: show the origin in the middle
		display.pan(350, 300);
		display.addControlListener(new DragControl());
		display.addControlListener(new PanControl());
		display.addControlListener(new ZoomControl());
		display.addControlListener(new WheelZoomControl());
		add(display, BorderLayout.CENTER);

		_vis.run("draw");
	}

	/**
	 * Runs the named action ("draw" or "layout").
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
