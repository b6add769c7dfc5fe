/*
 * Tests GMS_EXT sign-in with and without the services package. start() builds a fresh activity,
 * installs that package when asked, and returns a GMS_EXT whose native callback appends each
 * connection info to fromNative. That list lives across restarts within one test, so its size
 * shows how many reports each start produced. Sign-in state outlasts a restart until logout clears
 * it.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;

import com.dralato.engine.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GMS_EXTTest
{
	private final List<GMS_EXT.gms_connection_info> fromNative = new ArrayList<GMS_EXT.gms_connection_info>();

	private GMS_EXT start(boolean playServices)
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (playServices)
		{
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(activity.getPackageManager()).installPackage(gms);
		}
		return new GMS_EXT()
		{
			@Override void gmsConnectionStateUpdated(gms_connection_info c) { fromNative.add(c); }
		};
	}

	@Test
	public void loginWithAccountConnectsAndReconnectsOnNextStartUntilLogout()
	{
		GMS_EXT gms = start(true);
		// An account of the Google type on the device lets login succeed with status 0. The
		// account name becomes the user id, and the avatar URL holds the URL-encoded name.
		shadowOf(AccountManager.get(MainActivity.GetInstance())).addAccount(new Account("ann@example.com", "com.google"));
		assertFalse(gms.gmsIsLoggedIn());
		gms.gmsLogin();
		assertEquals(0, fromNative.get(0).status);
		assertEquals("ann@example.com", fromNative.get(0).user_id);
		assertEquals(gms.gmsUserAvatarURL(), fromNative.get(0).avatar_url);
		assertTrue(fromNative.get(0).avatar_url.contains("ann%40example.com"));
		assertTrue(gms.gmsIsLoggedIn());
		assertEquals("ann@example.com", gms.gmsUserID());

		gms = start(true);
		// The second start reconnects without a login call and adds a second report; logout then
		// reports status 1.
		assertTrue(gms.gmsIsLoggedIn());
		assertEquals(2, fromNative.size());
		gms.gmsLogout();
		assertEquals(1, fromNative.get(2).status);
		assertFalse(gms.gmsIsLoggedIn());

		// After logout, a new start is not logged in and adds no report, so the list stays at
		// three.
		gms = start(true);
		assertFalse(gms.gmsIsLoggedIn());
		assertEquals(3, fromNative.size());
	}

	@Test
	public void withoutSignInTheUserIsUnknownAndLoginFailureReachesNative()
	{
		GMS_EXT gms = start(true);
		assertNull(gms.gmsUserID());
		assertNull(gms.gmsUserAvatarURL());
		gms.gmsLogin();
		// With no account, login shows no dialog and reports status 3 with SIGN_IN_REQUIRED.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(3, fromNative.get(0).status);
		assertEquals("SIGN_IN_REQUIRED", fromNative.get(0).error_message);
	}

	@Test
	public void withoutPlayServicesLoginDoesNothing()
	{
		GMS_EXT gms = start(false);
		assertFalse(gms.gmsIsAvailableOnDevice());
		// Without the services package, login and logout produce no callbacks at all.
		gms.gmsLogin();
		gms.gmsLogout();
		assertTrue(fromNative.isEmpty());
		assertNull(gms.gmsUserID());
		assertFalse(gms.gmsIsLoggedIn());
	}
}
