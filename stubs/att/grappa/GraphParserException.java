// Stand-in for the Grappa graph library's att.grappa.GraphParserException: plain, only the members the modules call.
package att.grappa;

/**
 * Thrown when dot text cannot be read into a graph.
 */
public class GraphParserException extends RuntimeException {
	public GraphParserException(String msg) {
		super(msg);
	}
}
