// Stand-in for the host program's core.base.CoreMenuContainer: plain, only the members the modules call.
package core.base;

/**
 * Something that holds menus built by the Core: a window or a popup.
 */
public interface CoreMenuContainer
{
	/**
	 * @return the window type or the popup type this container was built for
	 */
	public String getContainerType();
}
