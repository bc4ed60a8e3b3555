package nlk.code.owlexport;

import nlk.base.ResourceInfo;

/**
 * Base of the folder walkers: a subclass starts the walk with
 * startRecursion, is called back with visitResource for every entry of the
 * folder tree, and with returnedFromRecursion each time the walk comes back
 * up from a subfolder.
 */
public abstract class AbstractFolderRecurser
{
	/**
	 * Starts the walk of the folder tree.
	 * @param title the text shown to the user while it runs
	 */
	protected abstract void startRecursion(String title);

	/**
	 * Called for every resource and folder of the tree.
	 * @param rinfo the entry visited
	 */
	protected abstract void visitResource(ResourceInfo rinfo);

	/**
	 * Called when the walk returns from a subfolder; does nothing here.
	 */
	protected void returnedFromRecursion()
	{
	}
}
