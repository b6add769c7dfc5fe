package com.dralato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

/**
 * Prefers Google Play services location. It falls back to the GPS and network providers of
 * LocationManager when Play services is unavailable or its connection fails. Every source feeds
 * updateLocation, which keeps the better of the new and current fixes.
 */
public class LocationProvider
{

	// ----------------------------
	// Singleton implementation
	// ----------------------------
	
	private static LocationProvider instance = null;
	
	public static LocationProvider GetInstance()
	{    	
		if(instance == null) 
		{ 
			instance = new LocationProvider();
		} 
		      
		return instance; 
	}
	
	
	private static final String TAG = "com.dralato.utils.LocationProvider";
	/**
	 * In milliseconds: 300000 ms is 5 minutes. Used both for the fallback updates and for the GMS
	 * request.
	 */
	public static final int LOCATION_UPDATE_INTERVAL = 300000;
	/**
	 * Request code for the Play services resolution activity. Its result comes back through the
	 * activity's onActivityResult.
	 */
	public static final int GMS_CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	public final int NO_ERROR = 0x00000000;
	public final int SERVICE_DENIED = 0x00000001;
	
	private int m_LastError;


	private Location m_CurrentLocation = null;
	
	// Location listeners for priority GMS or legacy approach
	private FallbackLocationListener m_GPSListener = null;
	private FallbackLocationListener m_NetworkListener = null;
	private GMSLocationListener	m_GMSLocationListener = null;
	
	
	public LocationProvider()
	{
		m_CurrentLocation = null;
		m_GPSListener = null;
		m_NetworkListener = null;
		m_GMSLocationListener = null;
		m_LastError = NO_ERROR;
	}
	
	/**
	 * Check for last error
	 * @return Result code
	 */
	public int getLastError()
	{
		// Reading the error clears it. A second call returns NO_ERROR unless a new error was set
		// in between.
		int lastErr = m_LastError;
		m_LastError = NO_ERROR;
		return lastErr;
	}
	
	/**
	 * Sets an error
	 * @param errCode Error code
	 */
	private void setLastError(int errCode)
	{
		m_LastError = errCode;
	}
	
