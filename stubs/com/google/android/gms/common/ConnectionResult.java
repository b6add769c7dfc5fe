// Stand-in for Google Play services' ConnectionResult (the generation of Play services this code
// uses is not served).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int m_ErrorCode;
	private final PendingIntent m_Resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution)
	{
		m_ErrorCode = errorCode;
		m_Resolution = resolution;
	}

	public int getErrorCode() { return m_ErrorCode; }

	public boolean hasResolution() { return m_Resolution != null; }

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		// Play services does nothing here when hasResolution is false; this stub skips that check,
		// so a null resolution throws.
		activity.startIntentSenderForResult(m_Resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{" + GooglePlayServicesUtil.getErrorString(m_ErrorCode) + "}";
	}
}
