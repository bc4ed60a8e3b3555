// Stand-in for the host program's nlk.comment.CommentMod: plain, only the members the modules call.
package nlk.comment;

/**
 * The host's comment module. Modules read its key: a node's bag entry under COMMENT_DISPLAY
 * holds the comment text shown for the node.
 */
public class CommentMod {

	public static final String COMMENT_DISPLAY = "COMMENT_DISPLAY";
}
