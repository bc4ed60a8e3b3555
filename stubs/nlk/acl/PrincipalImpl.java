// Stand-in for the host program's nlk.acl.PrincipalImpl: plain, only the members the modules call.
package nlk.acl;

import java.io.Serializable;
import java.security.Principal;

/**
 * An account of a folder's access list, known by its name.
 */
public class PrincipalImpl implements Principal, Serializable
{
	private String _name;

	public PrincipalImpl(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public boolean equals(Object o)
	{
		return (o instanceof PrincipalImpl) && _name.equals(((PrincipalImpl)o)._name);
	}

	public int hashCode()
	{
		return _name.hashCode();
	}

	public String toString()
	{
		return _name;
	}
}
