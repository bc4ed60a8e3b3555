// Stand-in for the Grappa graph library's att.grappa.Grappa: plain, only the members the modules call.
package att.grappa;

/**
 * Element type bits, as counted by Graph.countOfElements and answered by Element.getType.
 */
public final class Grappa {
	public static final int NODE = 1;
	public static final int EDGE = 2;
	public static final int SUBGRAPH = 4;

	private Grappa() {
	}
}
