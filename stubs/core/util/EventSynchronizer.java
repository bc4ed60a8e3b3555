// Stand-in for the host program's core.util.EventSynchronizer: plain, only the members the modules call.
package core.util;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;

/**
 * Posts events through the Core and waits for their replies. A reply is an event of one of the
 * expected classes that answers (directly or through a chain of replies) one of the posted
 * events, or that answers no event at all. Replies given while the posted events are dispatched
 * (handlers run at once) are collected before go returns; otherwise go waits, keeping the user
 * interface alive when called on the event dispatch thread.
 */
public class EventSynchronizer
{
	protected Core _core;
	protected Module _module;
	protected Vector _eventsToPost = new Vector();
	protected Vector _expectedReplies = new Vector();
	protected Vector _replies = new Vector();
	protected int _nrExpectedReplies = 1;
	/** Milliseconds to wait for the replies; -1 waits without limit. */
	protected long _timeout = -1;

	public EventSynchronizer(Core core, Module module)
	{
		_core = core;
		_module = module;
	}

	public void reset()
	{
		_eventsToPost.clear();
		_expectedReplies.clear();
		_replies.clear();
		_nrExpectedReplies = 1;
		_timeout = -1;
	}

	public void addEventToPost(ModuleEvt evt)
	{
		_eventsToPost.add(evt);
	}

	/**
	 * @param proto an event of the class the reply has
	 */
	public void addExpectedReplyEvent(ModuleEvt proto)
	{
		_expectedReplies.add(proto.getClass());
	}

	public void setNrExpectedReplies(int nr)
	{
		_nrExpectedReplies = nr;
	}

	public void setTimeout(long timeout)
	{
		_timeout = timeout;
	}

	/**
	 * Posts the events after the delay and waits until the expected number of replies came.
	 *
	 * @param delay milliseconds to wait before posting
	 * @param priority the priority of the posting module's events (dispatch here is immediate)
	 * @throws NoReplyEvtXcp when the timeout passed first
	 */
	public void go(long delay, int priority) throws InvalidParameterXcp, NoReplyEvtXcp
	{
		if (_eventsToPost.isEmpty())
			throw new InvalidParameterXcp("no event to post");
		_replies.clear();
		_core.addSynchronizer(this);
		try {
			if (delay > 0)
				Thread.sleep(delay);
			for (int i = 0; i < _eventsToPost.size(); i++) {
				try {
					_core.postModuleEvt((ModuleEvt) _eventsToPost.elementAt(i));
				}
				catch (EvtHandlersFailedXcp ex) {
					System.err.println("EventSynchronizer: " + ex.getMessage());
				}
			}
			waitForReplies();
		}
		catch (InterruptedException ex) {
			throw new NoReplyEvtXcp("interrupted");
		}
		finally {
			_core.removeSynchronizer(this);
		}
		if (_replies.size() < _nrExpectedReplies)
			throw new NoReplyEvtXcp(_replies.size() + " of " + _nrExpectedReplies
				+ " replies came");
	}

	protected void waitForReplies() throws InterruptedException
	{
		final long end = (_timeout < 0) ? Long.MAX_VALUE : System.currentTimeMillis() + _timeout;
		if (EventQueue.isDispatchThread()) {
			final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue()
				.createSecondaryLoop();
			Timer timer = new Timer(20, new ActionListener() {
				public void actionPerformed(ActionEvent ae)
				{
					if (done() || System.currentTimeMillis() >= end)
						loop.exit();
				}
			});
			timer.start();
			if (!done())
				loop.enter();
			timer.stop();
			return;
		}
		synchronized (this) {
			while (!done()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return;
				wait(Math.min(left, 1000));
			}
		}
	}

	protected synchronized boolean done()
	{
		return _replies.size() >= _nrExpectedReplies;
	}

	/**
	 * Called by the Core for every posted event while this synchronizer waits; keeps the event
	 * when it is an expected reply.
	 */
	public synchronized void offerReply(ModuleEvt evt)
	{
		boolean expected = false;
		for (int i = 0; i < _expectedReplies.size(); i++)
			if (((Class) _expectedReplies.elementAt(i)).isInstance(evt))
				expected = true;
		if (!expected || _eventsToPost.contains(evt))
			return;
		ModuleEvt orig = evt.getOriginatingEvt();
		if (orig != null) {
			while (orig != null && !_eventsToPost.contains(orig))
				orig = orig.getOriginatingEvt();
			if (orig == null)
				return;
		}
		_replies.add(evt);
		notifyAll();
	}

	/**
	 * @return the first reply, or null when none came
	 */
	public ModuleEvt getReplyEvent()
	{
		return _replies.isEmpty() ? null : (ModuleEvt) _replies.firstElement();
	}
}
