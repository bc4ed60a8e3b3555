// Stand-in for the host program's nlk.acl.PermissionImpl: plain, only the members the modules call.
package nlk.acl;

import java.security.Permission;

/**
 * A permission of a folder's access list, known by its name ("read", "write", "admin",
 * "add_folder"...). Two permissions are equal when their names are.
 */
public class PermissionImpl extends Permission
{
	public PermissionImpl(String name)
	{
		super(name);
	}

	public boolean implies(Permission p)
	{
		return equals(p);
	}

	public boolean equals(Object o)
	{
		return (o instanceof PermissionImpl) && getName().equals(((PermissionImpl)o).getName());
	}

	public int hashCode()
	{
		return getName().hashCode();
	}

	public String getActions()
	{
		return "";
	}
}
