/*
 * Checks the notifications class against Robolectric's alarm and notification managers. Each push
 * schedules its own RTC_WAKEUP alarm at the given delay in seconds. A fired alarm shows a
 * notification tagged with the push key and id 0, and tapping it opens MainActivity. cancel
 * removes both the shown notification and a still pending alarm for that key only, and cancelAll
 * clears everything.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.dralato.engine.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	@Test
	public void pushShowsNotificationWhenAlarmFiresAndCancelRemovesOnlyItsKey()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		notifications n = new notifications();
		// Clears whatever an earlier test left scheduled or shown, so the counts below start from
		// zero.
		n.notifications_cancelAll();

		long now = System.currentTimeMillis();
		n.notifications_push("a", "Title A", "Text A", 60);
		n.notifications_push("b", "Title B", "Text B", 120);
		n.notifications_push("c", "Title C", "Text C", 180);
		assertEquals(3, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
		// A delay of 60 s gives now plus 60000 ms; the 1000 ms margin covers the time between
		// reading now and the push.
		assertEquals(now + 60000, first.getTriggerAtMs(), 1000);

		// All three alarms fire at once; the looper is then idled so the notifications they post
		// are shown.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Notification shown = shadowOf(manager).getNotification("a", 0);
		assertEquals("Title A", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text A", shown.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// targetActivity is set when an intent resolves to an activity alias, so the tap intent
		// reaches MainActivity through an alias.
		ActivityInfo opened = activity.getPackageManager().resolveActivity(tap, 0).activityInfo;
		assertEquals(MainActivity.class.getName(), opened.targetActivity);

		// d stays pending while a is already shown: cancelling both must drop a's notification,
		// leave b's, and remove d's alarm, the only one still scheduled after the three fired.
		n.notifications_push("d", "Title D", "Text D", 60);
		n.notifications_cancel("a");
		n.notifications_cancel("d");
		assertNull(shadowOf(manager).getNotification("a", 0));
		assertNotNull(shadowOf(manager).getNotification("b", 0));
		assertEquals(0, alarms.getScheduledAlarms().size());

		n.notifications_cancelAll();
		assertEquals(0, shadowOf(manager).size());
	}
}
