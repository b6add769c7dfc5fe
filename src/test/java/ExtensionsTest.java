/*
 * Exercises several small extensions against a Robolectric-started MainActivity. Each anonymous
 * subclass overrides the methods that would reach native code so that they append a string to
 * fromNative instead. Assertions then compare that list with the expected call sequence. Shadows
 * of AudioManager, the activity, PackageManager and PowerManager both provide the device state and
 * record what the extensions did to it.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.dralato.engine.MainActivity;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest
{
	/**
	 * The list is synchronized because the advertising-id callback arrives on another thread while
	 * the test thread polls it.
	 */
	private final List<String> fromNative = Collections.synchronizedList(new ArrayList<String>());
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp()
	{
		// The controller is kept so the Vungle test can pause and resume this same activity.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void audioFocusChangesPauseResumeOrStop()
	{
		AudioStateListener audio = new AudioStateListener()
		{
			@Override public void pause() { fromNative.add("pause"); }
			@Override public void resume() { fromNative.add("resume"); }
			@Override public void stop() { fromNative.add("stop"); }
		};
		AudioStateListener.ask(audio);
		// Gain-transient and can-duck loss both map to resume, and transient and permanent loss
		// map to pause. Any other value, here 0, maps to stop, giving the five entries asserted
		// below.
		for (int change : new int[] { AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
				AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS, 0 })
		{
			audio.onAudioFocusChange(change);
		}
		assertEquals(Arrays.asList("resume", "resume", "pause", "pause", "stop"), fromNative);
		AudioManager manager = activity.getSystemService(AudioManager.class);
		AudioStateListener.abadon(audio);
		assertSame(audio, shadowOf(manager).getLastAbandonedAudioFocusListener());
		// busy() follows whether music is active on the AudioManager: false by default, true once
		// the shadow reports music.
		assertFalse(AudioStateListener.busy());
		shadowOf(manager).setIsMusicActive(true);
		assertTrue(AudioStateListener.busy());
	}

	@Test
	public void openSettingsStartsTheScreenOfItsType()
	{
		OSUtils.openSettings(OSUtils.SETTINGS_NETWORK);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		OSUtils.openSettings(OSUtils.SETTINGS_LOCATION);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// A type other than the two known constants starts no activity.
		OSUtils.openSettings(7);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void advertisingIdReachesNativeOnlyWithPlayServices() throws InterruptedException
	{
		GAIDWrapper gaid = new GAIDWrapper()
		{
			@Override public void native_onGAIDCallback(String id, boolean limitAdTracking) { fromNative.add(id + " " + limitAdTracking); }
		};
		// Without the services package installed, nothing reaches native code; the 200 ms sleep
		// gives any background lookup time to report.
		gaid.GAIDGetGoogleAdvertisingId();
		Thread.sleep(200);
		assertTrue(fromNative.isEmpty());

		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
		gaid.GAIDGetGoogleAdvertisingId();
		// Polls for up to about 2 seconds. The reported id is 36 hex and dash characters, and
		// limit-ad-tracking comes back false.
		for (int i = 0; i < 200 && fromNative.isEmpty(); i++) Thread.sleep(10);
		assertTrue(fromNative.get(0).matches("[0-9a-f-]{36} false"));
	}

	@Test
	public void vungleFollowsTheActivityAndReportsNoAd()
	{
		Vungle vungle = new Vungle()
		{
			@Override public void activityOnResume() { fromNative.add("resumed"); super.activityOnResume(); }
			@Override public void activityOnPause() { fromNative.add("paused"); super.activityOnPause(); }
			@Override void adUnavailable(String reason) { fromNative.add("unavailable"); }
		};
		vungle.VungleInitAds("app");
		// Pausing then resuming the activity makes the overridden lifecycle methods record
		// "paused" and "resumed" in that order.
		controller.pause().resume();
		assertFalse(vungle.VungleCachedAdAvailable());
		// With no cached ad, playing reports unavailable instead of showing anything.
		vungle.VunglePlayAd();
		assertEquals(Arrays.asList("paused", "resumed", "unavailable"), fromNative);
		vungle.VungleSetIncentivized(true);
		vungle.VungleSetIncentivizedUserId("player-7");
		assertTrue(VunglePub.getInstance().getGlobalAdConfig().isIncentivized());
		assertEquals("player-7", VunglePub.getInstance().getGlobalAdConfig().getIncentivizedUserId());
	}

	@Test
	public void tapjoyReportsPointsOnlyAfterConnect()
	{
		tapjoy offers = new tapjoy()
		{
			@Override public void earnedTapPoints(String currency, int total) { fromNative.add(currency + " " + total); }
		};
		// Before TapjoyRequestConnect, neither call reports anything. After connect returns 0, two
		// reports have arrived by the end of showOffers, and earnTapPoints adds a third, each as
		// currency "points" with total 0.
		offers.showOffers("gems");
		offers.earnTapPoints();
		assertTrue(fromNative.isEmpty());
		assertEquals(0, offers.TapjoyRequestConnect("app", "secret", 1));
		offers.setUserId("player-7");
		offers.showOffers("gems");
		assertEquals(Arrays.asList("points 0", "points 0"), fromNative);
		offers.earnTapPoints();
		assertEquals(Arrays.asList("points 0", "points 0", "points 0"), fromNative);
	}

	@Test
	public void wakeLockIsHeldWhileGrabbedAndDisabledOnDemand()
	{
		wake_lock lock = new wake_lock();
		lock.release_wake_lock();
		PowerManager.WakeLock held = ShadowPowerManager.getLatestWakeLock();
		assertFalse(held.isHeld());
		lock.grab_wake_lock();
		// Two grabs followed by one release leave the lock held, so grabs are counted.
		lock.grab_wake_lock();
		lock.release_wake_lock();
		assertTrue(held.isHeld());
		// disable drops the lock while grabs remain, and reenable takes it again. Once the count
		// is back to zero, an extra release and a reenable leave it unheld.
		lock.disable_wake_lock();
		assertFalse(held.isHeld());
		lock.reenable_wake_lock();
		assertTrue(held.isHeld());
		lock.release_wake_lock();
		assertFalse(held.isHeld());
		lock.release_wake_lock();
		lock.reenable_wake_lock();
		assertFalse(held.isHeld());
	}
}
