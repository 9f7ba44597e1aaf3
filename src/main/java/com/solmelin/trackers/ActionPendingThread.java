package com.solmelin.trackers;

import com.solmelin.api.Ilovegame;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread that keeps actions pending and calls emit for each of them every given period, until
 * the action is done (doneAction) or the thread is stopped (forceStop). It ends by itself once no
 * action is pending.
 */
public abstract class ActionPendingThread extends Thread
{
	private final int mEmitMillis;
	private final List<Integer> mActions = new ArrayList<Integer>();
	private volatile boolean mStopped = false;

	public ActionPendingThread(int emitMillis)
	{
		mEmitMillis = emitMillis;
		setName(getClass().getSimpleName());
		// a poller never keeps the process alive
		setDaemon(true);
	}

	/** Called on this thread, once a period, for each pending action. */
	protected abstract void emit(int action);

	/** Whether appending an action that is already pending leaves it pending once (true) or twice. */
	protected boolean checkDuplicateAction()
	{
		return false;
	}

	/** Adds an action to emit; with start, the thread starts if it has not run yet. */
	public synchronized void appendAction(int action, boolean start)
	{
		if ( !(checkDuplicateAction() && mActions.contains(action)) )
			mActions.add(action);
		if ( start && getState() == State.NEW )
			start();
	}

	/** The action needs no more emits. */
	public synchronized void doneAction(int action)
	{
		mActions.remove(Integer.valueOf(action));
	}

	/** Stops the thread at once, pending actions or not. */
	public void forceStop()
	{
		mStopped = true;
		interrupt();
	}

	@Override
	public void run()
	{
		while ( !mStopped )
		{
			try {
				sleep(mEmitMillis);
			} catch (InterruptedException e) {
				break;
			}
			Integer[] actions;
			synchronized (this) {
				actions = mActions.toArray(new Integer[mActions.size()]);
			}
			for ( int i = 0; i < actions.length && !mStopped; i++ )
			{
				try {
					emit(actions[i]);
				} catch (RuntimeException e) {
					Ilovegame.logDebug(getName() + " emit " + actions[i] + " failed : " + e);
				}
			}
			synchronized (this) {
				if ( mActions.isEmpty() )
					break;
			}
		}
		Ilovegame.logDebug(getName() + " stopped");
	}
}
