/*
 * Drives MainActivity through Robolectric and covers four behaviours. It checks the splash image
 * the activity adds on start, and that splashscreen.HideSplashscreen removes it once the main
 * looper runs. It checks how a lifecycle listener registered late is called. It checks that posted
 * notifications are gone after the activity cycles through pause, stop, start and resume, and it
 * checks the manufacturer and model rule behind IsKindleFire.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralato.engine.BaseLifecycleListener;
import com.dralato.engine.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Returns the first ImageView among the content view's direct children, or null; nested views
	 * are not searched, so the splash must sit directly under android.R.id.content.
	 */
	private static ImageView findSplash(MainActivity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
		{
			if (content.getChildAt(i) instanceof ImageView) return (ImageView)content.getChildAt(i);
		}
		return null;
	}

	@Test
	public void startShowsSplashAndHideRemovesIt()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(findSplash(activity));

		new splashscreen().HideSplashscreen();
		// The hide takes effect through the main looper, so the view is still present until the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(findSplash(activity));
	}

	@Test
	public void lateListenerGetsCreateAndStartReplayedThenEachEventInOrder()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final List<String> events = new ArrayList<String>();
		BaseLifecycleListener listener = new BaseLifecycleListener()
		{
			@Override public void activityOnCreate(Bundle state) { events.add("create"); }
			@Override public void activityOnStart() { events.add("start"); }
			@Override public void activityOnResume() { events.add("resume"); }
			@Override public void activityOnPause() { events.add("pause"); }
			@Override public void activityOnStop() { events.add("stop"); }
			@Override public void activityOnSaveInstanceState(Bundle out) { events.add("save"); }
			@Override public void activityOnDestroy() { events.add("destroy"); }
		};
		// Registered after setup, while the activity is already resumed; the expected list below
		// shows that only create and start are replayed, not resume.
		controller.get().registerLifecycleListener(listener);
		NotificationManager notificationManager = controller.get().getSystemService(NotificationManager.class);
		notificationManager.notify(1, new Notification());
		controller.pause().stop().saveInstanceState(new Bundle()).start().resume();
		// Zero shows that the activity cancelled the notification posted above at some point in
		// this pause, stop, start and resume cycle.
		assertEquals(0, shadowOf(notificationManager).size());
		controller.get().removeLifecycleListener(listener);
		controller.pause().stop().destroy();
		// Nothing follows the second resume: once removed, the listener gets no pause, stop or
		// destroy.
		assertEquals(java.util.Arrays.asList("create", "start", "pause", "stop", "save", "start", "resume"), events);
	}

	@Test
	public void kindleFireIsAmazonWithKindleFireOrKfModel()
	{
		// Manufacturer Amazon with model KFTT or Kindle Fire counts; model Echo does not, and KFTT
		// from another manufacturer does not either.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		assertTrue(MainActivity.IsKindleFire());
		ShadowBuild.setModel("Kindle Fire");
		assertTrue(MainActivity.IsKindleFire());
		ShadowBuild.setModel("Echo");
		assertFalse(MainActivity.IsKindleFire());
		ShadowBuild.setManufacturer("Samsung");
		ShadowBuild.setModel("KFTT");
		assertFalse(MainActivity.IsKindleFire());
	}
}
