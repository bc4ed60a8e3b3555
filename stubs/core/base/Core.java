// Stand-in for the host program's core.base.Core: plain, only the members the modules call.
package core.base;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndXcp;
import core.util.EventSynchronizer;

/**
 * The module core. It loads the modules and runs their life cycle, keeps the menus and popup
 * items the modules add per window type and popup type, keeps the windows, and calls the handler
 * methods the modules registered (by name, through reflection, in priority order: lower numbers
 * first) when a menu item is chosen, a popup opens, a window opens, activates or closes, or a
 * module event is posted.
 */
public class Core
{
	/** The kinds of handler registrations. */
	protected static final int WND_EVT = 0;
	protected static final int WND_MENU_ITEM_EVT = 1;
	protected static final int POPUP_EVT = 2;
	protected static final int POPUP_MENU_ITEM_EVT = 3;
	protected static final int MODULE_EVT = 4;

	/** The host's own popup types. */
	protected static final String[] HOST_POPUP_TYPES = {"CMapWndConceptPopup",
		"CMapWndLinkingPhrasePopup", "CMapWndConnectionPopup", "CMapWndMultipleEntitiesPopup",
		"CMapWndNoSelectionNoBackgroundPopup", "FolderBrowserWndPopup"};

	/** The host's own top menus, in menu bar order. */
	protected static final String[] HOST_MENUS = {"File", "Edit", "View", "Format", "Tools",
		"Window", "Help"};

