// Stand-in for the host program's nlk.event.dt.NewMsgAddedToDTEvt: plain, only the members the modules call.
package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;

/**
 * Tells that a message was added to a discussion thread.
 */
public class NewMsgAddedToDTEvt extends ModuleEvt
{
	public String _msgId;
	public String _userName;
	public String _subject;
	public String _messageText;
	/** The info of the discussion thread resource */
	public ResourceInfo _dtResourceInfo;

	public NewMsgAddedToDTEvt()
	{
	}

	public NewMsgAddedToDTEvt(Module module)
	{
		super(module);
	}
}
