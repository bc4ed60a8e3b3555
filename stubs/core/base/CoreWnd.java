// Stand-in for the host program's core.base.CoreWnd: plain, only the members the modules call.
package core.base;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 * A window of the Core. Its menu bar is built from the menus the modules registered for its
 * window type; the items of that menu bar are enabled by the votes the modules cast.
 */
public class CoreWnd extends JFrame implements CoreMenuContainer
{
	protected Core _core;
	protected String _wndType;
	/** The menu items of the menu bar by their registered path. */
	protected Hashtable _menuItems = new Hashtable();
	/** The enable votes of the items: path -> (Module -> Boolean). */
	protected Hashtable _votes;

	/**
	 * Creates a window of the given type, registers it with the Core and installs its menu bar.
	 */
	public CoreWnd(Core core, String wndType)
	{
		super(wndType);
		init(core, wndType);
	}

	/**
	 * Creates a window whose type is the simple name of its class.
	 */
	public CoreWnd(Core core)
	{
		super();
		init(core, getClass().getSimpleName());
	}

	private void init(Core core, String wndType)
	{
		_core = core;
		_wndType = wndType;
		_votes = core.getInitialVotes(false, wndType);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setJMenuBar(core.buildMenuBar(this));
		core.addWnd(this);
	}

	public Core getCore()
	{
		return _core;
	}

	public String getContainerType()
	{
		return _wndType;
	}

	/**
	 * @return the frame dialogs opened for this window use as owner
	 */
	public JFrame getDialogParentFrame()
	{
		return this;
	}

	/**
	 * @return the component of this window that has (or last had) the focus
	 */
	public Component getViewInFocus()
	{
		return getMostRecentFocusOwner();
	}

	/**
	 * Sets the vote of a module on a menu item of this window; the item is enabled while every
	 * module that registered to vote on it votes true.
	 */
	public void setMenuItemEnableVote(Module module, String path, boolean vote)
	{
		Core.setVote(_votes, _menuItems, module, path, vote);
	}

	public boolean getMenuItemEnableVote(Module module, String path)
	{
		return Core.getVote(_votes, module, path);
	}

	/**
	 * Closes the window and removes it from the Core.
	 */
	public void destroy()
	{
		try {
			_core.destroyWnd(this);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
