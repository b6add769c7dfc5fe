// Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier (an offer wall, an ad service; not served).
package com.tapjoy;

public interface TapjoySpendPointsNotifier
{
	void getSpendPointsResponse(String currencyName, int pointTotal);
	void getSpendPointsResponseFailed(String error);
}
