// Stand-in for the Tapjoy SDK's connect API (an offer wall, an ad service; not served). A connect
// request always succeeds; the points balance starts at 0 and no offer wall is ever shown:
// showOffersWithCurrencyID tells the registered view notifier, if any, that the offer-wall view
// opened and closed at once (will open, did open, will close, did close).
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect
{
	private static final String CURRENCY = "points";
	private static TapjoyConnect instance;

	private int m_Points = 0;
	private TapjoyViewNotifier m_ViewNotifier;

	/**
	 * Calls connectSuccess at once and ignores the app id, key and flags; the real SDK contacts
	 * its server first and reports the result later.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags, TapjoyConnectNotifier notifier)
	{
		instance = new TapjoyConnect();
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() { return instance; }

	public void showOffersWithCurrencyID(String currencyID, boolean enableCurrencySelector)
	{
		TapjoyLog.i("TapjoyConnect", "No offer wall in this stand-in (" + currencyID + ")");
		if (m_ViewNotifier != null)
		{
			m_ViewNotifier.viewWillOpen(0);
			m_ViewNotifier.viewDidOpen(0);
			m_ViewNotifier.viewWillClose(0);
			m_ViewNotifier.viewDidClose(0);
		}
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) { m_ViewNotifier = notifier; }

	public void getTapPoints(TapjoyNotifier notifier)
	{
		notifier.getUpdatePoints(CURRENCY, m_Points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier)
	{
		if (amount > m_Points)
		{
			notifier.getSpendPointsResponseFailed("Balance too low");
			return;
		}
		m_Points -= amount;
		notifier.getSpendPointsResponse(CURRENCY, m_Points);
	}

	public void setUserID(String userID)
	{
		TapjoyLog.i("TapjoyConnect", "User " + userID);
	}
}
