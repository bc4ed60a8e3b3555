// Stand-in for the host program's nlk.resio.ResourceEntry: plain, only the members the modules call.
package nlk.resio;

import java.io.File;

import nlk.base.ObjectId;

/**
 * One row of the ResourceTable: a resource of the local store, its name, its folder and its file.
 */
public class ResourceEntry
{
	protected String _name;
	protected ObjectId _parentId;
	protected File _file;

	public ResourceEntry(String name, ObjectId parentId, File file)
	{
		_name = name;
		_parentId = parentId;
		_file = file;
	}

	public String getName()
	{
		return _name;
	}

	/** @return the id of the folder holding the resource (null for the root folder) */
	public ObjectId getParentId()
	{
		return _parentId;
	}

	/** @return the file (or folder) of the resource in the store */
	public File getFile()
	{
		return _file;
	}
}
