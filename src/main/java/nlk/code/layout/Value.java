package nlk.code.layout;

/**
 * One value an Option can take, with its description. A value with a
 * default attribute is the one chosen at first.
 */
public class Value
{
	/**
	 * The fields are package-private, so other classes of this package can set them directly.
	 */
	String _name;
	String _desc;
	/**
	 * Any non-null value marks this Value as the default; null means it is not.
	 */
	String _default;

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getDesc()
	{
		return _desc;
	}

	public void setDesc(String desc)
	{
		_desc = desc;
	}

	/**
	 * Returns the default attribute, or null when this is not the default.
	 */
	public String getDefault()
	{
		return _default;
	}

	public void setDefault(String def)
	{
		_default = def;
	}
}
