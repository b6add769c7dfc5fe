// Stand-in for Google Play services' LocationRequest (not served).
package com.google.android.gms.location;

public class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long m_Interval;

	public static LocationRequest create() { return new LocationRequest(); }

	/**
	 * Priority is ignored here; the real request keeps it.
	 */
	public LocationRequest setPriority(int priority) { return this; }

	public LocationRequest setInterval(long millis)
	{
		m_Interval = millis;
		return this;
	}

	public long getInterval() { return m_Interval; }
}
