// Stand-in for the host program's core.event.ModuleEvt: plain, only the members the modules call.
package core.event;

import java.util.Hashtable;

import core.base.Core;
import core.base.Module;

/**
 * The base of every event posted through the Core. It knows the module that made it, the event it
 * answers (when it is a reply) and the Core that dispatched it, so that a handler can answer with
 * reply().
 */
public class ModuleEvt
{
	protected Module _originatingModule;
	protected ModuleEvt _originatingEvt;
	/** The Core that dispatched this event; set by Core.postModuleEvt. */
	public Core _core;
	protected Hashtable _trans = new Hashtable();

	public ModuleEvt()
	{
	}

	public ModuleEvt(Module originatingModule)
	{
		_originatingModule = originatingModule;
	}

	public Module getOriginatingModule()
	{
		return _originatingModule;
	}


	/**
	 * @return the event this one answers, or null when it is not a reply
	 */
	public ModuleEvt getOriginatingEvt()
	{
		return _originatingEvt;
	}

	/**
	 * Answers this event: the reply is marked as answering it and posted through the Core that
	 * dispatched this event, so the handlers registered for the reply and an EventSynchronizer
	 * waiting for it receive it.
	 */
	public void reply(ModuleEvt replyEvt)
	{
		replyEvt._originatingEvt = this;
		if (_core == null)
			return;
		try {
			_core.postModuleEvt(replyEvt);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Stores a value that travels with the event only. */
	public void putTrans(String key, Object value)
	{
		_trans.put(key, value);
	}

	public Object getTrans(String key)
	{
		return _trans.get(key);
	}
}
