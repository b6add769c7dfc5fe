/*
 * Registers with and unregisters from the device's cloud messaging service, and turns each
 * received push into a local notification. switchOn stores the title and message in the private
 * "gcm" preferences before it sends the REGISTER request, so onReceive can read them back even in
 * a later process. Both requests are built by createRequest. onReceive shows every RECEIVE
 * broadcast through NotificationScheduler and only logs the other actions.
 */
package com.dralato.uw.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dralato.utils.NotificationScheduler;
import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * Push notifications through the device's Google Cloud Messaging service. The title and message
 * are kept in preferences, because a push can arrive while the game is not running; every push
 * that arrives is shown with them.
 */
public class GCM extends BroadcastReceiver
{
	private static final String TAG = "com.dralato.uw.gcm.GCM";
	private static final String PREFS = "gcm";
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public static void switchOn(String senderID, String title, String message)
	{
		// Both entry points take LoaderActivity.m_Activity as their context, so they rely on that
		// static field having been set.
		Context context = LoaderActivity.m_Activity;
		// commit() writes synchronously, so the texts are stored before the register request goes
		// out.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
			.putString("title", title).putString("message", message).commit();

		Intent registration = createRequest(context, "com.google.android.c2dm.intent.REGISTER");
		registration.putExtra("sender", senderID);
		context.startService(registration);
	}

	public static void switchOff(String title, String message, String senderID)
	{
		Context context = LoaderActivity.m_Activity;
		context.startService(createRequest(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	/**
	 * A request to the GCM service; the "app" PendingIntent tells it which app asks.
	 */
	private static Intent createRequest(Context context, String action)
	{
		Intent intent = new Intent(action);
		// setPackage makes the request explicit to the services package, so only that package's
		// service receives it.
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ACTION_RECEIVE.equals(intent.getAction()))
		{
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// A missing preference gives an empty string. A push that arrives before any switchOn
			// therefore still shows a notification, with blank text, stamped with the current
			// time.
			NotificationScheduler.GetInstance().push(context, TAG, prefs.getString("title", ""),
					prefs.getString("message", ""), System.currentTimeMillis());
		}
		else
		{
			// A registration answer carries registration_id, error or unregistered.
			Log.d(TAG, "registration answer: " + intent.getExtras());
		}
	}
}
