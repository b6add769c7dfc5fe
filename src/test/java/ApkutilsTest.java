/*
 * Checks apkutils against a Robolectric-started MainActivity. It covers package name, version,
 * code path, storage directories and asset lookups, then how the device UID is chosen and kept.
 * unique_id is a static cache inside apkutils, so setUp clears it by reflection before every test,
 * and the UID test clears it again between cases. Without that, an earlier UID would be returned
 * and the fallback path would never run.
 */
import static org.junit.Assert.*;

import android.content.Context;
import android.provider.Settings;

import com.dralato.engine.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApkutilsTest
{
	private MainActivity activity;
	private final apkutils apk = new apkutils();

	@Before
	public void setUp()
	{
		ReflectionHelpers.setStaticField(apkutils.class, "unique_id", null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void packageFactsDirectoriesAndAssets()
	{
		assertEquals("com.dralato.engine", apk.apkutilsPackageName());
		assertEquals("1.0", apk.apkutilsPackageVersionString());
		assertEquals("1", apk.apkutilsPackageVersionCode());
		assertEquals(activity.getPackageCodePath(), apk.apkutilsPackagePath());
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), apk.apkutilsExternalDirectory());
		// A device has shared storage, where the obb directory lies.
		org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
		assertEquals(activity.getObbDir().getAbsolutePath(), apk.apkutilsObbStorageDirectory());
		assertEquals(activity.getObbDir().getAbsolutePath(), apk.apkutilsBundleStorageDirectory());

		// The expected size is the length of "test asset\n", 11 bytes. A found asset has a
		// positive offset, while a missing one gives -1 for both size and offset.
		assertEquals("test asset\n".length(), apk.apkutilsRetrieveAPKAssetSize("test.dat"));
		assertTrue(apk.apkutilsRetrieveAPKAssetOffset("test.dat") > 0);
		assertEquals(-1, apk.apkutilsRetrieveAPKAssetSize("missing.dat"));
		assertEquals(-1, apk.apkutilsRetrieveAPKAssetOffset("missing.dat"));
	}

	@Test
	public void deviceUidIsAndroidIdUnlessItIsTheKnownBadOne()
	{
		// An ordinary ANDROID_ID is returned unchanged as the UID and reported as used.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
		assertEquals("a1b2c3d4e5f60708", apk.apkutilsGetDeviceUID());
		assertTrue(apk.apkutilsIsAndroidIDUsed());

		ReflectionHelpers.setStaticField(apkutils.class, "unique_id", null);
		// With this ANDROID_ID, apkutils reports it as unused and generates a 36-character id
		// instead, saved under "devuid" in AS_ENGINE_STORE. After the cache is cleared, the same
		// id comes back from preferences, so it outlives the static cache.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertFalse(apk.apkutilsIsAndroidIDUsed());
		String uid = apk.apkutilsGetDeviceUID();
		assertEquals(36, uid.length());
		assertEquals(uid, activity.getSharedPreferences("AS_ENGINE_STORE", Context.MODE_PRIVATE).getString("devuid", null));
		ReflectionHelpers.setStaticField(apkutils.class, "unique_id", null);
		assertEquals(uid, apk.apkutilsGetDeviceUID());
	}
}
