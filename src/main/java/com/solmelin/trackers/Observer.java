package com.solmelin.trackers;

/**
 * A tracker: it hears each action the SDK's Observable sends, with the action's data where the
 * action carries some.
 */
public interface Observer
{
	void update(Observable.Action action);

	void update(Observable.Action action, Object data);
}
