/*
 * Checks the install-referrer receiver end to end under Robolectric. An intent with any other
 * action is passed on but stores nothing. The store's INSTALL_REFERRER broadcast has its
 * URL-encoded referrer decoded and stored for apkutils to read. That broadcast is also passed on
 * to the receiver class named in the receiver's meta-data.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.dralato.engine.InstallReferrerReceiver;
import com.dralato.engine.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest
{
	/**
	 * Forward target named in the meta-data; it records every intent it gets in a static list that
	 * outlives the instance, so the test reads the list and clears it before each run.
	 */
	public static class Forwarded extends BroadcastReceiver
	{
		static final List<Intent> received = new ArrayList<Intent>();

		@Override
		public void onReceive(Context context, Intent intent) { received.add(intent); }
	}

	@Test
	public void referrerIsStoredDecodedAndForwarded() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PackageManager pm = activity.getPackageManager();
		// Adds a meta-data entry to the receiver's manifest info and writes it back into the
		// shadow package manager, so the receiver sees Forwarded as a forward target.
		ActivityInfo info = pm.getReceiverInfo(new ComponentName(activity, InstallReferrerReceiver.class), PackageManager.GET_META_DATA);
		info.metaData.putString("forward.test", Forwarded.class.getName());
		shadowOf(pm).addOrUpdateReceiver(info);
		Forwarded.received.clear();

		// Called directly with an unrelated action: no referrer may be stored, yet this intent
		// still counts as the first of the two forwarded intents asserted below.
		new InstallReferrerReceiver().onReceive(activity, new Intent("other").putExtra("referrer", "x"));
		assertNull(new apkutils().apkutilsGetInstallReferrer());

		// In URL encoding %3D, %26 and %20 are =, & and space, so the stored value must read
		// utm_source=store&utm_term=a b.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dstore%26utm_term%3Da%20b");
		activity.sendBroadcast(referrer);
		// The broadcast is delivered on the main looper, so the looper must be drained before the
		// stored value and the forwarded intents are checked.
		ShadowLooper.idleMainLooper();
		assertEquals("utm_source=store&utm_term=a b", new apkutils().apkutilsGetInstallReferrer());
		assertEquals(2, Forwarded.received.size());
		assertEquals(referrer.getAction(), Forwarded.received.get(1).getAction());
	}
}