	protected Vector _modules = new Vector();
	protected Hashtable _modulesByName = new Hashtable();
	protected Vector _popupTypes = new Vector();
	/** Window type -> root MenuEntry. */
	protected Hashtable _wndMenus = new Hashtable();
	/** Popup type -> root MenuEntry. */
	protected Hashtable _popupMenus = new Hashtable();
	/** Window type -> (path -> (Module -> Boolean)): the initial enable votes. */
	protected Hashtable _wndVotes = new Hashtable();
	/** Popup type -> (path -> (Module -> Boolean)): the initial enable votes. */
	protected Hashtable _popupVotes = new Hashtable();
	protected Vector _wnds = new Vector();
	protected Vector _registrations = new Vector();
	protected Vector _synchronizers = new Vector();
	protected int _seq = 0;
	/** Runs the handlers of the clicked menu and popup items, one item after the other. */
	protected ExecutorService _dispatcher = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "Core dispatch");
			t.setDaemon(true);
			return t;
		}
	});

	public Core()
	{
		for (int i = 0; i < HOST_POPUP_TYPES.length; i++)
			registerPopupType(HOST_POPUP_TYPES[i]);
	}

	/**
	 * Starts the program: loads the modules named in /modules.txt, runs their life cycle and opens
	 * the folder browser window.
	 */
	public static void main(String[] args) throws Exception
	{
		final Core core = new Core();
		core.loadModules(readModuleNames());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				core.openFolderBrowser();
			}
		});
	}

	/**
	 * @return the class names listed in the classpath resource /modules.txt ('#' starts a comment)
	 */
	public static Vector readModuleNames() throws Exception
	{
		Vector names = new Vector();
		InputStream in = Core.class.getResourceAsStream("/modules.txt");
		if (in == null)
			return names;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			int hash = line.indexOf('#');
			if (hash >= 0)
				line = line.substring(0, hash);
			line = line.trim();
			if (line.length() > 0)
				names.add(line);
		}
		reader.close();
		return names;
	}

	/**
	 * Instantiates the named module classes and runs the life cycle in the host's order:
	 * initialize, registerDSTypes, registerPopupTypes, addMenus, addEvtHandlers, addDSInstances,
	 * getFromCore, then the CoreInitCompletedEvt is posted and initCompleted called. A module
	 * that fails a step is reported and dropped.
	 */
	public void loadModules(Vector classNames)
	{
		for (int i = 0; i < classNames.size(); i++) {
			String name = (String) classNames.elementAt(i);
			try {
				Module module = (Module) Class.forName(name).getDeclaredConstructor().newInstance();
				_modules.add(module);
				_modulesByName.put(name, module);
			}
			catch (Throwable ex) {
				System.err.println("Core: cannot create module " + name);
				ex.printStackTrace();
			}
		}
		for (int step = 0; step < 7; step++) {
			Enumeration e = ((Vector) _modules.clone()).elements();
			while (e.hasMoreElements()) {
				Module module = (Module) e.nextElement();
				try {
					switch (step) {
					case 0: module.initialize(this); break;
					case 1: module.registerDSTypes(); break;
					case 2: module.registerPopupTypes(); break;
					case 3: module.addMenus(); break;
					case 4: module.addEvtHandlers(); break;
					case 5: module.addDSInstances(); break;
					case 6: module.getFromCore(); break;
					}
				}
				catch (Throwable ex) {
					System.err.println("Core: module " + module.getClass().getName()
						+ " failed in life-cycle step " + step + "; it is dropped");
					ex.printStackTrace();
					_modules.remove(module);
					_modulesByName.remove(module.getClass().getName());
				}
			}
		}
		try {
			postModuleEvt(new CoreInitCompletedEvt());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		Enumeration e = ((Vector) _modules.clone()).elements();
		while (e.hasMoreElements()) {
			Module module = (Module) e.nextElement();
			try {
				module.initCompleted();
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Opens the folder browser window (nlk.folderBrowser.FolderBrowserWnd, created by reflection);
	 * without that class a plain window of type "FolderBrowserWnd" is opened. Closing it ends the
	 * program.
	 */
	public CoreWnd openFolderBrowser()
	{
		CoreWnd wnd;
		try {
			wnd = (CoreWnd) Class.forName("nlk.folderBrowser.FolderBrowserWnd")
				.getConstructor(new Class[] {Core.class}).newInstance(new Object[] {this});
		}
		catch (ClassNotFoundException ex) {
			wnd = new CoreWnd(this, "FolderBrowserWnd");
			wnd.setSize(400, 500);
			wnd.setVisible(true);
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		wnd.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent we)
			{
				terminate();
			}
		});
		return wnd;
	}

	/**
	 * Ends the program when every module agrees, after the modules cleaned up.
	 */
	public void terminate()
	{
		for (int i = 0; i < _modules.size(); i++)
			if (!((Module) _modules.elementAt(i)).okToTerminate())
				return;
		for (int i = 0; i < _modules.size(); i++) {
			try {
				((Module) _modules.elementAt(i)).preliminaryCleanup();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		for (int i = 0; i < _modules.size(); i++)
			((Module) _modules.elementAt(i)).finalCleanup();
		System.exit(0);
	}

	/**
	 * @param className the full class name of the module
	 */
	public Module getModule(String className) throws InvalidModuleNameXcp
	{
		Module module = (Module) _modulesByName.get(className);
		if (module == null)
			throw new InvalidModuleNameXcp(className);
		return module;
	}

	/**
	 * @return the program's settings (an nlk.util.CMapSettings)
	 */
	public Object getAppSettings()
	{
		return nlk.util.CMapSettings.getCMapSettings();
	}

	// ------------------------------------------------------------------ menus and popups

	public void registerPopupType(String popupType)
	{
		if (!_popupTypes.contains(popupType))
			_popupTypes.add(popupType);
	}

	public Object addWndMenu(Module module, String wndType, String path, MenuParams params)
	{
		return addEntry(_wndMenus, wndType, path, params, params._position);
	}

	public Object addWndMenuItem(Module module, String wndType, String path, MenuItemParams params)
	{
		return addEntry(_wndMenus, wndType, path, params, params._position);
	}

	public Object addWndMenuItem(Module module, String wndType, String path,
		MenuSeparatorParams params)
	{
		return addEntry(_wndMenus, wndType, path, params, params._position);
	}

	public Object addPopupMenu(Module module, String popupType, String path, MenuParams params)
	{
		return addEntry(_popupMenus, popupType, path, params, params._position);
	}

	public Object addPopupMenuItem(Module module, String popupType, String path,
		MenuItemParams params)
	{
		return addEntry(_popupMenus, popupType, path, params, params._position);
	}

	public Object addPopupMenuItem(Module module, String popupType, String path,
		MenuSeparatorParams params)
	{
		return addEntry(_popupMenus, popupType, path, params, params._position);
	}

	/**
	 * Builds a popup of the given type for a component of a window, posts the PopupOpeningEvt to
	 * the handlers registered for the type (they may vote its items on or off) and returns it; the
	 * caller shows it.
	 */
	public CorePopup createPopup(String popupType, JComponent popupComponent, CoreWnd wnd)
	{
		CorePopup popup = new CorePopup(this, popupType, popupComponent, wnd);
		MenuEntry root = (MenuEntry) _popupMenus.get(popupType);
		if (root != null)
			buildChildren(root, popup, popup, popup._menuItems);
		applyVotes(popup._votes, popup._menuItems);
		PopupOpeningEvt evt = new PopupOpeningEvt(popup);
		evt._core = this;
		dispatch(POPUP_EVT, popupType, null, evt);
		return popup;
	}

	public CorePopup createPopup(CoreWnd wnd, Component view, String popupType,
		Component popupComponent)
	{
		return createPopup(popupType, (JComponent) popupComponent, wnd);
	}

	/**
	 * Chooses the item of a window or popup at the registered path: the MenuItemChosenEvt goes to
	 * the handlers registered for it, as when the user clicks the item.
	 *
	 * @throws EvtHandlersFailedXcp when a handler failed (after every handler ran)
	 */
	public void chooseMenuItem(CoreMenuContainer container, String path)
		throws EvtHandlersFailedXcp
	{
		path = normalize(path);
		MenuItemChosenEvt evt = new MenuItemChosenEvt(path, container);
		evt._core = this;
		int kind = (container instanceof CorePopup) ? POPUP_MENU_ITEM_EVT : WND_MENU_ITEM_EVT;
		int failed = dispatch(kind, container.getContainerType(), path, evt);
		if (failed > 0)
			throw new EvtHandlersFailedXcp(failed + " handler(s) of menu item " + path + " failed");
	}

	/**
	 * Builds the menu bar of a window from the menus registered for its type.
	 */
	public JMenuBar buildMenuBar(CoreWnd wnd)
	{
		JMenuBar bar = new JMenuBar();
		MenuEntry root = (MenuEntry) _wndMenus.get(wnd._wndType);
		if (root != null)
			buildChildren(root, bar, wnd, wnd._menuItems);
		applyVotes(wnd._votes, wnd._menuItems);
		return bar;
	}

	/**
	 * One registered menu, item or separator, with the entries below it.
	 */
	protected static class MenuEntry
	{
		String _name;
		String _path;
		Object _params;
		int _position;
		int _seq;
		Vector _children = new Vector();

		MenuEntry child(String name)
		{
			for (int i = 0; i < _children.size(); i++)
				if (((MenuEntry) _children.elementAt(i))._name.equals(name))
					return (MenuEntry) _children.elementAt(i);
			return null;
		}
	}

	protected static String normalize(String path)
	{
		while (path.startsWith("/"))
			path = path.substring(1);
		while (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	protected synchronized MenuEntry addEntry(Hashtable roots, String type, String path,
		Object params, int position)
	{
		MenuEntry entry = (MenuEntry) roots.get(type);
		if (entry == null) {
			entry = new MenuEntry();
			roots.put(type, entry);
		}
		String[] names = normalize(path).split("/");
		String sofar = "";
		for (int i = 0; i < names.length; i++) {
			sofar = (i == 0) ? names[i] : sofar + "/" + names[i];
			MenuEntry child = entry.child(names[i]);
			if (child == null) {
				child = new MenuEntry();
				child._name = names[i];
				child._path = sofar;
				child._seq = _seq++;
				child._position = Integer.MAX_VALUE;
				if (i == 0)
					for (int h = 0; h < HOST_MENUS.length; h++)
						if (HOST_MENUS[h].equals(names[i]))
							child._position = h;
				entry._children.add(child);
			}
			entry = child;
		}
		entry._params = params;
		entry._position = position;
		return entry;
	}

	/**
	 * Adds the Swing items of the entries below parent to target (a JMenuBar, JMenu or
	 * JPopupMenu), ordered by position and then by the order they were added.
	 */
	protected void buildChildren(MenuEntry parent, JComponent target,
		final CoreMenuContainer container, Hashtable items)
	{
		Vector children = (Vector) parent._children.clone();
		for (int i = 1; i < children.size(); i++)
			for (int j = i; j > 0; j--) {
				MenuEntry a = (MenuEntry) children.elementAt(j - 1);
				MenuEntry b = (MenuEntry) children.elementAt(j);
				if (a._position > b._position || (a._position == b._position && a._seq > b._seq)) {
					children.setElementAt(b, j - 1);
					children.setElementAt(a, j);
				}
			}
		for (int i = 0; i < children.size(); i++) {
			final MenuEntry entry = (MenuEntry) children.elementAt(i);
			if (entry._params instanceof MenuSeparatorParams) {
				if (target instanceof JMenu)
					((JMenu) target).addSeparator();
				else if (target instanceof javax.swing.JPopupMenu)
					((javax.swing.JPopupMenu) target).addSeparator();
				continue;
			}
			JMenuItem item;
			if (entry._params instanceof MenuItemParams && entry._children.isEmpty()) {
				MenuItemParams p = (MenuItemParams) entry._params;
				item = new JMenuItem(p._label == null ? entry._name : p._label);
				if (p._mnemonic != 0)
					item.setMnemonic(p._mnemonic);
				if (p._accelerator != null)
					item.setAccelerator(p._accelerator);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae)
					{
						// the handlers run on the Core's dispatch thread: they may wait for work
						// that needs the Swing event thread
						_dispatcher.execute(new Runnable() {
							public void run()
							{
								try {
									chooseMenuItem(container, entry._path);
								}
								catch (EvtHandlersFailedXcp ex) {
									System.err.println(ex.getMessage());
								}
							}
						});
					}
				});
			}
			else {
				String label = entry._name;
				JMenu menu = new JMenu();
				if (entry._params instanceof MenuParams) {
					MenuParams p = (MenuParams) entry._params;
					if (p._label != null)
						label = p._label;
					if (p._mnemonic != 0)
						menu.setMnemonic(p._mnemonic);
				}
				menu.setText(label);
				buildChildren(entry, menu, container, items);
				item = menu;
			}
			items.put(entry._path, item);
			target.add(item);
		}
	}

	// ------------------------------------------------------------------ enable voting

	public void registerForWndMenuItemEnableVoting(Module module, String wndType, String path,
		boolean initialVote)
	{
		putVote(_wndVotes, wndType, module, normalize(path), initialVote);
	}

	public void registerForPopupMenuItemEnableVoting(Module module, String popupType,
		String path, boolean initialVote)
	{
		putVote(_popupVotes, popupType, module, normalize(path), initialVote);
	}

	protected synchronized void putVote(Hashtable table, String type, Module module, String path,
		boolean vote)
	{
		Hashtable paths = (Hashtable) table.get(type);
		if (paths == null) {
			paths = new Hashtable();
			table.put(type, paths);
		}
		Hashtable votes = (Hashtable) paths.get(path);
		if (votes == null) {
			votes = new Hashtable();
			paths.put(path, votes);
		}
		votes.put(module, Boolean.valueOf(vote));
	}

	/**
	 * @return a copy of the initial votes for a window type or a popup type:
	 *         path -> (Module -> Boolean)
	 */
	synchronized Hashtable getInitialVotes(boolean popup, String type)
	{
		Hashtable copy = new Hashtable();
		Hashtable paths = (Hashtable) (popup ? _popupVotes : _wndVotes).get(type);
		if (paths != null) {
			Enumeration e = paths.keys();
			while (e.hasMoreElements()) {
				Object path = e.nextElement();
				copy.put(path, ((Hashtable) paths.get(path)).clone());
			}
		}
		return copy;
	}

	static void setVote(Hashtable votes, Hashtable items, Module module, String path,
		boolean vote)
	{
		path = normalize(path);
		Hashtable v = (Hashtable) votes.get(path);
		if (v == null) {
			v = new Hashtable();
			votes.put(path, v);
		}
		v.put(module, Boolean.valueOf(vote));
		applyVote(v, (JMenuItem) items.get(path));
	}

	static boolean getVote(Hashtable votes, Module module, String path)
	{
		Hashtable v = (Hashtable) votes.get(normalize(path));
		Boolean b = (v == null) ? null : (Boolean) v.get(module);
		return (b == null) ? true : b.booleanValue();
	}

	static void applyVotes(Hashtable votes, Hashtable items)
	{
		Enumeration e = votes.keys();
		while (e.hasMoreElements()) {
			Object path = e.nextElement();
			applyVote((Hashtable) votes.get(path), (JMenuItem) items.get(path));
		}
	}

	/** An item is enabled while every vote on it is true. */
	static void applyVote(Hashtable v, JMenuItem item)
	{
		if (item == null)
			return;
		boolean enabled = true;
		Enumeration e = v.elements();
		while (e.hasMoreElements())
			enabled = enabled && ((Boolean) e.nextElement()).booleanValue();
		item.setEnabled(enabled);
	}

	// ------------------------------------------------------------------ windows

	/**
	 * Records a new window (called by the CoreWnd constructor) and posts its opened, activated
	 * and closed events to the handlers registered for its type.
	 */
	void addWnd(final CoreWnd wnd)
	{
		_wnds.add(wnd);
		wnd.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent we)
			{
				postWndEvt(wnd, new WndOpenedEvt(wnd));
			}

			public void windowActivated(WindowEvent we)
			{
				postWndEvt(wnd, new WndActivatedEvt(wnd));
			}

			public void windowClosed(WindowEvent we)
			{
				if (_wnds.remove(wnd))
					postWndEvt(wnd, new WndClosedEvt(wnd));
			}
		});
	}

	protected void postWndEvt(CoreWnd wnd, ModuleEvt evt)
	{
		evt._core = this;
		dispatch(WND_EVT, wnd._wndType, null, evt);
	}

	/**
	 * @return the open windows of a type, as CoreWnd elements
	 */
	public Enumeration getAllWndInstances(String wndType)
	{
		Vector found = new Vector();
		Enumeration e = ((Vector) _wnds.clone()).elements();
		while (e.hasMoreElements()) {
			CoreWnd wnd = (CoreWnd) e.nextElement();
			if (wnd._wndType.equals(wndType))
				found.add(wnd);
		}
		return found.elements();
	}

	/**
	 * Closes a window of the Core; its WndClosedEvt is posted.
	 */
	public void destroyWnd(CoreWnd wnd) throws InvalidParameterXcp, InvalidWndXcp
	{
		if (wnd == null)
			throw new InvalidParameterXcp("no window given");
		if (!_wnds.contains(wnd))
			throw new InvalidWndXcp("not a window of this Core: " + wnd.getTitle());
		boolean displayable = wnd.isDisplayable();
		wnd.dispose();
		if (!displayable && _wnds.remove(wnd))
			postWndEvt(wnd, new WndClosedEvt(wnd));
	}

	// ------------------------------------------------------------------ handlers

	/**
	 * One handler registration: what it listens to, and the method to call.
	 */
	protected static class Registration
	{
		int _kind;
		String _type;
		String _path;
		Class _evtClass;
		Module _module;
		Object _handler;
		String _method;
		int _priority;
		int _seq;
	}

	protected synchronized void register(int kind, Module module, String type, String path,
		ModuleEvt proto, Object handler, String method, int priority)
	{
		Registration r = new Registration();
		r._kind = kind;
		r._type = type;
		r._path = (path == null) ? null : normalize(path);
		r._evtClass = proto.getClass();
		r._module = module;
		r._handler = handler;
		r._method = method;
		r._priority = priority;
		r._seq = _seq++;
		_registrations.add(r);
	}

	public void registerForWndEvt(Module module, String wndType, ModuleEvt proto, Object handler,
		String method, int priority)
	{
		register(WND_EVT, module, wndType, null, proto, handler, method, priority);
	}

	public void registerForWndMenuItemEvt(Module module, String wndType, String path,
		MenuItemChosenEvt proto, Object handler, String method, int priority)
	{
		register(WND_MENU_ITEM_EVT, module, wndType, path, proto, handler, method, priority);
	}

	public void registerForPopupEvt(Module module, String popupType, PopupOpeningEvt proto,
		Object handler, String method, int priority)
	{
		register(POPUP_EVT, module, popupType, null, proto, handler, method, priority);
	}

	public void registerForPopupMenuItemEvt(Module module, String popupType, String path,
		MenuItemChosenEvt proto, Object handler, String method, int priority)
	{
		register(POPUP_MENU_ITEM_EVT, module, popupType, path, proto, handler, method, priority);
	}

	/**
	 * Registers a handler for a module event class; it also receives the subclasses' events.
	 */
	public void registerForModuleEvt(Module module, ModuleEvt proto, Object handler,
		String method, int priority)
	{
		register(MODULE_EVT, module, null, null, proto, handler, method, priority);
	}

	/**
	 * Posts a module event: the waiting EventSynchronizers collect it if it is a reply they expect,
	 * then every handler registered for its class (or a superclass) is called at once, in this
	 * thread, in priority order.
	 *
	 * @throws EvtHandlersFailedXcp when a handler failed (after every handler ran)
	 */
	public void postModuleEvt(ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp
	{
		if (evt == null)
			throw new InvalidParameterXcp("no event given");
		evt._core = this;
		Object[] syncs = _synchronizers.toArray();
		for (int i = 0; i < syncs.length; i++)
			((EventSynchronizer) syncs[i]).offerReply(evt);
		int failed = dispatch(MODULE_EVT, null, null, evt);
		if (failed > 0)
			throw new EvtHandlersFailedXcp(failed + " handler(s) of "
				+ evt.getClass().getName() + " failed");
	}

	/** Called by an EventSynchronizer while it waits for replies. */
	public void addSynchronizer(EventSynchronizer sync)
	{
		_synchronizers.add(sync);
	}

	public void removeSynchronizer(EventSynchronizer sync)
	{
		_synchronizers.remove(sync);
	}

	/**
	 * Calls the registered handlers that match, in priority order.
	 *
	 * @return the number of handlers that failed
	 */
	protected int dispatch(int kind, String type, String path, ModuleEvt evt)
	{
		Vector matching = new Vector();
		synchronized (this) {
			for (int i = 0; i < _registrations.size(); i++) {
				Registration r = (Registration) _registrations.elementAt(i);
				if (r._kind == kind && (type == null || type.equals(r._type))
					&& (path == null || path.equals(r._path)) && r._evtClass.isInstance(evt)) {
					int j = matching.size();
					while (j > 0 && ((Registration) matching.elementAt(j - 1))._priority > r._priority)
						j--;
					matching.insertElementAt(r, j);
				}
			}
		}
		int failed = 0;
		for (int i = 0; i < matching.size(); i++) {
			Registration r = (Registration) matching.elementAt(i);
			try {
				findHandlerMethod(r._handler, r._method, evt.getClass()).invoke(r._handler,
					new Object[] {evt});
			}
			catch (InvocationTargetException ex) {
				failed++;
				System.err.println("Core: handler " + r._handler.getClass().getName() + "."
					+ r._method + " failed on " + evt.getClass().getName());
				ex.getCause().printStackTrace();
			}
			catch (Exception ex) {
				failed++;
				System.err.println("Core: cannot call handler " + r._handler.getClass().getName()
					+ "." + r._method + " with " + evt.getClass().getName());
				ex.printStackTrace();
			}
		}
		return failed;
	}

	/**
	 * @return the public method of the handler with that name taking one parameter assignable
	 *         from the event class
	 */
	protected static Method findHandlerMethod(Object handler, String name, Class evtClass)
		throws NoSuchMethodException
	{
		Method[] methods = handler.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class[] params = methods[i].getParameterTypes();
			if (methods[i].getName().equals(name) && params.length == 1
				&& params[0].isAssignableFrom(evtClass)) {
				methods[i].setAccessible(true);
				return methods[i];
			}
		}
		throw new NoSuchMethodException(handler.getClass().getName() + "." + name + "("
			+ evtClass.getName() + ")");
	}
}
