/*
 * Acts as the app's launch activity: it broadcasts each Activity lifecycle callback to a list of
 * ILifecycleListener objects. Listeners registered after onCreate or onStart are immediately told
 * about the events they missed. The activity also publishes itself through a static instance,
 * which Splashscreen uses to reach the UI thread. On resume it clears this app's notifications and
 * starts SponsorPay.
 */
package com.dralato.engine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.sponsorpay.SponsorPay;

import java.util.ArrayList;

public class MainActivity extends LoaderActivity
{
	private ArrayList<ILifecycleListener> m_LifecycleListeners;
	/**
	 * Kept so listeners registered late can be replayed activityOnCreate with the original saved
	 * state.
	 */
	private Bundle m_PreviousState;
    private final String SP_AppId = "YOUR_SPONSORPAY_APP_ID";
    private final String SP_UserID = "YOUR_SPONSORPAY_USER_ID";
    private final String SP_SecretKey = "YOUR_SPONSORPAY_SECRET_KEY";

	private Splashscreen m_Splashscreen = null;
	private boolean m_OnCreateCalled = false;
	private boolean m_OnStartCalled = false;
	/**
	 * Set in onCreate and never cleared; stays null until the first onCreate.
	 */
	private static MainActivity Instance;

	public static MainActivity GetInstance ()
	{return Instance;}
	
	/**
	 * Replays the events already passed, so a late listener sees the same create/start order as
	 * earlier ones. m_OnStartCalled is never reset in onStop, so a listener added while stopped
	 * still gets activityOnStart.
	 */
	public void registerLifecycleListener (ILifecycleListener lifeListener)
	{
		if (m_LifecycleListeners == null)
		{m_LifecycleListeners = new ArrayList<ILifecycleListener>();}
		
		// Duplicates are not checked; a listener added twice receives every callback twice.
		m_LifecycleListeners.add (lifeListener);
		if (m_OnCreateCalled)
		{lifeListener.activityOnCreate(m_PreviousState);}
		if (m_OnStartCalled)
			{lifeListener.activityOnStart();}
	}
	
	public void removeLifecycleListener (ILifecycleListener lifeListener)
	{
		if (m_LifecycleListeners != null)
		{
			// Removes only the first matching entry.
			m_LifecycleListeners.remove(lifeListener);
		}
	}
	
	public static boolean IsKindleFire() 
	{
		// True only for manufacturer "Amazon" with model "Kindle Fire" or any model starting with
		// "KF", such as "KFTT".
		return ( Build.MANUFACTURER.equals( "Amazon" ) 
				&&
					(Build.MODEL.equals( "Kindle Fire" ) || Build.MODEL.startsWith( "KF" ) ) 
				);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate, so GetInstance already returns this activity during creation
		// and when Splashscreen is built below.
		Instance = this;

		super.onCreate(savedInstanceState);

		// Set up lifecycle listeners
		if (m_LifecycleListeners == null)
		{m_LifecycleListeners = new ArrayList<ILifecycleListener>();}
		else
		{
			// Only listeners registered before onCreate reach this branch; otherwise the list is
			// simply created empty.
			for (ILifecycleListener lifeListener : m_LifecycleListeners)
			{lifeListener.activityOnCreate(savedInstanceState);}
		}

		m_PreviousState = savedInstanceState;
		m_OnCreateCalled = true;

		// Constructing Splashscreen posts the splash image to the UI thread, which relies on
		// Instance being set above.
		m_Splashscreen = new Splashscreen();

	}
	
	@Override
	protected void onDestroy() 
	{
		// An IllegalArgumentException from one listener is swallowed, so the remaining listeners
		// still get activityOnDestroy.
		for (ILifecycleListener lifeListener : m_LifecycleListeners)
		{
		    try {
                lifeListener.activityOnDestroy();
            } catch (IllegalArgumentException ignored) {}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();

		for (ILifecycleListener lifeListener : m_LifecycleListeners)
		{lifeListener.activityOnStart();}

		// Set after notifying, so a listener registered during this loop is not started twice.
		m_OnStartCalled = true;
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();

		for (ILifecycleListener lifeListener : m_LifecycleListeners)
		{lifeListener.activityOnStop();}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

        NotificationManager notificationManager = (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app posted, including ones shown by
        // NotificationScheduler.
        notificationManager.cancelAll();


		for (ILifecycleListener lifeListener : m_LifecycleListeners)
		{lifeListener.activityOnResume();}

        try {
            // Runs on every resume; a RuntimeException from SponsorPay is only logged.
            SponsorPay.start(SP_AppId, SP_UserID, SP_SecretKey, this);
        } catch (RuntimeException e) {
            Log.d("entry", e.toString());
        }
	}

	@Override
	protected void onPause() 
	{
		super.onPause();

		for (ILifecycleListener lifeListener : m_LifecycleListeners)
		{lifeListener.activityOnPause();}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		for (ILifecycleListener lifeListener : m_LifecycleListeners)
		{lifeListener.activityOnActivityResult(requestCode, resultCode, data);}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The superclass saves its state first; listeners then add theirs to the same bundle.
		super.onSaveInstanceState(outState);

		for (ILifecycleListener lifeListener : m_LifecycleListeners)
		{lifeListener.activityOnSaveInstanceState(outState);}
	}

	public String getInstallReferrer()
	{
		return InstallReferrerReceiver.getReferrer(this);
	}

	public void hideSplashscreen()
	{
		if (m_Splashscreen != null)
		{m_Splashscreen.hideSplashscreen();}

		// Cleared after hiding, so further calls do nothing.
		m_Splashscreen = null;
	}

}
