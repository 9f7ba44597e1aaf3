package com.solmelin.trackers;

import com.solmelin.api.Ilovegame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The subject the SDK keeps: trackers register as observers, and each action is sent to every one
 * of them, with its data where the action has some (a level, a purchase, a custom name, an event,
 * or the Activity of a resume or pause).
 */
public class Observable
{
	public enum Action
	{
		TRACKER_APPLICATION_START,
		TRACKER_LOGIN_COMPLETE,
		TRACKER_LEVEL,
		TRACKER_BUY,
		TRACKER_RESUME,
		TRACKER_PAUSE,
		TRACKER_CUSTOM,
		TRACKER_EVENT
	}

	private final List<Observer> mObservers = new CopyOnWriteArrayList<Observer>();

	public void addObserver(Observer observer)
	{
		if ( observer != null && !mObservers.contains(observer) )
			mObservers.add(observer);
	}

	/** Sends an action without data. */
	public void notifyObservers(Action action)
	{
		notifyObservers(action, null);
	}

	/**
	 * Sends an action to every observer; a tracker that fails on it (a service's bad value) is
	 * logged and the others still hear it.
	 */
	public void notifyObservers(Action action, Object data)
	{
		for ( Observer observer : mObservers )
		{
			try {
				if ( data == null )
					observer.update(action);
				else
					observer.update(action, data);
			} catch (RuntimeException e) {
				Ilovegame.logDebug(observer.getClass().getSimpleName() + " failed on " + action + " : " + e);
			}
		}
	}

	/** The data of TRACKER_LEVEL: the player's new level. */
	public static class TrackerLevelBuilder
	{
		private final int mLevel;

		public TrackerLevelBuilder(int level)
		{
			mLevel = level;
		}

		public int getLevel()
		{
			return mLevel;
		}
	}

	/** The data of TRACKER_BUY: the store product id, its price as a number text, the ISO currency. */
	public static class TrackerBuyBuilder
	{
		private final String mProductid;
		private final String mPrice;
		private final String mCurrency;

		public TrackerBuyBuilder(String productid, String price, String currency)
		{
			mProductid = productid;
			mPrice = price;
			mCurrency = currency;
		}

		public String getProductid()
		{
			return mProductid;
		}

		public String getPrice()
		{
			return mPrice;
		}

		public String getCurrency()
		{
			return mCurrency;
		}
	}

	/** The data of TRACKER_EVENT: an event code and its detail, which may be empty. */
	public static class TrackerEventBuilder
	{
		private final String mCode;
		private final String mBody;

		public TrackerEventBuilder(String code, String body)
		{
			mCode = code;
			mBody = body;
		}

		public String getCode()
		{
			return mCode;
		}

		public String getBody()
		{
			return mBody;
		}
	}
}
