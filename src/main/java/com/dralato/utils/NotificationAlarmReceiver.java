/*
 * Receives the alarm broadcasts set by NotificationScheduler.
 */
package com.dralato.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationAlarmReceiver extends BroadcastReceiver 
{
	private static final String TAG = "com.dralato.utils.NotificationAlarmReceiver";
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	// The intent action carries the notification key. Nothing is shown if the scheduler's
    	// in-memory map no longer holds that key.
    	NotificationScheduler.GetInstance().present(context, intent.getAction());
	}
}
