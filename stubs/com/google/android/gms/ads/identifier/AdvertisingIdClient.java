// Stand-in for Google Play services' AdvertisingIdClient (an ad service; not served). With Play
// services installed, the id is made once per install and kept; limit-ad-tracking is off.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
	/**
	 * The real client throws IllegalStateException when called on the main thread; this stub
	 * answers on any thread.
	 */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS)
		{
			throw new GooglePlayServicesNotAvailableException(status);
		}
		SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
		String id = prefs.getString("adid_key", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString("adid_key", id).commit();
		}
		return new Info(id, false);
	}

	public static final class Info
	{
		private final String m_Id;
		private final boolean m_LimitAdTracking;

		Info(String id, boolean limitAdTracking)
		{
			m_Id = id;
			m_LimitAdTracking = limitAdTracking;
		}

		public String getId() { return m_Id; }

		public boolean isLimitAdTrackingEnabled() { return m_LimitAdTracking; }
	}
}
