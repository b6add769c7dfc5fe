/*
 * Stores the referrer string from the install-referrer broadcast in the private "referrer"
 * preferences, after URL-decoding it. It then passes the same broadcast on to other receivers
 * named in this receiver's manifest meta-data. getReferrer reads that stored value back later, for
 * example through MainActivity.getInstallReferrer.
 */
package com.dralato.engine;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Set;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	
	/**
	 * Returns null until onReceive has stored a decoded referrer.
	 */
	public static String getReferrer(Context context) {
		return context.getSharedPreferences("referrer", Context.MODE_PRIVATE).getString("referrer", null);
	}

	
	
	private static final String TAG = "as_install_referrer";

	public InstallReferrerReceiver()
	{
		Log.d(TAG, "InstallReferrerReceiver");
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		Log.d(TAG, "onReceive");
		
		try 
		{
			if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) 
			{
				String referrer = intent.getStringExtra("referrer");
				if (referrer != null) {
						// Turns percent-escapes back into plain text, so a raw value such as
						// "utm_source%3Dx" is stored as "utm_source=x".
						String decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
						Log.d(TAG, "ReferrerReceiver.onReceive(Context, Intent)"
								+ "\nRaw referrer: " + referrer
								+ "\nReferrer: " + decodedReferrer);
						// commit writes the value synchronously, so it is saved before any
						// forwarding starts.
						context.getSharedPreferences("referrer", Context.MODE_PRIVATE)
						.edit().putString("referrer", decodedReferrer).commit();
				}
			}
		} 
		catch (Exception e) {Log.e(TAG, e.toString());}
		
		// Forwarding runs even when the intent was not a referrer broadcast or when storing the
		// value failed.
		ComponentName receiver = new ComponentName(context, InstallReferrerReceiver.class);

		try 
		{
			// Retrieve metadata.  We need this to retrieve the receiver to forward this broadcast to.
			ActivityInfo actInfo = context.getPackageManager()
					.getReceiverInfo(receiver, PackageManager.GET_META_DATA);

			Bundle metadata = actInfo.metaData;

			// Forward the broadcast to every receiver class listed under a "forward." meta-data key.
			Set<String> keys = metadata.keySet();
			for (String key : keys) {
				if (key.startsWith("forward.")) 
				{
					// Each "forward." value must be a fully qualified class name. A
					// ClassNotFoundException leaves the loop, so receivers under later keys are
					// not called.
					Class<?> c = Class.forName(metadata.getString(key));
					// Classes that do not extend BroadcastReceiver are skipped without logging.
					if (BroadcastReceiver.class.isAssignableFrom(c)) {
						Log.v(TAG, "Forwarding to " + metadata.getString(key));
						// newInstance needs an accessible no-argument constructor. Otherwise the
						// thrown exception is logged and forwarding stops.
						BroadcastReceiver r = (BroadcastReceiver)c.newInstance();
						// Each forwarded receiver runs synchronously inside this call, with the
						// same context and intent.
						r.onReceive(context, intent);

					}
				}
			}
		} 
		catch (PackageManager.NameNotFoundException e) { Log.e(TAG, e.toString()); }
		catch (ClassNotFoundException e) { Log.e(TAG, e.toString()); }
		catch (InstantiationException e) { Log.e(TAG, e.toString()); }
		catch (IllegalAccessException e) { Log.e(TAG, e.toString());}
	}
	
}
