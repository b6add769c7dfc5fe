/*
 * Schedules local notifications. push builds a notification, keeps it in an in-memory map under a
 * key, and sets a wake-up alarm for the given time. When the alarm fires,
 * NotificationAlarmReceiver calls present with the key, and the stored notification is posted
 * using that key as its tag. cancel undoes one key in all three places; cancelAll clears the map
 * and every shown notification.
 */
package com.dralato.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;

public class NotificationScheduler 
{
	private static final String TAG = "com.dralato.utils.NotificationScheduler";


	// ----------------------------
	// Singleton implementation
	// ----------------------------
	
	private static NotificationScheduler instance;
	
	/**
	 * Lazily created and not synchronized.
	 */
	public static NotificationScheduler GetInstance()
	{    	
		if(instance == null) 
		{ 
			instance = new NotificationScheduler();
		} 
		      
		return instance; 
	}

	/**
	 * Lives only in memory, so an alarm firing in a new process finds an empty map and shows
	 * nothing.
	 */
	private HashMap<String, Notification> m_NotificationsStorage;
	
	protected NotificationScheduler()
	{
		m_NotificationsStorage = new HashMap<String, Notification>();
	}
	
	public void push(Context context, String key, String title, String body, long time)
	{
		// Resolves 0 when there is no drawable named "icon".
		int resid = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
		Notification notification = 
	    new NotificationCompat.Builder(context)
        .setSmallIcon(resid)
        .setContentTitle(title)
        .setContentText(body)
        .setContentIntent(createStartAppIntent(context))
        .setWhen(time)
        .build();
		
		// Pushing an existing key replaces its notification; the new alarm supersedes the old one
		// because the pending intents match.
		m_NotificationsStorage.put(key, notification);
		
        // Set the alarm
		getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, time, createAlarmIntent(context, key));
	}
	
	public void cancel(Context context, String key)
	{
		m_NotificationsStorage.remove(key);
		// Tag key with id 0 matches the notify call in present.
		getNotificationManager(context).cancel(key, 0);
		// Builds an equal pending intent (same receiver and action) so the matching alarm is found
		// and cancelled.
		getAlarmManager(context).cancel(createAlarmIntent(context, key));
	}
	
	public void cancelAll(Context context)
	{
		// Alarms stay set; when they fire, present finds no entry and shows nothing.
		m_NotificationsStorage.clear();
        getNotificationManager(context).cancelAll();
	}
	
	protected void present(Context context, String key)
	{
		Notification notification = m_NotificationsStorage.get(key);
		if(notification != null)
		{
			getNotificationManager(context).notify(key, 0, notification);
		}
	}
	
	protected NotificationManager getNotificationManager(Context context)
	{
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	protected AlarmManager getAlarmManager(Context context)
	{
		return (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}
	
	protected PendingIntent createAlarmIntent(Context context, String key)
	{
		Intent alarmIntent = new Intent(context, NotificationAlarmReceiver.class);
		alarmIntent.setAction(key);
		// Every key shares request code 0; alarms stay distinct because Intent matching compares
		// the action, which is the key.
		return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
	}
	
	protected PendingIntent createStartAppIntent(Context context)
	{
		Intent intent = new Intent();
		String pckName = context.getPackageName();
		// Targets the activity class named "<package>.Main".
		intent.setClassName(pckName, pckName + ".Main");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return PendingIntent.getActivity(context, 0, intent, 0);
	}
}
