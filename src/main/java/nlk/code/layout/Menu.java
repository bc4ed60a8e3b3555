package nlk.code.layout;

/**
 * A menu item of a CmapService: its label, the window type and menu path it
 * is added to, and the class and method that handle its choice.
 */
public class Menu
{
	/**
	 * Every field stays null until its setter is called, as ServiceParser fills them from the
	 * file.
	 */
	String _label;
	String _type;
	String _menuname;
	String _classname;
	String _methodname;

	public String getLabel()
	{
		return _label;
	}

	/**
	 * Each setter keeps the text as given, null included.
	 */
	public void setLabel(String label)
	{
		_label = label;
	}

	/**
	 * Returns the window type, e.g. "CMapWnd".
	 */
	public String getType()
	{
		return _type;
	}

	public void setType(String type)
	{
		_type = type;
	}

	/**
	 * Returns the menu path, e.g. "Tools/Graphviz Layout".
	 */
	public String getMenuname()
	{
		return _menuname;
	}

	public void setMenuname(String menuname)
	{
		_menuname = menuname;
	}

	/**
	 * Returns the handler class, which needs a public no-argument constructor.
	 */
	public String getClassname()
	{
		return _classname;
	}

	public void setClassname(String classname)
	{
		_classname = classname;
	}

	/**
	 * Returns the handler method, which takes a MenuItemChosenEvt.
	 */
	public String getMethodname()
	{
		return _methodname;
	}

	public void setMethodname(String methodname)
	{
		_methodname = methodname;
	}
}
