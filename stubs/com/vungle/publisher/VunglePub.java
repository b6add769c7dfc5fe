// Stand-in for the Vungle SDK (an ad service, not served). It never caches an ad: playAd tells the
// listener that no ad is available.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

public class VunglePub
{
	private static final VunglePub instance = new VunglePub();

	private final AdConfig m_GlobalAdConfig = new AdConfig();
	private EventListener m_EventListener;

	public static VunglePub getInstance() { return instance; }

	public boolean init(Context context, String appId)
	{
		Log.d("VunglePub", "init " + appId);
		return true;
	}

	public void setEventListener(EventListener listener) { m_EventListener = listener; }

	public boolean isCachedAdAvailable() { return false; }

	public void playAd()
	{
		if (m_EventListener != null)
		{
			m_EventListener.onAdUnavailable("No cached ad: this stand-in serves no ads");
		}
	}

	public AdConfig getGlobalAdConfig() { return m_GlobalAdConfig; }

	public void onResume() {}

	public void onPause() {}
}
