package nlk;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import core.base.Core;
import core.base.CorePopup;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.resio.PrivServer;

/**
 * The program as the tests see it: started once per test run as core.base.Core.main starts it,
 * with every module of modules.txt, on a fresh copy of src/test/resources/store under target/
 * (or the folder the system property test.work names).
 */
public class Program
{
	/**
	 * Set once, under the class lock in core(), and shared by every test of the run.
	 */
	protected static Core _core;
	protected static FolderBrowserWnd _fb;

	/**
	 * Builds the program only on the first call; later calls return the same Core, so all tests
	 * share one store, one set of modules and one folder browser, and state left by one test is
	 * seen by the next.
	 */
	public static synchronized Core core() throws Exception
	{
		if (_core == null) {
			File work = new File(System.getProperty("test.work", "target")).getAbsoluteFile();
			File store = new File(work, "test-store");
			// The store is copied first and the properties are set before the Core is built, so
			// the program starts on a copy and tests never change src/test/resources/store.
			copy(new File("src/test/resources/store").toPath(), store.toPath());
			System.setProperty("cmap.store", store.getPath());
			System.setProperty("cmap.workdir", new File(work, "test-work").getPath());
			System.setProperty("index.generate.topology.value", "true");
			System.setProperty("index.propositions", "true");
			_core = new Core();
			_core.loadModules(Core.readModuleNames());
			// The folder browser is opened on the event thread and waited for, so _fb is set
			// before core() returns.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run()
				{
					_fb = (FolderBrowserWnd) _core.openFolderBrowser();
				}
			});
		}
		return _core;
	}

	public static FolderBrowserWnd folderBrowser() throws Exception
	{
		// Called for its side effect: _fb is null until core() has run once.
		core();
		return _fb;
	}

	/**
	 * @param path the resource's names from the store's root, e.g. "Animals/Dogs.cxl"
	 */
	public static ResourceInfo resource(String path) throws Exception
	{
		core();
		PrivServer ps = PrivServer.getPrivServer();
		ObjectId folderId = ps.getRootFolderId();
		ResourceInfo found = null;
		String[] names = path.split("/");
		// One name per folder level. A name matches an entry's resource name as it is or with
		// ".cxl" added, so "Dogs.cxl" finds the map named "Dogs"; if several entries match, the
		// last in the folder's list wins.
		for (int i = 0; i < names.length; i++) {
			found = null;
			Vector toc = ps.getFolderTOC(folderId);
			for (int j = 0; j < toc.size(); j++) {
				ResourceInfo ri = (ResourceInfo) toc.elementAt(j);
				if (names[i].equals(ri.getResourceName()) || names[i].equals(ri.getResourceName() + ".cxl"))
					found = ri;
			}
			if (found == null)
				throw new IllegalArgumentException("no " + names[i] + " in " + path);
			// The next level is searched inside the entry just found.
			folderId = found.getResourceId();
		}
		return found;
	}

	/**
	 * Selects an entry of the store ("Animals/Dogs.cxl", a folder, or "" for the root) in the
	 * folder browser, as a click does.
	 */
	public static void select(String path) throws Exception
	{
		// The root is handled here because resource("") would look for an entry whose name is "".
		final ObjectId id = path.isEmpty() ? PrivServer.getPrivServer().getRootFolderId() : resource(path).getResourceId();
		final javax.swing.JTree tree = (javax.swing.JTree) folderBrowser().getComponentShowing();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				// Breadth first over the whole tree. Every node with the id replaces the
				// selection, so the last match stays selected; a place node is compared by its
				// root folder, which is how "" selects it.
				Enumeration e = ((javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
				while (e.hasMoreElements()) {
					Object n = e.nextElement();
					ResourceInfo ri = n instanceof nlk.folderBrowser.ResourceNode ? ((nlk.folderBrowser.ResourceNode) n).getResourceInfo()
						: n instanceof nlk.folderBrowser.PlaceNode ? ((nlk.folderBrowser.PlaceNode) n).getPlaceInfo().getRootFolderInfo() : null;
					if (ri != null && id.equals(ri.getResourceId()))
						tree.setSelectionPath(new javax.swing.tree.TreePath(((javax.swing.tree.DefaultMutableTreeNode) n).getPath()));
				}
			}
		});
	}

	/**
	 * Opens a map of the store as a double click in the folder browser does, and returns its window.
	 */
	public static CMapWnd openMap(String path) throws Exception
	{
		ResourceInfo ri = resource(path);
		// Taken before the open so the new window is told apart by difference.
		Vector before = windows("CMapWnd");
		_fb.openResource(ri);
		// Joins any thread named "Open <name>" for up to 10 s each; with no such thread the loop
		// below only polls.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Open " + ri.getResourceName()))
				t.join(10000);
		// 200 rounds of 50 ms, about 10 s. The empty invokeAndWait lets pending events, such as
		// the window being shown, run before each check.
		for (int i = 0; i < 200; i++) {
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
			Vector now = windows("CMapWnd");
			now.removeAll(before);
			if (!now.isEmpty() && ((CMapWnd) now.firstElement()).isVisible()) // shown once built
				return (CMapWnd) now.firstElement();
			Thread.sleep(50);
		}
		throw new IllegalStateException("no window opened for " + path);
	}

	/**
	 * Waits for a map window that is not among those before, up to ten seconds.
	 */
	public static CMapWnd newWindow(Vector before) throws Exception
	{
		// Same 10 s poll as openMap, without flushing the event queue.
		for (int i = 0; i < 200; i++) {
			Vector now = windows("CMapWnd");
			now.removeAll(before);
			if (!now.isEmpty() && ((CMapWnd) now.firstElement()).isVisible()) // shown once built
				return (CMapWnd) now.firstElement();
			Thread.sleep(50);
		}
		throw new IllegalStateException("no new map window");
	}

	public static Vector windows(String type) throws Exception
	{
		Vector v = new Vector();
		// Copied into a Vector so callers can take differences with removeAll.
		for (Enumeration e = core().getAllWndInstances(type); e.hasMoreElements();)
			v.add(e.nextElement());
		return v;
	}

	/**
	 * Opens the popup of that type over the window's map, as a right click does.
	 */
	public static CorePopup popup(String type, CMapWnd wnd) throws Exception
	{
		return core().createPopup(type, wnd.getCMapComponentInFocus(), wnd);
	}

	/**
	 * Waits for a visible dialog whose title or text contains the words, up to ten seconds.
	 */
	public static Dialog dialog(String words) throws Exception
	{
		for (int i = 0; i < 200; i++) {
			// String.valueOf turns a null title into "null" instead of throwing.
			Window[] all = Window.getWindows();
			for (int j = 0; j < all.length; j++)
				if (all[j] instanceof Dialog && all[j].isShowing()
					&& (String.valueOf(((Dialog) all[j]).getTitle()).contains(words) || text(all[j]).contains(words)))
					return (Dialog) all[j];
			Thread.sleep(50);
		}
		throw new IllegalStateException("no dialog with " + words);
	}

	/**
	 * @return the texts of the labels, buttons and fields inside the component
	 */
	public static String text(Component c)
	{
		// One line per text, depth first through all nested components; a null text is appended as
		// "null".
		StringBuffer sb = new StringBuffer();
		if (c instanceof javax.swing.JLabel)
			sb.append(((javax.swing.JLabel) c).getText()).append('\n');
		if (c instanceof AbstractButton)
			sb.append(((AbstractButton) c).getText()).append('\n');
		if (c instanceof JTextComponent)
			sb.append(((JTextComponent) c).getText()).append('\n');
		if (c instanceof javax.swing.JOptionPane)
			sb.append(((javax.swing.JOptionPane) c).getMessage()).append('\n');
		if (c instanceof Container) {
			Component[] kids = ((Container) c).getComponents();
			for (int i = 0; i < kids.length; i++)
				sb.append(text(kids[i]));
		}
		return sb.toString();
	}

	/**
	 * Presses the button with that text inside the component, on the event thread.
	 */
	public static void press(Container c, final String label) throws Exception
	{
		// With the label given, only a button whose text equals it exactly is taken.
		final AbstractButton b = find(c, AbstractButton.class, label);
		if (b == null)
			throw new IllegalStateException("no button " + label);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				b.doClick();
			}
		});
	}

	/**
	 * Clicks an item of a window's menu bar or of a popup as the user does, without waiting for
	 * its handlers; the labels lead from the top menu to the item, e.g. "File", "Import", "Import Batch URLs".
	 */
	public static void click(Container menus, String... labels) throws Exception
	{
		// A JFrame is searched through its menu bar; any other container, such as a popup, is
		// searched as it is. Each JMenu moves the search into its popup menu, so the next label is
		// looked up only under it.
		Container c = menus instanceof javax.swing.JFrame ? ((javax.swing.JFrame) menus).getJMenuBar() : menus;
		javax.swing.JMenuItem item = null;
		for (int i = 0; i < labels.length; i++) {
			item = find(c, javax.swing.JMenuItem.class, labels[i]);
			if (item == null)
				throw new IllegalStateException("no item " + labels[i]);
			if (item instanceof javax.swing.JMenu)
				c = ((javax.swing.JMenu) item).getPopupMenu();
		}
		final javax.swing.JMenuItem chosen = item;
		// invokeLater, not invokeAndWait: a handler that opens a modal dialog would keep the
		// caller waiting until the dialog closed. doClick(0) skips the pressed delay.
		SwingUtilities.invokeLater(() -> chosen.doClick(0));
	}

	/**
	 * Waits for a file chooser dialog, up to ten seconds, picks the file and approves it.
	 */
	public static void chooseFile(final File file) throws Exception
	{
		for (int i = 0; i < 200; i++) {
			Window[] all = Window.getWindows();
			for (int j = 0; j < all.length; j++) {
				// Only showing dialogs are searched; the first chooser found is used.
				final javax.swing.JFileChooser fc = all[j] instanceof Dialog && all[j].isShowing()
					? find(all[j], javax.swing.JFileChooser.class, null) : null;
				if (fc != null) {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run()
						{
							fc.setSelectedFile(file);
							fc.approveSelection();
						}
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no file chooser");
	}

	/**
	 * @return the first component of that class inside c (with that text, for a button)
	 */
	public static <T> T find(Component c, Class<T> type, String label)
	{
		// A label is compared through an AbstractButton cast, so a non-null label with another
		// type throws ClassCastException. The component itself is tried before its children, depth
		// first.
		if (type.isInstance(c) && (label == null || label.equals(((AbstractButton) c).getText())))
			return type.cast(c);
		if (c instanceof Container) {
			Component[] kids = ((Container) c).getComponents();
			for (int i = 0; i < kids.length; i++) {
				T t = find(kids[i], type, label);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/**
	 * Runs a job on its own thread, for the jobs that open modal dialogs.
	 */
	public static Thread async(final Callable job)
	{
		// The job's exceptions are printed, not rethrown, so a failing job does not fail the test
		// by itself; the returned thread can be joined.
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				try {
					job.call();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		t.start();
		return t;
	}

	protected static com.sun.net.httpserver.HttpServer _http;

	/**
	 * Serves the test class path over HTTP on this machine (started once).
	 *
	 * @return the base URL, e.g. "http://localhost:PORT/"; a resource nlk/code/x.owl is at base + "nlk/code/x.owl"
	 */
	public static synchronized String serve() throws Exception
	{
		if (_http == null) {
			// Port 0 lets the system pick a free port; bound to localhost only.
			_http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
			_http.createContext("/", ex -> {
				// The request path, which starts with "/", is looked up from the class path root.
				// A missing resource gets 404 and no body (length -1).
				java.io.InputStream in = Program.class.getResourceAsStream(ex.getRequestURI().getPath());
				byte[] body = in == null ? new byte[0] : in.readAllBytes();
				ex.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : body.length);
				if (in != null)
					ex.getResponseBody().write(body);
				ex.close();
			});
			_http.start();
		}
		// Every call returns the same base, since the server is started once.
		return "http://localhost:" + _http.getAddress().getPort() + "/";
	}

	public interface Callable
	{
		void call() throws Exception;
	}

	static void copy(Path from, Path to) throws Exception
	{
		// Reverse order deletes children before their folder, so each folder is empty when it is
		// deleted; failed deletes are ignored.
		if (Files.exists(to))
			Files.walk(to).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		Files.createDirectories(to.getParent());
		// Files.walk gives a folder before its contents, so each folder is created before files
		// are copied into it; from itself relativizes to "" and so maps to to.
		Files.walk(from).forEach(p -> {
			try {
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (java.io.IOException ex) {
				// Wrapped because the lambda cannot throw a checked exception.
				throw new RuntimeException(ex);
			}
		});
	}
}
