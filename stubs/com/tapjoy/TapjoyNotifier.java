// Stand-in for the Tapjoy SDK's TapjoyNotifier (an offer wall, an ad service; not served).
package com.tapjoy;

public interface TapjoyNotifier
{
	void getUpdatePoints(String currencyName, int pointTotal);
	void getUpdatePointsFailed(String error);
}
