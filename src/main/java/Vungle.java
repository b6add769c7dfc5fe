/*
 * Wraps the Vungle publisher instance for native code. VungleInitAds has to run first: it
 * initialises the publisher with the app ID, installs a listener that forwards each ad event to a
 * matching native method, and then registers for lifecycle events so that pause and resume reach
 * the publisher. The other methods check whether an ad is cached, play an ad, or set incentive
 * options on the global ad config.
 */
import android.util.Log;

import com.dralato.engine.BaseLifecycleListener;
import com.dralato.engine.MainActivity;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

class Vungle extends BaseLifecycleListener {
	final VunglePub m_VunglePub = VunglePub.getInstance();

	public void VungleInitAds(String app_id) {
		Log.d(TAG, String.format("init_ads %s", app_id));
		m_VunglePub.init(MainActivity.GetInstance(), app_id);

		m_VunglePub.setEventListener(new EventListener() {
			@Override
			public void onAdEnd(boolean wasSuccessfulView) {
				adEnded(wasSuccessfulView);
			}

			@Override
			public void onAdStart() {
				adStarted();
			}

			@Override
			public void onAdUnavailable(String reason) {
				adUnavailable(reason);
			}

			@Override
			public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
				videoViewed(isCompletedView, watchedMillis, videoDurationMillis);
			}

			@Override
			public void onCachedAdAvailable() {
				adCached();
			}
		});
		// Registration happens here rather than in a constructor, so activityOnResume and
		// activityOnPause forward to the publisher only after init.
		MainActivity.GetInstance().registerLifecycleListener(this);
	}

	public boolean VungleCachedAdAvailable() {
		return m_VunglePub.isCachedAdAvailable();
	}

	public void VunglePlayAd() {
		Log.d(TAG, "VunglePlayAd");
		m_VunglePub.playAd();
	}

	/**
	 * The incentive setting is global, so it applies to every later playAd until it is changed.
	 */
	public void VungleSetIncentivized(boolean incentivized) {
		m_VunglePub.getGlobalAdConfig().setIncentivized(incentivized);
	}

	public void VungleSetIncentivizedUserId(String id) {
		Log.d(TAG, String.format("VungleSetIncentivizedUserId %s", id));

		m_VunglePub.getGlobalAdConfig().setIncentivizedUserId(id);
	}

	native void videoViewed(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
	native void adEnded(boolean wasSuccessfulView);
	native void adStarted();
	native void adUnavailable(String reason);
	native void adCached();

	@Override
	public void activityOnResume() {
		Log.d(TAG, "on_resume");
		m_VunglePub.onResume();
	}

	@Override
	public void activityOnPause() {
		Log.d(TAG, "on_pause");
		m_VunglePub.onPause();
	}

	private final static String TAG = "as_vungle";
}
