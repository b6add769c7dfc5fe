/*
 * Checks push_notifications over the C2DM service intents. subscribe starts a REGISTER request to
 * the Google services framework package, carrying the sender id and a PendingIntent that names
 * this app. A RECEIVE broadcast addressed to the app's package leads, through an alarm, to a
 * notification with the title and text given at subscribe. unsubscribe then starts an UNREGISTER
 * request.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.dralato.engine.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest
{
	@Test
	public void subscribeRegistersAndPushShowsSubscribedTextAndUnsubscribeUnregisters()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowApplication app = shadowOf(activity.getApplication());

		push_notifications.subscribe("1234", "Come back", "Your base needs you");
		// Pops the service intent that subscribe started; the later call pops the one started by
		// unsubscribe.
		Intent register = app.getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("1234", register.getStringExtra("sender"));
		assertEquals(activity.getPackageName(), ((PendingIntent)register.getParcelableExtra("app")).getCreatorPackage());

		// The category is the app's package name, which addresses the broadcast to this app; the
		// broadcast carries no message text of its own.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(activity.getPackageName()));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		// The received push does not show a notification directly but schedules an alarm; firing
		// it and idling the looper produces the notification.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your base needs you", shown.extras.getString(Notification.EXTRA_TEXT));

		push_notifications.unsubscribe("Come back", "Your base needs you", "1234");
		Intent unregister = app.getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", unregister.getAction());
		assertNotNull(unregister.getParcelableExtra("app"));
	}
}
