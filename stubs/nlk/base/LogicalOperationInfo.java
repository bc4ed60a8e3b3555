// Stand-in for the host program's nlk.base.LogicalOperationInfo: plain, only the members the modules call.
package nlk.base;

import java.io.Serializable;

/**
 * What was done to a resource ("add", "delete", "move"...), where ("local"...), from which
 * reference to which.
 */
public class LogicalOperationInfo implements Serializable {

	public LogicalOperationInfo(String operation, String scope, ResourceReference source, ResourceReference target) {
		_operation = operation;
		_scope = scope;
		_source = source;
		_target = target;
	}

	/**
	 * The operation as an XML element.
	 */
	public String toXML() {
		return "<logical-operation operation=\"" + esc(_operation) + "\" scope=\"" + esc(_scope)
				+ "\" source=\"" + esc(String.valueOf(_source)) + "\" target=\"" + esc(String.valueOf(_target)) + "\"/>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	public String _operation;
	public String _scope;
	public ResourceReference _source;
	public ResourceReference _target;
}
