package nlk.code.layout;

import java.util.Vector;

/**
 * An option of a CmapService: a name, a default text and, for a choice, the
 * values to choose from.
 */
public class Option
{
	String _name;
	String _default;
	/**
	 * Value objects in the order they were added. Having none makes a free text option.
	 */
	Vector _values = new Vector();

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	/**
	 * Returns the default text, or null.
	 */
	public String getDefault()
	{
		return _default;
	}

	public void setDefault(String def)
	{
		_default = def;
	}

	public void addValue(Value value)
	{
		_values.add(value);
	}

	/**
	 * Returns the values; empty for a free text option.
	 */
	public Vector getValues()
	{
		// The live Vector, not a copy.
		return _values;
	}
}
