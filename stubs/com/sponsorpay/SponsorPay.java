// Stand-in for the SponsorPay SDK (an ad service, not served): starting a session only logs it.
package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

public class SponsorPay
{
	public static void start(String appId, String userId, String securityToken, Activity activity)
	{
		Log.d("SponsorPay", "start: app " + appId + ", user " + userId);
	}
}
