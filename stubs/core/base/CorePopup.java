// Stand-in for the host program's core.base.CorePopup: plain, only the members the modules call.
package core.base;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A popup menu of a registered popup type, built by Core.createPopup for a component of a window.
 */
public class CorePopup extends JPopupMenu implements CoreMenuContainer
{
	protected Core _core;
	protected String _popupType;
	protected JComponent _popupComponent;
	protected CoreWnd _wnd;
	/** The menu items by their registered path. */
	protected Hashtable _menuItems = new Hashtable();
	/** The enable votes of the items: path -> (Module -> Boolean). */
	protected Hashtable _votes;

	public CorePopup(Core core, String popupType, JComponent popupComponent, CoreWnd wnd)
	{
		_core = core;
		_popupType = popupType;
		_popupComponent = popupComponent;
		_wnd = wnd;
		_votes = core.getInitialVotes(true, popupType);
	}

	public String getContainerType()
	{
		return _popupType;
	}

	/**
	 * @return the component the popup was opened on
	 */
	public JComponent getPopupComponent()
	{
		return _popupComponent;
	}

	/**
	 * @return the window holding the component the popup was opened on
	 */
	public CoreWnd getComponentsWindow()
	{
		return _wnd;
	}

	public void setMenuItemEnableVote(Module module, String path, boolean vote)
	{
		Core.setVote(_votes, _menuItems, module, path, vote);
	}
}
