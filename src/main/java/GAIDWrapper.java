/*
 * Fetches the advertising ID on a new thread, since the lookup blocks, and hands the ID and
 * limit-tracking flag to native code through native_onGAIDCallback.
 */
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ideaworks3d.marmalade.LoaderAPI;

import java.io.IOException;

class GAIDWrapper {

	public void GAIDGetGoogleAdvertisingId() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(LoaderAPI.getActivity());
					// If any of the three caught exceptions occurs, the callback is never made and
					// native code receives nothing.
					native_onGAIDCallback(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
				} catch (IOException e) {
				} catch (GooglePlayServicesNotAvailableException e) {
				} catch (GooglePlayServicesRepairableException e) {
				}
			}
		});
		thread.start();
	}

	public native void native_onGAIDCallback(String advertisingId, boolean limitAdTracking);
}
