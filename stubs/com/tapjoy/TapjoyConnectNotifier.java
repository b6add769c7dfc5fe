// Stand-in for the Tapjoy SDK's TapjoyConnectNotifier (an offer wall, an ad service; not served).
package com.tapjoy;

public interface TapjoyConnectNotifier
{
	void connectSuccess();
	void connectFail();
}
