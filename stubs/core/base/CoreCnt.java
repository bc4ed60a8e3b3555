// Stand-in for the host program's core.base.CoreCnt: plain, only the members the modules call.
package core.base;

import javax.swing.JComponent;

/**
 * A plain host component that modules extend.
 */
public class CoreCnt extends JComponent
{
	public CoreCnt()
	{
		super();
	}
}
