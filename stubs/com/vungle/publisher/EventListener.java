// Stand-in for the Vungle SDK's ad event listener (an ad service, not served).
package com.vungle.publisher;

public interface EventListener
{
	void onAdEnd(boolean wasSuccessfulView);
	void onAdStart();
	void onAdUnavailable(String reason);
	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
	void onCachedAdAvailable();
}
