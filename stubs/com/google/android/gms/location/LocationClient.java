// Stand-in for Google Play services' LocationClient (the generation of Play services that has it
// is not served). It hands on to Android's LocationManager, with its GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationClient
{
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context m_Context;
	private final GooglePlayServicesClient.ConnectionCallbacks m_Callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener m_FailedListener;
	private final LocationManager m_LocationManager;
	private android.location.LocationListener m_Forwarder;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener)
	{
		m_Context = context;
		m_Callbacks = callbacks;
		m_FailedListener = failedListener;
		m_LocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Calls back at once on the calling thread; the real client binds to Play services and calls
	 * back asynchronously.
	 */
	public void connect()
	{
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_Context);
		if (status == ConnectionResult.SUCCESS)
		{
			m_Callbacks.onConnected(null);
		}
		else
		{
			m_FailedListener.onConnectionFailed(new ConnectionResult(status, null));
		}
	}

	public void disconnect()
	{
		if (m_Forwarder != null)
		{
			m_LocationManager.removeUpdates(m_Forwarder);
			m_Forwarder = null;
		}
		m_Callbacks.onDisconnected();
	}

	/** The newest of the providers' last fixes, or null when none has one. */
	public Location getLastLocation()
	{
		Location last = null;
		for (String provider : PROVIDERS)
		{
			Location location = m_LocationManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime()))
			{
				last = location;
			}
		}
		return last;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener)
	{
		m_Forwarder = new android.location.LocationListener()
		{
			@Override
			public void onLocationChanged(Location location) { listener.onLocationChanged(location); }
		};
		for (String provider : PROVIDERS)
		{
			m_LocationManager.requestLocationUpdates(provider, request.getInterval(), 0.0f, m_Forwarder);
		}
	}
}
