package com.solmelin.trackers;

/**
 * Custom tracking names the trackers know and log as their services' standard events.
 */
public enum TrackingType
{
	TUTORIAL_COMPLETE("Tutorial Complete");

	private final String mMessage;

	TrackingType(String message)
	{
		mMessage = message;
	}

	/** The name the game sends through sendTracking for this event. */
	public String getMessage()
	{
		return mMessage;
	}
}
