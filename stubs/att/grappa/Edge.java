// Stand-in for the Grappa graph library's att.grappa.Edge: plain, only the members the modules call.
package att.grappa;

/**
 * An edge from its tail node to its head node; its route comes from the dot attribute pos.
 */
public class Edge extends Element {
	protected Node _tail;
	protected Node _head;

	Edge(String name, Node tail, Node head) {
		super(name);
		_tail = tail;
		_head = head;
	}

	public int getType() {
		return Grappa.EDGE;
	}

	public Node getHead() {
		return _head;
	}

	public Node getTail() {
		return _tail;
	}
}
