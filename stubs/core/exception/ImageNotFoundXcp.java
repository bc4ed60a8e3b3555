// Stand-in for the host program's core.exception.ImageNotFoundXcp: plain, only the members the modules call.
package core.exception;

/**
 * An image asked of the ImageLoader could not be found.
 */
public class ImageNotFoundXcp extends Exception
{
	public ImageNotFoundXcp()
	{
		super();
	}

	public ImageNotFoundXcp(String msg)
	{
		super(msg);
	}
}
