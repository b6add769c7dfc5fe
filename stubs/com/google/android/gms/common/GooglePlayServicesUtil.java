// Stand-in for Google Play services' GooglePlayServicesUtil (the generation of Play services this
// code uses is not served). Play services counts as available when its package is installed. An
// error dialog exists only for an error the user can mend (here SERVICE_MISSING); other codes get
// null.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil
{
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * Only presence is checked here; the real method also reports an outdated, disabled or invalid
	 * Play services, which this stub never returns.
	 */
	public static int isGooglePlayServicesAvailable(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static String getErrorString(int errorCode)
	{
		switch (errorCode)
		{
		case ConnectionResult.SUCCESS: return "SUCCESS";
		case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
		case ConnectionResult.SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
		default: return "UNKNOWN_ERROR_CODE";
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener)
	{
		if (errorCode != ConnectionResult.SERVICE_MISSING)
		{
			return null;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode)).create();
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
