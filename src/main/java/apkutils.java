/*
 * Answers native queries about the installed package: storage directories, package name, path and
 * version, the offset and size of an asset stored inside the APK, the install referrer, and a
 * device identifier. MakeUID computes the identifier once per process and caches it in static
 * fields, which apkutilsIsAndroidIDUsed and apkutilsGetDeviceUID share.
 */
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.dralato.engine.MainActivity;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.IOException;
import java.util.UUID;

class apkutils {
	private static String unique_id = null;
	private static boolean uid_is_aid = false;

	public String apkutilsExternalDirectory() {
		return LoaderActivity.m_Activity.getExternalFilesDir(null).getAbsolutePath();
	}

	public String apkutilsObbStorageDirectory() {
		// Before Honeycomb the OBB path is built by hand under external storage and ends with a
		// slash. The getObbDir path used from Honeycomb on has no trailing slash.
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? LoaderActivity.m_Activity.getObbDir().getAbsolutePath() : (Environment.getExternalStorageDirectory() + "/Android/obb/" + apkutilsPackageName() + "/");
	}

	public String apkutilsBundleStorageDirectory() {
		// Before Honeycomb, bundles go to the bundles subfolder of the app's external files
		// directory instead of the OBB directory.
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? LoaderActivity.m_Activity.getObbDir().getAbsolutePath() : LoaderActivity.m_Activity.getExternalFilesDir("bundles").getAbsolutePath();
	}

	public String apkutilsPackageName() {
		return LoaderActivity.m_Activity.getPackageName();
	}

	public String apkutilsPackagePath() {
		return LoaderActivity.m_Activity.getPackageCodePath();
	}

	/**
	 * Returns an empty string if the package lookup fails.
	 */
	public String apkutilsPackageVersionString() {
		String version = "";
		try {
			version =  LoaderActivity.m_Activity.getPackageManager().getPackageInfo(LoaderActivity.m_Activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	/**
	 * versionCode is an integer returned as decimal text, or an empty string if the lookup fails.
	 */
	public String apkutilsPackageVersionCode() {
		String version = "";
		try {
			version = String.valueOf(LoaderActivity.m_Activity.getPackageManager().getPackageInfo(LoaderActivity.m_Activity.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	/**
	 * Returns -1 if the asset cannot be opened as a file descriptor, which is the case for
	 * compressed assets. The offset is the asset's byte position inside the APK, narrowed from
	 * long to int.
	 */
	public int apkutilsRetrieveAPKAssetOffset(String assetName) {
		int result = -1;
		Log.d("APKUtils", "Trying to open " + assetName);
		try {
			AssetFileDescriptor assetdesc = LoaderActivity.m_Activity.getAssets().openFd(assetName);
			result = (int)assetdesc.getStartOffset();
			assetdesc.close();
		} catch (IOException e) {
			Log.e("APKUtils", "Failed to open " + assetName + " " + e.toString());
		}
		return result;
	}

	/**
	 * Returns -1 on failure, like the offset query, and narrows the long length to int.
	 */
	public int apkutilsRetrieveAPKAssetSize(String assetName) {
		int result = -1;
		try {
			AssetFileDescriptor assetdesc = LoaderActivity.m_Activity.getAssets().openFd(assetName);
			result = (int)assetdesc.getLength();
			assetdesc.close();
		} catch (IOException e) {
			Log.e("APKUtils", "Failed to open " + assetName);
		}
		return result;
	}

	/**
	 * Uses ANDROID_ID unless it is null or matches a fixed value, compared without case. In that
	 * case it reads a UUID stored under devuid in the shared preferences, creating and committing
	 * a random one on first use, so the fallback stays the same across launches. uid_is_aid
	 * records which source was used.
	 */
	private static void MakeUID() {
		String aid = Settings.Secure.getString(LoaderActivity.m_Activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if((aid == null) || (aid.equalsIgnoreCase("9774d56d682e549c"))){
			SharedPreferences sp = LoaderActivity.m_Activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			unique_id = sp.getString("devuid", null);
			if(unique_id==null || unique_id.isEmpty()){
				unique_id = UUID.randomUUID().toString();
				SharedPreferences.Editor e = sp.edit();
				e.putString("devuid", unique_id);
				e.commit();
			}
			uid_is_aid = false;
		}else{
			unique_id = aid;
			uid_is_aid = true;
		}
	}

	public boolean apkutilsIsAndroidIDUsed(){
		// The first call from any instance fills the static cache, and later calls reuse it
		// without reading settings again.
		if(unique_id==null){ MakeUID(); }
		return uid_is_aid;
	}

	public String apkutilsGetDeviceUID(){
		if(unique_id==null){ MakeUID(); }
		return unique_id;
	}

	public String apkutilsGetInstallReferrer(){
		return MainActivity.GetInstance().getInstallReferrer();
	}

	private static final String PREFS = "AS_ENGINE_STORE";
}