	/**
	 * Starts Location Provider
	 * @param context Main Activity Context
	 */
	public void start(Context context)
	{
		// Stops any earlier listeners first, so calling start again does not leave duplicate
		// listeners registered.
		stop(context);
		
    	if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) 
    			!= ConnectionResult.SUCCESS)
    	{
    		Log.w(TAG, "GMS is not available, using fallback implementation...");
    		startFallbackProviders(context);
    	}
    	else
    	{
    		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    		if(locationManager != null)
    		{
    			try
    			{
	    			// Seeds the current fix from the last known GPS and network positions before
	    			// the GMS client connects. A null result leaves the current fix unchanged.
	    			updateLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
	    			updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    			}
    			catch(IllegalArgumentException e)		// LocationProvider is not exist in systems
    			{
    				e.printStackTrace();
    			} 
    			catch(SecurityException e)				// There is no ACCESS_FINE_LOCATION permission
    			{
    				e.printStackTrace();
				}
    		}
    		else
    		{
    			Log.e(TAG, "LocationManager is null");
    		}
    		startGMSProvider(context);
    	}
	}
	
	/**
	 * Starts GMS location provider
	 * @param context Main Activity Context
	 */
	private void startGMSProvider(Context context)
	{
		m_GMSLocationListener = new GMSLocationListener(context, this);
		m_GMSLocationListener.startListen();
	}
	
	/**
	 * Starts fallback location providers
	 * @param context Main Activity Context
	 */
	private void startFallbackProviders(Context context)
	{
		LocationManager    locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager == null)
		{
			Log.e(TAG, "Failed to get system service, location is not available");
			// Fallback listeners are not created here, so no updates will arrive.
			setLastError(SERVICE_DENIED);
		}
		else
		{
			m_GPSListener = new FallbackLocationListener(context, locationManager, LocationManager.GPS_PROVIDER, this);
			m_NetworkListener = new FallbackLocationListener(context, locationManager, LocationManager.NETWORK_PROVIDER, this);
			m_GPSListener.startListen();
			m_NetworkListener.startListen();
		}
	}
	
	/**
	 * Checks Fallback location providers health status
	 * @param context Main Activity Context
	 */
	private void checkProvidersHealthStatus(Context context)
	{
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager == null)
		{
			Log.w(TAG, "Failed to get system service, location is not available");
			setLastError(SERVICE_DENIED);
		}
		else
		{
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Log.i(TAG, "FallbackLocationProvider health status: GPS - " + Boolean.toString(isGPSEnabled) 
					+ "; Network - " + Boolean.toString(isNetworkEnabled));
			
			if(isGPSEnabled == false && isNetworkEnabled == false)
			{
				setLastError(SERVICE_DENIED);
			}
		}
	}
	
	/**
	 * Stops location providers
	 * @param context Main Activity Context
	 */
	public void stop(Context context)
	{
		// Each listener is stopped and dropped, so calling stop twice, or before start, is
		// harmless.
		if(m_GPSListener != null)
		{
			m_GPSListener.stopListen();
			m_GPSListener = null;
		}
		
		if(m_NetworkListener != null)
		{
			m_NetworkListener.stopListen();
			m_NetworkListener = null;
		}
		
		if(m_GMSLocationListener != null)
		{
			m_GMSLocationListener.stopListen();
			m_GMSLocationListener = null;
		}
	}
	
	/**
	 * Gets location provider status 
	 * @return 'true' if location is known
	 */
	public boolean hasLocation()
	{
		return m_CurrentLocation != null;
	}
	
	/**
	 * Gets last location
	 * @return Last known location
	 */
	public Location getLocation()
	{
		return m_CurrentLocation;
	}
	
	/**
	 * Update location
	 * @param location Obtained location information
	 */
	protected void updateLocation(Location location)
	{
		printLocation("location_data", location);
		// A null location keeps the current fix.
		m_CurrentLocation = getBestLocation(location, m_CurrentLocation);
	}
	
	/**
	 * prints location to console
	 * @param tag TAG of the message
	 * @param location location data
	 */
	protected void printLocation(String tag, Location location)
	{
		if(location != null)
		{
			Log.i(TAG, tag + ":" 
					+ "\n\tprovider=" + location.getProvider()
					+ "\n\tlon=" + Double.toString(location.getLongitude()) 
					+ "\n\tlat=" + Double.toString(location.getLatitude())
					+ "\n\tha=" + Float.toString(location.getAccuracy()) 
					+ ", ts=" + Long.toString(location.getTime()));
		}
		else
		{
			Log.i(TAG, tag + ": null");
		}
	}
	
	/*
	 * Determines whether one Location reading is better than the current Location fix
	 * @param newLocation
	 *        The new Location that you want to evaluate 
	 * @param currentBestLocation
	 *        The current Location fix, to which you want to compare the new one
	 */
    protected Location getBestLocation(Location newLocation, Location currentBestLocation) 
    {
    	Location bestLocation;
    	
    	if(newLocation == null)
    	{
    		bestLocation = currentBestLocation;
    	}
    	else if (currentBestLocation == null) 
    	{
    		bestLocation = newLocation;
   	    } 
    	else
    	{
	        // Check whether the new location fix is newer or older
	        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
	        boolean isSignificantlyNewer = timeDelta > 120000L;
	        boolean isSignificantlyOlder = timeDelta < -120000L;
	        boolean isNewer = timeDelta > 0;
	
	        // If it's been more than two minutes since the current location,
	        // use the new location because the user has likely moved.
	        if (isSignificantlyNewer) 
	        {
	            bestLocation = newLocation;
	        } 
	        else if (isSignificantlyOlder)
	        {
	        	bestLocation = currentBestLocation;
	        }
	        else 
	        {		// If the new location is more than two minutes older, it must be worse
		        // Check whether the new location fix is more or less accurate	
		        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
		        boolean isMoreAccurate = accuracyDelta < 0;
		        boolean isLessAccurate = accuracyDelta > 0;
	
		        // Determine location quality using a combination of timeliness and accuracy
		        if (isMoreAccurate ||
		        	(isNewer && !isLessAccurate))
		        {
		            bestLocation = newLocation;
		        }
		        else
		        {
		        	bestLocation = currentBestLocation;
		        }
	        }
	    }
          
	    return bestLocation;       
    }
	
	
	
    /**
     * Wrapper for fallback location listeners
     */
	public static class FallbackLocationListener implements LocationListener
	{
		private Context m_Context;
		private LocationManager m_LocationManager = null;
		private LocationProvider m_Parent = null;
		private String m_ProviderName = "";
		private boolean m_Enabled;

		public FallbackLocationListener(Context context, LocationManager locationManager, 
				String provider, LocationProvider parent)
		{
			m_Context = context;
			m_LocationManager = locationManager;
			m_Parent = parent;
			m_ProviderName = provider;
		}
		
		/**
		 * Updates come at most every LOCATION_UPDATE_INTERVAL, with no minimum distance. The last
		 * known fix is passed on right away so a position is available before the first update.
		 */
		public void startListen()
		{
			try
			{
				m_LocationManager.requestLocationUpdates(m_ProviderName, LOCATION_UPDATE_INTERVAL, 0.0f, this);
				m_Parent.updateLocation(m_LocationManager.getLastKnownLocation(m_ProviderName));
			}
			catch(SecurityException e)
			{
				// Without the location permission this provider stays silent. start still
				// completes and the other provider is unaffected.
				Log.w(TAG, "SecurityException: permission is not present for " + m_ProviderName);
			}
			catch(IllegalArgumentException e)
			{
				// this exception occurs if network location provider is not present in the system
				e.printStackTrace();
			}
		}
		
		public void stopListen()
		{
			try
			{
				m_LocationManager.removeUpdates(this);
			}
			catch(IllegalArgumentException e)
			{
				// this exception occurs if network location provider is not present in the system
				e.printStackTrace();
			}
		}

		@Override
		public void onLocationChanged(Location location) 
		{
			m_Parent.updateLocation(location);
		}

		/**
		 * Any status or enable change rechecks both providers, which may set SERVICE_DENIED.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			m_Parent.checkProvidersHealthStatus(m_Context);
		}

		@Override
		public void onProviderEnabled(String provider) 	
		{
			m_Parent.checkProvidersHealthStatus(m_Context);
		}

		@Override
		public void onProviderDisabled(String provider) 
		{
			m_Parent.checkProvidersHealthStatus(m_Context);
		}
		
	}
	
	/**
	 * Wrapper for GMS location listener
	 */
	public static class GMSLocationListener implements
			GooglePlayServicesClient.ConnectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener,
			com.google.android.gms.location.LocationListener 
	{
		private Context m_Context;
		private LocationProvider m_Parent = null;
		private LocationClient m_LocationClient = null;
		
		GMSLocationListener(Context context, LocationProvider parent)
		{
			m_Context = context;
			m_Parent = parent;
		}
		
		public void startListen()
		{
			// This object handles connection callbacks, connection failures and location updates.
			m_LocationClient = new LocationClient(m_Context, this, this);
			m_LocationClient.connect();
		}
		
		public void stopListen()
		{
			// The client is already dropped if the connection failed
			if (m_LocationClient != null)
			{
				m_LocationClient.disconnect();
			}
			m_LocationClient = null;
		}
		
		// Called while LocationClient is connected and ready to use
		@Override
		public void onConnected(Bundle connectionHint) 
		{
	       	Log.d(TAG, "Connected to GMS client");
	       	
			Location curLocation = m_LocationClient.getLastLocation();
			// With no cached GMS fix, the GPS and network settings are checked so getLastError can
			// report SERVICE_DENIED.
			if(curLocation == null)
			{
				m_Parent.checkProvidersHealthStatus(m_Context);
			}
			else
			{
				m_Parent.updateLocation(curLocation);
	       	}
			
			// Create the LocationRequest object
			LocationRequest locationRequest = LocationRequest.create();
			// Use high accuracy
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Set the update interval to 5 minutes
			locationRequest.setInterval(LOCATION_UPDATE_INTERVAL);    	
	    	// Updates are requested only after the connection succeeds. onLocationChanged then
	    	// feeds every fix to the parent.
	    	m_LocationClient.requestLocationUpdates(locationRequest, this);
		}
	
		// Called once LocationClient has been disconnected after disconnect(). 
		@Override
		public void onDisconnected() 
		{
	       	Log.d(TAG, "Disconnected from GMS client");
		}

		// Called once LocationClient has new location data
		@Override
		public void onLocationChanged(Location location) 
		{
			m_Parent.updateLocation(location);
		}
		
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) 
		{
			// If the error has a resolution, start a Google Play services activity to resolve it.
	        if (connectionResult.hasResolution()) 
	        {
	            // m_Context must be an Activity here, because the resolution screen is started
	            // from it. On success the client is kept and no fallback is started.
	            try 
	            {
	                connectionResult.startResolutionForResult(
	                        (Activity)m_Context,
	                        GMS_CONNECTION_FAILURE_RESOLUTION_REQUEST);
	                return;
	            } 
	            catch (IntentSender.SendIntentException e) 
	            {
	            	// Thrown if Google Play services canceled the original PendingIntent
	                e.printStackTrace();
	            }
	        }
	        
	        Log.w(TAG, "Connect to GMS failed, switching to fallback providers...");
	        // Cleared before falling back, so stopListen will not disconnect a client that never
	        // connected. The fallback listeners are stored on the parent, where stop() releases
	        // them.
	        m_LocationClient = null;
			m_Parent.startFallbackProviders(m_Context);
		}
	}
}
