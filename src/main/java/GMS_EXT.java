/*
 * Manages a Play Services sign-in client tied to the main activity's lifecycle and reports
 * connection changes to native code. The constructor registers for lifecycle events.
 * activityOnCreate restores whether the user was logged in, activityOnStart builds the client and
 * reconnects only in that case, and activityOnStop disconnects. Results arrive through
 * onConnected, onConnectionSuspended and onConnectionFailed, and each sends a gms_connection_info
 * to gmsConnectionStateUpdated. The logged-in flag is kept in shared preferences and the instance
 * bundle, while the in-resolution flag stops a second resolution screen until
 * activityOnActivityResult calls reconnect.
 */
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dralato.engine.BaseLifecycleListener;
import com.dralato.engine.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

class GMS_EXT extends BaseLifecycleListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	GMS_EXT() {
		Log.d(TAG, "Creating GMS_EXT");
		MainActivity.GetInstance().registerLifecycleListener(this);
	}

	/**
	 * Payload for gmsConnectionStateUpdated. status is one of the GMS_ codes, and only the fields
	 * set for that status are non-null: user_id and avatar_url on connect, error_message on
	 * failure.
	 */
	public class gms_connection_info {
		int    status;
		String error_message;
		String user_id;
		String avatar_url;
	}

	protected static final int REQUEST_CODE_RESOLUTION = 1;

	private static final String PREFS = "AS_ENGINE_STORE";
	private static final String KEY_IN_RESOLUTION 	   = "gms_is_in_resolution";
	private static final String KEY_WAS_LOGGED_IN 	   = "gms_was_logged_in";

	private static final String TAG = "asteroids_gms";
	private GoogleApiClient mGoogleApiClient;

	/**
	 * True while a resolution activity started by onConnectionFailed is open. It blocks further
	 * resolutions and gmsLogin's connect until reconnect clears it.
	 */
	private boolean mIsInResolution = false;
	/**
	 * Set when a connection succeeds and cleared by gmsLogout. activityOnStart connects on its own
	 * only when it is true.
	 */
	private boolean mWasLoggedIn = false;

	private static final int GMS_CONNECTED    = 0;
	private static final int GMS_DISCONNECTED = 1;
	private static final int GMS_SUSPENDED    = 2;
	private static final int GMS_FAILED       = 3;

	/**
	 * Persists only mWasLoggedIn; mIsInResolution lives only in the instance bundle. commit writes
	 * synchronously before returning.
	 */
	private void saveState(){
		Log.d(TAG, "Saving state due to the state change");
		SharedPreferences sp = MainActivity.GetInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(KEY_WAS_LOGGED_IN, mWasLoggedIn);
		e.commit();
	}

	@Override
	public void activityOnCreate(Bundle args){
		if (args != null) {
			mIsInResolution = args.getBoolean(KEY_IN_RESOLUTION, false);
			mWasLoggedIn = args.getBoolean(KEY_WAS_LOGGED_IN, false);
		}
		if(!mWasLoggedIn){
			//Activity may restore from its exit state and preserve instance data (warm start), or onCreate with data == null will be called (cold start).
			//Since both lifecycle events may lead to activityOnCreate, lets check if the cached value is defined (wasLoggedIn)
			//                                                             if not, get it from the preferences
			SharedPreferences sp = MainActivity.GetInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			mWasLoggedIn = sp.getBoolean(KEY_WAS_LOGGED_IN, false);
		}
		if(mWasLoggedIn){
			Log.d(TAG, "The user has previously authorized the app");
		}
	}

	@Override
	public void activityOnStart(){
		Log.d(TAG, "activityOnStart");
		if(gmsIsAvailableOnDevice()){
			// The client is built once and reused across start and stop cycles; only connect and
			// disconnect repeat.
			if (mGoogleApiClient == null) {
				mGoogleApiClient = new GoogleApiClient.Builder(MainActivity.GetInstance())
						.addApi(Plus.API)
						.addScope(Plus.SCOPE_PLUS_LOGIN)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.build();
				Log.d(TAG, "Building GAPI client");
			}
			// Without a stored login no connection is attempted here, so the first sign-in has to
			// come through gmsLogin.
			if(mWasLoggedIn && (mGoogleApiClient!=null) ){
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void activityOnStop(){
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void activityOnActivityResult(int requestCode, int responseCode, Intent intent){
		// Only the resolution request code is handled. Other activity results pass through
		// untouched.
		switch (requestCode) {
			case REQUEST_CODE_RESOLUTION:
				reconnect();
				break;
		}
	}

	/**
	 * Clearing the flag first lets a later failure start a new resolution. The client must already
	 * exist, because it is dereferenced without a check.
	 */
	private void reconnect(){
		mIsInResolution=false;
		if(!mGoogleApiClient.isConnecting()){ mGoogleApiClient.connect(); }
	}

	@Override
	public void activityOnSaveInstanceState(Bundle extras){
		Log.d(TAG, "Saving state");
		extras.putBoolean(KEY_IN_RESOLUTION, mIsInResolution);
		extras.putBoolean(KEY_WAS_LOGGED_IN,  mWasLoggedIn);
	}

	@Override
	public void onConnected(Bundle bundle) {
		gmsConnected();
	}

	/**
	 * Reads the signed-in person's ID and avatar URL, then marks the user as logged in and saves
	 * that before notifying native code.
	 */
	private void gmsConnected(){
		gms_connection_info c = new gms_connection_info();
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		c.status = GMS_CONNECTED;
		c.user_id = currentPerson.getId();
		c.avatar_url = currentPerson.getImage().getUrl().toString();
		mWasLoggedIn = true;
		saveState();
		gmsConnectionStateUpdated(c);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		gms_connection_info c = new gms_connection_info();
		c.status = GMS_SUSPENDED;
		gmsConnectionStateUpdated(c);
	}

	@Override
	public void onConnectionFailed(final ConnectionResult result) {
		Log.i(TAG, "GoogleApiClient connection failed: " + result.toString());
		// Without a resolution, an error dialog is shown and native is told of the failure when
		// the dialog is cancelled; an error that has no dialog is reported at once.
		if (!result.hasResolution()) {
			DialogInterface.OnCancelListener reportFailure = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					gms_connection_info c = new gms_connection_info();
					c.status = GMS_FAILED;
					c.error_message = GooglePlayServicesUtil.getErrorString(result.getErrorCode());
					gmsConnectionStateUpdated(c);
				}
			};
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), MainActivity.GetInstance(), 0, reportFailure);
			if (dialog != null) { dialog.show(); } else { reportFailure.onCancel(null); }
		} else {
			// While a resolution is already open, further failures are dropped. The open
			// resolution ends in activityOnActivityResult, which reconnects.
			if (!mIsInResolution) {
				mIsInResolution = true;
				try {
					result.startResolutionForResult(MainActivity.GetInstance(), REQUEST_CODE_RESOLUTION);
				} catch (IntentSender.SendIntentException e) {
					Log.e(TAG, "Exception while starting resolution activity", e);
					// If the resolution screen cannot be launched, the flag is cleared and a plain
					// connect is retried.
					reconnect();
				}
			}
		}
	}

	public boolean gmsIsLoggedIn() {
		return (null != mGoogleApiClient) && mGoogleApiClient.isConnected();
	}

	/**
	 * Logs the Play Services status and returns if services are missing or the client has not been
	 * built yet, which is the case before the first activityOnStart. When already connected, it
	 * resends the connected state to native code. A connect in progress or an open resolution
	 * means no new attempt.
	 */
	public void gmsLogin() {
		if(!gmsIsAvailableOnDevice() || (mGoogleApiClient == null)){
			Log.e(TAG, GooglePlayServicesUtil.getErrorString(GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.GetInstance())));
			return;
		}
		if (mGoogleApiClient.isConnected()) {
			gmsConnected();
		} else if (!mGoogleApiClient.isConnecting() && !mIsInResolution) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Clearing the stored flag stops the next activityOnStart from reconnecting. Native code is
	 * sent GMS_DISCONNECTED at once rather than through a client callback.
	 */
	public void gmsLogout() {
		if(gmsIsAvailableOnDevice() && (mGoogleApiClient!=null)){
			mGoogleApiClient.disconnect();
			gms_connection_info c = new gms_connection_info();
			mWasLoggedIn = false;
			saveState();
			c.status = GMS_DISCONNECTED;
			gmsConnectionStateUpdated(c);
		}
	}

	public String gmsUserID() {
		// Returns null when Play Services is missing or the client is not connected.
		if (gmsIsAvailableOnDevice() && gmsIsLoggedIn()){
			return Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getId();
		}else{
			return null;
		}
	}

	/**
	 * Returns null under the same conditions as gmsUserID.
	 */
	public String gmsUserAvatarURL() {
		if (gmsIsAvailableOnDevice()&&gmsIsLoggedIn()){
			return Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getImage().getUrl();
		}else{
			return null;
		}
	}

	public boolean gmsIsAvailableOnDevice(){
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.GetInstance()) == ConnectionResult.SUCCESS;
	}

	native void gmsConnectionStateUpdated(gms_connection_info c);
}
